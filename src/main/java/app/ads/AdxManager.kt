/*
 * Shows Google Ad Manager adaptive banners, medium-rectangle banners and interstitials, or a local
 * promo banner in place of either banner, with every entry point gated by AppPref flags. When
 * "isStatusChanged" is true, the banner calls inflate the demo layout and fill it from JSON
 * returned by DataFileUtils; otherwise they request an ad only if both "IS_FROM_PLAY_STORE" and
 * "ADS_CONSENT_SET_KEY" are true. The single interstitial lives in the object's one field:
 * loadInterstitial fills it, showInterstitial displays it, and the full-screen callback clears it
 * and requests the next one. Requests carry the AdMobAdapter extras bundle only when
 * "SHOW_NON_PERSONALIZE_ADS_KEY" is true.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.common.module.model.AdDataResponse
import com.common.module.storage.AppPref
import com.cyvelia.signalstrength.R
import com.cyvelia.signalstrength.application.BaseApplication
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.gson.Gson

/**
 * Being a Kotlin object, its cached interstitial is shared by every caller in the process.
 */
object AdxManager {

    /**
     * Holds at most one loaded interstitial; null means none is ready, and loadInterstitial
     * returns early while it is non-null, so a cached ad is never replaced by a new load.
     */
    private var interstitialAd: AdManagerInterstitialAd? = null


