/*
 * Exercises the map screen end to end against the test server. This covers camera moves that look
 * up an address and count nearby nurses, the service-range check, choosing a kind and its price,
 * and the two-tap confirm flow that opens the details form. It also covers back handling, place
 * and voice search, my location, favourites and the drawer. The activity's map field is read
 * directly for camera position, style, traffic flag and markers. Favourites are checked through
 * G.history and the history preference.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.aza.activity.ActiveActivity;
import com.app.aza.activity.ActivityHelp;
import com.app.aza.activity.FinallActivity;
import com.app.aza.activity.GMapActivity;
import com.app.aza.activity.HistoryActivity;
import com.app.aza.activity.SettingActivity;
import com.app.aza.activity.SupportActivity;
import com.app.aza.activity.UserActivity;
import com.app.aza.activity.WaitingActivity;
import com.app.aza.activity.safarhayemanActivity;
import com.app.aza.app.G;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class MapTest extends AppTest {

    /**
     * The account is written before launch because the map checks it once started.
     */
    private GMapActivity map() {
        login("09120001111", "نگار رحیمی", "101", false);
        return launch(GMapActivity.class);
    }

    private static void moveTo(GMapActivity activity, double lat, double lon) {
        // Zoom 16 matches the start view. The idle lets the work that follows a camera move
        // finish, which is the address lookup and the nurse badges.
        activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));
        idle();
    }

    private static String badge(GMapActivity activity, int kind) {
        // The badge is the second child of the kind button's parent. A hidden badge reads as "",
        // so a kind with no nurse nearby gives an empty string.
        View badge = ((ViewGroup) activity.findViewById(kind).getParent()).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }

    private static void drawer(GMapActivity activity, int item) {
        // Calls the drawer handler with the item directly instead of opening the drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle();
    }

    private static void addFavourite(GMapActivity activity) {
        // A long press on imgOk asks whether to save the current place, and the dialog's yes
        // button confirms it.
        activity.findViewById(R.id.imgOk).performLongClick();
        clickInDialog("بله");
    }

    private static void deleteFavourite(GMapActivity activity, int position) {
        drawer(activity, R.id.montakhab);
        ListView list = dialog().findViewById(R.id.list);
        View row = list.getAdapter().getView(position, null, list);
        // The row is put into a throwaway parent so it sits in a view tree before it is
        // long-pressed.
        new LinearLayout(activity).addView(row);
        row.performLongClick();
        clickInDialog("بله");
    }

    private static void searchMenu(GMapActivity activity, String title) {
        // The menu entry is found by its text anywhere under the search view.
        click(activity.findViewById(R.id.floating_search_view), title);
        idle();
    }

    @Test
    public void mapReadyCentresAndAppliesTheSettings() {
        // Set before launch so the map applies style and traffic when it becomes ready.
        G.preferences.edit().putBoolean("MAP_STYLE", true).putBoolean("MAP_TRAFFIC", true).commit();
        GMapActivity activity = map();
        assertEquals(36.270959, activity.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, activity.map.getCameraPosition().zoom, 0);
        assertNotNull(activity.map.style);
        assertTrue(activity.map.trafficEnabled);
        assertEquals("میدان آزادی", text(activity, R.id.txtadd));
    }

    @Test
    public void movingTheCameraNamesThePlaceAndCountsNearbyNurses() {
        GMapActivity activity = map();
        moveTo(activity, 36.2650, 50.0150);
        assertEquals("خیابان فردوسی", text(activity, R.id.txtadd));
        // With these badges the map shows four markers, matching 2 + 1 + 1 nurses nearby.
        assertEquals("2", badge(activity, R.id.peyk));
        assertEquals("1", badge(activity, R.id.vanet));
        assertEquals("1", badge(activity, R.id.neysan));
        assertEquals(4, activity.map.markers.size());
        // Far from the start point, the address is unknown and the peyk badge is hidden.
        moveTo(activity, 36.5, 50.3);
        assertEquals("آدرس نامشخص", text(activity, R.id.txtadd));
        assertEquals("", badge(activity, R.id.peyk));
    }

    @Test
    public void anUnreachableServerLeavesTheAddressUnknownAndThePriceUnmade() {
        GMapActivity activity = map();
        // The server is stopped after launch, so the start-up lookup succeeded and only the later
        // lookup and the pricing fail.
        server.stop();
        moveTo(activity, 36.2650, 50.0150);
        assertEquals("آدرس نامشخص", text(activity, R.id.txtadd));
        assertEquals("مشکل در دریافت اطلاعات آدرس", toast());
        activity.findViewById(R.id.okok).performClick();
        idle();
        assertEquals("مشکل در محاسبه هزینه", toast());
        assertEquals(View.GONE, activity.findViewById(R.id.detail).getVisibility());
    }

    @Test
    public void outOfRangeWithCareChosenRefusesTheLocation() {
        GMapActivity activity = map();
        // A kind is chosen first, since the test expects the range check to apply when care is
        // chosen.
        activity.findViewById(R.id.peyk).performClick();
        moveTo(activity, 36.6, 50.0);
        assertEquals("خارج از محدوده سرویس دهی", text(activity, R.id.txtadd));
        activity.findViewById(R.id.okok).performClick();
        assertEquals("خارج از محدوده سرویس دهی", toast());

        // the range is measured from the city centre, not from the last place accepted
        moveTo(activity, 36.45, 50.0);
        moveTo(activity, 36.63, 50.0);
        assertEquals("خارج از محدوده سرویس دهی", text(activity, R.id.txtadd));
        moveTo(activity, 36.270959, 50.00501);
        assertEquals("میدان آزادی", text(activity, R.id.txtadd));
    }

    @Test
    public void choosingAKindSwapsItsIconAndPricesIt() {
        GMapActivity activity = map();
        // Choosing vanet swaps only its own icon, peyk keeps its plain one, and the start point is
        // priced for that kind.
        activity.findViewById(R.id.vanet).performClick();
        assertEquals(R.drawable.professional2, shadowOf(((ImageView) activity.findViewById(R.id.imgVanet)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.care1, shadowOf(((ImageView) activity.findViewById(R.id.imgPeyk)).getDrawable()).getCreatedFromResId());
        assertEquals("۳,۶۰۰ تومان", text(activity, R.id.price));
    }

    @Test
    public void confirmingTheLocationPricesItThenOpensTheDetailsForm() {
        GMapActivity activity = map();
        // The first tap prices the trip, shows the detail panel, relabels the button and sets the
        // pin icon. The second tap opens the form.
        activity.findViewById(R.id.okok).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail).getVisibility());
        assertEquals("۲۲,۸۰۰ تومان", text(activity, R.id.price));
        assertEquals("افزودن جزئیات", text(activity, R.id.okok));
        assertEquals(R.drawable.pinmark2, activity.map.markers.get(0).getIcon().resourceId);
        activity.findViewById(R.id.okok).performClick();
        Intent details = next(activity);
        assertEquals(FinallActivity.class.getName(), details.getComponent().getClassName());
        // The confirmed point becomes the lat2 and address2 of the form, and kind 1 is sent when
        // no kind was chosen.
        assertEquals("36.270959", details.getStringExtra("lat2"));
        assertEquals("میدان آزادی", details.getStringExtra("address2"));
        assertEquals(22800, details.getIntExtra("cost", 0));
        assertEquals(30, details.getFloatExtra("kilometr", 0), 0);
        assertEquals("۲۲,۸۰۰ تومان", details.getStringExtra("price"));
        assertEquals("1", details.getStringExtra("kind_vehicle"));
    }

    @Test
    public void backClearsTheDestinationThenExitsOnASecondBackWithinTwoSeconds() {
        GMapActivity activity = map();
        activity.findViewById(R.id.okok).performClick();
        idle();
        // The first back only undoes the confirmation, restoring the label and hiding the detail
        // panel.
        activity.onBackPressed();
        assertEquals("تأیید موقعیت بیمار", text(activity, R.id.okok));
        assertEquals(View.GONE, activity.findViewById(R.id.detail).getVisibility());
        activity.onBackPressed();
        assertEquals("برای خروج دوباره کلیک کنید", toast());
        assertFalse(activity.isFinishing());
        // 2100 ms passes the two-second window, so the next back only warns again, and the back
        // after that exits.
        idleFor(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typingSearchesPlacesAndAPickMovesTheCamera() {
        GMapActivity activity = map();
        FloatingSearchView search = activity.findViewById(R.id.floating_search_view);
        find(search, EditText.class).setText("میدان");
        idle();
        // The search view's second child holds the suggestions. None appear right after typing,
        // and two appear once 600 ms have passed.
        assertEquals(0, ((ViewGroup) search.getChildAt(1)).getChildCount());
        idleFor(600);
        ViewGroup suggestions = (ViewGroup) search.getChildAt(1);
        assertEquals(2, suggestions.getChildCount());
        assertTrue(click(suggestions, "میدان امام"));
        // Picking a suggestion moves the camera to its point after a short delay and puts its text
        // in the hint.
        idleFor(300);
        assertEquals(36.2850, activity.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("میدان امام", find(search, EditText.class).getHint().toString());
    }

    @Test
    public void aVoiceResultOffersItsMatchesAndAPickSearchesIt() {
        GMapActivity activity = map();
        searchMenu(activity, "جستجوی صوتی");
        // The voice entry starts the recognizer for a result, and here the result is fed back by
        // hand with two matches.
        Intent voice = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        shadowOf(activity).receiveResult(voice, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("پارک ملت", "پارک"))));
        ListView matches = dialog().findViewById(R.id.list);
        assertEquals(2, matches.getAdapter().getCount());
        // Picking the first match from the list dialog leaves it as the single suggestion.
        matches.performItemClick(null, 0, 0);
        idle();
        ViewGroup suggestions = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.floating_search_view)).getChildAt(1);
        assertEquals(1, suggestions.getChildCount());
        assertEquals("پارک ملت", ((TextView) suggestions.getChildAt(0)).getText().toString());
    }

    @Test
    public void myLocationMovesToTheLastFixOrSaysToWait() {
        GMapActivity activity = map();
        searchMenu(activity, "موقعیت من");
        // With no fix yet, my location only shows the please-wait toast.
        assertEquals("موقعیت در دسترس نیست لطفا صبر کنید", toast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.2580);
        fix.setLongitude(50.0000);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A new map is launched after the permission and the simulated fix, so it picks the fix
        // up; 600 ms lets that work run.
        activity = launch(GMapActivity.class);
        idleFor(600);
        searchMenu(activity, "موقعیت من");
        assertEquals(36.2580, activity.map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void favouritesAreAddedListedUsedAndDeleted() throws Exception {
        GMapActivity activity = map();
        drawer(activity, R.id.montakhab);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.empty).getVisibility());
        // The empty dialog is dismissed so the later dialog() calls see only new dialogs.
        dialog().dismiss();

        addFavourite(activity);
        // Favourites live in G.history as a JSON array, and each change is stored under the
        // history preference.
        assertEquals(1, G.history.length());
        assertTrue(G.preferences.getString("history", "").contains("میدان آزادی"));

        moveTo(activity, 36.2650, 50.0150);
        drawer(activity, R.id.montakhab);
        ListView list = dialog().findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("میدان آزادی", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.root).performClick();
        idle();
        // Tapping a favourite moves the camera back to its saved point, within 1e-6.
        assertEquals(36.270959, activity.map.getCameraPosition().target.latitude, 1e-6);

        deleteFavourite(activity, 0);
        assertEquals(0, G.history.length());
        assertEquals("[]", G.preferences.getString("history", ""));

        // a favourite added after a deletion gets an id of its own: deleting it leaves the older one
        addFavourite(activity);
        moveTo(activity, 36.2650, 50.0150);
        addFavourite(activity);
        deleteFavourite(activity, 0);
        moveTo(activity, 36.270959, 50.00501);
        addFavourite(activity);
        deleteFavourite(activity, 1);
        assertEquals(1, G.history.length());
        assertEquals("خیابان فردوسی", G.history.getJSONObject(0).getString("address"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndShareSendsText() {
        GMapActivity activity = map();
        // Parallel arrays: each drawer tap's started intent is popped in the same order, so
        // screens[i] must match items[i].
        int[] items = {R.id.infouser, R.id.history, R.id.waiting, R.id.active, R.id.myservic, R.id.setting, R.id.help, R.id.support};
        Class<?>[] screens = {UserActivity.class, HistoryActivity.class, WaitingActivity.class, ActiveActivity.class,
                safarhayemanActivity.class, SettingActivity.class, ActivityHelp.class, SupportActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer(activity, items[i]);
            assertEquals(screens[i].getName(), next(activity).getComponent().getClassName());
        }
        drawer(activity, R.id.nav_share);
        // Share starts a chooser wrapping a text/plain intent whose text includes the app's site
        // address.
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://app-site.example"));
    }
}
