/*
 * Checks StartActivity, the screen opened at launch. It covers the location request and sign-in,
 * the version dialog, the star rating kept under rate/uid, and the Start testing button, which
 * either scans, stores the connected network under wifi/uid and opens MainActivity, or shows a
 * coloured warning. setUp resets the phone through Phone, so each test begins with permission
 * granted, Wi-Fi on and connected. Dialogs and warnings are read from the newest AlertDialog and
 * from the snackbar's views.
 */
package com.security.wifisecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.security.wifisecurity.data.ApplicationData;
import com.security.wifisecurity.model.Rate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Star buttons in order, so the one at index i is filled when i is less than the count.
     */
    private static final int[] STARS = {R.id.ibtnStar1, R.id.ibtnStar2, R.id.ibtnStar3, R.id.ibtnStar4, R.id.ibtnStar5};

    @Before
    public void setUp() {
        Phone.reset();
    }

    @Test
    public void launchAsksForLocationAndSignsIn() {
        // The permission is denied before launch, so the request is made as the activity starts.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StartActivity start = Phone.launch().get();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(start).getLastRequestedPermission().requestedPermissions);
        // Launch also signs in and keeps the signed-in uid in ApplicationData.
        assertEquals(Phone.uid(), ApplicationData.authenticationID);
    }

    @Test
    public void infoShowsTheVersion() {
        Phone.launch().get().findViewById(R.id.ibtnInfo).performClick();
        assertEquals("Version\t1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rateSavesTheStarsAndLocksThem() {
        AlertDialog dialog = openRateDialog(Phone.launch().get());
        dialog.findViewById(R.id.ibtnStar3).performClick();
        // Tapping the third star fills the first three and leaves two unfilled.
        assertStars(dialog, 3);
        dialog.findViewById(R.id.btnRate).performClick();
        Map<?, ?> saved = (Map<?, ?>) Phone.stored("rate/" + Phone.uid());
        // The stored number comes back as a Long, so it is compared with 3L; an Integer 3 would
        // not be equal.
        assertEquals(3L, saved.get("stars"));
        assertEquals(Phone.uid(), saved.get("useruid"));
        assertLocked(dialog);
    }

    @Test
    public void rateWithoutStarSavesNothingAndAStoredRatingIsShownLocked() {
        StartActivity start = Phone.launch().get();
        AlertDialog dialog = openRateDialog(start);
        // With no star chosen, a tap on Rate writes nothing under rate and leaves the button
        // shown.
        dialog.findViewById(R.id.btnRate).performClick();
        assertNull(Phone.stored("rate"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnRate).getVisibility());

        Rate rate = new Rate();
        rate.setStars(4);
        rate.setUseruid(Phone.uid());
        // A rating written straight to the database is loaded when the dialog opens again, shown
        // as four filled stars and locked.
        FirebaseDatabase.getInstance().getReference().child("rate").child(Phone.uid()).setValue(rate);
        dialog = openRateDialog(start);
        assertStars(dialog, 4);
        assertLocked(dialog);
    }

    @Test
    public void startTestingScansAndOpensMain() {
        // Cafe comes first, so index 0 of availableWifi holds its legacy mode; Home is the
        // connected network.
        Phone.scan("Home", Phone.network("Cafe", "00:00:00:00:00:01", "[WPA-PSK-TKIP][ESS]", -80, 1000, ScanResult.WIFI_STANDARD_LEGACY),
                Phone.network("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 5_000_000, ScanResult.WIFI_STANDARD_11AC));
        StartActivity start = Phone.launch().get();
        assertNotNull(Phone.startTesting(start));
        assertEquals(2, ApplicationData.availableWifi.size());
        assertEquals("legacy", ApplicationData.availableWifi.get(0).getWifiMode());
        assertEquals("\"Home\"", ApplicationData.currentWifi.getSsid());
        // The connected network is stored per user under wifi/uid, with the raw capability string
        // and the standard as text, such as "11ac".
        Map<?, ?> saved = (Map<?, ?>) Phone.stored("wifi/" + Phone.uid());
        assertEquals("00:00:00:00:00:02", saved.get("bssid"));
        assertEquals("[WPA2-PSK-CCMP][ESS]", saved.get("capability"));
        assertEquals("11ac", saved.get("wifiMode"));

        TextView button = start.findViewById(R.id.btnStartTesting);
        // After the flow the button is enabled again with its first text, so it can be pressed a
        // second time.
        assertTrue(button.isEnabled());
        assertEquals("Start testing", button.getText().toString());
        // This second scan lists a network with an empty name first, and a connected name that
        // holds a comma and a space; the current network must be the named one, BSSID
        // 00:00:00:00:00:03, and not the first in the list.
        Phone.scan("Office, 2nd floor", Phone.network("", "00:00:00:00:00:04", "[ESS]", -60, 1000, ScanResult.WIFI_STANDARD_11N),
                Phone.network("Office, 2nd floor", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -60, 1000, ScanResult.WIFI_STANDARD_11AC));
        assertNotNull(Phone.startTesting(start));
        // The new scan replaces the old list rather than adding to it, which leaves 2 entries.
        assertEquals(2, ApplicationData.availableWifi.size());
        assertEquals("\"Office, 2nd floor\"", ApplicationData.currentWifi.getSsid());
        assertEquals("00:00:00:00:00:03", ApplicationData.currentWifi.getBssid());
    }

    @Test
    public void startTestingWarnsWithoutPermissionWifiOrScan() {
        // A failed scan gives the red warning and opens no activity, even after 4 s.
        shadowOf(Phone.wifi()).setStartScanSucceeds(false);
        StartActivity start = assertWarning("Something went Wrong", 0xFFC62828);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(start).getNextStartedActivity());

        // The failing scan is still set here, so getting the permission warning shows that
        // permission is checked before the scan.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertWarning("You should first accept the permissions", 0xFFE65100);

        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // In the same way, the Wi-Fi-off warning comes ahead of the failing scan.
        Phone.wifi().setWifiEnabled(false);
        assertWarning("To see available networks, turn on Wi-Fi", 0xFFC62828);
    }

    private static StartActivity assertWarning(String text, int color) {
        // Each call launches a new StartActivity, so a snackbar left by an earlier call cannot be
        // the one found.
        StartActivity start = Phone.launch().get();
        start.findViewById(R.id.btnStartTesting).performClick();
        Phone.idle();
        TextView shown = start.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(text, shown.getText().toString());
        // The colour sits on the snackbar's layout, two levels above its text view.
        assertEquals(color, ((ColorDrawable) ((View) shown.getParent().getParent()).getBackground()).getColor());
        // A warning leaves the button enabled.
        assertEquals(true, start.findViewById(R.id.btnStartTesting).isEnabled());
        return start;
    }

    private static AlertDialog openRateDialog(StartActivity start) {
        start.findViewById(R.id.ibtnRate).performClick();
        // Idling lets the dialog load any stored rating before it is returned.
        Phone.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertStars(AlertDialog dialog, int filled) {
        for (int i = 0; i < STARS.length; i++) {
            ImageButton star = dialog.findViewById(STARS[i]);
            // Compares the resource that each star's drawable was made from.
            assertEquals(i < filled ? R.drawable.star : R.drawable.star_unfill, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    private static void assertLocked(AlertDialog dialog) {
        // Locked means Rate is INVISIBLE rather than GONE, and no star takes clicks.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnRate).getVisibility());
        for (int star : STARS) {
            assertFalse(dialog.findViewById(star).isClickable());
        }
    }
}
