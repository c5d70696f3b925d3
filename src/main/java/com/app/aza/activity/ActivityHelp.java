/*
 * Shows the activity_infotext layout and has no other logic.
 */
package com.app.aza.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityHelp extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping has to happen here, before the base context is attached, so that views inflated
        // later go through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infotext);
    }
}
