package com.cyvelia.signalstrength.datalayers.serverad;

/**
 * Callback reporting whether an ad finished loading; false means it failed.
 */
public interface OnAdLoaded {

    void adLoad(boolean isLoaded);
}
