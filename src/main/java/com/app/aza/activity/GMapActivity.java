/*
 * Runs the main map screen for both ordinary users and drivers, switching behaviour on the DRIVER
 * preference. A user moves the map under a fixed pin; each time the camera settles, an address
 * lookup runs, and after a move of more than 100 m a nearby-provider query also runs. Two presses
 * fix a start and a destination, after which the tariff list is fetched, a price is computed and
 * shown, and a further press hands everything to FinallActivity. A driver instead switches
 * readiness with the server and receives push requests through a local broadcast receiver.
 * Background requests run in AsyncTasks whose callbacks share fields such as location, location1,
 * location2, KM, COST and the busy flags GiveAddress and givenear, while lifecycle methods manage
 * the location client, receiver registration and the default locale.
 */
package com.app.aza.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.aza.BadgeView;
import com.app.aza.GPSTracker;
import com.app.aza.LatLngInterpolator;
import com.app.aza.MarkerAnimation;
import com.app.aza.MySupportMapFragment;
import com.app.aza.R;
import com.app.aza.TouchableWrapper;
import com.app.aza.Webservice;
import com.app.aza.app.G;
import com.app.aza.struct.Item;
import com.app.aza.struct.PlaceSuggestion;
import com.app.aza.struct.StructHistory;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.RoutingListener;
import com.goodiebag.horizontalpicker.HorizontalPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the location-client, fused-location, map, camera, drawer-menu and routing callbacks
 * itself, so every callback reads and writes the same fields declared below instead of passing
 * state around.
 */
