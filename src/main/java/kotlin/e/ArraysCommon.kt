/*
 * An empty open base class with no members; ArraysJvm extends it.
 */
package kotlin.e

internal open class ArraysCommon
