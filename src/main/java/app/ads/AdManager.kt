/*
 * Top-level helpers here show banner, rectangle and interstitial ads. For each call, the first
 * matching case wins. If the configured adtype equals AppConstants.adNetworkName (ignoring case),
 * the work goes to AdxManager. Otherwise, for the banners only, a set "isStatusChanged" pref shows
 * a locally built promo banner. Otherwise AdMob ads are loaded, but only when both the
 * "IS_FROM_PLAY_STORE" and "ADS_CONSENT_SET_KEY" prefs are true. The file-level interstitialAd
 * holds at most one loaded interstitial: loadInterstitial fills it, displayInterstitial shows it,
 * and its full-screen callback clears it and starts the next load.
 */
@file:JvmName("AdManager")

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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson

/**
 * Null means no interstitial is ready; loadInterstitial returns early while this is non-null.
 */
private var interstitialAd: InterstitialAd? = null

/**
 * Public entry to startBrowser; an empty url does nothing.
 */
fun openLink(context: Context, url: String) {
    startBrowser(context, url)
}

/**
 * Called from the load and full-screen callbacks to store or clear the shared interstitial.
 */
fun setInterstitialAd(ad: InterstitialAd?) {
    interstitialAd = ad
}

fun Context.displayBanner(adViewContainer: ViewGroup?) {
    //Case 1: Delegate to the other ad network when it is the selected one
    if (BaseApplication.getInstance().adCodeModel.adtype.equals(AppConstants.adNetworkName, true)) {
        AdxManager.showBanner(adViewContainer, this)
    }
    //Case 2: Handle status change logic
    else if (AppPref.getInstance(this).getValue("isStatusChanged", false)) {
        val inflater = LayoutInflater.from(this)
        // The container is passed only for layout params (attach is false), so the explicit
        // addView below attaches the view.
        val view: View = inflater.inflate(R.layout.layout_demo_banner, adViewContainer, false)
        adViewContainer!!.addView(view)

        bindDemoBanner(this, view)
        adViewContainer.visibility = View.VISIBLE
    }
    //Case 3: Load and show an AdMob banner
    else if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)
        && AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)
    ) {
        // Loading only into an empty container keeps repeated calls from stacking a second AdView
        // over an existing one.
        if (adViewContainer != null && adViewContainer.childCount == 0) {
            val adView = AdView(this)
            var extras = Bundle()
            // This "npa" extra is attached to the request only when SHOW_NON_PERSONALIZE_ADS_KEY
            // is true.
            extras.putString("npa", "1")

            // The width comes from the screen width in dp, so the banner fills the current
            // orientation's width.
            adView.setAdSize(getAdaptiveBannerSize(this))
            adView.adUnitId = BaseApplication.getInstance().adCodeModel.banner

            adViewContainer.removeAllViews()
            adViewContainer.addView(adView)
            adViewContainer.visibility = View.VISIBLE
            val adRequest: AdRequest
            if (AppPref.getInstance(this).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)) {
                adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            } else {
                adRequest = AdRequest.Builder().build()
            }
            adView.loadAd(adRequest)


            // The listener is attached after loadAd is called and handles only successful loads.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adViewContainer.visibility = View.VISIBLE
                    super.onAdLoaded()
                }
            }
        }
    }


}

/**
 * This shows only an ad loaded earlier by loadInterstitial; if none is ready it does nothing and
 * does not start a load.
 */
fun Activity.displayInterstitial() {
    //Case 1: Delegate to the other ad network when it is the selected one
    if (BaseApplication.getInstance().adCodeModel.adtype.equals(AppConstants.adNetworkName, true)) {
        AdxManager.showInterstitial(this)
    }
    //Case 2: Show the loaded AdMob interstitial
    else if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)
        && AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)
    ) {
        if (interstitialAd != null) {
            interstitialAd!!.show(this)
        }
    }
}

/**
 * Prefs and the AdxManager call use this receiver, while inflating, creating the AdView and the
 * consent check in the listener use contextAd.
 */
fun Context.displayRectangleBanner(adViewContainer: ViewGroup?, contextAd: Context?) {

    //Case 1: Delegate to the other ad network when it is the selected one
    if (BaseApplication.getInstance().adCodeModel.adtype.equals(AppConstants.adNetworkName, true)) {
        AdxManager.showRectangleBanner(adViewContainer, this)
    }
    //Case 2: Handle status change logic
    else if (AppPref.getInstance(this).getValue("isStatusChanged", false)) {
        val inflater = LayoutInflater.from(contextAd)
        val view: View = inflater.inflate(R.layout.layout_demo_banner, adViewContainer, false)
        adViewContainer!!.addView(view)

        bindDemoBanner(this, view)
        adViewContainer.visibility = View.VISIBLE
    }

    //Case 3: Load and show an AdMob rectangle banner
    else if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)
        && AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)
    ) {
        if (adViewContainer != null && adViewContainer.childCount == 0) {
            val adView = AdView(contextAd)
            var extras = Bundle()
            extras.putString("npa", "1")

            // MEDIUM_RECTANGLE is the fixed 300x250 dp size, so no width calculation is needed
            // here.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
            adView.adUnitId = BaseApplication.getInstance().adCodeModel.rectbanner
            // Unlike displayBanner, the container is not made visible here; that waits for
            // onAdLoaded and a consent pref still set at that moment.
            adViewContainer.removeAllViews()
            adViewContainer.addView(adView)
            val adRequest: AdRequest
            if (AppPref.getInstance(this).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)) {
                adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            } else {
                adRequest = AdRequest.Builder().build()
            }
            adView.loadAd(adRequest)


            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    if (AppPref.getInstance(contextAd).getValue("ADS_CONSENT_SET_KEY", false))
                        adViewContainer.visibility = View.VISIBLE
                    super.onAdLoaded()
                }
            }
        }
    }


}

