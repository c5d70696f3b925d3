/*
 * Clear wipes the pad. Save refuses an empty pad; otherwise it compresses the drawing to JPEG,
 * Base64-encodes it and posts it with the request id to the "signature" action. A reply of "1"
 * clears in_service and closes the screen; anything else keeps it open so the user can try again.
 */
package com.app.aza.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.R;
import com.app.aza.Webservice;
import com.app.aza.app.G;
import com.github.gcacace.signaturepad.views.SignaturePad;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The patient signs for request "id"; the picture goes to the server, which keeps it and marks
 * the request done.
 */
public class SignatureActivity extends AppCompatActivity {
    private SignaturePad signaturePad;
    private String ID;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        G.context = this;
        // Read once from the launching intent; upload sends it as the request's id.
        ID = getIntent().getStringExtra("id");
        signaturePad = findViewById(R.id.signaturePad);
        findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signaturePad.clear();
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEmpty is true before any stroke and after clear.
                if (signaturePad.isEmpty())
                    G.toast("لطفا امضا کنید");
                else
                    upload(signaturePad.getSignatureBitmap());
            }
        });
    }

    public void upload(Bitmap signature) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 80 on the 0..100 JPEG scale.
        signature.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", "" + ID));
        // NO_WRAP keeps the Base64 text on one line. readUrl then URL-encodes it, so each '+', '/'
        // and '=' grows to three characters.
        params.add(new BasicNameValuePair("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                // The upload blocks, so it runs off the main thread; the result is handled in
                // onPostExecute.
                return Webservice.readUrl("signature", params);
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result and any reply other than "1" both show the error and leave the
                // signature on the pad for a retry.
                if ("1".equals(result)) {
                    G.preferences.edit().putBoolean("in_service", false).apply();
                    G.toast("امضا ثبت شد و سرویس پایان یافت");
                    finish();
                } else {
                    G.toast("مشکل در ثبت امضا");
                }
            }
        }.execute();
    }
}
