/*
 * Has no layout of its own; it decides the first screen from saved login state.
 */
package com.app.aza.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.app.G;

/**
 * Opens the login form when no phone is saved, otherwise the map, and closes itself.
 */
public class DummyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing PHONE and an empty one both count as logged out. MaterialDesignLogInForm
        // stores PHONE after a successful code check.
        if (G.preferences.getString("PHONE", "").equals(""))
            startActivity(new Intent(this, MaterialDesignLogInForm.class));
        else
            startActivity(new Intent(this, GMapActivity.class));
        // Finishing keeps this screen out of the back stack, so Back from the next screen does not
        // come back here.
        finish();
    }
}
