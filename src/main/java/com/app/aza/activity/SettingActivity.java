/*
 * Each checkbox mirrors one boolean preference. It starts from the stored value, false when never
 * set, and every toggle writes back at once. Nothing else is notified; readers get the value the
 * next time they read preferences.
 */
package com.app.aza.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.R;
import com.app.aza.app.G;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The map's style and traffic toggles, kept as MAP_STYLE and MAP_TRAFFIC for GMapActivity.onMapReady.
 */
public class SettingActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The view type is inferred as CheckBox, so these ids must be CheckBoxes in the layout or
        // a ClassCastException follows.
        bind(findViewById(R.id.map_style), "MAP_STYLE");
        bind(findViewById(R.id.map_trafic), "MAP_TRAFFIC");
    }

    private void bind(CheckBox box, final String key) {
        // The initial state is set before the listener is attached, so loading doesn't write the
        // value back.
        box.setChecked(G.preferences.getBoolean(key, false));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory value at once and writes to disk later.
                G.preferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
