/*
 * Lists the signed-in user's saved Wi-Fi entries from the Firebase Realtime Database. onCreateView
 * builds the RecyclerView around listOfWifis, which the HistoryAdapter shares, then attaches a
 * value listener to a query on the "Wireless" node. Each callback refills that shared list and
 * tells the adapter to redraw, and onDestroyView detaches the listener so no callback runs after
 * the view is gone.
 */
package com.security.wifisecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.security.wifisecurity.R;
import com.security.wifisecurity.adapter.HistoryAdapter;
import com.security.wifisecurity.data.ApplicationData;
import com.security.wifisecurity.model.SaveWifiData;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    RecyclerView rvHistory;
    HistoryAdapter historyAdapter;
    SaveWifiData saveWifiData;
    DatabaseReference referenceWifi;
    Query queryWifi;
    ValueEventListener listenerWifi;
    List<SaveWifiData> listOfWifis = new ArrayList<>();
    List<SaveWifiData> finalList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.information_layout,container,false);
        rvHistory = view.findViewById(R.id.rvHistory);
        // The adapter receives the listOfWifis object itself, so the clear and add calls in
        // onDataChange change what it shows once notifyDataSetChanged runs.
        historyAdapter = new HistoryAdapter(getContext(),listOfWifis);
        rvHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        rvHistory.setAdapter(historyAdapter);

        // Only the signed-in user's entries are read from the "Wireless" node: the query asks the
        // database for the children whose id is authenticationID.
        referenceWifi = FirebaseDatabase.getInstance().getReference().child("Wireless");
        queryWifi = referenceWifi.orderByChild("id").equalTo(ApplicationData.authenticationID);
        // The listener fires once with the current data and again on every change under
        // "Wireless", until onDestroyView removes it.
        listenerWifi = queryWifi.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The snapshot holds the full list, so rebuild instead of appending
                listOfWifis.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    saveWifiData = ds.getValue(SaveWifiData.class);
                    // Keeps a child only if its id, with surrounding whitespace trimmed, equals
                    // authenticationID trimmed in the same way.
                    if(saveWifiData.getId().trim().equals(ApplicationData.authenticationID.trim())){
                        listOfWifis.add(saveWifiData);
                    }
                }
                // Every row is redrawn, since the list was rebuilt as a whole rather than changed
                // item by item.
                historyAdapter.notifyDataSetChanged();
                rvHistory.setLayoutManager(new LinearLayoutManager(getContext()));
                rvHistory.setAdapter(historyAdapter);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same query and listener objects saved in onCreateView; without this call the
        // listener would keep firing and updating the adapter for a view that no longer exists.
        queryWifi.removeEventListener(listenerWifi);
    }
}
