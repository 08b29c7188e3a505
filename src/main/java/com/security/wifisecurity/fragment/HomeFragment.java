/*
 * Fills the home screen with the current Wi-Fi connection's details, read from ApplicationData.
 * The constructor captures ApplicationData.currentWifi, and onCreateView reads
 * ApplicationData.isWifiConnected. It then either fills in SSID, BSSID, frequency, signal icon,
 * scan time and security label, or hides the details and shows the not-connected layout. The
 * device model and brand are shown in both cases. Two private helpers turn the stored level and
 * timestamp strings into a signal percentage and a clock time.
 */
package com.security.wifisecurity.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.security.wifisecurity.R;
import com.security.wifisecurity.data.ApplicationData;
import com.security.wifisecurity.model.WifiAvailable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeFragment extends Fragment {

    TextView txtBSSID;
    TextView txtSSID;
    TextView txtIsConnected;
    LinearLayout llConnected;
    TextView txtModel;
    TextView txtBrand;
    TextView txthomessid;
    TextView txthometimestamp;
    TextView txthomebssid;
    TextView txthomesecurity;
    TextView txthomefrequency;
    LinearLayout llNotConnected;
    LinearLayout llDetails;
    ImageView imgSignal;
    WifiAvailable currentWifi;
    boolean isConnected;
    Context mContext;

    /**
     * currentWifi is copied when the fragment is constructed, so a later change to
     * ApplicationData.currentWifi is not seen by this instance.
     */
    public HomeFragment(Context mContext) {
        currentWifi = ApplicationData.currentWifi;
        this.mContext = mContext;
    }

    /**
     * The fragment manager calls this when it re-creates the fragment, as after a rotation.
     */
    public HomeFragment() {
        // Passes null as the context; currentWifi is still taken from ApplicationData, so a
        // re-created fragment shows whatever connection is stored at that moment.
        this(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_layout, container, false);

        // The connected flag is read each time the view is built, unlike currentWifi; when it is
        // true, currentWifi must be non-null and hold numeric level and timestamp strings, or the
        // parsing below throws.
        isConnected = ApplicationData.isWifiConnected;
        txtSSID = view.findViewById(R.id.txtCurrentSSID);
        llConnected = view.findViewById(R.id.llConnected);
        txtBSSID = view.findViewById(R.id.txtCurrentBSSID);
        txtIsConnected = view.findViewById(R.id.txtIsConnected);
        txtModel = view.findViewById(R.id.txtModel);
        txtBrand = view.findViewById(R.id.txtBrand);
        txthomessid = view.findViewById(R.id.txthomessid);
        txthomebssid = view.findViewById(R.id.txthomebssid);
        txthomesecurity = view.findViewById(R.id.txthomesecurity);
        txthomefrequency = view.findViewById(R.id.txthomefrequency);
        txthometimestamp = view.findViewById(R.id.txthometimestamp);
        llDetails = view.findViewById(R.id.ll1);
        llNotConnected = view.findViewById(R.id.ll3);
        imgSignal = view.findViewById(R.id.imageView5);

        if (isConnected) {
            txtSSID.setText(currentWifi.getSsid());
            txtBSSID.setText(currentWifi.getBssid());
            txthomessid.setText(currentWifi.getSsid());
            txthomebssid.setText(currentWifi.getBssid());
            txthomefrequency.setText(currentWifi.getFrequency());
            // lvl runs from 0 to 99: 80 and above shows four bars, 60 to 79 three, 40 to 59 two,
            // and anything lower one, so a level of 65 gives three bars.
            int lvl = wifiSignalLevel(currentWifi.getLevel());
            if(lvl >= 80){
                imgSignal.setBackgroundResource(R.drawable.ic_main_four_line);
            }else if(lvl < 80 && lvl >= 60){
                imgSignal.setBackgroundResource(R.drawable.ic_main_three_line);
            }else if(lvl < 60 && lvl >= 40){
                imgSignal.setBackgroundResource(R.drawable.ic_main_two_line);
            }else{
                imgSignal.setBackgroundResource(R.drawable.ic_main_one_line);
            }
            txthometimestamp.setText(timestampToDate(currentWifi.getTimestamp()));
            // WPA2 is tested before WPA because any string that contains WPA2 also contains WPA;
            // [WPA2-PSK-CCMP] is labelled WPA2, [WEP] is labelled WEP, and a string with none of
            // the three is labelled None.
            if (currentWifi.getCapability().contains("WPA2"))
                txthomesecurity.setText("WPA2");
            else if (currentWifi.getCapability().contains("WPA"))
                txthomesecurity.setText("WPA");
            else if (currentWifi.getCapability().contains("WEP"))
                txthomesecurity.setText("WEP");
            else
                txthomesecurity.setText("None");
            llDetails.setVisibility(View.VISIBLE);
            llNotConnected.setVisibility(View.GONE);
        } else {
            // With no connection the icon shows zero bars, and the connected block turns invisible
            // but keeps its space. The details are removed in favour of the not-connected layout.
            imgSignal.setBackgroundResource(R.drawable.ic_main_zero_line);
            txtIsConnected.setVisibility(View.VISIBLE);
            llConnected.setVisibility(View.INVISIBLE);
            llDetails.setVisibility(View.GONE);
            llNotConnected.setVisibility(View.VISIBLE);
        }
        txtModel.setText(Build.MODEL);
        txtBrand.setText(Build.BRAND);
        return view;
    }

    // Converts a timestamp counted from device boot into a wall-clock time string
    private String timestampToDate(String timestamp) {
        // bootTime is the wall-clock moment the device booted, found by subtracting the time since
        // boot from the current time.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // Dividing by 1000 treats the stored value as microseconds since boot: 5000000 becomes
        // 5000 ms, which gives a time five seconds after boot.
        long millisSinceBoot = Long.valueOf(timestamp) / 1000;
        long time = bootTime + millisSinceBoot;
        Date output = new Date(time);
        // Only the time of day with milliseconds is formatted, in the default time zone, so the
        // date itself is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        return sdf.format(output);
    }

    private int wifiSignalLevel(String level) {
        // Integer.valueOf throws NumberFormatException on a non-numeric string;
        // calculateSignalLevel maps the signal strength onto 100 levels, 0 to 99, which the caller
        // reads as a percentage.
        return WifiManager.calculateSignalLevel(Integer.valueOf(level), 100);
    }
}
