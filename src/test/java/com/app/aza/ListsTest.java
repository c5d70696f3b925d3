/*
 * Checks the list screens (my trips, waiting, active and history) and the user, settings, help and
 * support screens against the test server. Requests are created with sendRequest and moved between
 * states with server actions through call. Each screen is then launched and its adapter rows are
 * built by hand to read their views and click them. Navigation is checked from the next started
 * intent.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.aza.activity.ActiveActivity;
import com.app.aza.activity.ActivityHelp;
import com.app.aza.activity.HistoryActivity;
import com.app.aza.activity.RequestActivity;
import com.app.aza.activity.SettingActivity;
import com.app.aza.activity.SupportActivity;
import com.app.aza.activity.UserActivity;
import com.app.aza.activity.WaitingActivity;
import com.app.aza.activity.safarhayemanActivity;
import com.app.aza.app.G;

import org.junit.Test;

public class ListsTest extends AppTest {

    /**
     * Builds a row straight from the adapter with no recycled view, so the list need not be laid
     * out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myTripsShowCountKilometresAndTheUsersTrips() throws Exception {
        login("09120001111", "نگار رحیمی", "101", false);
        // Two requests from this phone and one from another. Only the user's own count, giving 2
        // trips and 30 + 30 = 60 km.
        String id = sendRequest("09120001111", "1");
        sendRequest("09120001111", "2");
        sendRequest("09129999999", "1");
        safarhayemanActivity trips = launch(safarhayemanActivity.class);
        assertEquals("2", text(trips, R.id.saatTxt));
        assertEquals("60", text(trips, R.id.kilometrTxt));
        RecyclerView list = trips.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Creating and binding a holder by hand reads row 0 without a layout pass. View type 0 is
        // assumed.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals("مبدا: میدان آزادی", ((TextView) holder.itemView.findViewById(R.id.mabda)).getText().toString());
        // The price is shown in Persian digits, with a trailing space that the expected text
        // includes.
        assertEquals("هزینه: ۲۰۵۰۰۰ تومان ", ((TextView) holder.itemView.findViewById(R.id.price)).getText().toString());
        holder.itemView.findViewById(R.id.jozeat_safar).performClick();
        Intent details = next(trips);
        assertEquals(RequestActivity.class.getName(), details.getComponent().getClassName());
        // Row 0 is the first request sent, so its details button carries that request's id.
        assertEquals(id, details.getStringExtra("id"));

        // Once the server is stopped, a new launch shows the error toast and leaves the latest
        // dialog closed.
        server.stop();
        launch(safarhayemanActivity.class);
        assertEquals("مشکل در دریافت اطلاعات", toast());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void requestListsShowTheirStatesAndOpenARequest() throws Exception {
        login("09120001111", "نگار رحیمی", "101", false);
        // The kind 3 request stays waiting. The kind 1 request is confirmed by taeed for nurse 11,
        // which moves it to the active list.
        String waiting = sendRequest("09120001111", "3");
        String active = sendRequest("09120001111", "1");
        call("taeed", "id", active, "peyk_id", "11", "peyk_name", "مریم احمدی");

        ListView list = launch(WaitingActivity.class).findViewById(R.id.lstContent);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        // name1 shows the label for kind 3, name2 the second person, state the request id, and the
        // image is the midwife icon.
        assertEquals("ماما", ((TextView) row.findViewById(R.id.name1)).getText().toString());
        assertEquals("علی رحیمی", ((TextView) row.findViewById(R.id.name2)).getText().toString());
        assertEquals(waiting, ((TextView) row.findViewById(R.id.state)).getText().toString());
        assertEquals(R.drawable.midwife1, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

        ActiveActivity activeList = launch(ActiveActivity.class);
        list = activeList.findViewById(R.id.lstContent);
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.root).performClick();
        assertEquals(active, next(activeList).getStringExtra("id"));

        HistoryActivity history = launch(HistoryActivity.class);
        // No request is finished yet, so history is empty and its empty view is shown.
        assertEquals(0, ((ListView) history.findViewById(R.id.lstContent)).getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());

        // a nurse's waiting list holds the requests offered to her
        call("send_not", "reg", "token-11", "id", waiting);
        login("09121111111", "مریم احمدی", "11", true);
        list = launch(WaitingActivity.class).findViewById(R.id.lstContent);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(waiting, ((TextView) row(list, 0).findViewById(R.id.state)).getText().toString());
    }

    @Test
    public void infoSettingsHelpAndSupportScreens() {
        // Logged in as the nurse, so the info screen shows her name, phone and personnel code.
        login("09121111111", "مریم احمدی", "11", true);
        UserActivity user = launch(UserActivity.class);
        assertEquals("مریم احمدی", text(user, R.id.name));
        assertEquals("09121111111", text(user, R.id.phone));
        assertEquals("کد پرسنلی: 11", text(user, R.id.id));

        SettingActivity settings = launch(SettingActivity.class);
        ((CheckBox) settings.findViewById(R.id.map_trafic)).setChecked(true);
        assertTrue(G.preferences.getBoolean("MAP_TRAFFIC", false));
        assertTrue(!G.preferences.getBoolean("MAP_STYLE", false));
        assertTrue(((CheckBox) launch(SettingActivity.class).findViewById(R.id.map_trafic)).isChecked());

        // The help text is only checked to be present and longer than 50 characters.
        assertTrue(text(launch(ActivityHelp.class), R.id.text).length() > 50);

        SupportActivity support = launch(SupportActivity.class);
        support.findViewById(R.id.ok).performClick();
        // The support button starts a dial intent with a tel: number rather than calling straight
        // away.
        Intent dial = next(support);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09120000000", dial.getDataString());
    }
}
