/*
 * Maps a TelephonyManager network type number to a display name through one switch that keeps no
 * state.
 */
package app.ads;

import android.telephony.TelephonyManager;

/**
 * Names of TelephonyManager network types. Callers compare "Unknown", "LTE", "GSM" and "EDGE", the
 * last one case-sensitively.
 */
public class NetworkTypeNames {

    public static String getNetworkTypeName(int networkType) {
        // Each case returns at once, so there is no fall-through, and each listed constant has
        // exactly one name.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO rev. A";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                // Some names differ from the constant; IDEN, EHRPD and the EVDO revisions get
                // mixed case or spaces.
                return "iDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO rev. B";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                // HSPAP is shown as "HSPA+".
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD-SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            // NR is the 5G radio type.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR";
            // Any value without a case, including NETWORK_TYPE_UNKNOWN and types added to the
            // platform later, falls here.
            default:
                return "Unknown";
        }
    }
}
