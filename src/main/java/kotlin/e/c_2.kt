package kotlin.e

internal open class c_2
