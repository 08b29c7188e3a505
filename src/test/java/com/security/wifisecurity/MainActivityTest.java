/*
 * Drives MainActivity under Robolectric after reaching it the way a user does. setUp resets the
 * phone through Phone, reports a scan of two networks while connected to "Home", taps Start
 * testing and keeps the activity that opens. Tests then switch tabs on the bottom menu, read
 * TextViews, compare the resource ids that icons were created from, and open the dialogs behind
 * list cards. Writes made by save go to the same Wireless node the app writes, so the history list
 * can be watched reacting. Static ApplicationData fields and the database outlive each activity,
 * which is why setUp must reset them before anything else.
 */
package com.security.wifisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.security.wifisecurity.data.ApplicationData;
import com.security.wifisecurity.fragment.AvailableWifiFragment;
import com.security.wifisecurity.fragment.HistoryFragment;
import com.security.wifisecurity.fragment.HomeFragment;
import com.security.wifisecurity.model.SaveWifiData;
import com.security.wifisecurity.model.WifiAvailable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The connected network's BSSID; together with the user's uid it forms the database key
     * uid_BSSID under Wireless.
     */
    private static final String HOME_BSSID = "00:00:00:00:00:02";

    private MainActivity main;

    @Before
    public void setUp() {
        Phone.reset();
        // Cafe is WEP at -90 with timestamp 1000 µs; Home is WPA2 at -50 with 5,000,000 µs, that
        // is 5 s after boot, which the time checks below rely on.
        Phone.scan("Home", Phone.network("Cafe", "00:00:00:00:00:01", "[WEP][ESS]", -90, 1000, ScanResult.WIFI_STANDARD_LEGACY),
                Phone.network("Home", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 5_000_000, ScanResult.WIFI_STANDARD_11AC));
        // Every test here takes main as non-null, so the start flow must open MainActivity within
        // the 4 s that startTesting waits.
        main = Phone.startTesting(Phone.launch().get());
    }

    @Test
    public void mainSavesTheNetworkAndSwitchesTabs() {
        // By the time MainActivity is open, the connected network is stored under its uid_BSSID
        // key, holding the uid and the quoted SSID.
        Map<?, ?> saved = (Map<?, ?>) Phone.stored("Wireless/" + Phone.uid() + "_" + HOME_BSSID);
        assertEquals(Phone.uid(), saved.get("id"));
        assertEquals("\"Home\"", saved.get("ssid"));
        assertTrue(shown() instanceof HomeFragment);
        BottomNavigationView menu = main.findViewById(R.id.bottom_menu);
        // Home is the second menu item, and it is checked on opening.
        assertEquals(R.id.home, menu.getMenu().getItem(1).getItemId());
        assertTrue(menu.getMenu().getItem(1).isChecked());

        // The checks end on the home tab, so the back checks below start from the screen first
        // shown.
        assertTab(R.id.wifi, "Current available Network", AvailableWifiFragment.class);
        assertTab(R.id.information, "History of your Notwork", HistoryFragment.class);
        assertTab(R.id.home, "Wifi Security", HomeFragment.class);

        main.findViewById(R.id.imgBack).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this check sees only the intent
        // sent by the back press and not the one sent by imgBack.
        main.onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheConnectedNetwork() throws Exception {
        assertEquals("\"Home\"", text(main, R.id.txtCurrentSSID));
        assertEquals(HOME_BSSID, text(main, R.id.txthomebssid));
        // Phone.network gives every scan result the frequency 2437.
        assertEquals("2437", text(main, R.id.txthomefrequency));
        assertEquals("WPA2", text(main, R.id.txthomesecurity));
        // reset set the signal to 100 %, which shows four bars.
        assertEquals(R.drawable.ic_main_four_line, shadowOf(main.findViewById(R.id.imageView5).getBackground()).getCreatedFromResId());
        // Home's timestamp of 5,000,000 µs is 5000 ms after boot, so the shown time of day must
        // lie within 1 s of boot time plus 5000 ms.
        assertTrue(Phone.millisOffBootPlus(5000, text(main, R.id.txthometimestamp)) < 1000);
        assertEquals(Build.MODEL, text(main, R.id.txtModel));
        assertEquals(Build.BRAND, text(main, R.id.txtBrand));

        // A recreated activity still shows the connected SSID.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals("\"Home\"", text(main, R.id.txtCurrentSSID));
    }

    @Test
    public void homeNamesTheSecurityAndSignalOrTellsItIsNotConnected() {
        String[][] cases = {{"[WPA-PSK-TKIP]", "WPA"}, {"[WEP]", "WEP"}, {"[ESS]", "None"}};
        // Signal percentages are paired by index with the expected bars: 0.7 gives three, 0.5
        // gives two and 0.3 gives one.
        float[] signals = {0.7f, 0.5f, 0.3f};
        int[] bars = {R.drawable.ic_main_three_line, R.drawable.ic_main_two_line, R.drawable.ic_main_one_line};
        for (int i = 0; i < cases.length; i++) {
            ShadowWifiManager.setSignalLevelInPercent(signals[i]);
            // currentWifi is set directly and a new activity is built in each round, so each round
            // shows only its own case.
            ApplicationData.currentWifi = new WifiAvailable("Net", "00:00:00:00:00:09", cases[i][0], "-60", "2437", "1000", "0", "", "", "");
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(cases[i][1], text(home, R.id.txthomesecurity));
            assertEquals(bars[i], shadowOf(home.findViewById(R.id.imageView5).getBackground()).getCreatedFromResId());
        }

        // With isWifiConnected false, the screen shows the not-connected text, hides ll1 and shows
        // zero bars.
        ApplicationData.isWifiConnected = false;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtIsConnected).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll1).getVisibility());
        assertEquals(R.drawable.ic_main_zero_line, shadowOf(home.findViewById(R.id.imageView5).getBackground()).getCreatedFromResId());
    }

    @Test
    public void availableNetworksShowCardsAndTheirDialog() throws Exception {
        RecyclerView list = openList(R.id.wifi, R.id.rvWifi);
        assertEquals(2, list.getChildCount());
        // Cards follow scan order, so index 1 is Home: WPA2 gives the 0xFFB2D98E strip, and the
        // full signal from reset gives four bars.
        View card = list.getChildAt(1);
        assertEquals(0xFFB2D98E, ((ColorDrawable) card.findViewById(R.id.view2).getBackground()).getColor());
        assertTrue(text(card, R.id.txtDescription).startsWith("This Wi-Fi network use WPA2."));
        assertEquals(R.drawable.ic_four_line, shadowOf(card.findViewById(R.id.imgWifi).getBackground()).getCreatedFromResId());
        card.findViewById(R.id.cvWifi).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WPA2 Personal", text(dialog.getWindow().getDecorView(), R.id.txtlevel));
        // Home is the connected network, so its dialog says Connected; the networks in
        // listsAndDialogsRateEachProtocol say Not connected.
        assertEquals("Connected", text(dialog.getWindow().getDecorView(), R.id.txttype));
        assertTrue(Phone.millisOffBootPlus(5000, text(dialog.getWindow().getDecorView(), R.id.txttimestamp)) < 1000);
    }

    @Test
    public void historyListsTheSavedNetworkAndItsDialog() {
        RecyclerView list = openList(R.id.information, R.id.rvHistory);
        // The only saved entry is Home, written when MainActivity opened in setUp.
        assertEquals(1, list.getChildCount());
        View card = list.getChildAt(0);
        assertEquals("\"Home\"", text(card, R.id.txtWifiName));
        card.findViewById(R.id.cvWifi).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // "[WPA2-PSK-CCMP][ESS]" is shown split into the protocol WPA2 and the cipher CCMP.
        assertEquals("WPA2", text(dialog, R.id.txtcapability));
        assertEquals("CCMP", text(dialog, R.id.txtmcResponder));
    }

    @Test
    public void historyKeepsOnlyThisUsersNetworksAndFollowsLaterSaves() {
        // A MainActivity opened under another id saves Home under that id as well. The real uid is
        // restored before the history opens, so only this user's entries may be listed.
        ApplicationData.authenticationID = "someone-else";
        Robolectric.buildActivity(MainActivity.class).setup();
        ApplicationData.authenticationID = Phone.uid();
        RecyclerView list = openList(R.id.information, R.id.rvHistory);
        save("someone-else", "00:00:00:00:00:07", "[WPA2-PSK-CCMP]");
        save(Phone.uid(), "00:00:00:00:00:08", "[WEP]");
        // The other user's save is left out, and this user's later save is added after Home.
        assertEquals(Arrays.asList(HOME_BSSID, "00:00:00:00:00:08"), bssids(list));

        // Once the history tab is left, a further save no longer reaches that list's adapter,
        // which keeps its two items.
        assertTab(R.id.home, "Wifi Security", HomeFragment.class);
        save(Phone.uid(), "00:00:00:00:00:09", "[WEP]");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void listsAndDialogsRateEachProtocol() {
        String[] capabilities = {"[WPA2-EAP-CCMP]", "[WPA-PSK-TKIP]", "[WEP]", "[ESS]"};
        int[] colors = {0xFFB2D98E, 0xFFFFC107, 0xFFFF9800, 0xFFF44336};
        // One row per capability: the dialog's protocol, authentication, cipher and connection
        // texts, in that order.
        String[][] dialogs = {{"WPA2", "WPA2 Enterprise", "CCMP", "Not connected"}, {"WPA", "WPA Personal", "RC4", "Not connected"},
                {"WEP", "No Authentication", "RC4", "Not connected"}, {"No Protocol", "No Authentication", "None", "Not connected"}};
        // Clearing the scan list and the Wireless node removes Home from both lists, so card i is
        // exactly the i-th network added here.
        ApplicationData.availableWifi.clear();
        FirebaseDatabase.getInstance().getReference().child("Wireless").setValue(null);
        for (int i = 0; i < capabilities.length; i++) {
            // BSSIDs run from 00:00:00:00:00:10 to 00:00:00:00:00:13, one per capability.
            String bssid = "00:00:00:00:00:1" + i;
            ApplicationData.availableWifi.add(new WifiAvailable("Net" + i, bssid, capabilities[i], "-60", "2437", "1000", "0", "", "", ""));
            save(Phone.uid(), bssid, capabilities[i]);
        }
        int[][] lists = {{R.id.wifi, R.id.rvWifi}, {R.id.information, R.id.rvHistory}};
        for (int[] tab : lists) {
            RecyclerView list = openList(tab[0], tab[1]);
            for (int i = 0; i < capabilities.length; i++) {
                View card = list.getChildAt(i);
                assertEquals(colors[i], ((ColorDrawable) card.findViewById(R.id.view2).getBackground()).getColor());
                card.findViewById(R.id.cvWifi).performClick();
                View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
                assertEquals(dialogs[i][0], text(dialog, R.id.txtcapability));
                assertEquals(dialogs[i][1], text(dialog, R.id.txtlevel));
                assertEquals(dialogs[i][2], text(dialog, R.id.txtmcResponder));
                // Only the available-list dialog is checked for the connection text, and none of
                // these networks is the connected one.
                if (tab[1] == R.id.rvWifi) {
                    assertEquals(dialogs[i][3], text(dialog, R.id.txttype));
                }
            }
        }
    }

    /**
     * Writes under the same uid_BSSID key as the app, then idles the main looper so listeners hear
     * the change before the test goes on.
     */
    private static void save(String id, String bssid, String capability) {
        FirebaseDatabase.getInstance().getReference().child("Wireless").child(id + "_" + bssid).setValue(new SaveWifiData(id, "Net", bssid, capability, "", ""));
        Phone.idle();
    }

    /**
     * Reads the BSSID of each card in display order.
     */
    private static List<String> bssids(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(text(list.getChildAt(i), R.id.txtWifiBssid));
        }
        return shown;
    }

    private RecyclerView openList(int item, int list) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_menu)).setSelectedItemId(item);
        // Idling lets the tab switch finish, so the new fragment's list exists before it is looked
        // up.
        Phone.idle();
        return main.findViewById(list);
    }

    private void assertTab(int item, String title, Class<? extends Fragment> fragment) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_menu)).setSelectedItemId(item);
        Phone.idle();
        assertEquals(title, text(main, R.id.txtTitle));
        assertTrue(fragment.isInstance(shown()));
    }

    private Fragment shown() {
        // The fragment now hosted in the container with id fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Fails with a cast error if id names a view that is not a TextView, and with a
        // NullPointerException if no view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
