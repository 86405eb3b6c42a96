/*
 * Exposes static list helpers through a companion object marked @JvmStatic and extends
 * CollectionsJvm.
 */
package kotlin.e

internal open class CollectionsCommon : CollectionsJvm() {

    companion object {
        @JvmStatic
        fun <T> emptyList(): List<T> {
            // Returns the shared empty list held in EmptyList.
            return EmptyList.INSTANCE
        }

        @JvmStatic
        fun <T> optimizeReadOnlyList(list: List<T>): List<T> {
            // Size 0 gives the shared empty list, size 1 is rebuilt from its only element, and
            // size 3 returns the same list object.
            when (list.size) {
                0 -> return CollectionsKt.emptyList()
                1 -> return CollectionsKt.listOf(list[0])
                else -> return list
            }
        }

        @JvmStatic
        fun throwIndexOverflow(): Nothing {
            throw ArithmeticException("Index overflow has happened.")
        }

        @JvmStatic
        fun <T> lastIndex(list: List<T>): Int {
            // An empty list gives -1.
            return list.size - 1
        }
    }
}
