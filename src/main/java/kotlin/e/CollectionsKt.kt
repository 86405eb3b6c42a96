package kotlin.e

internal open class CollectionsKt {

    companion object {
        @JvmStatic
        fun <T> emptyList(): List<T> {
            // The same shared empty list as CollectionsCommon.emptyList().
            return CollectionsCommon.emptyList()
        }

        @JvmStatic
        fun <T> listOf(element: T): List<T> {
            // The same single-element list as CollectionsJvm.listOf().
            return CollectionsJvm.listOf(element)
        }
    }
}
