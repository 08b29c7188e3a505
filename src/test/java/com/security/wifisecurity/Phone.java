/*
 * Both test classes share these helpers, and the order of calls matters: reset sets a known state,
 * scan sets what the radio reports, launch opens StartActivity and startTesting follows the app
 * onward. The app's state lives in static ApplicationData fields, Robolectric shadows and the
 * database client, which all outlive a single activity, so reset sets each of the parts the tests
 * depend on. launch, startTesting and stored idle the main looper, so callbacks posted there have
 * run before they return. stored reads the database through the same listener call the app uses.
 */
package com.security.wifisecurity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.security.wifisecurity.data.ApplicationData;
import com.security.wifisecurity.model.WifiAvailable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The phone's state for the tests, set through Robolectric's shadows, and the app's path from launch to MainActivity. */
final class Phone {
    private Phone() {
    }

    /** A fresh process: empty database and application state; permission granted, Wi-Fi on and connected, scans succeed. */
    static void reset() {
        // Setting the root to null empties every path the tests write.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        ApplicationData.availableWifi = new ArrayList<>();
        // A blank network rather than null, so code that reads currentWifi before any scan gets
        // empty strings.
        ApplicationData.currentWifi = new WifiAvailable("", "", "", "", "", "", "", "", "", "");
        ApplicationData.isWifiConnected = false;
        ApplicationData.authenticationID = null;
        // Full signal, which the home screen shows as four bars.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setWifiConnected(true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static void setWifiConnected(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the network's state and its connected flag follow connected, so DISCONNECTED is
        // paired with false.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI), ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /**
     * Every result gets the frequency 2437 whatever the network. microsSinceBoot becomes
     * ScanResult.timestamp, which Android counts in microseconds since boot, so 5_000_000 means 5
     * s.
     */
    static ScanResult network(String ssid, String bssid, String capabilities, int level, long microsSinceBoot, int standard) {
        ScanResult result = new ScanResult();
        result.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes(StandardCharsets.UTF_8)));
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        result.timestamp = microsSinceBoot;
        result.setWifiStandard(standard);
        return result;
    }

    /** The scan the radio reports, with the phone connected to the network named connectedSsid. */
    static void scan(String connectedSsid, ScanResult... results) {
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
        // The connection info carries only the SSID and no BSSID.
        shadowOf(wifi()).setConnectionInfo(new WifiInfo.Builder().setSsid(connectedSsid.getBytes(StandardCharsets.UTF_8)).build());
    }

    static ActivityController<StartActivity> launch() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Runs the callbacks that setup posted before the test reads any state.
        idle();
        return start;
    }

    /** Taps Start testing and follows the app to the activity it opens 4 s later, or null. */
    static MainActivity startTesting(StartActivity start) {
        start.findViewById(R.id.btnStartTesting).performClick();
        // Advances the main looper's clock by 4 s, so work that the click posted with a delay gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(start).getNextStartedActivity();
        // Null when the click only showed a warning, as in StartActivityTest.
        if (next == null) {
            return null;
        }
        // Built with the intent StartActivity sent, so MainActivity sees the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String uid() {
        // Throws NullPointerException until a sign-in has run, so call it only after launch.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** What the database holds at path, as a listener of the app's hears it. */
    static Object stored(String path) {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Still null when nothing is stored at path or the listener has not been called.
        return value[0];
    }

    /** How far a shown time of day ("HH:mm:ss.SSS") lies from the wall-clock time of boot plus millisSinceBoot. */
    static long millisOffBootPlus(long millisSinceBoot, CharSequence shown) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
        // The wall-clock time of boot is now minus elapsedRealtime. Formatting and parsing back
        // keeps only the time of day, so it compares with a shown time that has no date; for
        // example, a boot at 09:00:00.000 with millisSinceBoot 5000 gives 09:00:05.000.
        long expected = format.parse(format.format(System.currentTimeMillis() - SystemClock.elapsedRealtime() + millisSinceBoot)).getTime();
        long off = Math.abs(format.parse(shown.toString()).getTime() - expected);
        // The difference wraps round midnight: a shown 23:59:59.900 against an expected
        // 00:00:00.100 gives off = 86,399,800, and the minimum returns 200.
        return Math.min(off, 86_400_000 - off);
    }
}
