package kotlin.e

internal open class i : h() {

    companion object {
        @JvmStatic
        fun <T> b(): List<T> {
            // Returns the shared empty list held in s.
            var emptyList = s.b
            return emptyList
        }

        @JvmStatic
        fun <T> d(list: List<T>): List<T> {
            // Collapses small lists: size 0 gives the empty list, size 1 a single-element list,
            // and larger lists are returned unchanged.
            when (list.size) {
                0 -> return g.b()
                1 -> return g.a(list[0])
                else -> return list
            }
        }

        @JvmStatic
        fun e(): Nothing {
            throw ArithmeticException("Index overflow has happened.")
        }

        @JvmStatic
        fun <T> c(list: List<T>): Int {
            // An empty list gives -1.
            var lastIndex = list.size - 1
            return lastIndex
        }
    }
}
