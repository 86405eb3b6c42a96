package kotlin.e

internal open class ArraysJvm : ArraysCommon() {

    companion object {
        @JvmStatic
        fun <T> asList(array: Array<T>): List<T> {
            // Wraps the array as a list through ArraysUtilJVM.asList.
            return ArraysUtilJVM.asList(array)
        }
    }
}
