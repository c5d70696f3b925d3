/*
 * Offers one service request, entry by entry, to a list of nearby recipients fetched from the
 * server. onCreate sends the location and kind to the nearbyreg endpoint, and the JSON array in
 * the reply is stored in tasks. set() walks tasks: it adds each entry to G.drivers, pushes the
 * request to it through send_not, and starts a TIMEDELAY-second countdown in timer(), whose expiry
 * moves on to the next entry. When a list runs out it is fetched again, up to nine times, and
 * after that an error dialog offers a phone call. The static active flag, kept by onStart, onStop
 * and onResume, pauses the walk while the screen is stopped, and the back or delete button leads
 * to cancelling the request on the server.
 */
package com.app.aza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.aza.R;
import com.app.aza.Webservice;
import com.app.aza.app.G;
import com.app.aza.struct.StructDriver;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class RequestDriver extends AppCompatActivity {
    private GifImageView gif;
    /**
     * Taken from the intent extras and sent as text both to nearbyreg and, with each push, to
     * send_not.
     */
    private String Lat, Lon, kind_vehicle;
    /**
     * Service id sent with every push and to delete_service; it is also shown in the final error
     * dialog title.
     */
    private String ID;
    /**
     * The current list from the latest nearbyreg reply; each refetch replaces it.
     */
    private JSONArray tasks;
    /**
     * Index of the entry being offered; set to 0 for each new list and incremented by timer() when
     * the countdown reaches zero.
     */
    private int i;
    /**
     * Number of refetches after a list ran out; with the limit of 9, the first list plus nine
     * refetches gives ten lists before the error dialog.
     */
    private int Try = 0;
    /**
     * When true, onPause skips its warning toast; it stays true once the retries are used up and
     * is set after any delete_service reply.
     */
    private boolean CALL = false;
    /**
     * True while an entry is being offered, so onResume knows to restart the countdown rather than
     * call set().
     */
    private boolean Count = false;
    /**
     * Seconds left for the current entry's countdown.
     */
    private int count;
    private static final int TIMEDELAY = 15;
    /**
     * Static copy of the id of the entry offered most recently, readable from other classes.
     */
    public static long driverid = 0;
    /**
     * Static, true between onStart and onStop and also set by onResume; set() and timer() do
     * nothing while it is false.
     */
    public static boolean active = false;
    /**
     * Public and not assigned here; set() only touches them when both are non-null.
     */
    public ProgressBar pb;
    public TextView td;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Acquired without a timeout in nearbyreg and released either there, before a new one is made,
     * or in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Main-thread handler carrying the countdown ticks; onResume clears all of its pending
     * callbacks.
     */
    private final Handler handler = new Handler();
    // set while a list that came in when the activity was stopped waits for onResume
    private boolean setPending = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_driver);
        G.context = RequestDriver.this;
        G.Activity = RequestDriver.this;
        // Starts G.drivers empty; set() then adds one record per offered entry.
        G.drivers.clear();

        Bundle extras = this.getIntent().getExtras();
        TextView textView = findViewById(R.id.textView);
        Try = 0;
        if (extras != null) {
            Lat = extras.getString("lat");
            Lon = extras.getString("lon");
            ID = extras.getString("id");
            kind_vehicle = extras.getString("kind_vehicle");
            assert kind_vehicle != null;

            // Codes "1", "2" and "3" each pick a status text; any other value leaves the layout's
            // text unchanged.
            switch (kind_vehicle) {
                case "1":
                    textView.setText("در حال یافتن نزدیک ترین پرستار تخصصی");
                    break;
                case "2":
                    textView.setText("در حال یافتن نزدیک ترین پرستار مراقبتی");
                    break;
                case "3":
                    textView.setText("در حال یافتن نزدیک ترین ماما تخصصی");
                    break;
            }
        }

        ExpandableTextView expTv1 = findViewById(R.id.expand_text_view);
        gif = findViewById(R.id.gif);

        Button delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDelete();

            }
        });


        expTv1.setText(" درخواست شما به ترتیب برای تمامی پرستاران نزدیک ارسال میشود \n " +
                "لطفا تا زمان تأیید درخواست شما توسط یکی از پرستاران شکیبا باشید \n " +
                "در صورت عدم تأیید درخواست، آزا مستقیم برای شما پرستار اعزام خواهد کرد.");


        // The query for nearbyreg; set() builds the same three values again for each refetch.
        ArrayList<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("lat", "" + Lat));
        param.add(new BasicNameValuePair("lon", "" + Lon));
        param.add(new BasicNameValuePair("kind_vehicle", "" + kind_vehicle));

        // When offline only a toast is shown and nothing is fetched, so no entry is offered.
        if (isOnline()) {
            nearbyreg(param);
        } else {
            G.toast("اینترنت متصل نیست");
        }

        // Reacts to local "pushNotification" broadcasts; starting RequestActivity stops this
        // screen, which clears active and so pauses the walk.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.e("ddddd", "dddddd");
                if (intent.getAction().equals("pushNotification")) {
                    Log.e("ddddd", "dddddd");

                    Bundle b = intent.getExtras();
                    if (b != null) {
                        Log.d("TAG", "Intent Extras:");
                        for (String key : b.keySet()) {
                            Object value = b.get(key);
                            Log.d("TAG", "Key: " + key + ", Value: " + (value != null ? value.toString() : "null"));
                        }
                    } else {
                        Log.d("TAG", "No Extras found in Intent");
                    }

                    String id = intent.getStringExtra("id");

                    Log.e("dddddid ", "id" + id);
                    // Only a non-null, non-empty id opens RequestActivity; other broadcasts are
                    // just logged.
                    if (id != null && !id.equals("")) {

                        G.toast("درخواست جدید لطفا رسیدگی کنید");
                        Intent w = new Intent(RequestDriver.this, RequestActivity.class);
                        w.putExtra("id", id);
                        startActivity(w);

                    }
                }
            }
        };
        // Stays registered for the activity's lifetime and is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("pushNotification"));
    }

    /**
     * Counts a network as online when it is connected or still connecting; every network call here
     * is guarded by this check.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        assert cm != null;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Fetches a fresh list for the given query on a background thread, then starts the walk at
     * entry 0 on the main thread.
     */
    public void nearbyreg(final ArrayList<NameValuePair> params) {
        G.drivers.clear();
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        assert pm != null;
        // Releasing the previous lock first means repeated refetches hold at most one lock.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        // Turns the screen on and keeps it bright while the request is being offered.
        wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
        wakeLock.acquire();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "nearbyreg";
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    G.drivers.clear();

                    // A null reply becomes an empty string; a reply that does not parse as an
                    // array throws JSONException, which is only logged, so set() is not reached.
                    tasks = new JSONArray(result == null ? "" : result);
                    i = 0;
                    set();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Offers the request to one driver at a time: entry i of tasks gets a TIMEDELAY-second
     * countdown, then timer() advances i and calls this again. Does nothing while the activity is
     * stopped, so the walk pauses until onResume calls it again.
     */
    public void set() {
        // Remembers a call made while stopped so that onResume can repeat it.
        setPending = !active;
        if (active) {
            try {

                if (i < tasks.length()) {
                    // The countdown is started before the entry is read, so even if reading its
                    // fields throws, the walk still moves on after TIMEDELAY seconds.
                    count = TIMEDELAY;
                    timer();
                    Count = true;
                    StructDriver s = new StructDriver();

                    JSONObject object = tasks.getJSONObject(i);

                    String pushe = object.getString("pushe");
                    s.pushe = pushe;
                    String regID = object.getString("regID");
                    s.regID = regID;
                    // Both the record and the static driverid receive the entry's id.
                    s.id = driverid = object.getLong("id");
                    s.name = object.getString("name");

                    // Records build up in G.drivers until the next nearbyreg clears them.
                    G.drivers.add(s);

                    // The push carries the entry's regID and pushe plus the service id and
                    // location.
                    ArrayList<NameValuePair> param = new ArrayList<>();
                    param.add(new BasicNameValuePair("reg", "" + regID));
                    param.add(new BasicNameValuePair("pushe", "" + pushe));
                    param.add(new BasicNameValuePair("id", "" + ID));
                    param.add(new BasicNameValuePair("lat", "" + Lat));
                    param.add(new BasicNameValuePair("lon", "" + Lon));
                    if (isOnline()) {
                        send_not(param);
                    } else {
                        G.toast("اینترنت متصل نیست");
                    }
                } else {
                    if (pb != null && td != null) {
                        pb.setVisibility(View.GONE);
                        td.setVisibility(View.VISIBLE);
                    }

                    // Cleared so that onResume does not restart a countdown while the next list is
                    // loading.
                    Count = false;
                    CALL = true;
                    // Example: exhaustions seen at Try 0 through 8 each refetch and raise Try, so
                    // the exhaustion seen at Try 9 shows the dialog instead.
                    if (Try < 9) {
                        ArrayList<NameValuePair> param = new ArrayList<>();
                        param.add(new BasicNameValuePair("lat", "" + Lat));
                        param.add(new BasicNameValuePair("lon", "" + Lon));
                        param.add(new BasicNameValuePair("kind_vehicle", "" + kind_vehicle));
                        nearbyreg(param);
                        Try++;
                        // Reset so that leaving the screen while the new list is being offered
                        // still shows the warning.
                        CALL = false;

                    } else {
                        gif.setVisibility(View.INVISIBLE);
                        final SweetAlertDialog F = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        F.setTitleText("کد سرویس شما: " + ID)
                                .setContentText(" درخواست سرویس شما توسط هیچ یک از پرستاران تأیید نشد\n" +
                                        " لطفا کد سرویس را به مرکز اطلاع دهید تا فورأ پرستار مورد نظر اعزام شود")
                                .setConfirmText(" تماس با مرکز ")
                                .setCancelText(" لغو درخواست ")
                                .showCancelButton(false)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        if (isOnline()) {
                                            delete_service();
                                        } else {
                                            G.toast("اینترنت متصل نیست");
                                        }
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in; the user still has to place the call.
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                        callIntent.setData(Uri.parse("tel:09120000000"));
                                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(callIntent);
                                    }
                                });
                        // Back presses and outside taps do not close this dialog.
                        F.setCancelable(false);
                        if (!F.isShowing()) {
                            F.show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only sets the flag; the paused walk is resumed by onResume, which runs after this.
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // With active false, a pending tick neither decrements nor reposts, and set() defers its
        // work through setPending.
        active = false;
    }

    @Override
    protected void onDestroy() {
        // Releases the lock and the receiver so that neither outlives the activity.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    // Counts down one second per tick; when it runs out, moves on to the next driver
    public void timer() {

        // Example: set() starts at 15, and each tick decrements and reposts one second later; the
        // tick that finds 0 comes about 15 seconds after set(), so each entry gets roughly
        // TIMEDELAY seconds.
        if (active) {
            if (count > 0) {
                count--;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timer();
                    }
                }, 1000);
            } else {
                i++;
                set();
            }
        }

    }

    /**
     * Pushes the request to one entry through the send_not endpoint; the reply is only logged, and
     * the walk does not wait for it.
     */
    public void send_not(final ArrayList<NameValuePair> params) {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "send_not";
                Log.e("send_not", params.toString());

                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {
                Log.e("sssssssss", "" + result);
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        // Set before the checks below, since timer() and set() do nothing while active is false.
        active = true;

        // Count is true only while a driver is being offered, so the countdown is not started
        // again after the last list is used up. A countdown still running is stopped first, so
        // that only one goes on.
        handler.removeCallbacksAndMessages(null);
        if (Count) {
            timer();
        } else if (setPending) {
            set();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Warns about leaving the screen unless CALL shows that retries are over or a cancel reply
        // has come in.
        if (!CALL) {
            G.toast("لطفا به هنگام ارسال درخواست به پرستاران از این صفحه خارج نشوید");
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it opens the cancel confirmation instead.
        dialogDelete();


    }

    /**
     * Asks the server to cancel the request by ID while a non-cancelable progress dialog blocks
     * the screen until the reply arrives.
     */
    public void delete_service() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
        pDialog.setTitleText("لطفا صبر کنید ..");
        pDialog.setCancelable(false);
        pDialog.show();

        final ArrayList<NameValuePair> parupdate = new ArrayList<>();
        parupdate.add(new BasicNameValuePair("ID", "" + ID));
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "delete_service";

                return Webservice.readUrl(url, parupdate);
            }

            @Override
            protected void onPostExecute(String result) {
                pDialog.dismiss();
                CALL = true;
                // A reply of "1" means the request was cancelled and the screen closes; any other
                // reply, including null, shows a failure toast and the screen stays open.
                if ("1".equals(result)) {
                    G.toast("درخواست کنسل شد");
                    finish();
                } else {
                    G.toast("مشکل در ثبت اطلاعات");
                }
            }
        }.execute();
    }

    /**
     * Asks for confirmation; yes runs delete_service when online, and no only closes the dialog.
     */
    public void dialogDelete() {
        new SweetAlertDialog(RequestDriver.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("انصراف از درخواست")
                .setContentText("درخواست حذف شود ؟")
                .setCancelText(" خیر ")
                .setConfirmText(" بله ")
                .showCancelButton(false)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        if (isOnline()) {
                            delete_service();
                        } else {
                            G.toast("اینترنت متصل نیست");
                        }
                    }
                })
                .show();

    }


}
