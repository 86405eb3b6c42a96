package kotlin.e

internal open class s {

    companion object {
        // One immutable empty list shared by every caller; it holds no element, so it serves as
        // a list of any type.
        @JvmField
        val b: List<Nothing> = java.util.Collections.emptyList()
    }
}
