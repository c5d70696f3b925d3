/*
 * Shows a support number from the layout; the ok button opens the phone dialer with that number
 * filled in. ACTION_DIAL only fills the dialer, so the user still places the call and no call
 * permission is involved.
 */
package com.app.aza.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SupportActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        final TextView number = findViewById(R.id.number);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the view at click time and passed after "tel:" exactly
                // as shown.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.getText().toString())));
            }
        });
    }
}
