package com.cyvelia.signalstrength.roomdatabase.entity;

import java.io.Serializable;

/**
 * One saved speed test, a row of SavedDataTable. download is stored in the downloadSpeed column,
 * uploadSpeed in uploadSpeed, timestamp in testingDate, latitude and longitude in scanLatitude and
 * scanLongitude. networkName is 0 for mobile data and 1 for any other network. synced has no
 * column and is not stored.
 */
public class PingRecord implements Serializable {

    private int id;
    private String ping;
    private String download;
    private String uploadSpeed;
    private long timestamp;
    private int networkName;
    private boolean isSelected;
    private String latitude;
    private String longitude;
    private boolean synced;

    public PingRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getNetworkName() {
        return networkName;
    }

    public void setNetworkName(int networkName) {
        this.networkName = networkName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
