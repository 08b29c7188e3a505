/*
 * Entry screen that signs the user in anonymously if needed, asks for fine-location permission,
 * and on the start button scans Wi-Fi, parses each scan result into a WifiAvailable and opens
 * MainActivity after a delay. The parsed list, the matched connected network and the connection
 * flag are passed on through ApplicationData, and the matched network is also written under
 * "wifi/<uid>". isWifiEnabled is shared between the click handler, scanWifiList and the delayed
 * runnable, and decides whether MainActivity opens. A rating dialog reads and writes a per-user
 * star count under "rate"; set1 to set5 keep the stars field and the star images in step.
 */
package com.security.wifisecurity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pd.chocobar.ChocoBar;
import com.security.wifisecurity.data.ApplicationData;
import com.security.wifisecurity.model.Rate;
import com.security.wifisecurity.model.WifiAvailable;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity {


    /**
     * Created in onCreate and used by onStart, the rating dialog and saveWirelessNetwork, so
     * onCreate must run first.
     */
    private FirebaseAuth mAuth;
    /**
     * Raw list from getScanResults(). Each element is only used through its string form.
     */
    List myWifiList;
    /**
     * These fields hold the parsed values of the scan result being handled. Each loop turn
     * overwrites them.
     */
    String ssid;
    String bssid;
    String capability;
    String level;
    String frequency;
    String timestamp;
    String centerFreq0;
    String mcResponder;
    String type;
    String wifiMode;

    /**
     * Star count chosen in the open dialog, from 1 to 5. 0 means nothing is chosen, and the rate
     * button then saves nothing.
     */
    Integer stars = 0;

    TextView btnStartTesting;
    ImageButton ibtnStar1;
    ImageButton ibtnStar2;
    ImageButton ibtnStar3;
    ImageButton ibtnStar4;
    ImageButton ibtnStar5;
    Button btnRate;

    WifiAvailable wifi;
    Rate rate;
    DatabaseReference refRate;
    DatabaseReference refWifi;
    WifiManager wifiManager;
    ImageView ibtnRate, ibtnInfo;
    List<WifiAvailable> listOfWifi = new ArrayList<>();

    WifiReceiver wifiReceiver;
    /**
     * Set just before each scan. scanWifiList reads it to decide whether to look for the connected
     * network.
     */
    boolean isWifiConnected = false;
    /**
     * Starts true. The click handler sets it from the radio state, and scanWifiList clears it when
     * startScan fails.
     */
    boolean isWifiEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Asked at creation with request code 0. The start button checks the permission again
        // before each scan.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        wifiReceiver = new WifiReceiver();

        mAuth = FirebaseAuth.getInstance();
        refWifi = FirebaseDatabase.getInstance().getReference().child("wifi");
        ibtnRate = findViewById(R.id.ibtnRate);
        ibtnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRateDialog();
            }
        });

        ibtnInfo = findViewById(R.id.ibtnInfo);
        ibtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this).setMessage("Version\t1.0");
                builder.show();
            }
        });

        // The receiver is registered for scan-result broadcasts, but its onReceive is empty.
        // scanWifiList reads the results right after startScan. onDestroy unregisters it.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        btnStartTesting = findViewById(R.id.btnStartTesting);

        btnStartTesting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks repeated taps. Each path below enables it again: the
                // failure paths at once, and the success path when the delayed runnable opens
                // MainActivity.
                btnStartTesting.setEnabled(false);
                btnStartTesting.setText("Testing ...");
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(StartActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);

                    ChocoBar.builder().setActivity(StartActivity.this).orange().setText("You should first accept the permissions").show();
                    btnStartTesting.setEnabled(true);
                    btnStartTesting.setText("Start");

                } else {
                    // This holds the Wi-Fi radio state from wifiEnabled(). A scan only runs
                    // when Wi-Fi is on.
                    isWifiEnabled = wifiEnabled();
                    if (isWifiEnabled == true) {
                        // This runs before scanWifiList, which reads isWifiConnected.
                        isWifiConnected = wifiConnected();
                        scanWifiList();
                        // The no-argument Handler uses the current thread's looper. Here that is
                        // the main thread, because onClick runs there.
                        Handler handler = new Handler();
                        // MainActivity opens 4000 ms after the scan starts. The field is re-read
                        // when the runnable fires, so a refused scan, which clears it, opens nothing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isWifiEnabled == true) {
                                    Intent i = new Intent(StartActivity.this, MainActivity.class);
                                    startActivity(i);
                                    btnStartTesting.setText("Start testing");
                                    btnStartTesting.setEnabled(true);
                                }
                            }
                        }, 4000);

                    } else {
                        ChocoBar.builder().setActivity(StartActivity.this).setText("To see available networks, turn on Wi-Fi").setDuration(Snackbar.LENGTH_SHORT).red().show();
                        btnStartTesting.setText("Start testing");
                        btnStartTesting.setEnabled(true);

                    }
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call. The star and button fields are bound to the new views, so
     * set1 to set5 change only the newest dialog.
     */
    private void openRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        View v = getLayoutInflater().inflate(R.layout.rate_dialog, null);
        builder.setView(v);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ibtnStar1 = v.findViewById(R.id.ibtnStar1);
        ibtnStar2 = v.findViewById(R.id.ibtnStar2);
        ibtnStar3 = v.findViewById(R.id.ibtnStar3);
        ibtnStar4 = v.findViewById(R.id.ibtnStar4);
        ibtnStar5 = v.findViewById(R.id.ibtnStar5);
        btnRate = v.findViewById(R.id.btnRate);
        rate = new Rate();
        // Resetting to 0 makes a fresh dialog save nothing until a star is tapped.
        stars = 0;

        ibtnStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set1();
            }
        });

        ibtnStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set2();
            }
        });

        ibtnStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set3();
            }
        });

        ibtnStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set4();
            }
        });

        ibtnStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set5();
            }
        });

        // Ratings are stored at rate/<uid>. The lookup below finds them through their useruid
        // child.
        refRate = FirebaseDatabase.getInstance().getReference().child("rate");
        //Check if user exists then disable the rate button
        try {
            // If no user is signed in yet, getCurrentUser() is null and getUid() throws. The catch
            // below then shows the message as a toast, and the dialog still opens with the stars
            // unlocked.
            refRate.orderByChild("useruid").equalTo(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // Starts at 1, so if reading the stored value throws, one star is shown.
                        // The cast works when the database returns a whole number as a Long. For
                        // example, a stored 4 leads to set4(). A value outside 1 to 5 changes no
                        // star but still locks the dialog.
                        long starsFromDb = 1;
                        try {
                            starsFromDb = (long) snapshot.child(mAuth.getCurrentUser().getUid()).child("stars").getValue();
                        } catch (Exception e) {
                            Toast.makeText(StartActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        if (starsFromDb == 1) {
                            set1();
                        } else if (starsFromDb == 2) {
                            set2();
                        } else if (starsFromDb == 3) {
                            set3();
                        } else if (starsFromDb == 4) {
                            set4();
                        } else if (starsFromDb == 5) {
                            set5();
                        }
                        // An existing rating locks the dialog: the button is hidden and the stars
                        // no longer react to taps.
                        btnRate.setVisibility(View.INVISIBLE);
                        ibtnStar1.setClickable(false);
                        ibtnStar2.setClickable(false);
                        ibtnStar3.setClickable(false);
                        ibtnStar4.setClickable(false);
                        ibtnStar5.setClickable(false);

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stars value of 0 means no star has been chosen in this dialog yet, so nothing
                // is saved. Nothing is saved either before sign-in has given a user.
                if (stars == 0 || mAuth.getCurrentUser() == null) {
                    return;
                } else {
                    // The Rate object was made when the dialog opened, so only stars and useruid
                    // are set before the write.
                    rate.setStars(stars);
                    rate.setUseruid(mAuth.getCurrentUser().getUid());
                    // Writing under the uid key means a later rating would replace this one. The
                    // locking below stops a second save from the same dialog.
                    refRate.child(mAuth.getCurrentUser().getUid()).setValue(rate);

                    btnRate.setVisibility(View.INVISIBLE);
                    ibtnStar1.setClickable(false);
                    ibtnStar2.setClickable(false);
                    ibtnStar3.setClickable(false);
                    ibtnStar4.setClickable(false);
                    ibtnStar5.setClickable(false);


                }

            }
        });

        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wifiReceiver);
    }

    // Listener when the app start
    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    /**
     * With no user, it starts an anonymous sign-in. On success it stores the uid and calls itself
     * with the user, which takes the else branch. On failure it calls itself with null, which
     * starts another sign-in attempt.
     */
    private void updateUI(FirebaseUser currentUser) {
        if (currentUser == null) {
            mAuth.signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                FirebaseUser user = mAuth.getCurrentUser();
                                ApplicationData.authenticationID = mAuth.getCurrentUser().getUid();
                                updateUI(user);
                            } else {
                                updateUI(null);
                            }
                        }
                    });
        } else {
            ApplicationData.authenticationID = mAuth.getCurrentUser().getUid();
        }
    }

    private void scanWifiList() {

        boolean success = wifiManager.startScan();
        // startScan can return false, for example when scans are throttled. The button is then
        // reset so the user can retry, and MainActivity is not opened.
        if (success == false) {
            isWifiEnabled = false;
            ChocoBar.builder().setActivity(this).red().setText("Something went Wrong").show();
            btnStartTesting.setText("Start testing");
            btnStartTesting.setEnabled(true);
        } else {
            listOfWifi = new ArrayList<>();
            myWifiList = wifiManager.getScanResults();
            // The connection's SSID is usually wrapped in double quotes, so the match below uses
            // contains rather than equals.
            String name = wifiManager.getConnectionInfo().getSSID();

            for (int i = 0; i < myWifiList.size(); i++) {
                // Parse the fields out of the scan result's toString() form. It is split only
                // before a "label: " piece, so a comma inside the SSID stays in the name.
                String[] val = String.valueOf(myWifiList.get(i)).split(", (?=[\\w ]+: )");
                // Each field is found by its label, as platforms print different fields in
                // different orders.
                ssid = scanField(val, "SSID");
                bssid = scanField(val, "BSSID");
                capability = scanField(val, "capabilities");
                level = scanField(val, "level");
                frequency = scanField(val, "frequency");
                timestamp = scanField(val, "timestamp");
                centerFreq0 = scanField(val, "centerFreq0");
                mcResponder = scanField(val, "80211mcResponder");
                type = scanField(val, "80211azNtbResponder");
                wifiMode = scanField(val, "standard");

                WifiAvailable available = new WifiAvailable(ssid, bssid, capability, level, frequency, timestamp, centerFreq0, mcResponder, type, wifiMode);
                // listOfWifi is made anew for each scan, so it holds this scan's networks in
                // the order of myWifiList and becomes ApplicationData.availableWifi.
                listOfWifi.add(available);


            }
            // This scan's list is published for the fragments, replacing the previous scan's list.
            ApplicationData.availableWifi = listOfWifi;

            if (isWifiConnected == true) {
                for (int i = 0; i < myWifiList.size(); i++) {
                    // A hidden network's empty SSID would match any connected name, so it is
                    // skipped. The first match wins because of the break.
                    if (!listOfWifi.get(i).getSsid().isEmpty() && name.contains(listOfWifi.get(i).getSsid())) {
                        ApplicationData.currentWifi = listOfWifi.get(i);
                        saveWirelessNetwork(listOfWifi.get(i));
                        break;
                    }
                }
                // The flag is set even when no SSID matched. In that case currentWifi keeps its
                // earlier value.
                ApplicationData.isWifiConnected = true;
            } else {
                ApplicationData.isWifiConnected = false;

            }

        }
    }

    /**
     * Returns the value of the piece that starts with "label: ", or "" when the platform prints no
     * such piece.
     */
    private String scanField(String[] val, String label) {
        // Matching uses startsWith, so looking up "SSID" does not pick up the "BSSID: " piece. For
        // example, "level: -55" with label "level" gives the substring from index 7, which is
        // "-55".
        for (String piece : val) {
            if (piece.startsWith(label + ": ")) {
                return piece.substring(label.length() + 2).trim();
            }
        }
        return "";
    }

    /**
     * Registered in onCreate for scan-result broadcasts. onReceive does nothing, so the broadcast
     * has no effect.
     */
    class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    private void saveWirelessNetwork(WifiAvailable wifiAvailable) {
        // Copies all ten fields into the wifi field before the write.
        wifi = new WifiAvailable(wifiAvailable.getSsid(), wifiAvailable.getBssid(), wifiAvailable.getCapability(), wifiAvailable.getLevel(), wifiAvailable.getFrequency(), wifiAvailable.getTimestamp(),
                wifiAvailable.getCenterFreq0(), wifiAvailable.getMcResponder(), wifiAvailable.getType(), wifiAvailable.getWifiMode());
        // The record is keyed only by uid, so each user keeps one record, replaced on each matched
        // scan. A signed-in user is needed, because getCurrentUser() is dereferenced here.
        refWifi.child(mAuth.getCurrentUser().getUid()).setValue(wifi);

    }

    /**
     * ORs isConnected() over every Wi-Fi network. The result is true if any Wi-Fi network is
     * connected, and false when there are no networks or none is Wi-Fi.
     */
    private boolean wifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);

        Network[] networks = connMgr.getAllNetworks();
        NetworkInfo networkInfo;
        boolean isWifiConn = false;
        for (Network network : networks) {
            networkInfo = connMgr.getNetworkInfo(network);
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifiConn |= networkInfo.isConnected();
            }
        }
        return isWifiConn;
    }

    public Boolean wifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Each of set1 to set5 sets stars to its own number and fills that many stars from the left.
     * For set1, only the first star is filled.
     */
    public void set1() {
        stars = 1;
        ibtnStar1.setImageResource(R.drawable.star);
        ibtnStar2.setImageResource(R.drawable.star_unfill);
        ibtnStar3.setImageResource(R.drawable.star_unfill);
        ibtnStar4.setImageResource(R.drawable.star_unfill);
        ibtnStar5.setImageResource(R.drawable.star_unfill);

    }

    /**
     * Fills the first two stars and empties the other three.
     */
    public void set2() {
        stars = 2;
        ibtnStar1.setImageResource(R.drawable.star);
        ibtnStar2.setImageResource(R.drawable.star);
        ibtnStar3.setImageResource(R.drawable.star_unfill);
        ibtnStar4.setImageResource(R.drawable.star_unfill);
        ibtnStar5.setImageResource(R.drawable.star_unfill);
    }

    /**
     * Fills the first three stars and empties the last two.
     */
    public void set3() {
        stars = 3;
        ibtnStar1.setImageResource(R.drawable.star);
        ibtnStar2.setImageResource(R.drawable.star);
        ibtnStar3.setImageResource(R.drawable.star);
        ibtnStar4.setImageResource(R.drawable.star_unfill);
        ibtnStar5.setImageResource(R.drawable.star_unfill);
    }

    /**
     * Fills the first four stars and empties the fifth.
     */
    public void set4() {
        stars = 4;
        ibtnStar1.setImageResource(R.drawable.star);
        ibtnStar2.setImageResource(R.drawable.star);
        ibtnStar3.setImageResource(R.drawable.star);
        ibtnStar4.setImageResource(R.drawable.star);
        ibtnStar5.setImageResource(R.drawable.star_unfill);
    }

    /**
     * Fills all five stars.
     */
    public void set5() {
        stars = 5;
        ibtnStar1.setImageResource(R.drawable.star);
        ibtnStar2.setImageResource(R.drawable.star);
        ibtnStar3.setImageResource(R.drawable.star);
        ibtnStar4.setImageResource(R.drawable.star);
        ibtnStar5.setImageResource(R.drawable.star);
    }
}