public class GMapActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        LocationListener,
        OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener,
        NavigationView.OnNavigationItemSelectedListener,
        RoutingListener {

    /**
     * Request code for the fine-location permission, matched in onRequestPermissionsResult next to
     * the literal codes 28 (storage, asked by isStoragePermissionGranted) and 101 (notifications).
     */
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    /**
     * Extra key read back in onNewIntent, whose value is passed to G.toast.
     */
    private static final String NOTIFICATION_MSG = "message";
    private static final String TAG = GMapActivity.class.getSimpleName();
    /**
     * Request code for the location-settings resolution; onActivityResult turns RESULT_OK into
     * updateGPSStatus(true) and RESULT_CANCELED into updateGPSStatus(false).
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Current camera target, replaced by ActionChange each time the camera settles inside the
     * service area. MarkStart and MarkEnd copy it into location1 and location2, the search URLs
     * centre on it and AddHistory saves it. It starts equal to center.
     */
    private LatLng location = new LatLng(36.270959, 50.00501);
    /**
     * Built only when a PHONE preference exists (see createGoogleApi), so it stays null for a user
     * who has not signed in; most uses test it for null first.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Most recent position from the fused provider; GPS() centres the map on it and, while it is
     * null, passes a please-wait message to G.toast instead.
     */
    private Location lastLocation;
    private Marker locationMarker;
    /**
     * Assigned in onMapReady after the asynchronous map load, so it is null for anything that runs
     * before that callback.
     */
    public GoogleMap map;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private boolean Final = false;
    private TextView txtadd;
    private FloatingSearchView mSearchView;
    /**
     * Last polyline drawn by onRoutingSuccess; onBackPressed removes it when the destination is
     * undone.
     */
    private Polyline Poly;
    /**
     * One-shot flags used by markerLocation: while i is 0 each call animates the camera and, once
     * First and Dest both exist, calls makeURL and sets i to 1; j lets only the first call animate
     * unconditionally. onNewIntent sets i to 1 when it receives extras without route points.
     */
    private int i, j = 0;
    /**
     * Start point. onResume and onLocationChanged both overwrite it, so in normal use it is
     * already non-null when the user presses the pin and userClick goes straight to the
     * destination step.
     */
    private LatLng location1 = null;
    /**
     * Destination point; null until MarkEnd. Its presence chooses the button label in onResume and
     * decides whether onBackPressed undoes the destination or counts toward exit.
     */
    private LatLng location2 = null;
    /**
     * Points queued for onMapReady: whichever of them is non-null when the map arrives is drawn
     * through markerLocation. onCreate and onNewIntent reset both to null.
     */
    private LatLng First;
    private LatLng Dest;
    private String ID;
    private String address1;
    private String address2;
    /**
     * True between onStart and onStop; the one-second delayed account check started in onCreate is
     * skipped if the screen has stopped by then.
     */
    private boolean active;
    /**
     * Set by onNewIntent when extras carry no route points; markerLocation then uses a plain
     * marker and does not place locationMarker.
     */
    private boolean click;
    private ProgressBar pbadd;
    /**
     * Zoom level used for every camera jump on this screen, from the first camera position to
     * search results and saved places.
     */
    public float Zoom = 16;
    private Toolbar toolbar;
    private ImageView ok;
    /**
     * True while an address lookup is in flight. userClick does not mark a point then; it records
     * the press in needStart or needEnd, and the lookup callback runs MarkEnd when needEnd is set.
     */
    private boolean GiveAddress;
    /**
     * True while the nearby-provider query runs. The address lookup and the provider query share
     * the spinner pbadd, and each hides it only when the other flag is false, so the spinner stays
     * visible until both have finished.
     */
    private boolean givenear;
    /**
     * BN is the bottom panel; its height is how far animview slides down while the map is dragged
     * or the drawer is open, so the panel moves fully out of view.
     */
    private ViewGroup BN, animview;
    private ViewGroup Detail;
    /**
     * Per-kind provider counts from the last nearby query; reset to zero before each count and
     * then written to the badges.
     */
    private int motorbike = 0, truck = 0, btruck = 0;
    private BadgeView badgepeyk, badgevanet, badgeneysan, badgekamion,
            badgekamionet, badgeView1, badgeView2, badgeView3;
    /**
     * Selection state of the service tiles; ItemClick clears all five and sets one. Only the first
     * three have tiles here, and they become kind_vehicle 1, 2 and 3 in the extras sent to
     * FinallActivity.
     */
    private boolean selmotorbike = false, seltruck = false, selbtruck = false, selkamion = false,
            isSelkamionet = false;
    /**
     * Destination marker placed by MarkEnd or request(); onBackPressed removes it together with
     * the rest of the map.
     */
    private Marker mark2 = null, mark1 = null;
    /**
     * True when this screen was opened with two points to display a request (see onNewIntent). It
     * hides the picking controls, suppresses nearby queries and address lookups, and skips the
     * pricing switch in hazine and the routing callbacks.
     */
    private boolean request = false;
    /**
     * Search holds the latest query text waiting for the debounce; Selected is the chosen
     * suggestion name written into the search bar once the camera reaches it.
     */
    private String Search = "", Selected = "جستجو ...";
    /**
     * Presses deferred while GiveAddress is true; the address callback consumes needEnd by calling
     * MarkEnd and clearing it.
     */
    private boolean needStart = false, needEnd = false;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private ArrayList<Item> items;
    /**
     * Read once when the activity is constructed and again at every onResume, so a change of role
     * in the preferences takes effect when the screen returns.
     */
    private Boolean Driver = G.preferences.getBoolean("DRIVER", false);
    /**
     * Saved-places dialog kept in a field so a row click inside AdapterHistory can dismiss it
     * after moving the camera.
     */
    public Dialog DialogMontakhab = null;
    public AdapterHistory adapterMontakhab = null;
    private Button okok, gocontin;
    private ImageView imgpeyk, imgvanet, imgneysan;
    private ViewGroup peyk, vanet, neysan, kamion, kamionet, empty;
    /**
     * Tariffs held as strings and parsed on every price calculation. These defaults apply until
     * Give_price overwrites every field from the server's price list; only vorodi1 and the
     * kilometr1_* rates take part in the calculations on this screen.
     */
    private String
            vorodi1 = "1800",
            kilometr1_13 = "400",
            kilometr1_35 = "380",
            kilometr1_57 = "360",
            kilometr1_79 = "340",
            kilometr1_912 = "320",
            p2 = "2", p3 = "3",
            vorodi2 = "10000",
            kilometr2_110 = "1200",
            kilometr2_1020 = "1100",
            kilometr2_20 = "1000",
            vorodi3 = "13000",
            kilometr3_110 = "1400",
            kilometr3_1020 = "1300",
            kilometr3_20 = "1200";
    /**
     * Last computed price, passed as an int to FinallActivity together with the displayed text.
     */
    private int COST;
    /**
     * Route length in kilometres: the routing and pricing methods first accumulate metres into it
     * and then divide by 1000.
     */
    private float KM, minp1;
    /**
     * Marker that give_peyk_location animates toward each polled provider position.
     */
    private Marker peyk_mark = null;
    private LatLng peyk_loc;
    private boolean in_service = false;
    /**
     * Receives the registration and push broadcasts; registered only for drivers in onResume and
     * unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private String token;
    private TextView pricee;
    private long textDu = 350;
    /**
     * ALLOW is false while the camera is outside the service radius; userClick refuses to mark a
     * point until it is true again.
     */
    private boolean OutReng = false, ALLOW = true;
    /**
     * Service radius in metres, compared by ActionChange with the value DistanceCenter returns.
     */
    private float Mahdode = 25000;
    /**
     * True while the user drags the map or the drawer is open. onCameraChange then skips
     * ActionChange, so lookups wait until the release or drawer-close handler calls ActionChange
     * once for the final position.
     */
    private boolean TOUCH = false;
    private CameraPosition FinalCameraPosition = null;
    /**
     * Duration in milliseconds shared by the pin scale, search-bar fade and panel slide
     * animations.
     */
    private long DurationAnim = 400;
    /**
     * Chooses what install downloads after the storage permission is granted: true means the
     * services package, false the app update.
     */
    private boolean GOOGLEUPDATE = false;
    /**
     * Driver readiness as last confirmed by the server; decides whether the main button stops or
     * starts service.
     */
    private boolean Ready;
    private SweetAlertDialog load;
    /**
     * Reference point for the service radius and the first camera position in onMapReady.
     */
    public LatLng center = new LatLng(36.270959, 50.00501);

    /**
     * Builds an intent that opens this screen with a message extra; onNewIntent passes that
     * message to G.toast.
     */
    public static Intent makeNotificationIntent(Context context, String msg) {
        Intent intent = new Intent(context, GMapActivity.class);
        intent.putExtra(NOTIFICATION_MSG, msg);
        return intent;
    }

    private void createApps() {
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with ViewPump before the activity uses it, so ViewPump's
        // interceptors apply to every view inflated on this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Looks up the three service tiles and their icons and attaches a top-centred badge to each
     * tile container. near writes provider counts into these badges, so this must run before the
     * first nearby query returns.
     */
    public void ViewItems() {
        peyk = findViewById(R.id.peyk);
        imgpeyk = findViewById(R.id.imgPeyk);
        badgepeyk = new BadgeView(this);
        badgepeyk.setBadgeGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        badgepeyk.setBadgeMargin();
        badgepeyk.setTargetView(peyk);
        vanet = findViewById(R.id.vanet);
        imgvanet = findViewById(R.id.imgVanet);
        badgevanet = new BadgeView(this);
        badgevanet.setBadgeGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        badgevanet.setBadgeMargin();
        badgevanet.setTargetView(vanet);
        neysan = findViewById(R.id.neysan);
        imgneysan = findViewById(R.id.imgNeysan);
        badgeneysan = new BadgeView(this);
        badgeneysan.setBadgeGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        badgeneysan.setBadgeMargin();
        badgeneysan.setTargetView(neysan);
    }

    /**
     * Makes v the only selected tile: resets all three icons to their unselected images and all
     * selection flags to false, then highlights the tile whose id matches and prices the current
     * KM. The three branches use the same tariff fields, so the price does not change with the
     * tile chosen.
     */
    public void ItemClick(View v) {
        imgpeyk.setImageResource(R.drawable.care1);
        imgvanet.setImageResource(R.drawable.professional1);
        imgneysan.setImageResource(R.drawable.midwife1);
        selbtruck = false;
        seltruck = false;
        selmotorbike = false;
        selkamion = false;
        isSelkamionet = false;
        int id = v.getId();
        if (id == R.id.peyk) {
            imgpeyk.setImageResource(R.drawable.care2);
            selmotorbike = true;
            // The base fee comes first; then one per-kilometre rate, chosen by distance band, is
            // applied to the whole distance, not only to the part inside the band.
            COST = Integer.parseInt(vorodi1);
            // Bands are open at the bottom and closed at the top. A distance of 1 km or less, or
            // more than 12 km, falls to the final else and uses the 9–12 km rate. Example with the
            // default tariffs and KM 2.5: 1800 + floor(1 + 2.5 × 400) = 1800 + 1001 = 2801.
            if (KM > 1 && KM <= 3)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
            else if (KM > 3 && KM <= 5)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
            else if (KM > 5 && KM <= 7)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
            else if (KM > 7 && KM <= 9)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
            else if (KM > 9 && KM <= 12)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
            else
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
            // Drops the last two digits and doubles: 2801 becomes 2800 and then 5600. With KM 0
            // the else band gives 1800 + floor(1) = 1801, so the result is 1800 × 2 = 3600.
            COST = (COST - COST % 100) * 2;
            // The formatted price text is what FinallActivity later receives as the price extra,
            // so this label and COST must stay in step.
            pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
        } else if (id == R.id.vanet) {
            imgvanet.setImageResource(R.drawable.professional2);
            seltruck = true;
            // Same base fee, bands and rounding as the first tile.
            COST = Integer.parseInt(vorodi1);
            if (KM > 1 && KM <= 3)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
            else if (KM > 3 && KM <= 5)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
            else if (KM > 5 && KM <= 7)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
            else if (KM > 7 && KM <= 9)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
            else if (KM > 9 && KM <= 12)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
            else
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
            COST = (COST - COST % 100) * 2;
            pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
        } else if (id == R.id.neysan) {
            imgneysan.setImageResource(R.drawable.midwife2);
            selbtruck = true;
            // Same base fee, bands and rounding as the first tile.
            COST = Integer.parseInt(vorodi1);
            if (KM > 1 && KM <= 3)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
            else if (KM > 3 && KM <= 5)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
            else if (KM > 5 && KM <= 7)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
            else if (KM > 7 && KM <= 9)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
            else if (KM > 9 && KM <= 12)
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
            else
                COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
            COST = (COST - COST % 100) * 2;
            pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
        }
    }

    /**
     * Builds the screen: sets the Persian locale, wires the buttons, drawer, search box and voice
     * input, creates the push receiver, then applies the launch intent before the map exists. It
     * loads the map only when Play services is available and, a second later, if the screen is
     * still started, checks the account status with the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Persian stays the default locale while this screen is visible; onPause and onStop switch
        // it back to English.
        Locale.setDefault(new Locale("fa"));
        setContentView(R.layout.activity_gmap_on);
        createApps();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Dest = null;
        First = null;
        j = 0;
        ok = findViewById(R.id.imgOk);
        Detail = findViewById(R.id.detail);
        BN = findViewById(R.id.bottonpart);
        animview = findViewById(R.id.animview);
        pricee = findViewById(R.id.price);
        // Connects the location client early; checkpermissions then asks for fine location or, if
        // it is already granted, checks the device location settings.
        createGoogleApi();
        checkpermissions();
        okok = findViewById(R.id.okok);
        okok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drivers use this button to switch readiness in either direction; both directions
                // need a connection and otherwise pass a no-connection message to G.toast.
                if (Driver) {
                    if (Ready) {
                        if (isOnline())
                            setNoReady();
                        else
                            G.toast("اینترنت متصل نیست");
                    } else {
                        if (isOnline())
                            GPSsetReady();
                        else
                            G.toast("اینترنت متصل نیست");
                    }
                } else {
                    // The label decides the step. It contains the word for details only after a
                    // destination has been priced, so earlier presses keep marking points and the
                    // later press opens the details screen.
                    if (!okok.getText().toString().contains("جزئیات"))
                        userClick();
                    else {
                        // Hands the whole trip to FinallActivity: coordinates and addresses go as
                        // strings, cost as an int, distance as a float and the displayed price as
                        // text. This branch reads location1 and location2 directly, so both must
                        // be set, which the label check ensures in normal flow.
                        Intent intent = new Intent(GMapActivity.this, FinallActivity.class);
                        intent.putExtra("lat1", "" + location1.latitude);
                        intent.putExtra("lon1", "" + location1.longitude);
                        intent.putExtra("lat2", "" + location2.latitude);
                        intent.putExtra("lon2", "" + location2.longitude);
                        intent.putExtra("address1", "" + address1);
                        intent.putExtra("address2", "" + address2);
                        intent.putExtra("cost", COST);
                        intent.putExtra("kilometr", KM);
                        intent.putExtra("price", "" + pricee.getText().toString());
                        // kind_vehicle is 1, 2 or 3 for the three tiles and is left out entirely
                        // when no tile is selected.
                        if (selmotorbike)
                            intent.putExtra("kind_vehicle", "1");
                        else if (seltruck)
                            intent.putExtra("kind_vehicle", "2");
                        else if (selbtruck)
                            intent.putExtra("kind_vehicle", "3");

                        startActivity(intent);
                    }
                }
            }
        });
        // The pin image marks the next missing point, exactly as the first step of the main button
        // does.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClick();
            }
        });
        // A long press on the pin offers to save the current camera target as a saved place.
        // Returning false marks the long press as unhandled, so lifting the finger can also run
        // the click listener and mark a point.
        ok.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                HistoryDialog(view);
                return false;
            }
        });
        txtadd = findViewById(R.id.txtadd);
        pbadd = findViewById(R.id.pbadd);
        if (request)
            BN.setVisibility(View.GONE);
        mSearchView = findViewById(R.id.floating_search_view);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(null);
        }
        drawer = findViewById(R.id.drawer_layout);
        // Opening the drawer puts the screen into the same dimmed state as a map drag; closing it
        // restores that state and reruns ActionChange for the current camera, because lookups were
        // paused while TOUCH was true.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                TOUCH = false;
                scaleView(ok, 1);
                mSearchView.animate().alpha(1).setDuration(DurationAnim);
                animview.animate().translationY(0);
                ActionChange(map.getCameraPosition());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                TOUCH = true;
                scaleView(ok, 0.77f);
                mSearchView.animate().alpha(0.5f).setDuration(DurationAnim);
                animview.animate().translationY(BN.getHeight());
            }
        };
        // The toggle is registered as the drawer listener so its open and close overrides run, and
        // syncState draws the toolbar icon to match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        Driveritem();
        ViewItems();
        if (G.preferences.getBoolean("in_service", false))
            Toast.makeText(this, "شما در حال انجام سرویس میباشید و تا اعلام پایان سرویس سرویس جدیدی دریافت نخواهید کرد", Toast.LENGTH_LONG).show();
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer sits on the end edge, so this listener opens or closes that side directly on
        // each toolbar button press.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.END))
                    drawer.closeDrawer(GravityCompat.END);
                else
                    drawer.openDrawer(GravityCompat.END);
            }
        });
        mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {

            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                int id = item.getItemId();
                // The location action centres on the last known position; voice input starts the
                // platform speech recognizer for Persian with request code 1234, which
                // onActivityResult handles.
                if (id == R.id.action_location) {
                    GPS();
                } else if (id == R.id.action_voice_rec) {
                    if (isConnected()) {
                        try {
                            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
                            startActivityForResult(intent, 1234);
                        } catch (Exception e) {
                            G.toast("گوشی شما از این ویژگی پشتیبانی نمیکند");
                            e.printStackTrace();
                        }
                    } else
                        G.toast("ایترنت متصل نیست");
                }
            }
        });
        // Debounces the place search: every text change cancels the pending runnable and posts it
        // again 500 ms later, so only a pause in typing sends a request, and it always carries the
        // latest text from Search.
        final Handler handler = new Handler();
        final Runnable search = new Runnable() {
            @Override
            public void run() {
                if (isOnline()) {
                    mSearchView.showProgress();
                    new connectPlace(getPlaceAutoCompleteUrl(Search)).execute();
                } else
                    G.toast("اینترنت متصل نیست");
            }
        };
        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Emptying the box drops the suggestions and cancels any pending search without
                // posting a new one.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    mSearchView.clearSuggestions();
                    handler.removeCallbacks(search);
                } else if (!newQuery.equals(oldQuery)) {
                    if (newQuery.length() > oldQuery.length()) {
                        handler.removeCallbacks(search);
                        mSearchView.clearSuggestions();
                    }
                    // Example: typing "te" and then "tea" quickly removes the first post, so only
                    // "tea" is searched, 500 ms after the last key.
                    Search = newQuery;
                    handler.removeCallbacks(search);
                    mSearchView.clearSuggestions();
                    handler.postDelayed(search, 500);
                }
            }
        });
        // A suggestion carries its own coordinates, so choosing one moves the camera directly
        // without a place-details request.
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // The search bar is reset only when the camera animation finishes; a cancelled
                // animation leaves the query, suggestions and progress indicator as they are.
                if (isOnline()) {
                    PlaceSuggestion place = (PlaceSuggestion) searchSuggestion;
                    mSearchView.showProgress();
                    Selected = place.getBody();
                    LatLng target = new LatLng(place.getLatitude(), place.getLongitude());
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, Zoom);
                    map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mSearchView.setSearchBarTitle("" + Selected);
                            // The title is written again 200 ms later, after the clear and close
                            // calls that follow have run, so the chosen name is the last value set
                            // on the bar.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSearchView.setSearchBarTitle("" + Selected);
                                }
                            }, 200);
                            mSearchView.clearQuery();
                            mSearchView.clearSuggestions();
                            mSearchView.clearSearchFocus();
                            mSearchView.closeMenu(true);
                            mSearchView.hideProgress();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else
                    G.toast("اینترنت متصل نیست");
            }

            @Override
            public void onSearchAction(String query) {
            }
        });

        // Created here but registered only for drivers in onResume; it reacts to the registration
        // and push broadcasts delivered through LocalBroadcastManager.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // On registration the device joins the shared topic and the token is fetched
                    // and sent to the server again.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    Bundle extras = intent.getExtras();
                    // Every extra of the push is logged with its key, printing "null" for absent
                    // values, before the id is examined.
                    if (extras != null) {
                        Log.d(TAG, "Intent Extras:");
                        for (String key : extras.keySet()) {
                            Object value = extras.get(key);
                            Log.d(TAG, "Key: " + key + ", Value: " + (value != null ? value.toString() : "null"));
                        }
                    } else {
                        Log.d(TAG, "No Extras found in Intent");
                    }
                    // A non-empty id opens the request screen for it; pushes without an id are
                    // only logged.
                    String id = intent.getStringExtra("id");
                    if (id != null && !id.equals("")) {
                        G.toast("درخواست جدید لطفا رسیدگی کنید");
                        Intent w = new Intent(GMapActivity.this, RequestActivity.class);
                        w.putExtra("id", id);
                        startActivity(w);
                    }
                }
            }
        };
        // Applies the launch intent's extras through the same path as later intents, so opening
        // from a notification behaves like receiving one while running.
        onNewIntent(getIntent());
        // Map setup and the account check happen only when Play services is available; otherwise
        // isGooglePlayServicesAvailable has already shown the download dialog.
        if (isGooglePlayServicesAvailable()) {
            initGMaps();
            if (isOnline()) {
                // Runs one second later; active stops the check if the screen has already stopped,
                // and the role decides which server check is used.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            if (Driver) {
                                checkReportDriver();
                            } else {
                                checkReportUser();
                            }
                        }
                    }
                }, 1000);
            } else {
                // Offline at start, the address line shows a red no-connection message instead of
                // an address.
                txtadd.setTextColor(getResources().getColor(R.color.red_btn_bg_color));
                txtadd.setText("اینترنت متصل نیست");
            }
        } else {
            G.toast("گوگل پلی سرویس گوشی شما در دسترس نیست");
        }

        // Drivers get no pin and no service tabs; the button shows a placeholder until cheackReady
        // reports the actual state.
        if (Driver) {
            ok.setVisibility(View.GONE);
            findViewById(R.id.tabha).setVisibility(View.GONE);
            okok.setText(" . . . ");
        }
        Log.e("before", "before");
        // Fetches and registers the push token now; on Android 13 and later this may first ask for
        // the notification permission.
        displayFirebaseRegId();
    }

    /**
     * Scales v to Scale on both axes with two animators sharing DurationAnim; used to shrink the
     * pin to 0.77 while dragging and restore it to 1 afterwards.
     */
    public void scaleView(View v, float Scale) {
        ObjectAnimator objectanimator1 = ObjectAnimator.ofFloat(v, "scaleX", Scale);
        ObjectAnimator objectanimator2 = ObjectAnimator.ofFloat(v, "scaleY", Scale);
        objectanimator1.setDuration(DurationAnim);
        objectanimator2.setDuration(DurationAnim);
        objectanimator1.start();
        objectanimator2.start();
    }

    @Override
    protected void onResume() {
        // The role is reread before the receiver is registered, so a user who became a driver in
        // the meantime starts receiving pushes here.
        Driver = G.preferences.getBoolean("DRIVER", false);
        if (Driver) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));
        }

        super.onResume();
        // Seeds the start point with the current camera target every time the screen returns,
        // which is why userClick normally skips its start branch.
        location1 = location;
        Final = true;
        txtadd.getText().toString();
        ok.setImageResource(R.drawable.pin21);
        // The label follows the trip state: with a destination it offers details, without one it
        // asks to confirm the patient's position.
        if (location2 != null) {
            okok.setText("افزودن جزئیات");
        } else {
            okok.setText("تأیید موقعیت بیمار");
        }
        // For drivers the readiness label replaces whatever the trip state chose.
        if (Driver) {
            if (Ready)
                okok.setText("متوقف کردن سرویس دهی");
            else
                okok.setText("آماده سرویس دهی");
        }

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        // Location updates are removed only while the client is connected, because the fused
        // provider rejects calls on a disconnected client.
        if (googleApiClient != null && googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        // Switches the default locale back to English while the screen is hidden; onCreate set it
        // to Persian.
        Locale.setDefault(new Locale("en"));
        super.onPause();
    }

    /**
     * Handles extras from the launch intent and from later intents. A done flag opens the rating
     * dialog, otherwise an id opens the request screen; two route points switch the screen into
     * request mode, and anything else resets the picking state.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Assigns this activity to G.context and G.Activity; Dialog_Question, sendVote,
        // AdapterHistory and install all use G.context afterwards.
        G.context = this;
        G.Activity = GMapActivity.this;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getString("message") != null)
                G.toast(extras.getString("message"));
            // getBoolean yields false for a missing key, so only an explicit true opens the rating
            // dialog.
            if (extras.getBoolean("done")) {
                Dialog_Question(extras.getString("peyk_name"), extras.getString("id"));
            } else if (extras.containsKey("id")) {
                String id = extras.getString("id");
                Intent w = new Intent(GMapActivity.this, RequestActivity.class);
                w.putExtra("id", id);
                startActivity(w);
            }
            // The four coordinates arrive as strings; a missing or malformed one makes parseDouble
            // throw here.
            if (extras.containsKey("lat1")) {
                String lat1 = extras.getString("lat1");
                String lon1 = extras.getString("lon1");
                String lat2 = extras.getString("lat2");
                String lon2 = extras.getString("lon2");
                ID = extras.getString("ID");
                in_service = extras.getBoolean("in_service");
                location1 = new LatLng(Double.parseDouble(lat1), Double.parseDouble(lon1));
                location2 = new LatLng(Double.parseDouble(lat2), Double.parseDouble(lon2));
                request(location1, location2);
                // Set after request() returns; the map work inside request() is posted 200 ms
                // later, so by then request is already true.
                request = true;
            } else {
                // Without route points the picking state is reset: no queued markers, the
                // route-building branch of markerLocation disabled through i, plain markers
                // through click, and the pin shown again.
                Dest = null;
                First = null;
                i = 1;
                click = true;
                ok.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks the next missing point at the current camera target. It requires a connection and
     * ALLOW; while an address lookup is pending the press is recorded in needStart or needEnd and
     * a wait message goes to G.toast. Once both points exist, a press does nothing.
     */
    public void userClick() {
        if (isOnline()) {
            if (ALLOW) {
                if (location1 == null) {
                    if (!GiveAddress) {
                        MarkStart();
                    } else {
                        needStart = true;
                        G.toast("لطفا صبر کنید");
                    }
                } else if (location2 == null) {
                    if (!GiveAddress) {
                        MarkEnd();
                    } else {
                        needEnd = true;
                        G.toast("لطفا صبر کنید");
                    }
                }
            } else {
                G.toast("خارج از محدوده سرویس دهی");
            }
        } else {
            G.toast("اتصال به اینترنت خود را بررسی کنید");
        }
    }

    /**
     * Places the destination marker at the camera target, stores the current address text in both
     * address fields and starts the tariff fetch, which ends in hazine showing the price.
     */
    public void MarkEnd() {
        mark2 = map.addMarker(new MarkerOptions().position(location).title("مقصد").icon(BitmapDescriptorFactory.fromResource(R.drawable.pinmark2)));
        location2 = location;
        address2 = txtadd.getText().toString();
        address1 = txtadd.getText().toString();
        Give_price();
    }

    /**
     * Fixes the start at the camera target, refreshes nearby providers around it and asks next for
     * the destination.
     */
    public void MarkStart() {
        location1 = location;
        near(location1);
        Final = true;
        address1 = txtadd.getText().toString();
        ok.setImageResource(R.drawable.pin21);
        // The camera moves 0.0008° north and 0.0008° west of the start; at the default latitude of
        // about 36° that is roughly 90 m north and 72 m west.
        LatLng target = new LatLng(location1.latitude + 0.0008, location1.longitude - 0.0008);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, Zoom);
        map.animateCamera(cameraUpdate);
        okok.setText("تأیید مقصد");
    }

    /**
     * Stricter than isOnline: the active network must be both available and connected, not merely
     * connecting. Used only before starting voice input.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net != null && net.isAvailable() && net.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows an existing request: hides every picking control and blocks with a non-cancelable
     * progress dialog. After 200 ms it records the start as the provider position and draws the
     * destination marker. hazine and the routing callbacks dismiss load when request is true.
     */
    public void request(final LatLng location1, final LatLng location2) {
        BN.setVisibility(View.GONE);
        ok.setVisibility(View.GONE);
        mSearchView.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        load = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        load.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
        load.setTitleText("لطفا صبر کنید");
        load.setCancelable(false);
        load.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                peyk_loc = location1;
                mark2 = map.addMarker(new MarkerOptions().position(location2).title("مقصد").icon(BitmapDescriptorFactory.fromResource(R.drawable.pinmark2)));
                makeURL();
            }
        }, 200);
    }

    /**
     * Returns the straight-line distance in metres from center to the point, but never less than
     * 15000: anything closer is reported as exactly 15000. With Mahdode at 25000, a point 10 km
     * away yields 15000 and is inside the radius, while one 30 km away yields 30000 and is
     * outside.
     */
    public float DistanceCenter(double lat, double lon) {
        Location locationA = new Location("Center");
        locationA.setLatitude(center.latitude);
        locationA.setLongitude(center.longitude);

        Location locationB = new Location("Point");
        locationB.setLatitude(lat);
        locationB.setLongitude(lon);
        if (locationA.distanceTo(locationB) < 15000)
            return 15000;
        else
            return locationA.distanceTo(locationB);

    }

    /**
     * Looks up the address of a point through the getaddress endpoint and writes the neighbourhood
     * into the address line. It sets GiveAddress while the request is in flight and shows the
     * spinner; offline, no request is sent.
     */
    private void getDataFromGoogle(final Double lat, final Double lng) {
        OutReng = false;
        GiveAddress = true;
        // The spinner is only switched on if hidden, so a nearby query that already showed it
        // keeps it without a flicker.
        if (pbadd.getVisibility() != View.VISIBLE)
            pbadd.setVisibility(View.VISIBLE);
        if (isOnline()) {
            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... parms) {
                    ArrayList<NameValuePair> paramsa = new ArrayList<NameValuePair>();
                    paramsa.add(new BasicNameValuePair("lat", "" + String.valueOf(lat)));
                    paramsa.add(new BasicNameValuePair("lng", "" + String.valueOf(lng)));
                    return Webservice.readUrl("getaddress", paramsa);
                }

                @Override
                protected void onPostExecute(String result) {
                    // Clearing the busy flag first lets a press recorded during the lookup run now
                    // through MarkEnd.
                    GiveAddress = false;
                    if (!givenear)
                        pbadd.setVisibility(View.INVISIBLE);
                    if (needEnd) {
                        MarkEnd();
                        needEnd = false;
                    }
                    // Only a reply containing a brace is parsed. A status other than OK, a null
                    // reply or plain text all show the unknown-address text; malformed JSON is
                    // only logged.
                    if (result != null && result.contains("{")) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getString("status").equals("OK")) {
                                String neighbourhood = object.getString("neighbourhood");
                                txtadd.setTextColor(getResources().getColor(R.color.White));
                                txtadd.setText(neighbourhood);
                            } else {
                                G.toast("مشکل در بدست آوردن آدرس");
                                txtadd.setText("آدرس نامشخص");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        G.toast("مشکل در دریافت اطلاعات آدرس");
                        txtadd.setText("آدرس نامشخص");
                    }
                }
            }.execute();
        }
    }

    /**
     * input is a badge code, not the server's kind: near passes 3 for kind-1 counts, 2 for kind 2
     * and 1 for kind 3, so kind 1 lands on the first tile's badge, kind 2 on the second and kind 3
     * on the third. Other codes are ignored.
     */
    private void insertBadge(int input, int count) {

        switch (input) {
            case 1:
                badgeneysan.setBadgeCount(count);
                break;
            case 2:
                badgevanet.setBadgeCount(count);
                break;
            case 3:
                badgepeyk.setBadgeCount(count);
                break;

        }
    }

    /**
     * Builds and connects the fused-location client only for a signed-in user, identified by a
     * non-empty PHONE preference. It is synchronized on the activity and reuses an existing
     * client, so calls from onCreate and onStart share one client.
     */
    public synchronized void createGoogleApi() {
        if (!G.preferences.getString("PHONE", "").equals(""))
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addApi(LocationServices.API)
                        .build();
                if (!googleApiClient.isConnected() || !googleApiClient.isConnecting())
                    googleApiClient.connect();
            } else if (!googleApiClient.isConnected() || !googleApiClient.isConnecting())
                googleApiClient.connect();
    }

    /**
     * Marks the screen active and reconnects the client that onStop disconnected.
     */
    @Override
    protected void onStart() {
        active = true;
        super.onStart();
        createGoogleApi();
    }

    /**
     * True only when fine location has been granted; startLocationUpdates, getLastKnownLocation
     * and the map's location layer all depend on it.
     */
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Explains why notifications are needed and, on the positive button, requests
     * POST_NOTIFICATIONS with code 101. It cannot be dismissed by tapping outside, so one of the
     * two buttons must be chosen.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("نیاز به دسترسی اعلان‌ها")
                .setMessage("برای عملکرد صحیح برنامه و دریافت اطلاعیه‌های مهم (مانند وضعیت پرداخت، پیام‌ها و اعلان‌های جدید)، لازم است دسترسی اعلان را فعال کنید. در صورت غیرفعال بودن، ممکن است برخی اطلاعیه‌های ضروری را از دست بدهید و در نتیجه دچار مشکل شوید.")
                .setPositiveButton("فعال‌سازی دسترسی", (dialog, which) -> {
                    dialog.dismiss();
                    Log.d("Permission", "کاربر هنوز دسترسی اعلان را نداده، درخواست مجدد...");
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
                })
                .setCancelable(false)
                .setNegativeButton("فعلاً نه", (dialog, which) -> dialog.dismiss())
                .show();
    }


    /**
     * Routes each permission result by request code: 3 for fine location, 999 for another location
     * path, 28 for storage before a download and 101 for notifications.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ACCESS_FINE_LOCATION_INTENT_ID: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With location granted, the device location settings are checked next, and
                    // the map's location layer is enabled now that the permission exists.
                    showSettingDialog();
                    if (checkPermission())
                        map.setMyLocationEnabled(true);
                } else {
                    // permission denied
                    permissionsDenied();
                }
                break;
            }
            case 999: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSettingDialog();
                } else {
                    // permission denied
                    permissionsDenied();
                }
                break;
            }
            // Storage granted after a download button: GOOGLEUPDATE chooses the services package
            // (install(false)) or the app update (install(true)). A refusal starts nothing.
            case 28: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (GOOGLEUPDATE)
                        install(false);
                    else
                        install(true);
                }
                return;
            }
            // A granted notification permission resumes token registration. A refusal reopens the
            // explanation dialog; choosing "not now" there ends the loop.
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission", "کاربر مجوز اعلان را پذیرفت.");
                    // ارسال توکن Firebase
                    displayFirebaseRegId();
                } else {
                    Log.d("Permission", "کاربر مجوز اعلان را رد کرد.");
                    showPermissionDialog();
                }
                break;
            }
        }
    }

    private void permissionsDenied() {
    }

    /**
     * Attaches the drag listener of the custom map fragment and asks for the map asynchronously;
     * onMapReady receives it.
     */
    private void initGMaps() {
        MySupportMapFragment customMapFragment = (MySupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Pressing the map dims the interface and pauses lookups through TOUCH; releasing restores
        // everything and runs one ActionChange for the final camera position.
        customMapFragment.setOnDragListener(new TouchableWrapper.OnDragListener() {
            @Override
            public void onDrag(MotionEvent motionEvent) {
                TOUCH = true;
                scaleView(ok, 0.77f);
                mSearchView.animate().alpha(0.5f).setDuration(DurationAnim);
                animview.animate().translationY(BN.getHeight());
            }

            @Override
            public void onRel(MotionEvent motionEvent) {
                TOUCH = false;
                scaleView(ok, 1);
                mSearchView.animate().alpha(1).setDuration(DurationAnim);
                animview.animate().translationY(0);
                ActionChange(map.getCameraPosition());
            }
        });
        customMapFragment.getMapAsync(this);
    }

    /**
     * Prepares the map as soon as it loads and then draws any points queued before it existed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Optional map style and traffic layer come from preferences; both default to off.
        if (G.preferences.getBoolean("MAP_STYLE", false))
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));
        if (G.preferences.getBoolean("MAP_TRAFFIC", false))
            map.setTrafficEnabled(true);
        // The first camera position is center at Zoom, moved without animation; onLocationChanged
        // later animates to the user once.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, Zoom);
        map.moveCamera(cameraUpdate);
        // The blue location layer is turned on only if the permission is already held; otherwise
        // the permission callback turns it on later.
        if (checkPermission())
            map.setMyLocationEnabled(true);
        map.setOnCameraChangeListener(this);
        // The built-in my-location button is hidden outside request mode; the search bar's
        // location action recentres instead.
        if (!request)
            map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        // Markers queued in Dest or First before the map existed are drawn now through
        // markerLocation.
        if (Dest != null)
            markerLocation(Dest);
        if (First != null)
            markerLocation(First);
    }

    /**
     * Without fine location the permission is requested; with it, the device location settings are
     * checked straight away.
     */
    private void checkpermissions() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            showSettingDialog();
        }
    }

    /**
     * true reads the last known location and starts updates; false, when the settings dialog is
     * declined, does nothing.
     */
    private void updateGPSStatus(Boolean status) {
        if (status)
            getLastKnownLocation();
        else {
            // GPS disabled
        }
    }

    /**
     * Requests fine location with ACCESS_FINE_LOCATION_INTENT_ID in both branches, so the
     * rationale check does not change what is asked; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(GMapActivity.this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    ACCESS_FINE_LOCATION_INTENT_ID);
        } else {
            ActivityCompat.requestPermissions(GMapActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
        }
    }

    private void showSettingDialog() {// Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);//Setting priotity of Location request to high accuracy
        // A 30 s interval and a 5 s fastest interval; these shape only the settings check, while
        // startLocationUpdates builds its own one-second request.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);//5 sec Time interval for location update

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true); //this is the key ingredient to show dialog always when GPS is off

        // Without a location client no settings check is made, so a user without a PHONE
        // preference never sees the system location dialog from here.
        if (googleApiClient != null) {
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final com.google.android.gms.common.api.Status status = result.getStatus();
                    // SUCCESS starts location at once; RESOLUTION_REQUIRED shows the system
                    // dialog, whose answer returns through onActivityResult. Any other status is
                    // ignored.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            updateGPSStatus(true);
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                                status.startResolutionForResult(GMapActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }


    }

    /**
     * Handles three request codes: the location-settings dialog, 1010 for the intro screen and
     * 1234 for speech results.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        updateGPSStatus(true);
                        break;
                    case Activity.RESULT_CANCELED:
                        updateGPSStatus(false);
                        break;
                }
                break;
            case 1010:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        G.preferences.edit().putBoolean("INTRO", true).apply();
                        // After the intro, a user without a stored phone is sent to the login
                        // screen and this screen finishes; return skips the remaining handling.
                        if (G.preferences.getString("PHONE", "").equals("")) {
                            Intent intent = new Intent(this, MaterialDesignLogInForm.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // Cancelling the intro stores INTRO as false.
                        G.preferences.edit().putBoolean("INTRO", false).apply();
                        break;
                }
                break;
            case 1234:
                switch (resultCode) {
                    case RESULT_OK:
                        // Fill the list view with the strings the recognizer thought it could have heard
                        final Dialog match_text_dialog = new Dialog(this);
                        match_text_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        match_text_dialog.setContentView(R.layout.dialog_matches_frag);
                        ListView textlist = match_text_dialog.findViewById(R.id.list);
                        TextView detail = match_text_dialog.findViewById(R.id.detail);
                        ImageView close = match_text_dialog.findViewById(R.id.close);
                        detail.setText("یکی از کلمه های درست زیر را انتخاب کنید");
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                match_text_dialog.dismiss();
                            }
                        });
                        // The recognizer's candidate phrases fill the dialog list; choosing one
                        // runs the same place search as typing, without the debounce.
                        final ArrayList<String> matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_list_item_1, matches_text);
                        textlist.setAdapter(adapter);
                        // Each chosen phrase starts a new connectPlace request whose suggestions
                        // replace those in the search view.
                        textlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (isOnline()) {
                                    mSearchView.setFocusable(true);
                                    mSearchView.setSearchFocused(true);
                                    match_text_dialog.hide();
                                    mSearchView.showProgress();
                                    new connectPlace(getPlaceAutoCompleteUrl(matches_text.get(position))).execute();
                                } else
                                    G.toast("اینترنت متصل نیست");
                            }
                        });
                        match_text_dialog.show();
                        break;
                }
                break;
        }
    }

    /**
     * Requests high-accuracy updates about every second, never faster than every 900 ms. It
     * registers only when permission is held and the client is connected, so a call before
     * onConnected does nothing.
     */
    private void startLocationUpdates() {
        int UPDATE_INTERVAL = 1000;
        int FASTEST_INTERVAL = 900;
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        // Updates arrive in onLocationChanged and stop in onPause.
        if (checkPermission() && googleApiClient != null && googleApiClient.isConnected())
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    /**
     * The first position received after the map has loaded animates the camera to the user once;
     * every position overwrites lastLocation and the start point location1.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (!first && map != null && location != null)
            firstloc(location);
        lastLocation = location;
        location1 = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /**
     * Set by firstloc, so the automatic camera jump to the user happens only once per activity
     * instance.
     */
    public boolean first = false;

    /**
     * Animates the camera to the given position at Zoom and marks the first jump as done.
     */
    public void firstloc(Location location) {
        LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, Zoom));
        first = true;
    }

    /**
     * The location client is connected, so the last known location can be read and updates
     * started.
     */
    @Override
    public void onConnected(Bundle bundle) {
        getLastKnownLocation();
    }

    /**
     * Waits 500 ms before reading the last known location and then starts updates whether or not
     * one was cached; without permission it requests it instead.
     */
    private void getLastKnownLocation() {
        if (checkPermission()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    if (lastLocation != null) {
                        startLocationUpdates();
                    } else
                        startLocationUpdates();
                }
            }, 500);
        } else {
            requestLocationPermission();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Draws a marker at latLng and may move the camera. The person icon is the default; a plain
     * marker is used when click is set or when latLng is the very Dest object, since == compares
     * references, not coordinates.
     */
    private void markerLocation(LatLng latLng) {
        // Initializes the maps library before BitmapDescriptorFactory is used, because descriptors
        // cannot be created before initialization.
        MapsInitializer.initialize(getApplicationContext());
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.person_marker);
        String title = latLng.latitude + ", " + latLng.longitude;
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(icon).title(title);
        if (click)
            markerOptions = new MarkerOptions().position(latLng).title(title);
        if (!click && First == latLng)
            markerOptions = new MarkerOptions().position(latLng).icon(icon).title(title);
        if (!click && Dest == latLng)
            markerOptions = new MarkerOptions().position(latLng).title(title);
        // A marker is placed, replacing the previous locationMarker, only when click is false and
        // First exists.
        if (map != null) {
            if (!click && First != null) {
                if (locationMarker != null)
                    locationMarker.remove();
                locationMarker = map.addMarker(markerOptions);
            }
            // While i is 0 the camera animates to the point; when the animation finishes and both
            // First and Dest exist, makeURL runs and i becomes 1, so this happens once.
            if (i == 0) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, Zoom);
                map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        if (First != null && Dest != null) {
                            makeURL();
                            i = 1;
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            // j makes the first call animate even after i has been set, and only that call.
            if (j == 0) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, Zoom);
                map.animateCamera(cameraUpdate);
                j = 1;
            }
        }
    }

    public void makeURL() {

    }

    /**
     * Asks the near endpoint for providers around Location and redraws them with per-kind counts.
     * It is skipped offline and in request mode, and it sets givenear for the spinner logic.
     */
    public void near(LatLng Location) {
        if (isOnline() && !request) {
            if (pbadd.getVisibility() != View.VISIBLE)
                pbadd.setVisibility(View.VISIBLE);
            final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("lat", "" + Location.latitude));
            params.add(new BasicNameValuePair("lon", "" + Location.longitude));
            givenear = true;
            new AsyncTask<Object, Object, List<LatLng>>() {
                List<Integer> kind_vehicle = new ArrayList<Integer>();

                @Override
                protected List<LatLng> doInBackground(Object... parms) {
                    // The reply is a JSON array of objects with lat, lon and kind_vehicle. points
                    // and kind_vehicle are filled in step, so index i refers to the same provider
                    // in both.
                    List<LatLng> points = null;
                    String result = Webservice.readUrl("near", params);
                    points = new ArrayList<LatLng>();
                    if (result != null) {
                        try {
                            JSONArray tasks = new JSONArray(result);
                            for (int i = 0; i < tasks.length(); i++) {
                                JSONObject object = tasks.getJSONObject(i);
                                points.add(new LatLng(Double.parseDouble(object.getString("lat")), Double.parseDouble(object.getString("lon"))));
                                kind_vehicle.add(object.getInt("kind_vehicle"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return points;
                }

                @Override
                protected void onPostExecute(List<LatLng> points) {
                    // Clearing the map removes every marker, including the destination, so the
                    // destination is redrawn here from location2 when it is set.
                    map.clear();
                    if (location2 != null)
                        map.addMarker(new MarkerOptions().position(location2).title("موقعیت").icon(BitmapDescriptorFactory.fromResource(R.drawable.pinmark2)));
                    motorbike = 0;
                    truck = 0;
                    btruck = 0;
                    for (int i = 0; i < points.size(); i++) {
                        switch (kind_vehicle.get(i)) {
                            case 1:
                                // Provider pins are drawn only below zoom 18, but counts are taken
                                // at any zoom, so the badges keep their numbers when zoomed in.
                                if (map.getCameraPosition().zoom < 18)
                                    map.addMarker(new MarkerOptions().position(points.get(i)).icon(bitmapDescriptorFromVector(G.context, R.drawable.person_marker2)));
                                motorbike++;
                                break;
                            case 2:
                                if (map.getCameraPosition().zoom < 18)
                                    map.addMarker(new MarkerOptions().position(points.get(i)).icon(bitmapDescriptorFromVector(G.context, R.drawable.person_marker2)));
                                truck++;
                                break;
                            case 3:
                                if (map.getCameraPosition().zoom < 18)
                                    map.addMarker(new MarkerOptions().position(points.get(i)).icon(bitmapDescriptorFromVector(G.context, R.drawable.person_marker2)));
                                btruck++;
                                break;
                        }
                    }
                    // Counts go to the badges through insertBadge's own codes: kind 1 → 3, kind 2
                    // → 2, kind 3 → 1.
                    insertBadge(3, motorbike);
                    insertBadge(2, truck);
                    insertBadge(1, btruck);
                    // The spinner is hidden only if no address lookup is still running.
                    givenear = false;
                    if (!GiveAddress)
                        pbadd.setVisibility(View.INVISIBLE);
                    super.onPostExecute(points);
                }
            }.execute();
        }
    }

    /**
     * Draws a vector drawable at its intrinsic size onto an ARGB_8888 bitmap and wraps that
     * bitmap, because marker icons are created from bitmaps rather than from vector resources.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Keeps the latest camera position; while TOUCH is true lookups are deferred to the release or
     * drawer-close handler.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        FinalCameraPosition = cameraPosition;
        if (!TOUCH)
            ActionChange(cameraPosition);
    }

    /**
     * Reacts to a settled camera. In request mode it only hides the address line; otherwise, when
     * online, it checks the service radius, then fetches the address, resets the search bar and
     * refreshes providers after a large enough move.
     */
    public void ActionChange(CameraPosition cameraPosition) {

        if (request) {
            pbadd.setVisibility(View.INVISIBLE);
            txtadd.setVisibility(View.GONE);
        } else if (cameraPosition.target != null && isOnline()) {
            // D is never below 15000 m, because DistanceCenter reports shorter distances as 15000.
            float D = DistanceCenter(cameraPosition.target.latitude, cameraPosition.target.longitude);
            // The radius is enforced only while the first tile is selected; !(D < Mahdode) means D
            // ≥ 25000 m. Marking the area as disabled sets ALLOW false, which userClick checks.
            if (selmotorbike && !(D < Mahdode)) {
                animview.animate().alpha(0.6f).setDuration(DurationAnim);
                ALLOW = false;
                txtadd.setText("خارج از محدوده سرویس دهی");
                txtadd.setTextColor(getResources().getColor(R.color.red_btn_bg_color));
            } else {
                // Fades back only when leaving the disabled state, so a normal stop starts no
                // extra animation.
                if (!ALLOW)
                    animview.animate().alpha(1).setDuration(DurationAnim);
                ALLOW = true;
                getDataFromGoogle(cameraPosition.target.latitude, cameraPosition.target.longitude);
                mSearchView.setSearchBarTitle("");
                mSearchView.setSearchHint("جستجو ...");
                if (location != null) {
                    Location startPoint = new Location("A");
                    startPoint.setLatitude(location.latitude);
                    startPoint.setLongitude(location.longitude);
                    Location endPoint = new Location("B");
                    endPoint.setLatitude(cameraPosition.target.latitude);
                    endPoint.setLongitude(cameraPosition.target.longitude);
                    // location is replaced after every stop, so the 100 m is measured from the
                    // previous stop, not from the last query: three 60 m nudges update the address
                    // each time but never query near, while one 150 m move does.
                    if (startPoint.distanceTo(endPoint) > 100)
                        near(cameraPosition.target);
                    location = cameraPosition.target;
                } else {
                    location = cameraPosition.target;
                }
            }
        }
    }

    /**
     * With no route the distance is taken as zero, so the price is the base fee only: 1800 +
     * floor(1) = 1801, rounded to 1800 and doubled to 3600 with the default tariffs. The remaining
     * steps match onRoutingSuccess.
     */
    @Override
    public void onRoutingFailure(RouteException e) {
        List<LatLng> polyPoints = new ArrayList<LatLng>();
        KM = 0;
        if (!Driver)
            okok.setText("افزودن جزئیات");
        else
            okok.setVisibility(View.GONE);
        KM /= 1000;
        int swichcar = 1;
        // performClick runs ItemClick for the selected tile, which prices it; the switch below
        // then prices again with the same fields and, when no tile is selected, selects the first.
        if (selmotorbike)
            peyk.performClick();
        if (seltruck) {
            vanet.performClick();
            swichcar = 2;
        }
        if (selbtruck) {
            neysan.performClick();
            swichcar = 3;
        }
        // Skipped in request mode, where the price is not shown.
        if (!request)
            switch (swichcar) {
                case 1:
                    selmotorbike = true;
                    COST = Integer.parseInt(vorodi1);
                    if (KM > 1 && KM <= 3)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
                    else if (KM > 3 && KM <= 5)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
                    else if (KM > 5 && KM <= 7)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
                    else if (KM > 7 && KM <= 9)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
                    else if (KM > 9 && KM <= 12)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    else
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    COST = (COST - COST % 100) * 2;
                    pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
                    break;
                case 2:
                    seltruck = true;
                    COST = Integer.parseInt(vorodi1);
                    if (KM > 1 && KM <= 3)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
                    else if (KM > 3 && KM <= 5)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
                    else if (KM > 5 && KM <= 7)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
                    else if (KM > 7 && KM <= 9)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
                    else if (KM > 9 && KM <= 12)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    else
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    COST = (COST - COST % 100) * 2;
                    pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
                    break;
                case 3:
                    selbtruck = true;
                    COST = Integer.parseInt(vorodi1);
                    if (KM > 1 && KM <= 3)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
                    else if (KM > 3 && KM <= 5)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
                    else if (KM > 5 && KM <= 7)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
                    else if (KM > 7 && KM <= 9)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
                    else if (KM > 9 && KM <= 12)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    else
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    COST = (COST - COST % 100) * 2;
                    pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
                    break;
            }
        // Once priced, the pin is hidden; a user sees the detail panel, while request mode only
        // dismisses its blocking dialog.
        ok.setVisibility(View.GONE);
        if (request) {
            if (load != null)
                load.dismiss();
        } else
            Detail.setVisibility(View.VISIBLE);
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(location1);
        builder.include(location2);
        // Fits both points with 140 px of padding; when that animation finishes, a second
        // animation zooms out one more level around the same centre.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 140);
        map.animateCamera(cu, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                LatLng l = map.getCameraPosition().target;
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(l, map.getCameraPosition().zoom - 1);
                map.animateCamera(cu);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Prices the trip without a route, with KM fixed at 30000 m, i.e. 30 km. With the default
     * tariffs the else band applies: 1800 + floor(1 + 30 × 320) = 11401, rounded to 11400 and
     * doubled to 22800. Give_price calls it once per row of the server tariff list after updating
     * the tariff fields.
     */
    public void hazine() {
        List<LatLng> polyPoints = new ArrayList<LatLng>();
        KM = 30000;
        if (!Driver)
            okok.setText("افزودن جزئیات");
        else
            okok.setVisibility(View.GONE);
        KM /= 1000;
        int swichcar = 1;
        if (selmotorbike)
            peyk.performClick();
        if (seltruck) {
            vanet.performClick();
            swichcar = 2;
        }
        if (selbtruck) {
            neysan.performClick();
            swichcar = 3;
        }
        // Same pricing switch as the routing callbacks; the first tile is selected when none is.
        if (!request)
            switch (swichcar) {
                case 1:
                    selmotorbike = true;
                    COST = Integer.parseInt(vorodi1);
                    if (KM > 1 && KM <= 3)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
                    else if (KM > 3 && KM <= 5)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
                    else if (KM > 5 && KM <= 7)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
                    else if (KM > 7 && KM <= 9)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
                    else if (KM > 9 && KM <= 12)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    else
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    COST = (COST - COST % 100) * 2;
                    pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
                    break;
                case 2:
                    seltruck = true;
                    COST = Integer.parseInt(vorodi1);
                    if (KM > 1 && KM <= 3)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
                    else if (KM > 3 && KM <= 5)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
                    else if (KM > 5 && KM <= 7)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
                    else if (KM > 7 && KM <= 9)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
                    else if (KM > 9 && KM <= 12)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    else
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    COST = (COST - COST % 100) * 2;
                    pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
                    break;
                case 3:
                    selbtruck = true;
                    COST = Integer.parseInt(vorodi1);
                    if (KM > 1 && KM <= 3)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
                    else if (KM > 3 && KM <= 5)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
                    else if (KM > 5 && KM <= 7)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
                    else if (KM > 7 && KM <= 9)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
                    else if (KM > 9 && KM <= 12)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    else
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    COST = (COST - COST % 100) * 2;
                    pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
                    break;
            }
        ok.setVisibility(View.GONE);
        if (request) {
            if (load != null)
                load.dismiss();
        } else
            Detail.setVisibility(View.VISIBLE);
        // Dismisses the tariff-fetch dialog that Give_price opened, ending its blocking wait.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Frames the destination with a second point 0.0055° south and 0.0055° east of it, about
        // 610 m south and 490 m east at latitude 36°, so the camera shows the surrounding area
        // instead of zero-size bounds.
        LatLng loc = new LatLng(location2.latitude - 0.0055, location2.longitude + 0.0055);
        builder.include(loc);
        builder.include(location2);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 140);
        map.animateCamera(cu, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                LatLng l = map.getCameraPosition().target;
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(l, map.getCameraPosition().zoom - 1);
                map.animateCamera(cu);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onRoutingStart() {
    }

    /**
     * Draws every returned route as a polyline and sums the distance value of each into KM in
     * metres before converting to kilometres and pricing.
     */
    @Override
    public void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex) {
        ArrayList<Object> polylines = new ArrayList<Object>();
        KM = 0;
        for (int i = 0; i < route.size(); i++) {
            PolylineOptions polyOptions = new PolylineOptions();
            polyOptions.color(getResources().getColor(R.color.colorAccent));
            // Each polyline is 3 px wider than the previous one: 8, 11, 14 and so on.
            polyOptions.width(8 + i * 3);
            polyOptions.addAll(route.get(i).getPoints());
            KM += route.get(i).getDistanceValue();
            Poly = map.addPolyline(polyOptions);
            polylines.add(Poly);
        }
        if (!Driver)
            okok.setText("افزودن جزئیات");
        else
            okok.setVisibility(View.GONE);
        // Metres to kilometres, e.g. 4200 becomes 4.2, which falls in the 3–5 km band: 1800 +
        // floor(1 + 4.2 × 380) = 1800 + 1597 = 3397, rounded to 3300 and doubled to 6600.
        KM /= 1000;
        int swichcar = 1;
        if (selmotorbike)
            peyk.performClick();
        if (seltruck) {
            vanet.performClick();
            swichcar = 2;
        }
        if (selbtruck) {
            neysan.performClick();
            swichcar = 3;
        }
        if (!request)
            switch (swichcar) {
                case 1:
                    selmotorbike = true;
                    COST = Integer.parseInt(vorodi1);
                    if (KM > 1 && KM <= 3)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
                    else if (KM > 3 && KM <= 5)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
                    else if (KM > 5 && KM <= 7)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
                    else if (KM > 7 && KM <= 9)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
                    else if (KM > 9 && KM <= 12)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    else
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    COST = (COST - COST % 100) * 2;
                    pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
                    break;
                case 2:
                    seltruck = true;
                    COST = Integer.parseInt(vorodi1);
                    if (KM > 1 && KM <= 3)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
                    else if (KM > 3 && KM <= 5)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
                    else if (KM > 5 && KM <= 7)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
                    else if (KM > 7 && KM <= 9)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
                    else if (KM > 9 && KM <= 12)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    else
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    COST = (COST - COST % 100) * 2;
                    pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
                    break;
                case 3:
                    selbtruck = true;
                    COST = Integer.parseInt(vorodi1);
                    if (KM > 1 && KM <= 3)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_13)));
                    else if (KM > 3 && KM <= 5)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_35)));
                    else if (KM > 5 && KM <= 7)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_57)));
                    else if (KM > 7 && KM <= 9)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_79)));
                    else if (KM > 9 && KM <= 12)
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    else
                        COST += (int) Math.floor(1 + (KM * Float.parseFloat(kilometr1_912)));
                    COST = (COST - COST % 100) * 2;
                    pricee.setText(G.getDecimalFormattedString("" + COST) + " تومان");
                    break;
            }
        ok.setVisibility(View.GONE);
        if (request) {
            if (load != null)
                load.dismiss();
        } else
            Detail.setVisibility(View.VISIBLE);
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(location1);
        builder.include(location2);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 140);
        map.animateCamera(cu, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                LatLng l = map.getCameraPosition().target;
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(l, map.getCameraPosition().zoom - 1);
                map.animateCamera(cu);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onRoutingCancelled() {

    }

    /**
     * Builds a Places autocomplete URL in Persian, biased to 500 m around the camera target and
     * carrying the key from resources; the log line prints only the part before the key parameter.
     */
    public String getGooglePlaceAutoCompleteUrl(String input) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/place/autocomplete/json");
        urlString.append("?input=");
        try {
            urlString.append(URLEncoder.encode(input, "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlString.append("&location=");
        urlString.append((location.latitude)).append(",").append(location.longitude);
        urlString.append("&radius=500&language=fa");
        urlString.append("&key=" + getResources().getString(R.string.google_api_key2));
        // the API key is left out of the log
        Log.i("QWERQWERQWERQWER", urlString.substring(0, urlString.indexOf("&key=")));
        return urlString.toString();
    }

    /**
     * Builds the OpenStreetMap Nominatim search URL used by the search box: Persian names, at most
     * 5 results, address details included, restricted by bounded=1 to a box around the camera
     * target.
     */
    public String getPlaceAutoCompleteUrl(String input) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://nominatim.openstreetmap.org/search?");
        urlString.append("q=");
        try {
            urlString.append(URLEncoder.encode(input, "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlString.append("&format=json");
        urlString.append("&addressdetails=1");
        urlString.append("&limit=5");
        urlString.append("&accept-language=fa");
        // تعریف محدوده جستجو حول موقعیت فعلی
        urlString.append("&viewbox=");
        // viewbox order is left, top, right, bottom, 0.1° on each side of the target; at latitude
        // 36° the box is about 22 km tall and 18 km wide.
        urlString.append(location.longitude - 0.1).append(",").append(location.latitude + 0.1).append(",");
        urlString.append(location.longitude + 0.1).append(",").append(location.latitude - 0.1);
        urlString.append("&bounded=1"); // محدود کردن جستجو به این محدوده
        Log.i("Autocomplete_URL", urlString.toString());
        return urlString.toString();
    }

    /**
     * Builds a Places details URL for one place id; givelocofplace reads result.geometry.location
     * from such a reply.
     */
    public String getLocationbyplaceUrl(String input) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/place/details/json");
        urlString.append("?placeid=");
        try {
            urlString.append(URLEncoder.encode(input, "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlString.append("&key=" + getResources().getString(R.string.google_api_key2));
        return urlString.toString();
    }

    /**
     * Marks the screen inactive, disconnects the location client that onStart reconnects, and
     * restores the English locale.
     */
    @Override
    public void onStop() {
        active = false;
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        Locale.setDefault(new Locale("en"));
        super.onStop();
    }

    /**
     * True for 2000 ms after a first back press with no destination; a second press in that window
     * leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Back means: leave request mode, close the drawer if open, undo the destination if set, and
     * otherwise count toward exit.
     */
    @Override
    public void onBackPressed() {
        if (request) {
            super.onBackPressed();
        } else if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            if (location2 != null) {
                // Undoes the destination: clears the map, marker, route and both addresses, shows
                // the pin again, hides the details panel and resets the button.
                map.clear();
                mark2.remove();
                location2 = null;
                address2 = "";
                if (Poly != null)
                    Poly.remove();
                Final = true;
                address1 = "";
                ok.setVisibility(View.VISIBLE);
                Detail.setVisibility(View.GONE);
                ok.setImageResource(R.drawable.pin21);
                // Recentres 0.0008° north and west of the current target, the same offset
                // MarkStart uses.
                LatLng center = new LatLng(location.latitude + 0.0008, location.longitude - 0.0008);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, Zoom);
                map.animateCamera(cameraUpdate);
                okok.setText("تأیید موقعیت بیمار");
                okok.setVisibility(View.VISIBLE);

            } else {
                // Exit needs two presses within 2000 ms; the delayed runnable clears the
                // first-press state again.
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                } else {
                    G.toast("برای خروج دوباره کلیک کنید");
                    doubleBackToExitPressedOnce = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Centres the map on the last known position when both it and the map exist; without a
     * position the user gets a wait message through G.toast.
     */
    public void GPS() {
        if (lastLocation != null) {
            LatLng center = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, Zoom);
            if (map != null)
                map.animateCamera(cameraUpdate);
        } else {
            G.toast("موقعیت در دسترس نیست لطفا صبر کنید");
        }
    }

    /**
     * Opens the screen for the chosen drawer item, handles logout and sharing in place, and always
     * closes the drawer and the search menu afterwards.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.infouser) {
            Intent intent = new Intent(this, UserActivity.class);
            startActivity(intent);
        } else if (id == R.id.history) {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
        } else if (id == R.id.waiting) {
            Intent intent = new Intent(this, WaitingActivity.class);
            startActivity(intent);
        } else if (id == R.id.active) {
            Intent intent = new Intent(this, ActiveActivity.class);
            startActivity(intent);
        } else if (id == R.id.myservic) {
            Intent intent = new Intent(this, safarhayemanActivity.class);
            startActivity(intent);
        } else if (id == R.id.montakhab) {
            UseMontakhab();
        } else if (id == R.id.exit) {
            //Exit
            SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("خروج از حساب کاربری")
                    .setContentText("میخواهید از حساب کاربری خود خارج شوید ؟")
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
                            SharedPreferences.Editor editor = G.preferences.edit();
                            // clear() wipes the whole preference store, saved places and push id
                            // included, before INTRO is written back, so the intro is not shown
                            // again after logout.
                            editor.clear().apply();
                            G.preferences.edit().putBoolean("INTRO", true).apply();
                            Intent intent = new Intent(GMapActivity.this, MaterialDesignLogInForm.class);
                            startActivity(intent);
                            finish();
                        }
                    });
            alert.show();
        } else if (id == R.id.nav_share) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Aza");
                String sAux = "\n\n" + "درخواست آنلاین پرستار مراقبتی، تخصصی، ماما، مشاوره آنلاین" + "\n\n" + "برای دانلود اپلیکیشن برروی لینک زیر کلیک کنید :" + "\n\n";
                sAux += "http://app-site.example" + "\n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share Aza Download Link To"));
            } catch (Exception e) {
                G.toast("مشکل در ارسال لینک");
                e.printStackTrace();
            }
        } else if (id == R.id.setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.help) {
            Intent intent = new Intent(this, ActivityHelp.class);
            startActivity(intent);
        } else if (id == R.id.support) {
            Intent intent = new Intent(this, SupportActivity.class);
            startActivity(intent);
        }
        // The item is made non-checkable so the drawer does not keep it highlighted when reopened.
        item.setCheckable(false);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.END);
        mSearchView.closeMenu(true);
        return true;
    }

    /**
     * Obtains the push token and sends it to the server. On Android 13 and later it first needs
     * POST_NOTIFICATIONS; without it the explanation dialog appears and, if granted, the
     * permission callback calls this method again.
     */
    private void displayFirebaseRegId() {
        boolean permission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS);
            if (result == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "دسترسی اعلان داده شده است.");
                permission = true;
            } else {
                new android.app.AlertDialog.Builder(this)
                        .setTitle("نیاز به دسترسی اعلان‌ها")
                        .setMessage("برای عملکرد صحیح برنامه و دریافت اطلاعیه‌های مهم (مانند وضعیت پرداخت، پیام‌ها و اعلان‌های جدید)، لازم است دسترسی اعلان را فعال کنید. در صورت غیرفعال بودن، ممکن است برخی اطلاعیه‌های ضروری را از دست بدهید و در نتیجه دچار مشکل شوید.")
                        .setPositiveButton("فعال‌سازی دسترسی", (dialog, which) -> {
                            dialog.dismiss();
                            Log.d("Permission", "کاربر هنوز دسترسی اعلان را نداده، درخواست مجدد...");
                            ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
                        })
                        .setCancelable(false)
                        .setNegativeButton("فعلاً نه", (dialog, which) -> dialog.dismiss())
                        .show();
            }
        } else {
            permission = true; // اندروید کمتر از 13 → خودکار مجوز داره
        }

        // Without permission nothing is fetched; the dialog path above decides whether the method
        // runs again.
        if (permission) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("Firebase", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // The token is stored under regId in the separate ah_firebase preferences
                        // and also copied as regID into G.preferences.
                        token = task.getResult();
                        Log.d("Firebase", "FCM Token: " + token);
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("regId", token);
                        editor.apply();
                        // The value is read straight back; apply() updates the in-memory
                        // preferences at once, so this returns the token just written.
                        pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                        String regId = pref.getString("regId", null);
                        Log.e("regid", "" + regId);
                        // A null id is replaced by a fixed placeholder string, so the reg
                        // parameter is never built from a null value.
                        if (regId == null)
                            regId = "qqq";
                        G.preferences.edit().putString("regID", regId).apply();
                        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("reg", "" + regId));
                        params.add(new BasicNameValuePair("pushe", ""));
                        // The server is told only when a stored name longer than two characters
                        // exists; drivers are identified by ID, users by PHONE.
                        if (G.preferences.getString("NAME", "").length() > 2) {
                            if (G.preferences.getBoolean("DRIVER", false)) {
                                params.add(new BasicNameValuePair("driver", "1"));
                                params.add(new BasicNameValuePair("id", "" + G.preferences.getString("ID", "")));
                            } else {
                                params.add(new BasicNameValuePair("driver", "0"));
                                params.add(new BasicNameValuePair("phone", "" + G.preferences.getString("PHONE", "")));
                            }
                            setReg(params);
                        }
                    });
        }
    }

    /**
     * Posts the registration parameters to setReg in the background; the reply is ignored and
     * nothing is sent offline.
     */
    public void setReg(final ArrayList<NameValuePair> params) {
        if (isOnline()) {
            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... parms) {
                    String url = "setReg";
                    return Webservice.readUrl(url, params);
                }

                @Override
                protected void onPostExecute(String result) {
                }
            }.execute();
        }
    }

    /**
     * Only the label of the profile item differs by role: personnel information for drivers, user
     * information for everyone else.
     */
    private void Driveritem() {
        Menu nav_Menu = navigationView.getMenu();
        if (Driver)
            nav_Menu.findItem(R.id.infouser).setTitle("اطلاعات پرسنلی");
        else
            nav_Menu.findItem(R.id.infouser).setTitle("اطلاعات کاربری");
    }

    /**
     * Confirms before saving the current camera target as a saved place; the confirmation calls
     * AddHistory with v as the Snackbar anchor.
     */
    public void HistoryDialog(final View v) {
        SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("آدرس های منتخب")
                .setContentText(" این موقعیت به آدرس های منتخب اضافه شود ؟")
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
                        AddHistory(location, v);
                    }
                });
        alert.show();
    }

    /**
     * Appends the point with the current address text to G.history and stores the whole array as a
     * string under history.
     */
    public void AddHistory(LatLng loc, View v) {
        JSONObject object = new JSONObject();
        try {
            int id = 0;
            // The new id is one more than the largest existing id; ids are stored as strings,
            // which getInt still parses. Example: saved ids 1, 4 and 2 give 5, and an empty list
            // gives 1.
            for (int i = 0; i < G.history.length(); i++)
                id = Math.max(id, G.history.getJSONObject(i).getInt("id"));
            object.put("id", "" + (id + 1));
            object.put("lat", "" + loc.latitude);
            object.put("lon", "" + loc.longitude);
            object.put("address", "" + txtadd.getText().toString());
            G.history.put(object);
            G.preferences.edit().putString("history", "" + G.history).apply();
            Snackbar.make(v, "موقعیت به آدرس های منتخب اضافه شد", Snackbar.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the saved-places dialog, reusing the voice-match layout, and fills its list from
     * G.history through load_history_arry and AdapterHistory.
     */
    public void UseMontakhab() {
        DialogMontakhab = new Dialog(this);
        DialogMontakhab.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        DialogMontakhab.setContentView(R.layout.dialog_matches_frag);
        final ListView ls = DialogMontakhab.findViewById(R.id.list);
        TextView detail = DialogMontakhab.findViewById(R.id.detail);
        ImageView close = DialogMontakhab.findViewById(R.id.close);
        empty = DialogMontakhab.findViewById(R.id.empty);
        detail.setText("یکی از موقعیت های زیر را انتخاب کنید");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMontakhab.dismiss();
            }
        });
        // empty is kept in a field so DeleteMontakhab can refill the same list after a deletion.
        load_history_arry(empty);
        adapterMontakhab = new AdapterHistory(G.history_arry);
        ls.setAdapter(adapterMontakhab);
        adapterMontakhab.notifyDataSetChanged();
        DialogMontakhab.show();
    }

    /**
     * Rebuilds G.history_arry in place from G.history. The empty view is shown for an empty
     * history but never hidden here; a malformed entry stops the rebuild, leaving the entries read
     * before it.
     */
    public void load_history_arry(ViewGroup empty) {
        try {
            JSONArray array = G.history;
            G.history_arry.clear();
            if (array.length() == 0) {
                empty.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < array.length(); i++) {
                StructHistory s = new StructHistory();
                JSONObject object = array.getJSONObject(i);
                s.id = object.getString("id");
                s.lat = object.getString("lat");
                s.lon = object.getString("lon");
                s.address = object.getString("address");
                G.history_arry.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a blocking progress dialog and fetches the tariff list from price without parameters.
     * Each row overwrites every tariff field and runs hazine, so with several rows the last row
     * decides the shown price.
     */
    public void Give_price() {
        if (isOnline()) {
            progressDialog = new ProgressDialog(this);
            if (!request) {
                progressDialog.setMessage("درحال محاسبه هزینه ایاب ذهاب \n لطفا صبر کنید ...");
                if (Driver)
                    progressDialog.setMessage("درحال محاسبه هزینه ایاب ذهاب \n لطفا صبر کنید ...");
            } else {
                progressDialog.setMessage(" لطفا صبر کنید ...");
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... parms) {
                    return Webservice.readUrl("price", null);
                }

                @Override
                protected void onPostExecute(String result) {
                    // On a null reply or malformed JSON the dialog closes with an error message;
                    // on success hazine closes it.
                    if (result != null) {
                        try {
                            JSONArray array = new JSONArray(result);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                vorodi1 = object.getString("vorodi1");
                                kilometr1_13 = object.getString("kilometr1_13");
                                kilometr1_35 = object.getString("kilometr1_35");
                                kilometr1_57 = object.getString("kilometr1_57");
                                kilometr1_79 = object.getString("kilometr1_79");
                                kilometr1_912 = object.getString("kilometr1_912");
                                vorodi2 = object.getString("vorodi2");
                                kilometr2_110 = object.getString("kilometr2_110");
                                kilometr2_1020 = object.getString("kilometr2_1020");
                                kilometr2_20 = object.getString("kilometr2_20");
                                vorodi3 = object.getString("vorodi3");
                                kilometr3_110 = object.getString("kilometr3_110");
                                kilometr3_1020 = object.getString("kilometr3_1020");
                                kilometr3_20 = object.getString("kilometr3_20");
                                p2 = object.getString("p2");
                                p3 = object.getString("p3");
                                makeURL();
                                hazine();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            G.toast("مشکل در محاسبه هزینه");
                            e.printStackTrace();
                        }
                    } else {
                        progressDialog.dismiss();
                        G.toast("مشکل در محاسبه هزینه");
                    }
                }
            }.execute();
        }
    }

    /**
     * Polls the provider position for request ID: each non-empty reply animates peyk_mark along a
     * spherical path to the new point and immediately asks again, with no wait beyond the request
     * itself. A null reply or an empty array ends the polling.
     */
    public void give_peyk_location(final String ID) {
        if (isOnline()) {
            final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", "" + ID));
            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... parms) {
                    String url = "give_peyk_location";
                    return Webservice.readUrl(url, params);
                }

                @Override
                protected void onPostExecute(String result) {
                    if (result != null && !result.equals("[]")) {
                        try {
                            JSONArray array = new JSONArray(result);
                            JSONObject object = array.getJSONObject(0);
                            peyk_loc = new LatLng(Double.parseDouble(object.getString("peyk_lat")), Double.parseDouble(object.getString("peyk_lon")));
                            MarkerAnimation.animateMarkerToGB(peyk_mark, peyk_loc, new LatLngInterpolator.Spherical());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The next poll is sent even when this reply failed to parse, as long as
                        // it was non-null and not "[]".
                        give_peyk_location(ID);
                    }
                }
            }.execute();
        } else {
            G.toast("اینترنت متصل نیست");
        }
    }

    /**
     * Rating dialog for a finished service with two pickers and a free-text field. The order id is
     * sent with a fixed prefix, and question3 is always 0.
     */
    private void Dialog_Question(final String peyk_name, final String orderId) {
        final Dialog dialog = new Dialog(G.context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question);
        final HorizontalPicker hPikker1 = dialog.findViewById(R.id.hPikker1);
        final HorizontalPicker hPikker2 = dialog.findViewById(R.id.hPikker2);
        final List<HorizontalPicker.PickerItem> textItems = new ArrayList<>();
        // Both pickers offer "1" to "5" and start at index 2, i.e. "3".
        for (int i = 1; i <= 5; i++)
            textItems.add(new HorizontalPicker.TextItem("" + i));
        hPikker1.setItems(textItems, 2);
        hPikker2.setItems(textItems, 2);
        TextView name = dialog.findViewById(R.id.name);
        final EditText text = dialog.findViewById(R.id.text);
        Button send = dialog.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", "877" + orderId));
                params.add(new BasicNameValuePair("peyk_name", "" + peyk_name));
                params.add(new BasicNameValuePair("user_phone", "" + G.preferences.getString("PHONE", "")));
                // Selected indexes are zero-based, so index + 1 is the rating sent: the starting
                // choice sends 3.
                int q1 = hPikker1.getSelectedIndex();
                int q2 = hPikker2.getSelectedIndex();
                params.add(new BasicNameValuePair("question1", "" + (q1 + 1)));
                params.add(new BasicNameValuePair("question2", "" + (q2 + 1)));
                params.add(new BasicNameValuePair("question3", "0"));
                params.add(new BasicNameValuePair("text", "" + text.getText().toString()));
                // Offline, the dialog stays open and the user can send again later.
                if (isOnline()) {
                    dialog.dismiss();
                    sendVote(params);
                } else
                    G.toast("اینترنت متصل نیست");
            }
        });
        name.setText(peyk_name);
        dialog.show();
    }

    /**
     * Sends the rating in the background behind a non-cancelable progress dialog, which closes
     * whatever the reply.
     */
    public void sendVote(final ArrayList<NameValuePair> params) {
        if (isOnline()) {
            progressDialog = new ProgressDialog(G.context);
            progressDialog.setMessage("در حال ارسال نظر سنجی\n لطفا صبر کنید");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... parms) {
                    String url = "vote";
                    return Webservice.readUrl(url, params);
                }

                @Override
                protected void onPostExecute(String result) {
                    // Only the reply "1" counts as success; null or any other text produces the
                    // failure message.
                    G.toast("1".equals(result) ? "نظرسنجی با موفقیت ثبت شد" : "مشکل در ثبت اطلاعات");
                    progressDialog.dismiss();
                }
            }.execute();
        } else
            G.toast("اینترنت متصل نیست");
    }

    /**
     * Treats a connecting network as online; if ConnectivityManager cannot be obtained it throws
     * AssertionError rather than returning false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            throw new AssertionError();
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Account check for drivers. A valid driver goes on to the update check and, when online, to
     * the readiness query; otherwise the account is treated as reported and logged out.
     */
    public void checkReportDriver() {
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... parms) {
                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("user_phone", "" + G.preferences.getString("PHONE", "")));
                String URL = "checkReportDriver";
                String s = Webservice.readUrl(URL, param);
                // A null reply, "[]" or "1" counts as valid, so a failed request keeps the driver
                // signed in.
                return (s == null || s.equals("[]") || s.equals("1")) ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                if (valid) {
                    cheack_update();
                    if (Driver) {
                        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("id", "" + G.preferences.getString("ID", "0")));
                        if (isOnline())
                            cheackReady(params);
                        else
                            G.toast("اینترنت متصل نیست");
                    }
                } else {
                    // Logout for a reported account: all preferences are cleared, INTRO and REPORT
                    // are set, and the login screen replaces this one.
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.clear().apply();
                    G.preferences.edit().putBoolean("INTRO", true).apply();
                    G.preferences.edit().putBoolean("REPORT", true).apply();
                    Intent intent = new Intent(GMapActivity.this, MaterialDesignLogInForm.class);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Same check as for drivers, but for users the accepted non-empty reply is "0" instead of "1",
     * and no readiness query follows.
     */
    public void checkReportUser() {
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... parms) {
                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("user_phone", "" + G.preferences.getString("PHONE", "")));
                String URL = "checkReportUser";
                String s = Webservice.readUrl(URL, param);
                return (s == null || s.equals("[]") || s.equals("0")) ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                if (valid) {
                    cheack_update();
                } else {
                    SharedPreferences.Editor editor = G.preferences.edit();
                    editor.clear().apply();
                    G.preferences.edit().putBoolean("INTRO", true).apply();
                    G.preferences.edit().putBoolean("REPORT", true).apply();
                    Intent intent = new Intent(GMapActivity.this, MaterialDesignLogInForm.class);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Sends G.version to checkupdate; only the exact reply "0" opens the mandatory update dialog,
     * and any other reply, null included, lets the app continue.
     */
    public void cheack_update() {
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... parms) {
                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("version", "" + G.version));
                String URL = "checkupdate";
                return ("0".equals(Webservice.readUrl(URL, param))) ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean update) {
                if (update) {
                    dialogUpdate();
                }
            }
        }.execute();
    }

    /**
     * Mandatory update dialog that cannot be cancelled: Close finishes the activity; Download
     * shows a wait dialog and starts the app download once the storage permission is available.
     */
    public void dialogUpdate() {
        SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("بروزرسانی برنامه")
                .setContentText("لطفا نسخه جدید برنامه را نصب کنید")
                .setCancelText(" بستن ")
                .setConfirmText(" دانلود ")
                .showCancelButton(false)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        SweetAlertDialog pDialog = new SweetAlertDialog(GMapActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
                        pDialog.setTitleText("لطفا صبر کنید");
                        pDialog.setCancelable(false);
                        pDialog.show();
                        // GOOGLEUPDATE false makes the storage-permission callback resume with the
                        // app update rather than the services package.
                        GOOGLEUPDATE = false;
                        if (isStoragePermissionGranted())
                            install(true);
                    }
                });
        alert.setCancelable(false);
        alert.show();
    }

    public boolean isStoragePermissionGranted() {
        // From Android 10 on, DownloadManager writes to the public Downloads folder without it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // After requesting, false stops the caller; onRequestPermissionsResult with code 28
        // resumes the download.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 28);
        return false;
    }

    /**
     * Downloads either the app or the services package into the public Downloads folder through
     * DownloadManager, then opens the package installer on completion and closes this screen.
     */
    public void install(boolean update) {
        final String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        final String fileName = update ? "AZAAPP.apk" : "Google Play Service.apk";
        final String fullname = destination + fileName;
        final Uri uri = Uri.parse("file://" + fullname);
        final File file = new File(fullname);
        // A leftover file of the same name is deleted first, because the download targets that
        // exact path.
        if (file.exists())
            file.delete();
        String url = update ? "https://app-download.example/download/app.apk" : "http://services-download.example/download/gps";
        //set downloadmanager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(G.context.getString(R.string.app_name));
        request.setDescription("Update AZA APP");
        // Both mobile and Wi-Fi are allowed, and the destination is the file URI built above.
        request.setDestinationUri(uri);
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        //set BroadcastReceiver to install app when .apk is downloaded
        manager.enqueue(request);
        // When the completion broadcast arrives, the installer is opened on the downloaded file,
        // then this receiver unregisters itself and the activity finishes.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // From Android 7 on, a file URI cannot be handed to another app, so a FileProvider
                // content URI with read permission is used; older versions pass the file URI
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkURI = FileProvider.getUriForFile(
                            G.context,
                            "com.app.aza.fileprovider", file);
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apkURI, "application/vnd.android.package-archive");
                } else {
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                startActivity(install);
                unregisterReceiver(this);
                finish();
            }
        };
        // Listens for taps on the download notification and shows a please-wait toast.
        BroadcastReceiver onError = new BroadcastReceiver() {
            public void onReceive(Context context, Intent i) {
                Toast.makeText(context, "در حال دانلود لطفا صبر کنید", Toast.LENGTH_SHORT).show();
            }
        };
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(onError, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }

    /**
     * Anything other than SUCCESS from Play services opens the services download dialog and
     * reports false, which skips map setup in onCreate.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            dialogUpdateGP();
            return false;
        }
        return true;
    }


    /**
     * Same flow as dialogUpdate, but Download fetches the Play services package.
     */
    public void dialogUpdateGP() {
        SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("نسخه گوگل پلی شما قدیمی است")
                .setContentText("لطفا برای استفاده از اپلیکیشن\n" +
                        " نسخه جدید گوگل پلی را نصب کنید")
                .setCancelText(" بستن ")
                .setConfirmText(" دانلود ")
                .showCancelButton(false)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        SweetAlertDialog pDialog = new SweetAlertDialog(GMapActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
                        pDialog.setTitleText("لطفا صبر کنید");
                        pDialog.setCancelable(false);
                        pDialog.show();
                        // GOOGLEUPDATE true makes the storage-permission callback resume with the
                        // services package.
                        GOOGLEUPDATE = true;
                        if (isStoragePermissionGranted())
                            install(false);
                    }
                });
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Asks the server whether this driver is ready. "1" means ready; anything else, a failed
     * request included, is stored as not ready. The state is saved under ready, shown on the main
     * button and passed to G.GPSTrack.
     */
    public void cheackReady(final ArrayList<NameValuePair> params) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(GMapActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
        pDialog.setTitleText("لطفا صبر کنید");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "cheackReady";
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {
                pDialog.dismiss();
                if ("1".equals(result)) {
                    G.preferences.edit().putBoolean("ready", true).apply();
                    Ready = true;
                    okok.setText("متوقف کردن سرویس دهی");
                    G.GPSTrack(true);
                } else {
                    G.preferences.edit().putBoolean("ready", false).apply();
                    Ready = false;
                    okok.setText("آماده سرویس دهی");
                    G.GPSTrack(false);
                }
            }
        }.execute();
    }

    /**
     * Declares the driver ready at the position in params. Only the reply "1" changes state;
     * otherwise the previous state stays and an error message appears.
     */
    public void setReady(final ArrayList<NameValuePair> params) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(GMapActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
        pDialog.setTitleText("لطفا صبر کنید");
        pDialog.setCancelable(false);
        pDialog.show();
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "setReady";
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {
                if (!"1".equals(result)) {
                    pDialog.dismiss();
                    G.toast("مشکل در ثبت اطلاعات");
                    return;
                }
                G.preferences.edit().putBoolean("ready", true).apply();
                Ready = true;
                okok.setText("متوقف کردن سرویس دهی");
                pDialog.dismiss();
                Toast.makeText(GMapActivity.this, "سرویس دهی شما در این موقعیت اعلام شد", Toast.LENGTH_SHORT).show();
                G.GPSTrack(true);
            }
        }.execute();
    }

    /**
     * Withdraws the driver's readiness by ID. Only the reply "1" changes state; otherwise the
     * previous state stays and an error message appears.
     */
    public void setNoReady() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(GMapActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
        pDialog.setTitleText("لطفا صبر کنید");
        pDialog.setCancelable(false);
        pDialog.show();
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "" + G.preferences.getString("ID", "")));
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "setNoReady";
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {
                if (!"1".equals(result)) {
                    pDialog.dismiss();
                    G.toast("مشکل در ثبت اطلاعات");
                    return;
                }
                G.preferences.edit().putBoolean("ready", false).apply();
                Ready = false;
                okok.setText("آماده سرویس دهی");
                pDialog.dismiss();
                Toast.makeText(GMapActivity.this, "سرویس دهی شما متوقف شد", Toast.LENGTH_SHORT).show();
                G.GPSTrack(false);
            }
        }.execute();
    }

    /**
     * Reads a position from GPSTracker and declares readiness there; when GPSTracker reports it
     * cannot get a location, nothing happens.
     */
    public void GPSsetReady() {
        GPSTracker gps = new GPSTracker(this);
        if (gps.canGetLocation()) { // gps enabled
            double latitude = gps.getLatitude(); // returns latitude
            double longitude = gps.getLongitude(); // returns longitude
            // A zero latitude or longitude is treated as no position; after one second GPS() only
            // recentres the map, so the driver has to press again to declare readiness.
            if (longitude != 0 && latitude != 0) {
                final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", "" + G.preferences.getString("ID", "")));
                params.add(new BasicNameValuePair("lat", "" + latitude));
                params.add(new BasicNameValuePair("lon", "" + longitude));
                if (isOnline())
                    setReady(params);
                else
                    G.toast("اینترنت متصل نیست");
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GPS();
                    }
                }, 1000);
            }
        }
    }

    /**
     * List adapter for the saved-places dialog, backed by G.history_arry; load_history_arry
     * refills that same list object in place, so this adapter keeps seeing current data.
     */
    public class AdapterHistory extends ArrayAdapter<StructHistory> {
        AdapterHistory(ArrayList<StructHistory> m) {
            super(G.context, R.layout.adapter_history, m);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StructHistory item = getItem(position);
            ViewHolder v;
            // Rows are recycled: a new row gets a ViewHolder stored in its tag, a recycled row
            // reuses it, and fill rebinds text and listeners on every call.
            if (convertView == null) {
                convertView = G.inflater.inflate(R.layout.adapter_history, parent, false);
                v = new ViewHolder(convertView);
                convertView.setTag(v);
            } else
                v = (ViewHolder) convertView.getTag();
            v.fill(item);
            return convertView;
        }


        /**
         * Confirms removal of the saved place with this id before DeleteMontakhab runs.
         */
        private void HistoryDialog(final String id) {
            SweetAlertDialog alert = new SweetAlertDialog(GMapActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("آدرس های منتخب")
                    .setContentText(" این موقعیت از آدرس های منتخب حذف شود ؟")
                    .setCancelText(" خیر ")
                    .setConfirmText(" بله ")
                    .showCancelButton(false)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            DeleteMontakhab(id);
                        }
                    });
            alert.show();
        }

        /**
         * Removes entries whose id matches from G.history, stores the array again and, when the
         * dialog's empty view exists, rebuilds the list shown by this adapter.
         */
        private void DeleteMontakhab(String id) {
            try {
                JSONArray array = G.history;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (id.equals(object.getString("id"))) {
                        array.remove(i);
                    }
                }
                G.preferences.edit().putString("history", "" + G.history).apply();
                if (empty != null) {
                    load_history_arry(empty);
                    // the backing list changed, so the ListView must be told
                    notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Holds a row's address text and its root layout, which carries both listeners.
         */
        private class ViewHolder {
            TextView name;
            ViewGroup layoutRoot;

            ViewHolder(View view) {
                name = view.findViewById(R.id.name);
                layoutRoot = view.findViewById(R.id.root);
            }

            /**
             * Click moves the camera to the saved coordinates and closes the dialog; long click
             * asks whether to delete. Coordinates are stored as strings and parsed here.
             */
            void fill(final StructHistory item) {
                name.setText(item.address);
                layoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LatLng target = new LatLng(Double.parseDouble(item.lat), Double.parseDouble(item.lon));
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, Zoom);
                        if (map != null)
                            map.animateCamera(cameraUpdate);
                        if (DialogMontakhab != null)
                            DialogMontakhab.dismiss();
                    }
                });
                layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning false leaves the long click unhandled, so lifting the finger
                        // can also run the click listener and move to the place.
                        HistoryDialog(item.id + "");
                        return false;
                    }
                });
            }

        }
    }

    /**
     * Fetches place details from url on a background thread and animates the camera to
     * result.geometry.location.
     */
    private class givelocofplace extends AsyncTask<Void, Void, String> {
        String url;

        givelocofplace(String urlPass) {
            this.url = urlPass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONParser jParser = new JSONParser();
            String json = jParser.getJSONFromUrl(url, false);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // For any non-null reply the search bar is reset, whether or not the expected JSON
            // path was present; a null reply leaves it untouched.
            if (json != null) {
                try {
                    // build response in JSON object
                    JSONObject object = new JSONObject(json);
                    object = object.getJSONObject("result");
                    object = object.getJSONObject("geometry");
                    object = object.getJSONObject("location");
                    String Lat = object.getString("lat");
                    String Lon = object.getString("lng");
                    LatLng target = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lon));
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, Zoom);
                    map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mSearchView.setSearchBarTitle("" + Selected);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSearchView.setSearchBarTitle("" + Selected);
                                }
                            }, 200);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSearchView.clearQuery();
                mSearchView.clearSuggestions();
                mSearchView.clearSearchFocus();
                mSearchView.closeMenu(true);
                mSearchView.hideProgress();
            }
        }

    }

    /**
     * Turns a place-search reply, a JSON array, into PlaceSuggestion items with name, place id and
     * coordinates and swaps them into the search view.
     */
    private class connectPlace extends AsyncTask<Void, Void, String> {
        String url;

        connectPlace(String urlPass) {
            this.url = urlPass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONParser jParser = new JSONParser();
            String json = jParser.getJSONFromUrl(url, false);
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // A null reply changes nothing in the search view.
            if (json != null) {
                List<PlaceSuggestion> list = new ArrayList<PlaceSuggestion>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String place_id = object.getString("place_id");
                        String main_text = object.getString("name");
                        // A missing lat or lon becomes 0. getDouble also accepts numeric strings,
                        // which is how Nominatim returns coordinates; a missing name or place_id
                        // throws and ends the loop, keeping the suggestions parsed so far.
                        double latitude = object.has("lat") ? object.getDouble("lat") : 0;
                        double longitude = object.has("lon") ? object.getDouble("lon") : 0;
                        PlaceSuggestion pl = new PlaceSuggestion(main_text, place_id, latitude, longitude);
                        list.add(pl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The progress indicator shown when the search started is hidden before the new
                // list replaces the old suggestions.
                mSearchView.hideProgress();
                mSearchView.swapSuggestions(list);
            }
        }

    }
}
