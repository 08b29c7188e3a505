/*
 * Holds one network from a scan as ten strings that are set only in the constructor, since the
 * class has getters and no setters. Numbers stay as text, such as level "-60" and frequency "2437"
 * in the tests, so a caller that compares or sorts them must parse them first.
 */
package com.security.wifisecurity.model;

/**
 * One network of a Wi-Fi scan, with the fields parsed out of its scan result as text.
 */
public class WifiAvailable {
    private String ssid;
    private String bssid;
    private String capability;
    private String level;
    private String frequency;
    private String timestamp;
    private String centerFreq0;
    private String mcResponder;
    private String type;
    private String wifiMode;

    /**
     * All ten arguments are Strings taken by position, so two swapped arguments still compile;
     * each one goes to the field of the same name.
     */
    public WifiAvailable(String ssid, String bssid, String capability, String level, String frequency, String timestamp,
                         String centerFreq0, String mcResponder, String type, String wifiMode) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.capability = capability;
        this.level = level;
        this.frequency = frequency;
        this.timestamp = timestamp;
        this.centerFreq0 = centerFreq0;
        this.mcResponder = mcResponder;
        this.type = type;
        this.wifiMode = wifiMode;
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

    public String getLevel() {
        return level;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCenterFreq0() {
        return centerFreq0;
    }

    public String getMcResponder() {
        return mcResponder;
    }

    public String getType() {
        return type;
    }

    public String getWifiMode() {
        return wifiMode;
    }
}
