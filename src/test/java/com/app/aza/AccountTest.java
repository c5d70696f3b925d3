/*
 * Drives sign-up, sign-in, sign-out and account blocking through the real login form and map
 * screen against the test server. A test reaches the map either through askCode and enter, which
 * use the code the server texted, or through login, which writes the account straight into
 * G.preferences. Results are read back from the PHONE, NAME, ID, DRIVER, INTRO and REPORT
 * preferences, from field errors and toasts, and from the next intent a screen started.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.app.aza.activity.GMapActivity;
import com.app.aza.activity.MaterialDesignLogInForm;
import com.app.aza.app.G;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.Locale;

public class AccountTest extends AppTest {

    /**
     * Fills in phone and name and taps send. After the idle the request has finished, so the code
     * the server texted is already in server.sms under that phone when the caller reads it.
     */
    private MaterialDesignLogInForm askCode(String phone) {
        MaterialDesignLogInForm form = launch(MaterialDesignLogInForm.class);
        ((EditText) form.findViewById(R.id.phone)).setText(phone);
        ((EditText) form.findViewById(R.id.name)).setText("نگار رحیمی");
        form.findViewById(R.id.send).performClick();
        idle();
        return form;
    }

    /**
     * After the idle the verification reply has been handled, so preferences and the next intent
     * can be checked.
     */
    private static void enter(MaterialDesignLogInForm form, String code) {
        ((EditText) form.findViewById(R.id.codeinput)).setText(code);
        form.findViewById(R.id.enter).performClick();
        idle();
    }

    @Test
    public void theTextedCodeLogsInAndOpensTheMap() {
        Locale.setDefault(new Locale("fa")); // as the map leaves it
        MaterialDesignLogInForm form = askCode("09121234567");
        // Under a Persian default locale, locale-aware number formatting gives Persian digits, so
        // this ASCII five-digit check would catch a code formatted that way.
        assertTrue(server.sms.get("09121234567").matches("[0-9]{5}"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.codeinput).getVisibility());
        enter(form, server.sms.get("09121234567"));
        assertEquals("09121234567", G.preferences.getString("PHONE", ""));
        assertEquals("نگار رحیمی", G.preferences.getString("NAME", ""));
        // A phone the server has not seen before is given id 1000 and stored as a non-driver.
        assertEquals("1000", G.preferences.getString("ID", ""));
        assertFalse(G.preferences.getBoolean("DRIVER", true));
        assertEquals(GMapActivity.class.getName(), next(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aNurseLoginIsSavedAsDriver() {
        // The server already holds this phone as a nurse with id 11, so the same flow stores
        // DRIVER as true.
        MaterialDesignLogInForm form = askCode("09121111111");
        enter(form, server.sms.get("09121111111"));
        assertEquals("11", G.preferences.getString("ID", ""));
        assertTrue(G.preferences.getBoolean("DRIVER", false));
    }

    @Test
    public void aShortPhoneOrAWrongCodeIsRefused() {
        // Ten digits are refused on the phone field before any request is sent, so no code is
        // texted.
        MaterialDesignLogInForm form = askCode("0912123456");
        assertEquals("شماره موبایل را به درستی وارد کنید", ((EditText) form.findViewById(R.id.phone)).getError().toString());
        assertTrue(server.sms.isEmpty());

        form = askCode("09121234567");
        String code = server.sms.get("09121234567");
        // Picks a code that must differ from the texted one: if the server sent 00000, 11111 is
        // entered, otherwise 00000.
        enter(form, code.equals("00000") ? "11111" : "00000");
        assertEquals("کد وارد شده اشتباه است", ((EditText) form.findViewById(R.id.codeinput)).getError().toString());
        assertEquals("", G.preferences.getString("PHONE", ""));
        assertNull(next(form));
    }

    @Test
    public void logoutClearsTheAccountButKeepsIntro() {
        login("09120001111", "نگار رحیمی", "101", false);
        GMapActivity map = launch(GMapActivity.class);
        map.onNavigationItemSelected(((NavigationView) map.findViewById(R.id.nav_view)).getMenu().findItem(R.id.exit));
        clickInDialog("بله");
        assertEquals("", G.preferences.getString("PHONE", ""));
        assertTrue(G.preferences.getBoolean("INTRO", false));
        assertEquals(MaterialDesignLogInForm.class.getName(), next(map).getComponent().getClassName());
        assertTrue(map.isFinishing());
    }

    @Test
    public void aReportedAccountIsSignedOut() {
        login("09350000000", "رضا", "21", false);
        GMapActivity map = launch(GMapActivity.class);
        // 1100 ms of looper time lets the map's timed account check run. The server reports this
        // phone as blocked, so the account is cleared and REPORT is set.
        idleFor(1100);
        assertEquals("", G.preferences.getString("PHONE", ""));
        assertTrue(G.preferences.getBoolean("REPORT", false));
        assertTrue(G.preferences.getBoolean("INTRO", false));
        // The login form is launched with the intent the map started, so it can show the
        // blocked-account toast.
        launch(MaterialDesignLogInForm.class, next(map));
        assertEquals("حساب کاربری شما مسدود شده است", toast());
    }

    @Test
    public void anUnreachableServerSignsNoOneOutAndOffersNoUpdate() {
        // With the server down, the same timed check fails, and a failure must leave the account
        // and the map in place.
        server.stop();
        login("09350000000", "رضا", "21", false);
        GMapActivity map = launch(GMapActivity.class);
        idleFor(1100);
        assertEquals("09350000000", G.preferences.getString("PHONE", ""));
        assertFalse(G.preferences.getBoolean("REPORT", false));
        assertFalse(map.isFinishing());

        // A nurse account goes through the same check, and the map's okok label must stay as it
        // was set at start.
        login("09121111111", "مریم احمدی", "11", true);
        map = launch(GMapActivity.class);
        idleFor(1100);
        assertEquals("09121111111", G.preferences.getString("PHONE", ""));
        assertEquals("آماده سرویس دهی", text(map, R.id.okok));
    }
}
