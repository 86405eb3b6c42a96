/*
 * Builds one-element lists as immutable java.util singleton lists.
 */
package kotlin.e

internal open class CollectionsJvm {

    companion object {
        @JvmStatic
        fun <T> listOf(element: T): List<T> {
            return java.util.Collections.singletonList(element)
        }
    }
}
