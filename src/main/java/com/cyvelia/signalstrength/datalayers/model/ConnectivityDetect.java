package com.cyvelia.signalstrength.datalayers.model;

/**
 * Gson model for one entry of the speed test response's connectivity_detects list; the app reads
 * nothing from it.
 */
public class ConnectivityDetect {
}