/**
 * This converts the display width from pixels to dp. For example, 1080 px at density 2.75 gives
 * 392.7, which toInt truncates to 392 dp.
 */
private fun getAdaptiveBannerSize(context: Context): AdSize {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    val outMetrics = DisplayMetrics()
    display.getMetrics(outMetrics)

    val widthPixels = outMetrics.widthPixels.toFloat()
    val density = outMetrics.density

    val adWidth = (widthPixels / density).toInt()

    // Get adaptive ad size and return for setting on the ad view.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
}


public fun Context.loadInterstitial() {

    if (BaseApplication.getInstance().adCodeModel.adtype.equals(AppConstants.adNetworkName, true)) {
        AdxManager.loadInterstitial(this)
    } else {
        if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)
            && AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)
        ) {
            // Returning early while an ad is held avoids replacing a ready interstitial with a new
            // load.
            if (interstitialAd != null) {
                return
            }
            var extras = Bundle()
            extras.putString("npa", "1")

            val adRequest: AdRequest
            if (AppPref.getInstance(this).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)) {
                adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            } else {
                adRequest = AdRequest.Builder().build()
            }
            // The ad unit id is read from the app's adCodeModel on each call.
            InterstitialAd.load(this, BaseApplication.getInstance().adCodeModel.interstitial, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    setInterstitialAd(interstitialAd)
                    // Registration must come after setInterstitialAd, because
                    // registerCallBackForInterstitialAd reads the shared field and does nothing
                    // when it is null.
                    this@loadInterstitial.registerCallBackForInterstitialAd()

                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failed load clears the slot and schedules no retry; the next
                    // loadInterstitial call tries again.
                    setInterstitialAd(null)

                }
            })
        }
    }
}

///// utils
private fun startBrowser(context: Context, url: String) {
    // Any exception from parsing or from startActivity, such as an ActivityNotFoundException when
    // no app handles ACTION_VIEW, is swallowed, so a bad link fails silently.
    if (!TextUtils.isEmpty(url)) {
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } catch (exception: java.lang.Exception) {
        }
    }
}

/**
 * The callback is set on the ad currently held, so it must be called after an ad has been stored.
 */
fun Context.registerCallBackForInterstitialAd() {
    if (interstitialAd != null) {
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            /** Called when the ad failed to show full screen content. */
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // An ad that cannot be shown is dropped, so the next one is fetched.
                setInterstitialAd(null)
                this@registerCallBackForInterstitialAd.loadInterstitial()
            }

            /** Called when ad showed the full screen content. */
            override fun onAdShowedFullScreenContent() {
                // The slot is cleared and a reload starts as soon as the ad appears, not on
                // dismissal, so the next ad can load while this one is still on screen.
                setInterstitialAd(null)
                this@registerCallBackForInterstitialAd.loadInterstitial()
            }

            /** Called when full screen content is dismissed. */
            override fun onAdDismissedFullScreenContent() {
            }
        })
    }
}

////// Demo Banner
private fun bindDemoBanner(context: Context, view: View) {
    // The views are looked up by ids that the layout_demo_banner layout must provide.
    val rlLayout: RelativeLayout = view.findViewById(R.id.rlMain)
    val ivApp: ImageView = view.findViewById(R.id.ivLogo)
    val tvDescription: AppCompatTextView = view.findViewById(R.id.tvDescription)
    val tvAppName: AppCompatTextView = view.findViewById(R.id.tvName)
    val tvNavigate: AppCompatTextView = view.findViewById(R.id.tvNavigate)

    // The data file is read and parsed with Gson on every bind; all banner content comes from its
    // changeStatus section.
    val json = DataFileUtils.readDataFile(context)
    val adDataResponse: AdDataResponse = Gson().fromJson(json, AdDataResponse::class.java)
    val changeStatusResponse = adDataResponse.changeStatus

    try {
        // Glide errors are only printed, so a failed logo load still leaves the rest of the banner
        // bound.
        Glide.with(context).load(changeStatusResponse?.appLogo).into(ivApp)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    tvDescription.setText(changeStatusResponse?.description)

    val buttonText = changeStatusResponse?.buttonText
    val separator = "##"
    // The text splits on "##" and trailing empty parts are dropped. "MyApp##Install" sets the name
    // to "MyApp" and the button to "Install". "Install", "MyApp##" and "A##B##C" do not give
    // exactly two parts, so the whole text goes on the button and the name view is left unchanged.
    val parts = buttonText?.split(separator.toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()

    if (parts != null && parts.size == 2) {
        tvAppName.setText(parts[0])
        tvNavigate.setText(parts[1])
    } else {
        tvNavigate.setText(buttonText)
    }
    rlLayout.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            // The URL is read when the click happens; a null playStoreUrl makes the click do
            // nothing.
            val playStoreUrl = adDataResponse.changeStatus?.playStoreUrl
            if (playStoreUrl != null) {
                openLink(context, playStoreUrl)
            }
        }
    })
}
