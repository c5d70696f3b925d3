// Stand-in for Google Maps of Google Play services (a renderer and a host app, not served here): the map is kept in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

// Shows a plain placeholder view; getMapAsync's callbacks run once the fragment is attached.
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View placeholder = new View(getActivity());
        placeholder.setBackgroundColor(0xFFE8E4D8);
        return placeholder;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null)
            getView().post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
    }

    @Override
    public void onStart() {
        super.onStart();
        deliver();
    }

    private void deliver() {
        while (!waiting.isEmpty())
            waiting.remove(0).onMapReady(map);
    }
}
