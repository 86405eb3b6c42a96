package kotlin.e

internal open class ArraysUtilJVM {

    companion object {
        @JvmStatic
        fun <T> asList(array: Array<T>): List<T> {
            // The list is a view of the array: it has the array's size and writes go through.
            return array.asList()
        }
    }
}
