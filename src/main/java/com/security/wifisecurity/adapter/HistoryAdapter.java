/*
 * Shows saved Wi-Fi records as RecyclerView rows and opens a detail dialog when a row's card is
 * tapped. onCreateViewHolder inflates history_row, ViewHolder caches its views, and
 * onBindViewHolder fills in the name and BSSID and picks a strip colour and description from the
 * capability string. The row's click listener passes the bound record to openWifiDialog, which
 * derives protocol, authentication and encryption labels from that same string.
 */
package com.security.wifisecurity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.security.wifisecurity.R;
import com.security.wifisecurity.model.SaveWifiData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {


    /**
     * This is the same list object given to the constructor. getItemCount and onBindViewHolder
     * both read it, so its size must not drop between counting and binding a position.
     */
    List<SaveWifiData> listOfWifi;
    /**
     * Used to build the AlertDialog and get its inflater, so it must be able to host a dialog
     * window, such as an Activity.
     */
    Context context;

    public HistoryAdapter(Context context, List<SaveWifiData> listOfWifi) {
        this.context = context;
        this.listOfWifi = listOfWifi;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the row's layout params be resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (listOfWifi.size() != 0) {
            SaveWifiData wifi = listOfWifi.get(position);

            holder.txtWifiName.setText(wifi.getSsid());
            holder.txtWifiBssid.setText(wifi.getBssid());

            String description;

            // WPA2 is tested before WPA because "WPA" is a substring of "WPA2", so
            // "[WPA2-PSK-CCMP][ESS]" takes this green branch. A string with none of the three
            // tokens falls through to the red no-protocol case.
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
            holder.txtDescription.setText(description);
            // A new listener is set on every bind. It replaces the one left by whatever item this
            // recycled card showed before, so a tap opens the record bound now.
            holder.cvWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // open detail page of wifi
                  openWifiDialog(wifi);

                }
            });


        }
    }

    /**
     * Builds and shows the detail dialog for one record, using the same ordered substring tests as
     * the row. For example, "[WPA-EAP-TKIP]" has no WPA2 but has WPA, so the protocol is WPA. EAP
     * without PSK gives "WPA Enterprise", and a secured network without CCMP gives RC4.
     */
    private void openWifiDialog(SaveWifiData wifi) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // A null root works here because the dialog supplies the parent once setView is applied.
        View dialogView = inflater.inflate(R.layout.history_dialog,null);

        dialog.setView(dialogView);
        AlertDialog alertDialog = dialog.create();
        // Clearing the window background leaves only the inflated layout's own background visible
        // around the content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtssid = dialogView.findViewById(R.id.txtssid);
        TextView txtbssid = dialogView.findViewById(R.id.txtbssid);
        TextView txtcapability = dialogView.findViewById(R.id.txtcapability);
        TextView txtlevel = dialogView.findViewById(R.id.txtlevel);
        TextView txtmcResponder = dialogView.findViewById(R.id.txtmcResponder);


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
        // "PSK" is tested before "EAP", so a string containing both reads as Personal. With
        // neither, the result is "No Authentication" whatever the protocol.
        if (wifi.getCapability().contains("PSK")) {
            authentication = protocol + " Personal";
        } else if (wifi.getCapability().contains("EAP")) {
            authentication = protocol + " Enterprise";
        } else {
            authentication = "No Authentication";
        }
        // An open network has no encryption. Any other capability without "CCMP" is shown as "RC4".
        if (wifi.getCapability().contains("CCMP")) {
            encryption = "CCMP";
        }
        else if (protocol.equals("No Protocol")) {
            encryption = "None";
        }
        else {
            encryption = "RC4";
        }

        txtssid.setText(wifi.getSsid());
        txtbssid.setText(wifi.getBssid());
        txtcapability.setText(protocol);
        txtlevel.setText(authentication);
        txtmcResponder.setText(encryption);


        alertDialog.show();


    }


    @Override
    public int getItemCount() {
        return listOfWifi.size();
    }

    private String timestampToDate(String timestamp) {
        long timeMilis = System.currentTimeMillis() - SystemClock.elapsedRealtime() + (Long.valueOf(timestamp) / 1000);
        Date netDate = new Date(timeMilis);
        return new SimpleDateFormat("HH:mm:ss.SSS").format(netDate);
    }

    /**
     * Finds each row view once when the holder is created, so binding only sets text, colour and
     * the listener. view2 carries the protocol colour.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CardView cvWifi;
        TextView txtWifiName, txtWifiBssid, txtDescription;
        View view2;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view2 = itemView.findViewById(R.id.view2);
            cvWifi = itemView.findViewById(R.id.cvWifi);
            txtWifiName = itemView.findViewById(R.id.txtWifiName);
            txtWifiBssid = itemView.findViewById(R.id.txtWifiBssid);
            txtDescription = itemView.findViewById(R.id.txtDescription);

        }
    }
}