    /**
     * Converts the screen width from pixels to dp, which the anchored adaptive size expects; for
     * example 1080 px at density 2.75 gives 392.7, truncated to 392 dp, and the SDK picks the
     * height for the current orientation.
     */
    private fun getAdaptiveBannerSize(context: Context) : AdSize {

        //determine the screen width to be passed for AdSize
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    /**
     * Fills bannerContainer with either the demo banner or an adaptive Ad Manager banner. The ad
     * branch adds a view only to an empty container, so repeated calls on the same container keep
     * one ad view; the demo branch adds a view on every call and expects a non-null container.
     */
    fun showBanner(
        bannerContainer: ViewGroup?,
        context: Context
    ){

        if (AppPref.getInstance(context).getValue("isStatusChanged",false)){
            val bannerView = LayoutInflater.from(context)
                .inflate(R.layout.layout_demo_banner,bannerContainer,false)
            bannerContainer!!.addView(bannerView)
            bindDemoBanner(bannerView,context)
            bannerContainer.visibility = View.VISIBLE
        }else{

            // Both flags default to false, so a key that was never written means no ad request.
            if (AppPref.getInstance(context).getValue("IS_FROM_PLAY_STORE", false)
                    && AppPref.getInstance(context).getValue("ADS_CONSENT_SET_KEY", false)) {

                if (bannerContainer!=null && bannerContainer.childCount==0){

                    val adView = AdManagerAdView(context)
                    bannerContainer.addView(adView)
                    adView.setAdSize(getAdaptiveBannerSize(context))
                    // The ad unit id is read from the adCodeModel held by BaseApplication.
                    adView.adUnitId = BaseApplication.getInstance().adCodeModel.adxbanner

                    // The extras bundle is built on every call but attached only in the
                    // non-personalized branch below.
                    val extras = Bundle()
                    extras.putString("npa", "1")

                    if (AppPref.getInstance(context).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)) {
                        val nonPersonalizedAds =
                            AdManagerAdRequest.Builder().addNetworkExtrasBundle(
                                AdMobAdapter::class.java,
                                extras
                            ).build()
                        adView.loadAd(nonPersonalizedAds)
                    } else {
                        val personalizedAds = AdManagerAdRequest.Builder().build()
                        adView.loadAd(personalizedAds)
                    }

                    // The container is made visible only once an ad has loaded, and only if the
                    // consent flag is still true at that moment.
                    adView.adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            if (AppPref.getInstance(context).getValue("ADS_CONSENT_SET_KEY", false)) {
                                bannerContainer.visibility = View.VISIBLE
                            }
                            super.onAdLoaded()
                        }
                    }

                }

            }

        }
    }

    /**
     * Needs an Activity because the interstitial is shown full screen; when no ad is cached, the
     * call does nothing, so loadInterstitial must have completed first.
     */
    fun showInterstitial(context: Activity){

        if (AppPref.getInstance(context).getValue("IS_FROM_PLAY_STORE", false)
            && AppPref.getInstance(context).getValue("ADS_CONSENT_SET_KEY", false)){
            interstitialAd?.show(context)
        }
    }

    /**
     * Follows the same flow as showBanner but with the fixed 300x250 MEDIUM_RECTANGLE size and the
     * adxrectbanner unit id.
     */
    fun showRectangleBanner(bannerContainer: ViewGroup?,context: Context){

        if (AppPref.getInstance(context).getValue("isStatusChanged",false)){
            val bannerView = LayoutInflater.from(context)
                .inflate(R.layout.layout_demo_banner,bannerContainer,false)
            bannerContainer!!.addView(bannerView)
            bindDemoBanner(bannerView,context)
            bannerContainer.visibility = View.VISIBLE
        }else{

            if (AppPref.getInstance(context).getValue("IS_FROM_PLAY_STORE", false)
                && AppPref.getInstance(context).getValue("ADS_CONSENT_SET_KEY", false)){

                if (bannerContainer!=null && bannerContainer.childCount==0){

                    val adView = AdManagerAdView(context)
                    bannerContainer.addView(adView)
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
                    adView.adUnitId = BaseApplication.getInstance().adCodeModel.adxrectbanner

                    val extras = Bundle()
                    extras.putString("npa", "1")

                    if (AppPref.getInstance(context).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)) {
                        val nonPersonalizedAds =
                            AdManagerAdRequest.Builder().addNetworkExtrasBundle(
                                AdMobAdapter::class.java,
                                extras
                            ).build()
                        adView.loadAd(nonPersonalizedAds)
                    } else {
                        val personalizedAds = AdManagerAdRequest.Builder().build()
                        adView.loadAd(personalizedAds)
                    }

                    adView.adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            if (AppPref.getInstance(context).getValue("ADS_CONSENT_SET_KEY", false)) {
                                bannerContainer.visibility = View.VISIBLE
                            }
                            super.onAdLoaded()
                        }

                    }

                }

            }

        }

    }

    /**
     * Requests one interstitial under the same flags as the banners. On success the ad is cached
     * and given its full-screen callback; on failure the field is set to null, leaving the next
     * call free to retry.
     */
    fun loadInterstitial(context: Context){

        if (AppPref.getInstance(context).getValue("IS_FROM_PLAY_STORE", false)
            && AppPref.getInstance(context).getValue("ADS_CONSENT_SET_KEY", false)){

            if (interstitialAd!=null){
                return
            }

            val extras = Bundle()
            extras.putString("npa", "1")

            val adRequest : AdManagerAdRequest
            if (AppPref.getInstance(context).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)) {
                adRequest = AdManagerAdRequest.Builder().addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    extras
                ).build()
            } else {
                adRequest = AdManagerAdRequest.Builder().build()
            }
            AdManagerInterstitialAd.load(
                context,
                BaseApplication.getInstance().adCodeModel.adxinterstitial,
                adRequest,
                object : AdManagerInterstitialAdLoadCallback() {
                    // The field must be assigned before setFullScreenCallback runs, because that
                    // method reads interstitialAd with !!.
                    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                        interstitialAd = ad
                        setFullScreenCallback(context)
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }
                }
            )

        }

    }

    /**
     * Attaches the callback to the ad currently cached, so it has to run right after the field is
     * assigned. Once an ad is shown, or fails to show, the field is cleared and a new load is
     * requested, keeping one ad preloaded for the next showInterstitial. Dismissal adds nothing,
     * since the next load was already started when the ad was shown.
     */
    private fun setFullScreenCallback(context: Context) {
        interstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                interstitialAd = null
                loadInterstitial(context)
            }

            override fun onAdShowedFullScreenContent() {
                // Drop the shown ad and preload the next one
                interstitialAd = null
                loadInterstitial(context)

            }
        }
    }

    /**
     * Fills the demo banner from the changeStatus section of the parsed data file: logo,
     * description, name and button text, plus a click handler on the whole layout.
     */
    private fun bindDemoBanner(bannerView: View,context: Context) {

        val rlMain = bannerView.findViewById<RelativeLayout>(R.id.rlMain)
        val ivLogo = bannerView.findViewById<ImageView>(R.id.ivLogo)
        val tvDescription = bannerView.findViewById<AppCompatTextView>(R.id.tvDescription)
        val tvName = bannerView.findViewById<AppCompatTextView>(R.id.tvName)
        val tvNavigate = bannerView.findViewById<AppCompatTextView>(R.id.tvNavigate)

        val json = DataFileUtils.readDataFile(context)
        val response = Gson().fromJson(json, AdDataResponse::class.java)
        val changeStatus = response.changeStatus

        // A failure while loading the logo is caught and printed, so the text fields and the click
        // handler are still bound.
        try {
            Glide.with(context).load(changeStatus!!.appLogo).into(ivLogo)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        tvDescription.text = changeStatus!!.description

        // Button text may hold "name##action"
        if (changeStatus.buttonText!!.split("##").size==2){
            // For example "Open##Install" puts "Open" in tvName and "Install" in tvNavigate, while
            // "Install", or a text with three parts such as "a##b##c", goes whole into tvNavigate
            // and tvName is left unchanged.
            val split = changeStatus.buttonText!!.split("##")
            tvName.text = split[0]
            tvNavigate.text = split[1]
        }else{
            tvNavigate.text = changeStatus.buttonText
        }

        // The URL is read from response when the layout is clicked and handed to openUrl.
        rlMain.setOnClickListener { openUrl(response.changeStatus!!.playStoreUrl,context) }

    }

    /**
     * Opens url with an ACTION_VIEW intent. A null or empty url does nothing, and any exception
     * from parsing or startActivity, such as no app handling the URI, is caught with no further
     * action.
     */
    private fun openUrl(url: String?, context: Context) {
        if (!TextUtils.isEmpty(url)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }
}
