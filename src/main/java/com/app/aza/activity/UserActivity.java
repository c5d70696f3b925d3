/*
 * Read-only profile showing the name and phone saved at login, or blanks when missing. For a
 * driver it also fills the id view with the saved ID and shows it; otherwise that view stays as
 * the layout sets it.
 */
package com.app.aza.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.R;
import com.app.aza.app.G;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class UserActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ((TextView) findViewById(R.id.name)).setText(G.preferences.getString("NAME", ""));
        ((TextView) findViewById(R.id.phone)).setText(G.preferences.getString("PHONE", ""));
        // DRIVER is stored at login as true only when the server's driver field is "1".
        if (G.preferences.getBoolean("DRIVER", false)) {
            TextView id = findViewById(R.id.id);
            id.setText("کد پرسنلی: " + G.preferences.getString("ID", ""));
            id.setVisibility(View.VISIBLE);
        }
    }
}
