/*
 * Checks two telephony components the app declares, a SIM state receiver and a carrier config
 * service. Each is first resolved through the package manager by its action, which proves the
 * manifest registers it, and is then driven directly. The receiver gets real broadcasts while SIM
 * states are set through the shadow subscription and telephony managers, and its result is read
 * from its private stateMessage field by reflection. The service is built by Robolectric, bound,
 * and asked for its config through the ICarrierService binder interface, with the answer collected
 * by a ResultReceiver.
 */
package com.cyvelia.signalstrength;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.ResultReceiver;
import android.service.carrier.CarrierIdentifier;
import android.service.carrier.CarrierService;
import android.service.carrier.ICarrierService;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.cyvelia.signalstrength.receiver.SampleCarrierConfigService;
import com.cyvelia.signalstrength.receiver.SimStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(AppTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Only the last SIM's text is kept; a state the receiver does not name keeps the text before it. */
    @Test
    public void simStateBroadcastDescribesEachSim() throws Exception {
        Intent changed = new Intent("android.intent.action.SIM_STATE_CHANGED");
        List<ResolveInfo> registered = app.getPackageManager().queryBroadcastReceivers(changed, 0);
        assertEquals(1, registered.size());
        assertEquals(SimStateListener.class.getName(), registered.get(0).activityInfo.name);
        // Taken from the shadow application rather than created here, so the field read in
        // receive() belongs to the very instance the broadcast reaches.
        SimStateListener listener = (SimStateListener) shadowOf(app).getReceiversForIntent(changed).get(0);
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // One SIM, id 1 in slot 0; setSimState is keyed by slot index, which sim() sets on each
        // subscription, so this state belongs to that SIM.
        subscriptions.setActiveSubscriptionInfos(sim(1, 0));
        telephony.setSimState(0, TelephonyManager.SIM_STATE_PIN_REQUIRED);

        // Without the phone-state permission nothing is read.
        assertEquals("unknown intent action", receive(changed, listener));
        // Granted only after a first broadcast, which shows the permission is checked on each
        // receipt rather than once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("Sim 1 State pin required", receive(changed, listener));

        // Worked case: SIM 1 in slot 0 is ready and SIM 2 in slot 1 is network locked, and the
        // expected text is SIM 2's because it is handled after SIM 1.
        subscriptions.setActiveSubscriptionInfos(sim(1, 0), sim(2, 1));
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_NETWORK_LOCKED);
        assertEquals("Sim 2 State network locked", receive(changed, listener));
        // CARD_IO_ERROR has no text in the receiver, so the field is left as SIM 1 set it earlier
        // in the same pass: "Sim 1 State ready".
        telephony.setSimState(1, TelephonyManager.SIM_STATE_CARD_IO_ERROR);
        assertEquals("Sim 1 State ready", receive(changed, listener));
    }

    /** The system binds the carrier service by its action and asks it for the config. */
    @Test
    public void carrierServiceGivesItsConfig() throws Exception {
        // setPackage limits resolution to this app, so the one match asserted below is the app's
        // own service.
        Intent bind = new Intent(CarrierService.CARRIER_SERVICE_INTERFACE).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(bind, 0);
        assertEquals(1, services.size());
        assertEquals(SampleCarrierConfigService.class.getName(), services.get(0).serviceInfo.name);
        // The service must be declared with the bind permission, so only holders of
        // BIND_CARRIER_SERVICES can bind it.
        assertEquals(Manifest.permission.BIND_CARRIER_SERVICES, services.get(0).serviceInfo.permission);

        SampleCarrierConfigService service = Robolectric.buildService(SampleCarrierConfigService.class, bind).create().get();
        List<Bundle> answers = new ArrayList<>();
        // A ResultReceiver built with a null handler calls onReceiveResult on the sending thread,
        // so answers already holds the bundle when getCarrierConfig returns and can be read
        // without waiting.
        ICarrierService.Stub.asInterface(service.onBind(bind)).getCarrierConfig(0,
                new CarrierIdentifier("310", "260", "Carrier", null, null, null), new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        answers.add(resultData);
                    }
                });
        // The service's config travels under the "config_bundle" key of the result bundle.
        PersistableBundle config = answers.get(0).getParcelable("config_bundle");
        assertTrue(config.getBoolean(CarrierConfigManager.KEY_CARRIER_VOLTE_AVAILABLE_BOOL));
        // The default passed is true, so this assertion fails if the key is absent and passes only
        // when false is stored.
        assertFalse(config.getBoolean(CarrierConfigManager.KEY_CARRIER_VOLTE_TTY_SUPPORTED_BOOL, true));
        assertEquals(6, config.getInt(CarrierConfigManager.KEY_VOLTE_REPLACEMENT_RAT_INT));
    }

    private static SubscriptionInfo sim(int id, int slot) {
        // Only id and slot are set; the slot is what ties the subscription to the state set with
        // setSimState.
        return ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(slot).buildSubscriptionInfo();
    }

    /** Sends the broadcast and reads the text the receiver keeps (it hands it to no one). */
    private String receive(Intent intent, SimStateListener listener) throws Exception {
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // field is read.
        app.sendBroadcast(intent);
        shadowMainLooper().idle();
        // stateMessage is private and not handed on, so reflection is the only way the test reads
        // the receiver's text.
        Field stateMessage = SimStateListener.class.getDeclaredField("stateMessage");
        stateMessage.setAccessible(true);
        return (String) stateMessage.get(listener);
    }
}
