/*
 * Exercises FinallActivity, the request form that form(kind) opens, from its prefilled fields
 * through validation, contact picking and posting a request to the ServicesActivity screen that
 * chooses services and their price. Tests read server.calls, newest last, to see what was posted,
 * and next() to see which activity the form asked for. The chosen services are kept in the
 * SERVICES preference that ServicesActivity writes, and the form shows their total again on
 * resume.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.aza.activity.FinallActivity;
import com.app.aza.activity.RequestDriver;
import com.app.aza.activity.ServicesActivity;
import com.app.aza.app.G;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Map;

public class RequestTest extends AppTest {

    /**
     * Sets a field's text directly, as typing would leave it; no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theFormIsPrefilledAndRefusesEachMissingField() {
        // Kind 2 shows the patient-status row (vaziatshakhsroot), which kind 1 hides, as the last
        // assertion of this test checks.
        FinallActivity activity = form("2");
        assertEquals("جزئیات درخواست پرستار مراقبتی", text(activity, R.id.kind_vehic));
        assertEquals("نگار رحیمی", text(activity, R.id.name1));
        assertEquals("09120001111", text(activity, R.id.phone1));
        assertEquals("میدان آزادی", text(activity, R.id.address2));
        assertEquals("۲۲,۸۰۰ تومان", text(activity, R.id.price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vaziatshakhsroot).getVisibility());

        // Each step fixes the field the previous click rejected and breaks the next one, so every
        // click reaches one more check, in the order name1, phone1, address1, name2, address2,
        // then services. The bad inputs are near misses: a three-letter name and a ten-digit
        // phone, one digit short of 09120001111.
        type(activity, R.id.name1, "نگا");
        activity.findViewById(R.id.ok).performClick();
        assertEquals("نام و نام خانوادگی درخواست دهنده را وارد کنید", ((EditText) activity.findViewById(R.id.name1)).getError().toString());
        type(activity, R.id.name1, "نگار رحیمی");
        type(activity, R.id.phone1, "0912000111");
        activity.findViewById(R.id.ok).performClick();
        assertEquals("شماره تلفن درخواست دهنده را به درستی وارد کنید", ((EditText) activity.findViewById(R.id.phone1)).getError().toString());
        type(activity, R.id.phone1, "09120001111");
        type(activity, R.id.address1, "");
        activity.findViewById(R.id.ok).performClick();
        assertEquals("آدرس درخواست دهنده را به درستی وارد کنید", ((EditText) activity.findViewById(R.id.address1)).getError().toString());
        type(activity, R.id.address1, "میدان آزادی");
        type(activity, R.id.name2, "علی");
        activity.findViewById(R.id.ok).performClick();
        assertEquals("نام و نام خانوادگی بیمار را وارد کنید", ((EditText) activity.findViewById(R.id.name2)).getError().toString());
        type(activity, R.id.name2, "علی رحیمی");
        type(activity, R.id.address2, "");
        activity.findViewById(R.id.ok).performClick();
        assertEquals("آدرس بیمار را به درستی وارد کنید", ((EditText) activity.findViewById(R.id.address2)).getError().toString());
        type(activity, R.id.address2, "میدان آزادی");
        activity.findViewById(R.id.ok).performClick();
        // With every field valid, the missing service choice is reported by toast rather than as a
        // field error.
        assertEquals("لطفا خدمات درخواستی خود را انتخاب کنید", toast());
        // The refused form must post nothing: either no call was recorded at all or the newest one
        // is not a send.
        assertTrue(server.calls.isEmpty() || !server.calls.get(server.calls.size() - 1).get("action").equals("send"));

        assertEquals(View.GONE, form("1").findViewById(R.id.vaziatshakhsroot).getVisibility());
    }

    @Test
    public void aPickedContactFillsThePatient() {
        FinallActivity activity = form("3");
        activity.findViewById(R.id.pick).performClick();
        // The pick button starts an activity for a result; its intent is reused below so that
        // receiveResult answers that same request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // A one-row cursor: column 0 for Phone.NUMBER and 1 for any other column (the name), with
        // moveToFirst always true and close doing nothing.
        BaseCursor cursor = new BaseCursor() {
            final String[] row = {"+98 912-345 6789", "سارا"};

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return column.equals(Phone.NUMBER) ? 0 : 1;
            }

            @Override
            public String getString(int column) {
                return row[column];
            }

            @Override
            public void close() {
            }
        };
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setCursor(contact, cursor);
        // The contact URI handed back is the one the resolver was given the cursor for, so the
        // activity's query of it reads the row above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        // The number is normalized: "+98 912-345 6789" loses its spaces and dash and its +98
        // prefix becomes 0, giving 09123456789.
        assertEquals("09123456789", text(activity, R.id.phone2));
        assertEquals("سارا", text(activity, R.id.name2));
    }

    @Test
    public void sendingPostsEveryFieldAndOpensTheNurseSearch() throws Exception {
        FinallActivity activity = form("1");
        // A1 and A3 on kind 1 are expected to post price 227800; services goes as a JSON object
        // holding "1" for each chosen key.
        chooseServices(activity, "A1", "A3");
        type(activity, R.id.name2, "علی رحیمی");
        type(activity, R.id.phone2, "09127654321");
        type(activity, R.id.desc, "نیاز به تزریق");
        activity.findViewById(R.id.ok).performClick();
        idle();
        // The newest recorded call is the send, and its map holds the posted form parameters by
        // name.
        Map<String, String> send = server.calls.get(server.calls.size() - 1);
        assertEquals("send", send.get("action"));
        assertEquals("علی رحیمی", send.get("name2"));
        assertEquals("نیاز به تزریق", send.get("description"));
        assertEquals("1", send.get("kind_vehicle"));
        assertEquals("227800", send.get("price"));
        assertEquals("1", new JSONObject(send.get("services")).getString("A3"));
        Intent search = next(activity);
        assertEquals(RequestDriver.class.getName(), search.getComponent().getClassName());
        // The search screen receives the request id and the latitude as string extras, not
        // numbers.
        assertEquals("1000", search.getStringExtra("id"));
        assertEquals("36.270959", search.getStringExtra("lat"));
    }

    @Test
    public void anEmptySendAnswerSaysSo() {
        // Kind 4 with B1 is expected to get an empty send answer; the form then toasts and asks
        // for no search screen.
        FinallActivity activity = form("4");
        chooseServices(activity, "B1");
        type(activity, R.id.name2, "علی رحیمی");
        activity.findViewById(R.id.ok).performClick();
        idle();
        assertEquals("مشکلی در ارسال اطلاعات رخ داده است", toast());
        assertNull(next(activity));

        // With the server stopped the send fails outright, and the form must give the same toast
        // and still start nothing.
        server.stop();
        activity.findViewById(R.id.ok).performClick();
        idle();
        assertEquals("مشکلی در ارسال اطلاعات رخ داده است", toast());
        assertNull(next(activity));
    }

    @Test
    public void servicesTotalInThousandsAreSavedRestoredAndShownOnResume() throws Exception {
        FinallActivity activity = form("1");
        activity.findViewById(R.id.selservices).performClick();
        ServicesActivity services = launch(ServicesActivity.class, next(activity));
        // Section A starts expanded and E collapsed; clicking the E header opens it.
        assertEquals(View.VISIBLE, services.findViewById(R.id.expandA).getVisibility());
        assertEquals(View.GONE, services.findViewById(R.id.expandE).getVisibility());
        services.findViewById(R.id.E).performClick();
        assertEquals(View.VISIBLE, services.findViewById(R.id.expandE).getVisibility());
        ((CheckBox) services.findViewById(R.id.A2)).setChecked(true);
        ((CheckBox) services.findViewById(R.id.E4)).setChecked(true);
        // Ticking A2 and E4 changes the total at once, before done, to 669800, shown with Persian
        // digits and a thousands separator as ۶۶۹,۸۰۰ تومان.
        assertEquals("۶۶۹,۸۰۰ تومان", text(services, R.id.price));
        // The choice is already saved before done is pressed, as a JSON object of 29 keys whose
        // COST_SERVICES holds the total as a plain digit string.
        JSONObject saved = new JSONObject(G.preferences.getString("SERVICES", "{}"));
        assertEquals(29, saved.length());
        assertEquals("669800", saved.getString("COST_SERVICES"));
        // done finishes the services screen; reopening it afterwards shows the saved choice rather
        // than a fresh one.
        services.findViewById(R.id.done).performClick();
        assertTrue(services.isFinishing());

        activity.findViewById(R.id.selservices).performClick();
        services = launch(ServicesActivity.class, next(activity));
        assertTrue(((CheckBox) services.findViewById(R.id.E4)).isChecked());
        assertEquals("۶۶۹,۸۰۰ تومان", text(services, R.id.price));
        // Opened from the form, without showjust, the restored boxes stay editable.
        assertTrue(services.findViewById(R.id.E4).isEnabled());

        // Calling onResume directly, as returning from ServicesActivity would, makes the form show
        // the new total.
        activity.onResume();
        assertEquals("۶۶۹,۸۰۰ تومان", text(activity, R.id.price));
    }
}
