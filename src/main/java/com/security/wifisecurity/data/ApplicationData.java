/*
 * Holds mutable static state shared across classes: the scanned networks, the current network, a
 * connection flag and an identifier.
 */
package com.security.wifisecurity.data;

import com.security.wifisecurity.model.WifiAvailable;

import java.util.ArrayList;
import java.util.List;

public class ApplicationData {

    public static List<WifiAvailable> availableWifi = new ArrayList<>();
    public static WifiAvailable currentWifi = new WifiAvailable("","","","","","","","","","");
    public static boolean isWifiConnected = false;
    public static String authenticationID;
}
