/*
 * Application subclass holding process-wide state in statics. onCreate fills context, preferences
 * and inflater before any activity starts, which is why other classes use G.preferences directly.
 * host is the prefix Webservice puts before action names. GPSTrack runs a repeating location
 * upload on the main looper, and each upload goes out on its own thread.
 */
package com.app.aza.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.app.aza.BuildConfig;
import com.app.aza.GPSTracker;
import com.app.aza.Webservice;
import com.app.aza.activity.RequestActivity;
import com.app.aza.struct.StructDriver;
import com.app.aza.struct.StructHistory;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class G extends Application {
    /**
     * Starts as the application context. Activities replace it with themselves, so toasts use
     * whichever activity set it last.
     */
    public static Context context;
    public static Activity Activity;
    public static SharedPreferences preferences;
    public static LayoutInflater inflater;
    public static ArrayList<StructDriver> drivers = new ArrayList<>();
    /**
     * Loaded from the "history" preference at startup; a corrupt value falls back to an empty
     * array.
     */
    public static JSONArray history;
    public static ArrayList<StructHistory> history_arry = new ArrayList<>();
    public static String domain = "http://appserver.example/peyk";
    /**
     * Ends with "action=", so Webservice appends action names straight on, e.g. host +
     * "signature".
     */
    public static String host = domain + "/service.php?action=";
    public static String version = BuildConfig.VERSION_NAME;
    public static String MerchantID = "aza-merchant";
    /**
     * 30 000 ms between uploads.
     */
    private static final long TRACK_INTERVAL = 30 * 1000;
    /**
     * Bound to the main looper, so track runs on the main thread. Only the network post is moved
     * to a new Thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable track = new Runnable() {
        @Override
        public void run() {
            // A new tracker is made on each tick because GPSTracker reads its position only when
            // constructed.
            final GPSTracker gps = new GPSTracker(context);
            // If either coordinate is 0, the tick is skipped, so no fix means nothing is sent.
            if (gps.getLatitude() != 0 && gps.getLongitude() != 0) {
                final ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id", "" + preferences.getString("ID", "")));
                params.add(new BasicNameValuePair("lat", "" + gps.getLatitude()));
                params.add(new BasicNameValuePair("lon", "" + gps.getLongitude()));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is ignored; a failed post loses only that one sample.
                        Webservice.readUrl("setLocation", params);
                    }
                }).start();
            }
            // Reschedules itself on every run, so the loop continues until GPSTrack(false) removes
            // it.
            handler.postDelayed(this, TRACK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        inflater = LayoutInflater.from(context);
        try {
            history = new JSONArray(preferences.getString("history", "[]"));
        } catch (JSONException e) {
            history = new JSONArray();
        }
    }

    public static void toast(String text) {
        // Toasts need a Looper thread; the callers shown call this from the main thread.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static String getDecimalFormattedString(String value) {
        return RequestActivity.getDecimalFormattedString(value);
    }

    // While on, the nurse's position goes to the server every TRACK_INTERVAL; off stops it.
    public static void GPSTrack(boolean on) {
        // Pending runs are removed first, so calling GPSTrack(true) again restarts a single loop
        // instead of stacking a second one. The first upload is posted to run right away.
        handler.removeCallbacks(track);
        if (on)
            handler.post(track);
    }
}
