package kotlin.e

internal open class g {

    companion object {
        @JvmStatic
        fun <T> b(): List<T> {
            // The same shared empty list as i.b().
            return i.b()
        }

        @JvmStatic
        fun <T> a(element: T): List<T> {
            // The same single-element list as h.a().
            return h.a(element)
        }
    }
}
