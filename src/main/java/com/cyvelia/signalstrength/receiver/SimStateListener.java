/*
 * Broadcast receiver that, on each broadcast, reads the SIM state and turns it into a text message
 * held in stateMessage. On API 22 and above it first loads the active subscription list. It
 * returns early if READ_PHONE_STATE is not granted or the list is null. On API 26 and above it
 * checks one slot per active subscription; otherwise it reads the single default SIM state.
 */
package com.cyvelia.signalstrength.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SimStateListener extends BroadcastReceiver {
    /**
     * The list starts empty rather than null, so below API 22 the null check passes and the pre-O
     * branch runs.
     */
    private List<SubscriptionInfo> activeSubscriptions = new ArrayList<>();
    private int simState = TelephonyManager.SIM_STATE_UNKNOWN;
    private String stateMessage = "unknown intent action";
    private int simSlot;

    /**
     * Writes the message into stateMessage and returns it. A state not listed in the switch leaves
     * the previous message, initially "unknown intent action", in place.
     */
    private String describeSimState(Context context) {
        switch (simState) {
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                // For example, simSlot 2 with a card that needs its PIN gives "Sim 2 State pin
                // required".
                stateMessage = "Sim " + simSlot + " State pin required";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                stateMessage = "Sim " + simSlot + " State puk required";
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                stateMessage = "Sim " + simSlot + " State absent";
                break;
            case TelephonyManager.SIM_STATE_READY:
                stateMessage = "Sim " + simSlot + " State ready";
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                stateMessage = "Sim " + simSlot + " State unknown";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                stateMessage = "Sim " + simSlot + " State network locked";
                break;
            case TelephonyManager.SIM_STATE_NOT_READY:
                stateMessage = "Sim " + simSlot + " State not ready";
                break;
        }
        return stateMessage;
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager
                    .from(context);
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            activeSubscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        }
        if (activeSubscriptions == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (int i = 0; i < activeSubscriptions.size(); i++) {
                // The loop index is used as the SIM slot index, so two active subscriptions query
                // slots 0 and 1.
                simState = telephonyManager.getSimState(i);
                // Slot numbers in the message are one-based: index 0 becomes 1, and every later
                // index becomes 2.
                if (i == 0) {
                    simSlot = 1;
                } else {
                    simSlot = 2;
                }
                describeSimState(context);


            }
        } else {
            simState = telephonyManager.getSimState();
            describeSimState(context);

        }
    }
}
