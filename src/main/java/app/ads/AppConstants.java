package app.ads;

import com.common.module.model.Consent;

/**
 * Values shared by the screens for the life of the process.
 */
public class AppConstants {

    // The adtype value that selects Google Ad Manager (AdX) instead of AdMob.
    public static final String adNetworkName = "adx";

    // Set once the anonymous sign-in for the ad codes has been started in this process.
    public static boolean debugFlag = false;

    // The consent texts last fetched from the consent service; null until then.
    public static Consent consent;
}
