package kotlin.e

internal open class EmptyList {

    companion object {
        // One immutable empty list shared by every caller; it holds no element, so it serves as
        // a list of any type.
        @JvmField
        val INSTANCE: List<Nothing> = java.util.Collections.emptyList()
    }
}
