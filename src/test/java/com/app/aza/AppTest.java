/*
 * Shared base for the Robolectric tests. Before each test it starts a new StandInServer, makes
 * AsyncTask work run inline, registers Picasso's provider and grants notification permission.
 * Subclasses then use the helpers to write an account into G.preferences, call server actions
 * through the app's Webservice, launch screens and run the main looper. They find and click views
 * by text or type, and read the toast, dialog and next started intent that a screen left behind.
 * Every launch and click helper idles the looper afterwards, so a screen's replies have arrived
 * before a test asserts on them.
 */
package com.app.aza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.app.aza.activity.FinallActivity;
import com.app.aza.activity.ServicesActivity;
import com.app.aza.app.G;
import com.app.aza.app.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs each test against a fresh stand-in server, with AsyncTask work done at once. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new server for every test. Subclasses read its recorded texts through server.sms and stop
     * it early to test an unreachable server.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // Running each task on the calling thread makes an AsyncTask's background work finish
        // inside the click or launch that started it. Only the posts to the main looper are left,
        // and idle then runs them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Picasso takes its context from this provider, so screens that load images can start
        // under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void login(String phone, String name, String id, boolean driver) {
        // commit writes synchronously, so the account is in place before the next launch reads it.
        G.preferences.edit().putString("PHONE", phone).putString("NAME", name).putString("ID", id).putBoolean("DRIVER", driver).commit();
    }

    /** A request sent as FinallActivity sends it, through the app's Webservice; returns its id. */
    protected static String sendRequest(String phone, String kind) throws JSONException {
        // Every service code is present in the JSON. A1 and A3 are "1" and all others are "0".
        JSONObject services = new JSONObject();
        for (String code : "A1 A2 A3 B1 B2 B3 B4 C1 C2 C3 C4 C5 C6 C7 C8 C9 C10 C11 D1 D2 D3 D4 D5 E1 E2 E3 E4".split(" "))
            services.put(code, code.equals("A1") || code.equals("A3") ? "1" : "0");
        services.put("COST_SERVICES", "205000").put("FIRST_COST", "0");
        // Flat name, value array read two at a time below. Each request carries kilometr 30 and
        // price 205000, so two of them sum to 60 km on the trips screen.
        String[] fields = {"user_phone", phone, "name1", "نگار رحیمی", "phone1", phone, "address1", "میدان آزادی",
                "lat1", "36.2709", "lon1", "50.005", "name2", "علی رحیمی", "phone2", "09127654321", "address2", "خیابان فردوسی",
                "lat2", "36.265", "lon2", "50.015", "description", "نیاز به تزریق", "round_trip", "1", "services", services.toString(),
                "pay_type", "1", "kind_vehicle", kind, "stop", "2", "value", "1", "price", "205000", "kilometr", "30"};
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2)
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        // The reply of the send action is the new request's id, which tests then pass to other
        // actions.
        return Webservice.readUrl("send", params);
    }

    /** Calls an app-server action through the app's Webservice with name, value pairs. */
    protected static String call(String action, String... pairs) {
        List<NameValuePair> params = new ArrayList<>();
        // pairs must have an even length. With call("taeed", "id", x), i = 2 reads pairs[3] and
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2)
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return Webservice.readUrl(action, params);
    }

    /** The details form as the map opens it for a logged-in user, for a kind of care. */
    protected static FinallActivity form(String kind) {
        // A non-driver account is written first, because the form is shown to a logged-in user.
        login("09120001111", "نگار رحیمی", "101", false);
        // The extra types matter: cost is an int and kilometr a float, matching what the map puts
        // in its intent. The form reads them with the matching getters.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinallActivity.class)
                .putExtra("lat1", "36.270959").putExtra("lon1", "50.00501").putExtra("lat2", "36.2709").putExtra("lon2", "50.005")
                .putExtra("address1", "میدان آزادی").putExtra("address2", "میدان آزادی").putExtra("cost", 22800)
                .putExtra("kilometr", 30f).putExtra("price", "۲۲,۸۰۰ تومان").putExtra("kind_vehicle", kind);
        return launch(FinallActivity.class, intent);
    }

    /** Chooses services as the form's button does, then returns to the form. */
    protected static void chooseServices(FinallActivity form, String... codes) {
        form.findViewById(R.id.selservices).performClick();
        // The button only records a started intent, so the services screen is launched here from
        // that intent.
        ServicesActivity services = launch(ServicesActivity.class, next(form));
        for (String code : codes)
            ((CheckBox) services.findViewById(services.getResources().getIdentifier(code, "id", "com.app.aza"))).setChecked(true);
        services.findViewById(R.id.done).performClick();
        // onResume is called by hand because the form was never really left. Whatever it does on
        // returning runs after the services were chosen.
        form.onResume();
    }

    /** Hands the app's push service a message, as the host's push service does. */
    protected static void push(Map<String, String> data) {
        // setupService creates the service before the message is handed over, and the idle runs
        // anything it posted.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        idle();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. The idle then runs work
        // posted during start-up.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock forward and runs what falls due. For example, 1100 passes a
        // one-second delay.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets clock and main looper run until the condition holds, for work on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms real sleep and 50 ms looper time, about 5 s real and 10 s of
        // clock. If the condition never holds it returns quietly, so the caller must assert
        // afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idleFor(50);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent next(Activity activity) {
        // Each call pops one intent from the started queue, so a second call gives the following
        // intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view of the latest dialog whose text, trimmed, is the given one. */
    protected static void clickInDialog(String text) {
        // Searches the whole window of the latest dialog. If no view matches, nothing is clicked
        // but the looper still idles.
        click(dialog().getWindow().getDecorView(), text);
        idle();
    }

    protected static boolean click(View view, String text) {
        // Both texts are trimmed. If a matching view's performClick returns false, this branch
        // reports false and the search goes on in the parent's later children.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text.trim()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The first view of the given type under root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // The root itself is tested first, so a root of the wanted type is returned without
        // looking at its children.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        // Null when no view under root has the type.
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
