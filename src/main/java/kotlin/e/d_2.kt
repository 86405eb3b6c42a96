package kotlin.e

internal open class d_2 : c_2() {

    companion object {
        @JvmStatic
        fun <T> a(array: Array<T>): List<T> {
            // Wraps the array as a list through f.a.
            var asList = f.a(array)
            return asList
        }
    }
}
