/*
 * Gson model for a speed-test configuration response. Each JSON key maps onto a list field, and
 * the getters and setters only read and replace those list references. A key missing from the JSON
 * leaves its field null, so callers must check for null before iterating.
 */
package com.cyvelia.signalstrength.datalayers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpeedTest {
    @SerializedName("game_ping")
    @Expose
    private List<String> gamePing = null;
    @SerializedName("download")
    @Expose
    private List<String> download = null;
    @SerializedName("ping")
    @Expose
    private List<String> ping = null;
    @SerializedName("upload")
    @Expose
    private List<String> upload = null;
    /**
     * Unlike the other lists, this one holds ConnectivityDetect objects, which Gson builds from
     * nested JSON objects.
     */
    @SerializedName("connectivity_detects")
    @Expose
    private List<ConnectivityDetect> connectivityDetects = null;

    public List<ConnectivityDetect> getConnectivityDetects() {
        return connectivityDetects;
    }

    public List<String> getDownload() {
        return download;
    }

    public List<String> getGamePing() {
        return gamePing;
    }

    public List<String> getPing() {
        return ping;
    }

    public List<String> getUpload() {
        return upload;
    }

    public void setConnectivityDetects(List<ConnectivityDetect> connectivityDetects) {
        this.connectivityDetects = connectivityDetects;
    }

    public void setDownload(List<String> download) {
        this.download = download;
    }

    public void setGamePing(List<String> gamePing) {
        this.gamePing = gamePing;
    }

    public void setPing(List<String> ping) {
        this.ping = ping;
    }

    public void setUpload(List<String> upload) {
        this.upload = upload;
    }

}
