/*
 * Shows the user's trip summary and trip list through two chained network loads. onCreate stores
 * the phone number from G.preferences in params, starts MyAsyncTask and attaches descAdapter to
 * the shared descs list. MyAsyncTask fills the two summary TextViews, then rebuilds params and
 * starts aMyAsyncTask, which adds one desc per JSON element to descs. Both tasks read the
 * activity's params field rather than their own varargs, so it must be set before each execute.
 * G.context is set to this activity because descAdapter starts RequestActivity through it.
 */
package com.app.aza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.aza.Model.desc;
import com.app.aza.R;
import com.app.aza.Webservice;
import com.app.aza.adapter.descAdapter;
import com.app.aza.app.G;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class safarhayemanActivity extends AppCompatActivity {

    /**
     * Request parameters shared by both tasks; each time it holds only user_phone, taken from the
     * "PHONE" preference or an empty string when that is missing.
     */
    ArrayList<NameValuePair> params;
    TextView saat, kiloometr;
    JSONArray array = null;
    JSONObject object = null;
    /**
     * The activity owns this list and passes it by reference to descAdapter, so items added in
     * aMyAsyncTask appear after notifyDataSetChanged.
     */
    List<desc> descs = new ArrayList<>();
    private descAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safar_haye_man);

        G.context = this;
        saat = findViewById(R.id.saatTxt);
        kiloometr = findViewById(R.id.kilometrTxt);
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_phone", G.preferences.getString("PHONE", "")));
        // The task starts before the adapter exists, but onPostExecute runs on the main thread
        // only after onCreate returns, so adapter is assigned by the time the chain reaches
        // aMyAsyncTask.
        new MyAsyncTask().execute();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new descAdapter(descs);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(G.context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);


    }

    private class MyAsyncTask extends AsyncTask<String, Integer, String> {

        private final ProgressDialog pd = new ProgressDialog(safarhayemanActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("درحال دریافت اطلاعات");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {


            // Reads the outer params field explicitly because this method's own params argument is
            // the empty varargs from execute().
            return Webservice.readUrl(G.host + "GiveNumberOfTrip", safarhayemanActivity.this.params);

        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("QWERT :", "" + result);
            try {
                // A null result becomes an empty string, which the JSONArray constructor rejects
                // with a JSONException, so the catch handles both null and malformed replies.
                array = new JSONArray(result == null ? "" : result);
                for (int i = 0; i < array.length(); i++) {
                    object = new JSONObject(String.valueOf(array.getJSONObject(i)));
                    // Each element overwrites both fields, so with several elements the last one's
                    // tedad and kiloo stay on screen.
                    saat.setText(object.getString("tedad"));

                    kiloometr.setText(object.getString("kiloo"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also runs after the catch, so the dialog closes and the list request still starts
            // when the summary reply fails to parse.
            pd.dismiss();
            params = new ArrayList<>();
            params.add(new BasicNameValuePair("user_phone", G.preferences.getString("PHONE", "")));
            new aMyAsyncTask().execute();

        }

    }

    private class aMyAsyncTask extends AsyncTask<String, Integer, String> {

        private final ProgressDialog pd = new ProgressDialog(safarhayemanActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("درحال دریافت اطلاعات");
            if (!pd.isShowing())
                pd.show();
        }

        @Override
        protected String doInBackground(String... params) {


            return Webservice.readUrl("https://appserver.example/peyk/service.php?action=safar_moshtari",
                    safarhayemanActivity.this.params);

        }

        @Override
        protected void onPostExecute(String result) {

            // A missing key or an unparsable reply jumps to the catch, which keeps the entries
            // already added, closes the dialog and shows an error toast.
            try {
                array = new JSONArray(result == null ? "" : result);
                for (int i = 0; i < array.length(); i++) {
                    object = new JSONObject(String.valueOf(array.getJSONObject(i)));

                    object = new JSONObject(String.valueOf(array.getJSONObject(i)));

                    int id_solo = object.getInt("id");

                    String lat1 = object.getString("lat1");
                    String lon1 = object.getString("lon1");

                    String lat2 = object.getString("lat2");
                    String lon2 = object.getString("lon2");

                    String d = object.getString("date");
                    String mabd = object.getString("address1");
                    String maghs = object.getString("address2");
                    String pricee = object.getString("price");


                    // Argument order follows the desc constructor: id, date, origin lat and lon,
                    // destination lat and lon, origin address, destination address, price.
                    descs.add(new desc(id_solo, d, lat1, lon1, lat2, lon2, mabd, maghs,pricee));
                    adapter.notifyDataSetChanged();


                }
                pd.hide();
                pd.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                pd.dismiss();
                G.toast("مشکل در دریافت اطلاعات");
            }
        }

    }


}
