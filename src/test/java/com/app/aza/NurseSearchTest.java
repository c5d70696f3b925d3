/*
 * Drives the RequestDriver search screen through Robolectric to check how a patient's request is
 * offered to nurses one after another. The search helper builds the screen from an intent carrying
 * the request id, the coordinates and a kind of 1, sets it up and idles, so each test starts once
 * the first round of work has run. Offers are counted from the recorded server calls whose action
 * is send_not, and pushes are read in order from the server's push list. The tests cover offering
 * in turn, a list that arrives while the screen is stopped, which cancellations succeed, and the
 * call-centre fallback when no nurse is found.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.aza.activity.RequestActivity;
import com.app.aza.activity.RequestDriver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NurseSearchTest extends AppTest {

    /**
     * Setup runs create, start and resume, and the idle that follows lets queued work finish, so
     * on return the first nurse list has been fetched and the first offer sent, as the count of 1
     * in the first test shows.
     */
    private static ActivityController<RequestDriver> search(String id, String lat, String lon) {
        ActivityController<RequestDriver> screen = Robolectric.buildActivity(RequestDriver.class, new Intent(RuntimeEnvironment.getApplication(), RequestDriver.class)
                .putExtra("lat", lat).putExtra("lon", lon).putExtra("id", id).putExtra("kind_vehicle", "1")).setup();
        idle();
        return screen;
    }

    /**
     * Counts every send_not call recorded so far in the test, so the figure is a running total: 1
     * after setup, then 2 after the wait.
     */
    private long offers() {
        return server.calls.stream().filter(c -> "send_not".equals(c.get("action"))).count();
    }

    @Test
    public void eachNearNurseIsOfferedInTurnAndAnAcceptanceOpensTheRequest() throws Exception {
        login("09120001111", "نگار رحیمی", "101", false);
        String id = sendRequest("09120001111", "1");
        ActivityController<RequestDriver> screen = search(id, "36.2709", "50.005");
        RequestDriver driver = screen.get();
        assertEquals("در حال یافتن نزدیک ترین پرستار تخصصی", text(driver, R.id.textView));
        assertEquals(1, offers());
        assertEquals("token-11", server.pushes.get(0).get("token"));
        assertEquals(id, server.pushes.get(0).get("id"));
        // The first offer goes to token-11 for this request. After 16 seconds of simulated time
        // with no answer, the next nurse on the list, token-12, is offered, and the total rises
        // from 1 to 2.
        idleFor(16000);
        assertEquals(2, offers());
        assertEquals("token-12", server.pushes.get(1).get("token"));

        // A push that carries only the request id counts as the acceptance and opens
        // RequestActivity with that id.
        push(Map.of("id", id));
        Intent opened = next(driver);
        assertEquals(RequestActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("id"));

        // a closed search screen no longer answers pushes: the next acceptance opens one RequestActivity
        screen.pause().stop().destroy();
        // Destroying the screen must also release the wake lock it took, or the device would stay
        // awake after the search has ended.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        String other = sendRequest("09120001111", "1");
        RequestDriver again = search(other, "36.2709", "50.005").get();
        push(Map.of("id", other));
        assertEquals(other, next(again).getStringExtra("id"));
        // A second next() returning null shows that the destroyed first screen did not also react
        // to this push.
        assertNull(next(again));
    }

    @Test
    public void aListThatCameInWhileAwayIsWalkedOnReturnWithOneCountdown() throws Exception {
        login("09120001111", "نگار رحیمی", "101", false);
        String id = sendRequest("09120001111", "1");
        List<Runnable> fetching = new ArrayList<>();
        // AsyncTask work is captured here instead of run, so the nurse list is fetched only after
        // the screen has been paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor(fetching::add);
        ActivityController<RequestDriver> screen = Robolectric.buildActivity(RequestDriver.class, new Intent(RuntimeEnvironment.getApplication(), RequestDriver.class)
                .putExtra("lat", "36.2709").putExtra("lon", "50.005").putExtra("id", id).putExtra("kind_vehicle", "1")).setup();
        screen.pause().stop();
        // The direct executor is restored before the captured tasks run, so any task they start
        // also runs at once. Running them while the screen is stopped must send no offer, so the
        // count stays 0.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        fetching.forEach(Runnable::run);
        idle();
        assertEquals(0, offers());
        // Coming back to the foreground walks the list that arrived while the screen was away, and
        // sends the first offer.
        screen.restart().start().resume();
        idle();
        assertEquals(1, offers());
        // A pause and resume must not start a second countdown. After 16 seconds exactly one more
        // offer has been sent, making 2, not 3.
        screen.pause().resume();
        idleFor(16000);
        assertEquals(2, offers());
    }

    @Test
    public void deletingCancelsOnlyWhatTheServerCancels() throws Exception {
        login("09120001111", "نگار رحیمی", "101", false);
        String id = sendRequest("09120001111", "1");
        RequestDriver driver = search(id, "36.2709", "50.005").get();
        // The request is confirmed for nurse 11 on the server first. The server then refuses the
        // cancel, so the screen shows the error toast and stays open.
        call("taeed", "id", id, "peyk_id", "11", "peyk_name", "مریم احمدی");
        driver.findViewById(R.id.delete).performClick();
        clickInDialog("بله");
        assertEquals("مشکل در ثبت اطلاعات", toast());
        assertFalse(driver.isFinishing());

        String other = sendRequest("09120001111", "1");
        driver = search(other, "36.2709", "50.005").get();
        // The back press asks the same confirmation as the delete button. With nothing accepted,
        // the cancel succeeds, the screen finishes and give_service answers an empty list for that
        // request.
        driver.onBackPressed();
        clickInDialog("بله");
        assertEquals("درخواست کنسل شد", toast());
        assertTrue(driver.isFinishing());
        assertEquals("[]", call("give_service", "id", other));

        driver = search(sendRequest("09120001111", "1"), "36.2709", "50.005").get();
        // With the server stopped, the cancel fails the same way a refusal does: the error toast
        // shows and the screen stays open.
        server.stop();
        driver.onBackPressed();
        clickInDialog("بله");
        assertEquals("مشکل در ثبت اطلاعات", toast());
        assertFalse(driver.isFinishing());
    }

    @Test
    public void withNoNurseLeftAfterTenListsTheCallCentreIsOffered() throws Exception {
        login("09120001111", "نگار رحیمی", "101", false);
        String id = sendRequest("09120001111", "1");
        RequestDriver driver = search(id, "35.0", "51.0").get();
        idle();
        // Coordinates far from every nurse leave each list empty. The search asks for nearbyreg
        // exactly ten times, sends no offer, then shows a dialog.
        assertEquals(10, server.calls.stream().filter(c -> "nearbyreg".equals(c.get("action"))).count());
        assertEquals(0, offers());
        assertEquals(true, dialog().isShowing());
        // The call-centre choice starts a dial intent with the centre's number. The number is only
        // dialled, so no call is placed.
        clickInDialog("تماس با مرکز");
        Intent dial = next(driver);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09120000000", dial.getDataString());
    }
}
