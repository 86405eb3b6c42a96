/*
 * Carrier service that answers every configuration request with the same fixed bundle; the carrier
 * identifier is not read.
 */
package com.cyvelia.signalstrength.receiver;

import android.os.PersistableBundle;
import android.service.carrier.CarrierIdentifier;
import android.service.carrier.CarrierService;
import android.telephony.CarrierConfigManager;

public class SampleCarrierConfigService extends CarrierService {

    @Override
    public PersistableBundle onLoadConfig(CarrierIdentifier carrierIdentifier) {
        PersistableBundle configBundle = new PersistableBundle();
        // VoLTE is reported as available, while TTY over VoLTE is reported as unsupported.
        configBundle.putBoolean(CarrierConfigManager.KEY_CARRIER_VOLTE_AVAILABLE_BOOL, true);
        configBundle.putBoolean(CarrierConfigManager.KEY_CARRIER_VOLTE_TTY_SUPPORTED_BOOL, false);
        configBundle.putInt(CarrierConfigManager.KEY_VOLTE_REPLACEMENT_RAT_INT,
                6);
        return configBundle;
    }
}
