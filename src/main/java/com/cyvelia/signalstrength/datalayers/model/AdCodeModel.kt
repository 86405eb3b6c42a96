/*
 * Holds one string per ad format, plus adx-prefixed variants, all mutable and defaulting to empty
 * strings.
 */
package com.cyvelia.signalstrength.datalayers.model

data class AdCodeModel(
    var adtype: String = "",
    var appopen: String = "",
    var banner: String = "",
    var interstitial: String = "",
    var native: String = "",
    var rectbanner: String = "",
    var adxbanner: String = "",
    var adxinterstitial: String = "",
    var adxnative: String = "",
    var adxrectbanner: String = ""
)
