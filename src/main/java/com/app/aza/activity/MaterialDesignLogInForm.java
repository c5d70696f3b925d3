/*
 * Login runs in two steps that share the phone field. The send button validates phone and name and
 * posts them to sendCode. Only an exact reply of "1" makes the code field and the enter button
 * visible. Enter posts the phone and the typed code to checkCode. The first object of the JSON
 * array reply is saved to preferences, and the map opens.
 */
package com.app.aza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.R;
import com.app.aza.Webservice;
import com.app.aza.app.G;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone and name ask the server for a code by SMS; the code entered is checked by the server,
 * whose answer fills PHONE, NAME, ID and DRIVER before the map opens.
 */
public class MaterialDesignLogInForm extends AppCompatActivity {
    private EditText phone, name, codeinput;
    private Button enter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_design_login_form);
        // Set so that G.toast shows through this activity.
        G.context = this;
        phone = findViewById(R.id.phone);
        name = findViewById(R.id.name);
        codeinput = findViewById(R.id.codeinput);
        enter = findViewById(R.id.enter);
        // REPORT is only read here. It shows a toast but does not block the form.
        if (G.preferences.getBoolean("REPORT", false))
            G.toast("حساب کاربری شما مسدود شده است");
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked, at exactly 11 characters: a 10-digit number is
                // rejected, while 11 non-digit characters pass.
                if (phone.getText().toString().length() != 11) {
                    phone.requestFocus();
                    phone.setError("شماره موبایل را به درستی وارد کنید");
                } else if (name.getText().toString().length() < 3) {
                    name.requestFocus();
                    name.setError("نام و نام خانوادگی را وارد کنید");
                } else {
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("phone", phone.getText().toString()));
                    params.add(new BasicNameValuePair("name", name.getText().toString()));
                    // Enter reads the phone field again, so a phone edited after the code was sent
                    // is what goes with the code.
                    sendCode(params);
                }
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enter does no checks of its own; an empty code is posted as it stands.
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("phone", phone.getText().toString()));
                params.add(new BasicNameValuePair("code", codeinput.getText().toString()));
                checkCode(params);
            }
        });
    }

    /**
     * Each call starts a new task, so repeated taps send repeated requests.
     */
    public void sendCode(final ArrayList<NameValuePair> params) {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                return Webservice.readUrl("sendCode", params);
            }

            @Override
            protected void onPostExecute(String result) {
                // "1".equals also covers a null result from a failed request. Any other reply,
                // even "1" with a trailing newline, counts as failure.
                if ("1".equals(result)) {
                    G.toast("کد تأیید برای شما پیامک شد");
                    codeinput.setVisibility(View.VISIBLE);
                    enter.setVisibility(View.VISIBLE);
                } else {
                    G.toast("مشکل در ارسال کد تأیید");
                }
            }
        }.execute();
    }

    public void checkCode(final ArrayList<NameValuePair> params) {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                return Webservice.readUrl("checkCode", params);
            }

            @Override
            protected void onPostExecute(String result) {
                // Null means the request itself failed. A wrong code shows up below as a parse
                // error instead.
                if (result == null) {
                    G.toast("مشکل در ارتباط با سرور");
                    return;
                }
                try {
                    // Only the first element is read. Any JSONException, including an empty array
                    // or a missing key, is treated as a wrong code.
                    JSONObject object = new JSONArray(result).getJSONObject(0);
                    // apply writes to disk in the background, but the in-memory values change at
                    // once, so the screens opened next read them.
                    G.preferences.edit()
                            .putString("PHONE", object.getString("phone"))
                            .putString("NAME", object.getString("name"))
                            .putString("ID", object.getString("id"))
                            .putBoolean("DRIVER", object.getString("driver").equals("1"))
                            .apply();
                    startActivity(new Intent(MaterialDesignLogInForm.this, GMapActivity.class));
                    // Finishing keeps the login form out of the back stack.
                    finish();
                } catch (JSONException e) {
                    codeinput.requestFocus();
                    codeinput.setError("کد وارد شده اشتباه است");
                }
            }
        }.execute();
    }
}
