/*
 * Shows the networks from the latest scan as RecyclerView rows, each with a protocol colour strip,
 * a description and a signal-strength icon, and opens a detail dialog when a row's card is tapped.
 * No list is passed in: the field reads ApplicationData.availableWifi when the adapter is built.
 * openWifiDialog repeats the row's capability tests to derive protocol, authentication and
 * encryption labels. It marks the network as connected when its BSSID equals that of
 * ApplicationData.currentWifi.
 */
package com.security.wifisecurity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.security.wifisecurity.R;
import com.security.wifisecurity.data.ApplicationData;
import com.security.wifisecurity.model.WifiAvailable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.ViewHolder> {

    /**
     * This reference is captured once, at construction. If ApplicationData.availableWifi is later
     * pointed at a new list, this adapter keeps the old one. Changes made inside the same list
     * object are seen, because getItemCount and onBindViewHolder read it directly.
     */
    List<WifiAvailable> listOfWifi = ApplicationData.availableWifi;
    Context context;

    /**
     * Only the context is taken. It is used to build dialogs, so it must be able to host a dialog
     * window, such as an Activity.
     */
    public WifiAdapter(Context context) {
        this.context=context;

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_row,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            WifiAvailable wifi = listOfWifi.get(position);

            holder.txtWifiName.setText(wifi.getSsid());
            holder.txtWifiBssid.setText(wifi.getBssid());



            String description;

        // WPA2 is tested before WPA because "WPA" is a substring of "WPA2", so
        // "[WPA2-PSK-CCMP][ESS]" takes this green branch. With none of the three tokens, the row
        // gets the red no-protocol strip.
        if (wifi.getCapability().contains("WPA2")) {
            holder.view2.setBackgroundColor(Color.parseColor("#B2D98E"));
            description = "This Wi-Fi network use WPA2. WPA2 is currently the strogest protocol of security";
        } else if (wifi.getCapability().contains("WPA")) {
            holder.view2.setBackgroundColor(Color.parseColor("#FFC107"));
            description = "This Wi-Fi wireless network use WPA.WPA is a Wi-Fi security technology developed in response to the weaknesses of WEP. Is not the safties option, be careful of your sensitiv data.";
        } else if (wifi.getCapability().contains("WEP")) {
            holder.view2.setBackgroundColor(Color.parseColor("#FF9800"));
            description = "Wired Equivalent Privacy (WEP) is a security protocol, with a lot of weekness. Please take care of your data that you are keeping until you are connected with this Wi-Fi network.";
        } else {
            holder.view2.setBackgroundColor(Color.parseColor("#F44336"));
            description = "This network has no security protocol. Please take care of your data in your device until you are connected with this Wi-Fi network.";
        }

        // Buckets the 0 to 99 level into four icons at thresholds of 80, 60 and 40. For example,
        // 85 shows four lines, 60 shows three, 45 shows two and 39 shows one.
        int levelWifi = wifiSignalLevel(wifi.getLevel());
        if (levelWifi >= 80) {
            holder.imgWifi.setBackgroundResource(R.drawable.ic_four_line);
        } else if (levelWifi<80 && levelWifi>=60) {
            holder.imgWifi.setBackgroundResource(R.drawable.ic_three_line);
        }
        else if (levelWifi<60 && levelWifi>=40) {
            holder.imgWifi.setBackgroundResource(R.drawable.ic_two_line);
        } else {
            holder.imgWifi.setBackgroundResource(R.drawable.ic_one_line);
        }
        holder.txtDescription.setText(description);
        // A new listener is set on every bind, so a recycled card opens the network bound now, not
        // the one it showed before.
        holder.cvWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open detail page of wifi
                openWifiDialog(wifi);

            }
        });
    }

    /**
     * Parses the stored level as an RSSI and maps it with WifiManager.calculateSignalLevel to one
     * of 100 levels, from 0 to 99. A non-numeric string throws NumberFormatException.
     */
    private int wifiSignalLevel(String level) {
        

        return  WifiManager.calculateSignalLevel(Integer.valueOf(level), 100);
    }

    /**
     * Fills and shows a detail dialog for one scanned network. For example, "[WEP][ESS]" gives the
     * protocol WEP and "No Authentication", since neither PSK nor EAP appears, and it gives RC4
     * because WEP is not the open case.
     */
    private void openWifiDialog(WifiAvailable wifi) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // A null root works because the dialog supplies the parent through setView.
        View dialogView = inflater.inflate(R.layout.wifi_dialog,null);

        dialog.setView(dialogView);
        AlertDialog alertDialog = dialog.create();
        // Clears the window background so that only the inflated layout's own background shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtssid = dialogView.findViewById(R.id.txtssid);
        TextView txtbssid = dialogView.findViewById(R.id.txtbssid);
        TextView txtcapability = dialogView.findViewById(R.id.txtcapability);
        TextView txtlevel = dialogView.findViewById(R.id.txtlevel);
        TextView txtfrequency = dialogView.findViewById(R.id.txtfrequency);
        TextView txttimestamp = dialogView.findViewById(R.id.txttimestamp);
        TextView txtmcResponder = dialogView.findViewById(R.id.txtmcResponder);
        TextView txttype = dialogView.findViewById(R.id.txttype);


        String protocol, authentication, encryption;
        if (wifi.getCapability().contains("WPA2")) {
            protocol = "WPA2";
        } else if (wifi.getCapability().contains("WPA")) {
            protocol = "WPA";
        } else if (wifi.getCapability().contains("WEP")) {
            protocol = "WEP";
        } else {
            protocol = "No Protocol";
        }
        // "PSK" is checked before "EAP", so a string containing both reads as Personal.
        if (wifi.getCapability().contains("PSK")) {
            authentication = protocol + " Personal";
        } else if (wifi.getCapability().contains("EAP")) {
            authentication = protocol + " Enterprise";
        } else {
            authentication = "No Authentication";
        }
        // An open network has no encryption. Anything else without "CCMP" is shown as "RC4".
        if (wifi.getCapability().contains("CCMP")) {
            encryption = "CCMP";
        }
        else if (protocol.equals("No Protocol")) {
            encryption = "None";
        }
        else {
            encryption = "RC4";
        }
        String type;
        // Objects.equals does not throw when either BSSID is null, and only the BSSID is compared,
        // not the SSID. currentWifi must not be null here.
        if (!Objects.equals(wifi.getBssid(), ApplicationData.currentWifi.getBssid())) {
            type = "Not connected";
        }
        else {
            type = "Connected";
        }

        txtssid.setText(wifi.getSsid());
        txtbssid.setText(wifi.getBssid());
        txtcapability.setText(protocol);
        txtlevel.setText(authentication);
        txtfrequency.setText(wifi.getFrequency());
        txttimestamp.setText(timestampToDate(wifi.getTimestamp()));
        txtmcResponder.setText(encryption);
        txttype.setText(type);
        alertDialog.show();


    }

    /**
     * Treats the timestamp as microseconds since boot. Dividing by 1000 gives milliseconds, and
     * adding the wall-clock boot time (now minus elapsed realtime) gives an absolute time. For
     * example, "5000000" becomes 5000 ms after boot. Only the time of day is formatted, and a
     * non-numeric string throws NumberFormatException.
     */
    private String timestampToDate(String timestamp) {
        long timeMilis = System.currentTimeMillis() - SystemClock.elapsedRealtime() + (Long.valueOf(timestamp) / 1000);
        Date netDate = new Date(timeMilis);
        return new SimpleDateFormat("HH:mm:ss.SSS").format(netDate);
    }

    @Override
    public int getItemCount() {
        return listOfWifi.size();
    }

    /**
     * Finds each row view once per holder, so binding only sets text, colour, icon and the
     * listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CardView cvWifi;
        TextView txtWifiName, txtWifiBssid, txtDescription;
        ImageView imgWifi;
        View view2;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgWifi = itemView.findViewById(R.id.imgWifi);
            view2 = itemView.findViewById(R.id.view2);
            cvWifi = itemView.findViewById(R.id.cvWifi);
            txtWifiName = itemView.findViewById(R.id.txtWifiName);
            txtWifiBssid = itemView.findViewById(R.id.txtWifiBssid);
            txtDescription = itemView.findViewById(R.id.txtDescription);

        }
    }
}
