/*
 * Drives RequestActivity, opened on one request id, through what a logged-in user sees of a sent
 * request. It covers the loaded fields, the state change after the taeed call assigns a nurse, the
 * toast for an id that matches no request, and the three actions on an assigned request. Each test
 * logs in first, and all but the not-found one get their id from sendRequest, so the activity
 * reads a request the test itself created.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.app.aza.activity.RequestActivity;
import com.app.aza.activity.ServicesActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RequestActivityTest extends AppTest {

    /**
     * The id travels in the "id" extra, the only input RequestActivity is given here; 4242 in
     * anUnknownRequestIsNotFound is an id no sendRequest call produced.
     */
    private static RequestActivity open(String id) {
        return launch(RequestActivity.class, new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class).putExtra("id", id));
    }

    @Test
    public void aRequestLoadsWithItsStateAndReloadsOnPull() throws Exception {
        login("09120001111", "نگار رحیمی", "101", false);
        String id = sendRequest("09120001111", "2");
        RequestActivity request = open(id);
        assertEquals("نگار رحیمی", text(request, R.id.name1));
        assertEquals("09127654321", text(request, R.id.phone2));
        assertEquals("خیابان فردوسی", text(request, R.id.address2));
        assertEquals("نیاز به تزریق", text(request, R.id.desc));
        assertEquals("مهم نیست", text(request, R.id.stop));
        assertEquals("زن", text(request, R.id.round_trip));
        assertEquals("بیمار عادی", text(request, R.id.pay_type));
        // The price is expected with a trailing space here, while ServicesActivity shows the same
        // total without one, so the two assertions are not interchangeable.
        assertEquals("۲۰۵,۰۰۰ تومان ", text(request, R.id.price));
        assertEquals("تأیید نشده", text(request, R.id.state));
        // No nurse is assigned yet, so the panel is gone; after the refresh the nurse's name and
        // kind are read from it.
        assertEquals(View.GONE, request.findViewById(R.id.driverdetail).getVisibility());

        call("taeed", "id", id, "peyk_id", "13", "peyk_name", "علی رضایی");
        // Calling onRefresh directly takes the place of the pull gesture; the new state is only
        // asserted after idle(), so the reload is not expected to be done when onRefresh returns.
        request.onRefresh();
        idle();
        assertEquals("درحال انجام", text(request, R.id.state));
        assertEquals("علی رضایی", text(request, R.id.drivername));
        // Kind 2 gives the same label that the form shows in its title for form("2") in
        // RequestTest.
        assertEquals("پرستار مراقبتی", text(request, R.id.driverkind));
    }

    @Test
    public void anUnknownRequestIsNotFound() {
        login("09120001111", "نگار رحیمی", "101", false);
        open("4242");
        assertEquals("درخواست یافت نشد", toast());
    }

    @Test
    public void theUserCallsTheNurseRoutesAndSeesTheServices() throws Exception {
        login("09120001111", "نگار رحیمی", "101", false);
        String id = sendRequest("09120001111", "1");
        call("taeed", "id", id, "peyk_id", "12", "peyk_name", "زهرا کریمی");
        RequestActivity request = open(id);
        request.findViewById(R.id.callbydriver).performClick();
        idle();
        Intent dial = next(request);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09122222222", dial.getDataString());

        // The first click finds no activity for the geo intent and toasts; registering a resolver
        // for that exact geo URI lets the second click start it, which pins the route target to
        // 36.265,50.015.
        request.findViewById(R.id.masir).performClick();
        assertEquals("برنامه مسیریابی یافت نشد", toast());
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps.example";
        maps.activityInfo.name = "maps.example.Route";
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:36.265,50.015"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(geo, maps);
        request.findViewById(R.id.masir).performClick();
        assertEquals(geo.getData(), next(request).getData());

        request.findViewById(R.id.show_services).performClick();
        Intent shown = next(request);
        assertEquals(ServicesActivity.class.getName(), shown.getComponent().getClassName());
        // showjust opens a read-only view: the checked services and total are shown but A1 cannot
        // be changed, unlike the list opened from the form, where E4 stays enabled.
        assertTrue(shown.getBooleanExtra("showjust", false));
        ServicesActivity services = launch(ServicesActivity.class, shown);
        assertTrue(((CheckBox) services.findViewById(R.id.A3)).isChecked());
        assertEquals("۲۰۵,۰۰۰ تومان", text(services, R.id.price));
        assertFalse(services.findViewById(R.id.A1).isEnabled());
    }
}
