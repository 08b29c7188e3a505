/*
 * Hosts the main screen, whose bottom navigation swaps one fragment container between home,
 * available-network and history fragments, and stores the connected network under the "Wireless"
 * node of Firebase Realtime Database when the activity is created. It reads
 * ApplicationData.currentWifi and ApplicationData.authenticationID, which StartActivity fills in
 * before it opens this activity. The on-screen back arrow and the system back action both start
 * StartActivity.
 */
package com.security.wifisecurity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.security.wifisecurity.data.ApplicationData;
import com.security.wifisecurity.fragment.AvailableWifiFragment;
import com.security.wifisecurity.fragment.HistoryFragment;
import com.security.wifisecurity.fragment.HomeFragment;
import com.security.wifisecurity.model.SaveWifiData;
import com.security.wifisecurity.model.WifiAvailable;

public class MainActivity extends AppCompatActivity {
    Fragment selectedFragment = new HomeFragment(this);
    BottomNavigationView bottom_menu;
    ImageView imgBack;
    TextView txtTitle;
    DatabaseReference referenceWifi;
    SaveWifiData saveWifiData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        referenceWifi = FirebaseDatabase.getInstance().getReference().child("Wireless");
        // An empty SSID skips the save, so no record is written for it.
        if(!ApplicationData.currentWifi.getSsid().isEmpty()) {
            saveWifi(ApplicationData.currentWifi);
        }

        bottom_menu = findViewById(R.id.bottom_menu);
        imgBack = findViewById(R.id.imgBack);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, selectedFragment).commit();

        txtTitle = findViewById(R.id.txtTitle);


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Marks the second menu item as checked at start. The listener is set after this line, so
        // no fragment is replaced here.
        bottom_menu.getMenu().getItem(1).setChecked(true);
        bottom_menu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each selection builds a new fragment. An id matching none of the three branches
                // keeps the previous selectedFragment, which is then put into the container again.
                int id = item.getItemId();
                if (id == R.id.home) {
                    selectedFragment = new HomeFragment(MainActivity.this);
                    txtTitle.setText("Wifi Security");
                } else if (id == R.id.wifi) {
                    selectedFragment = new AvailableWifiFragment();
                    txtTitle.setText("Current available Network");
                } else if (id == R.id.information) {
                    txtTitle.setText("History of your Notwork");
                    selectedFragment = new HistoryFragment();

                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, selectedFragment).commit();

                // Returning true lets the tapped item show as selected.
                return true;
            }
        });

    }

    private void saveWifi(WifiAvailable wifi) {
        // The record holds the user id and five of the network's fields, not the level, frequency
        // or timestamp.
        saveWifiData = new SaveWifiData(ApplicationData.authenticationID, wifi.getSsid(), wifi.getBssid(), wifi.getCapability(), wifi.getType(), wifi.getWifiMode());
        // Records are keyed by user and BSSID, so the same user saving the same access point again
        // overwrites their earlier record, and other users' records stay.
        referenceWifi.child(ApplicationData.authenticationID + "_" + wifi.getBssid()).setValue(saveWifiData);
    }
    /**
     * super.onBackPressed() is not called, so this activity is not finished; a new StartActivity
     * is started on top of it.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(MainActivity.this , StartActivity.class);
        startActivity(i);
    }
}
