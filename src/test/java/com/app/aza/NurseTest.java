/*
 * Checks the nurse side of the app: the ready and stop toggle on GMapActivity with location
 * tracking, accepting a request in RequestActivity through arrival and delivery to the patient's
 * signature, a second nurse being refused, and what stays unchanged when the server is stopped.
 * The open helper launches RequestActivity for an id, calls counts recorded server calls by
 * action, and fix grants fine location permission and then feeds a GPS fix into the shadow
 * LocationManager. Several tests log in as different users one after another, so state kept in
 * G.preferences carries over from one screen to the next.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.app.aza.activity.GMapActivity;
import com.app.aza.activity.RequestActivity;
import com.app.aza.activity.SignatureActivity;
import com.app.aza.app.G;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class NurseTest extends AppTest {

    private static RequestActivity open(String id) {
        return launch(RequestActivity.class, new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class).putExtra("id", id));
    }

    private long calls(String action) {
        return server.calls.stream().filter(c -> action.equals(c.get("action"))).count();
    }

    /**
     * Both the permission and a fix are needed. Before fix is called, a ready click sends no
     * setReady and the button does not change.
     */
    private static void fix(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void aReadyNurseStartsWithStopOffered() {
        // For a nurse account the map hides its tabs. After 1100 ms this nurse's button already
        // offers stopping service, and the ready preference is true to match.
        login("09121111111", "مریم احمدی", "11", true);
        GMapActivity map = launch(GMapActivity.class);
        assertEquals(View.GONE, map.findViewById(R.id.tabha).getVisibility());
        idleFor(1100);
        assertEquals("متوقف کردن سرویس دهی", text(map, R.id.okok));
        assertTrue(G.preferences.getBoolean("ready", false));
    }

    @Test
    public void readyNeedsAFixThenSendsItAndTracksUntilStopped() {
        login("09125555555", "نرگس حسینی", "15", true);
        GMapActivity map = launch(GMapActivity.class);
        idleFor(1100);
        assertEquals("آماده سرویس دهی", text(map, R.id.okok));
        map.findViewById(R.id.okok).performClick();
        idleFor(1100);
        // With no fix available, the click sends no setReady and the label stays on the ready
        // offer.
        assertEquals(0, calls("setReady"));
        assertEquals("آماده سرویس دهی", text(map, R.id.okok));

        fix(36.2700, 50.0100);
        map.findViewById(R.id.okok).performClick();
        idle();
        Map<String, String> ready = server.calls.stream().filter(c -> "setReady".equals(c.get("action"))).findFirst().get();
        // The simulated latitude 36.2700 reaches the server as the double's plain text, 36.27.
        assertEquals("36.27", ready.get("lat"));
        assertEquals("متوقف کردن سرویس دهی", text(map, R.id.okok));
        // The server's cheackReady now answers 1. Within 100 ms at least one setLocation has been
        // sent, so tracking starts together with readiness.
        assertEquals("1", call("cheackReady", "id", "15"));
        idleFor(100);
        assertTrue(calls("setLocation") >= 1);

        // Stopping sets the server's flag back to 0 and must also end tracking. Over a further 61
        // seconds the setLocation count does not grow.
        map.findViewById(R.id.okok).performClick();
        idle();
        assertEquals("آماده سرویس دهی", text(map, R.id.okok));
        assertEquals("0", call("cheackReady", "id", "15"));
        long tracked = calls("setLocation");
        idleFor(61000);
        assertEquals(tracked, calls("setLocation"));
    }

    @Test
    public void aNurseAcceptsArrivesAndHasThePatientSign() throws Exception {
        // The patient is verified with the code taken from the server's SMS record and registers
        // token-user, so the acceptance push below can be matched to that token.
        call("sendCode", "phone", "09120001111", "name", "نگار رحیمی");
        call("checkCode", "phone", "09120001111", "code", server.sms.get("09120001111"));
        String id = sendRequest("09120001111", "1");
        call("setReg", "reg", "token-user", "pushe", "", "driver", "0", "phone", "09120001111");
        login("09121111111", "مریم احمدی", "11", true);
        RequestActivity request = open(id);
        assertEquals("درخواست جدید", text(request, R.id.texttool));
        // Accepting sets in_service and id_service, reveals the arrival button, sends setNoReady
        // exactly once and pushes to the patient's token.
        request.findViewById(R.id.ok).performClick();
        clickInDialog("بله");
        assertTrue(G.preferences.getBoolean("in_service", false));
        assertEquals(id, G.preferences.getString("id_service", ""));
        assertEquals(View.VISIBLE, request.findViewById(R.id.hazer).getVisibility());
        assertEquals(1, calls("setNoReady"));
        assertEquals("token-user", server.pushes.get(server.pushes.size() - 1).get("token"));

        // Confirming arrival shows a toast and then reveals the delivery button, so the steps must
        // happen in this order.
        request.findViewById(R.id.hazer).performClick();
        clickInDialog("بله");
        assertEquals("حضور شما در موقعیت ثبت شد", toast());
        assertEquals(View.VISIBLE, request.findViewById(R.id.delivery).getVisibility());

        // Delivery opens SignatureActivity with the same id and finishes the request screen.
        request.findViewById(R.id.delivery).performClick();
        clickInDialog("بله");
        Intent sign = next(request);
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(id, sign.getStringExtra("id"));
        assertTrue(request.isFinishing());

        SignatureActivity signature = launch(SignatureActivity.class, sign);
        // Saving an empty pad is refused with a toast. The down, two moves and up that follow draw
        // a stroke, which gives the pad something to save.
        signature.findViewById(R.id.saveButton).performClick();
        assertEquals("لطفا امضا کنید", toast());
        View pad = signature.findViewById(R.id.signaturePad);
        long t = 0;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 90, 70, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 140, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 140, 50, 0));
        signature.findViewById(R.id.saveButton).performClick();
        // A saved signature finishes the screen, clears in_service and pushes a message with done
        // set to true and the nurse's name.
        idle();
        assertTrue(signature.isFinishing());
        assertFalse(G.preferences.getBoolean("in_service", true));
        Map<String, String> done = server.pushes.get(server.pushes.size() - 1);
        assertEquals("true", done.get("done"));
        assertEquals("مریم احمدی", done.get("peyk_name"));

        // Seen as the patient, the request shows the done state and the nurse's phone with the
        // middle digits masked. The signature image appears later, which is why waitFor is used
        // before the emza check.
        login("09120001111", "نگار رحیمی", "101", false);
        RequestActivity shown = open(id);
        assertEquals("انجام شده", text(shown, R.id.state));
        assertEquals("0912***4321", text(shown, R.id.phone2));
        waitFor(() -> shown.findViewById(R.id.signatureimg).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.emza).getVisibility());
    }

    @Test
    public void aSecondNurseCannotAcceptTheSameRequest() throws Exception {
        // Another nurse has already confirmed this request on the server, so this acceptance gets
        // the refusal toast and in_service stays false.
        String id = sendRequest("09120001111", "1");
        call("taeed", "id", id, "peyk_id", "12", "peyk_name", "زهرا کریمی");
        login("09121111111", "مریم احمدی", "11", true);
        RequestActivity request = open(id);
        request.findViewById(R.id.ok).performClick();
        clickInDialog("بله");
        assertEquals(" تایید نشد درخواست حذف شده یا به دست دیگری تایید شده", toast());
        assertEquals(3, calls("taeed")); // the first nurse's, then this nurse's try and its one retry
        assertFalse(G.preferences.getBoolean("in_service", false));
    }

    @Test
    public void readyStopAcceptAndArrivalChangeNothingWhenTheServerIsUnreachable() throws Exception {
        login("09125555555", "نرگس حسینی", "15", true);
        GMapActivity idle = launch(GMapActivity.class);
        idleFor(1100);
        login("09121111111", "مریم احمدی", "11", true);
        GMapActivity ready = launch(GMapActivity.class);
        idleFor(1100);
        String accepted = sendRequest("09120001111", "1");
        RequestActivity arriving = open(accepted);
        arriving.findViewById(R.id.ok).performClick();
        clickInDialog("بله");
        RequestActivity other = open(sendRequest("09120001111", "1"));
        // Both maps and both request screens are opened while the server is still up, so every
        // action below meets only the stopped server.
        server.stop();

        fix(36.2700, 50.0100);
        // With no server, the nurse who was not ready stays not ready even though a fix is now
        // available.
        idle.findViewById(R.id.okok).performClick();
        idle();
        assertEquals("آماده سرویس دهی", text(idle, R.id.okok));
        // The ready nurse's stop fails: the button still offers stopping, the ready preference
        // stays true and the error toast shows.
        ready.findViewById(R.id.okok).performClick();
        idle();
        assertEquals("متوقف کردن سرویس دهی", text(ready, R.id.okok));
        assertTrue(G.preferences.getBoolean("ready", false));
        assertEquals("مشکل در ثبت اطلاعات", toast());

        // Arrival fails without moving on, so the arrival button stays visible.
        arriving.findViewById(R.id.hazer).performClick();
        clickInDialog("بله");
        assertEquals(View.VISIBLE, arriving.findViewById(R.id.hazer).getVisibility());
        // Accepting with the server down shows the same refusal toast as a request that was
        // already taken.
        other.findViewById(R.id.ok).performClick();
        clickInDialog("بله");
        assertEquals(" تایید نشد درخواست حذف شده یا به دست دیگری تایید شده", toast());
    }
}
