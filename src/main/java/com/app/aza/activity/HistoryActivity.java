/*
 * On creation it posts the saved phone, driver flag and ID to the server action named by action().
 * It turns the JSON array reply into StructTask rows shown through AdapterNote, and shows the
 * empty view when there are none. Subclasses override only action() and layout(). The network call
 * runs in doInBackground; parsing and the list update run in onPostExecute on the main thread.
 */
package com.app.aza.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aza.R;
import com.app.aza.Webservice;
import com.app.aza.adapter.AdapterNote;
import com.app.aza.app.G;
import com.app.aza.struct.StructTask;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's (or the nurse's) done requests. WaitingActivity and ActiveActivity list the other
 * states through the same code with their own action and layout.
 */
public class HistoryActivity extends AppCompatActivity {

    /**
     * Server action name; Webservice.readUrl appends it to G.host.
     */
    protected String action() {
        return "history";
    }

    /**
     * Any layout returned must contain views with ids lstContent and empty, or onPostExecute fails
     * on null.
     */
    protected int layout() {
        return R.layout.activity_history;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        // G.toast uses G.context, so this activity becomes the toast context.
        G.context = this;
        final ListView lstContent = findViewById(R.id.lstContent);
        final View empty = findViewById(R.id.empty);
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_phone", "" + G.preferences.getString("PHONE", "")));
        // The DRIVER flag is sent as "1" or "0".
        params.add(new BasicNameValuePair("driver", G.preferences.getBoolean("DRIVER", false) ? "1" : "0"));
        params.add(new BasicNameValuePair("id", "" + G.preferences.getString("ID", "")));
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                return Webservice.readUrl(action(), params);
            }

            @Override
            protected void onPostExecute(String result) {
                ArrayList<StructTask> tasks = new ArrayList<>();
                try {
                    // A null result is treated as an empty array, so a failed request shows the
                    // empty view instead of throwing. A reply that isn't a JSON array throws, and
                    // the list stays empty.
                    JSONArray array = new JSONArray(result == null ? "[]" : result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        StructTask task = new StructTask();
                        // getString throws on a missing key, which ends the loop. Rows parsed
                        // before it are still shown: if the third object lacks "done", two rows
                        // appear.
                        task.id = object.getString("id");
                        task.name1 = object.getString("name1");
                        task.name2 = object.getString("name2");
                        task.kind_vehicle = object.getString("kind_vehicle");
                        task.done = object.getString("done");
                        task.peyk_id = object.getString("peyk_id");
                        tasks.add(task);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The toast appears only for a null result; a malformed reply just shows an empty
                // list.
                if (result == null)
                    G.toast("مشکل در دریافت اطلاعات");
                empty.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
                lstContent.setAdapter(new AdapterNote(tasks));
            }
        }.execute();
    }
}
