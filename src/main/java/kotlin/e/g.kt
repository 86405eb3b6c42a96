package kotlin.e

internal open class g {

    companion object {
        @JvmStatic
        fun <T> b(): List<T> {
            // Returns the shared empty list held in s.
            var emptyList = s.b
            return emptyList
        }

        @JvmStatic
        fun <T> a(element: T): List<T> {
            // The list returned is immutable and holds exactly this one element.
            var singletonList = java.util.Collections.singletonList(element)
            return singletonList
        }
    }
}
