package com.security.wifisecurity.model;

/**
 * A network saved to the history, with the uid of the user who saw it. The empty constructor is
 * for reading it back from the database.
 */
public class SaveWifiData {
    private String id;
    private String ssid;
    private String bssid;
    private String capability;
    private String type;
    private String wifiMode;

    public SaveWifiData() {
    }

    public SaveWifiData(String id, String ssid, String bssid, String capability, String type, String wifiMode) {
        this.id = id;
        this.ssid = ssid;
        this.bssid = bssid;
        this.capability = capability;
        this.type = type;
        this.wifiMode = wifiMode;
    }

    public String getId() {
        return id;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getCapability() {
        return capability;
    }

    public String getType() {
        return type;
    }

    public String getWifiMode() {
        return wifiMode;
    }
}
