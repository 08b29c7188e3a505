/*
 * Shows a vertical list driven by WifiAdapter: the fragment inflates available_wifi_layout, finds
 * its RecyclerView and gives it a linear layout manager and an adapter built from the fragment's
 * context.
 */
package com.security.wifisecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.security.wifisecurity.R;
import com.security.wifisecurity.adapter.WifiAdapter;

public class AvailableWifiFragment extends Fragment {

    RecyclerView rvWifi;
    WifiAdapter wifiAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.available_wifi_layout,container,false);
        rvWifi = view.findViewById(R.id.rvWifi);
        // The adapter gets only a context, not a list, so the rows it shows come from the adapter
        // itself rather than from this fragment.
        wifiAdapter = new WifiAdapter(getContext());
        rvWifi.setLayoutManager(new LinearLayoutManager(getContext()));
        rvWifi.setAdapter(wifiAdapter);
        return view;
    }
}
