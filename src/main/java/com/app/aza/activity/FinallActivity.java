/*
 * Collects requester and patient details for a care request, takes payment through a billing
 * client and then submits the order to the "send" endpoint. A normal launch fills the form from
 * intent extras and clears the stored service selection. Paying first saves the whole form to
 * G.preferences with cache(), because the flow comes back as a fresh launch through an "azaapp"
 * URI. That launch restores the form with setOfCache() and reports the result to the "payment"
 * endpoint. On success it submits the order by pressing the ok button in code. The chosen services
 * are kept as a JSON string under "SERVICES", and their total replaces the price through
 * CalPrice() whenever the screen resumes.
 */
package com.app.aza.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.aza.R;
import com.app.aza.Webservice;
import com.app.aza.app.G;
import com.zalrodor.ZalroDorBillingClient;
import com.zalrodor.billing.purchase.Purchase;
import com.zalrodor.client.BillingClientStateListener;
import com.zalrodor.client.ClientState;
import com.zalrodor.provider.core.future.FutureCompletionListener;
import com.zalrodor.provider.core.future.TaskResult;
import com.zalrodor.provider.model.response.Receipt;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form fields are plain views; the coordinates, kind and costs live in fields so that cache() and
 * setOfCache() can carry them across the payment round trip.
 */
public class FinallActivity extends AppCompatActivity {
    private TextView btnprice,kind_vehic;
    private EditText name1, phone1, address1, name2, phone2, address2, desc;
    private String kind_vehicle,Lat1, Lon1, Lat2, Lon2;
    /**
     * FinalCost is the price actually charged and submitted; it starts equal to Cost and is
     * replaced by CalPrice() once services are chosen.
     */
    private int Cost = 0, FinalCost,nimCost = 0,priceTavaghof = 500;
    private Spinner sexnurse, sexpatient;
    private Button selservices;
    private Spinner vaziatshakhs;
    /**
     * padakht records whether the returning payment succeeded and is read later by payment()'s
     * completion step; CREATE becomes true only at the end of onCreate.
     */
    private boolean padakht,CREATE = false;
    private Button ok;
    private float KM = 0;
    /**
     * One progress dialog is shared by send() and payment(), so an order sent right after payment
     * keeps the dialog that is already showing.
     */
    private SweetAlertDialog pDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        G.context = this;
        G.Activity = this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Extras are null on the deep-link return, so that path relies on setOfCache() instead.
        Bundle extras = getIntent().getExtras();

        ok = findViewById(R.id.ok);
        Button pardakht = findViewById(R.id.pardakht);
        name1 = findViewById(R.id.name1);
        address1 = findViewById(R.id.address1);
        phone1 = findViewById(R.id.phone1);
        name2 = findViewById(R.id.name2);
        address2 = findViewById(R.id.address2);
        phone2 = findViewById(R.id.phone2);
        kind_vehic = findViewById(R.id.kind_vehic);
        desc = findViewById(R.id.desc);
        btnprice = findViewById(R.id.price);
        sexnurse = findViewById(R.id.sexnurse);
        sexpatient = findViewById(R.id.sexpatitent);
        vaziatshakhs = findViewById(R.id.vaziatshakhs);
        ViewGroup vaziatshakhsroot = findViewById(R.id.vaziatshakhsroot);
        selservices = findViewById(R.id.selservices);

        final Uri data = getIntent().getData();

        if (extras != null) {
            // "lat1" marks a launch that carries a full request; the names and phones come from
            // values saved at the last submit, and the addresses, coordinates and costs come from
            // the extras.
            if (extras.containsKey("lat1")) {

                name1.setText(G.preferences.getString("name1"  ,""));
                name2.setText(G.preferences.getString("name2"  ,""));
                phone1.setText(G.preferences.getString("phone1",""));
                phone2.setText(G.preferences.getString("phone2",""));
                address1.setText(extras.getString("address1"));
                address2.setText(extras.getString("address2"));
                Lat1 = extras.getString("lat1");
                Lon1 = extras.getString("lon1");
                Lat2 = extras.getString("lat2");
                Lon2 = extras.getString("lon2");
                kind_vehicle = extras.getString("kind_vehicle");
                // kind_vehicle arrives as a numeric string; kind 1 hides the condition spinner,
                // and any value other than 1 to 3 leaves the title unchanged.
                switch (Integer.parseInt(kind_vehicle)){
                    case 1:
                        kind_vehic.setText("جزئیات درخواست پرستار تخصصی");
                        vaziatshakhsroot.setVisibility(View.GONE);
                        break;
                    case 2:
                        kind_vehic.setText("جزئیات درخواست پرستار مراقبتی");
                        break;
                    case 3:
                        kind_vehic.setText("جزئیات درخواست متخصص ماما");
                        break;
                }
                String price = extras.getString("price");
                Cost = extras.getInt("cost");
                FinalCost = Cost;
                KM = extras.getFloat("kilometr");
                // Integer halving, so a Cost of 1501 gives 750.
                nimCost = Cost/2;
                btnprice.setText("" + price);
            }
        }
        // The services screen receives the base cost and kind; its choice is read back from
        // "SERVICES" in onResume().
        selservices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FinallActivity.this,ServicesActivity.class).
                        putExtra("firstCOST",Cost).
                        putExtra("kind",kind_vehicle)
                );

            }
        });

        // Runs after the extras block, so the requester name and phone always show the account's
        // stored NAME and PHONE on a normal launch.
        name1.setText(G.preferences.getString("NAME",""));
        phone1.setText(G.preferences.getString("PHONE",""));

        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                intent.setType(Phone.CONTENT_TYPE);
                // Request code 1 is the one onActivityResult() checks for a picked contact.
                startActivityForResult(intent, 1);
            }
        });
        pardakht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation order: requester name of at least 4 characters, a phone of exactly 11
                // characters, a non-empty requester address, a patient name of at least 4
                // characters, a non-empty patient address, then a service selection other than
                // "{}". The first failure focuses its field and stops; the patient phone is not
                // checked.
                if (name1.getText().toString().length() < 4) {
                    name1.requestFocus();
                    name1.setError("نام و نام خانوادگی درخواست دهنده را وارد کنید");
                } else if (phone1.getText().toString().length() != 11) {
                    phone1.requestFocus();
                    phone1.setError("شماره تلفن درخواست دهنده را به درستی وارد کنید");
                } else if (address1.getText().toString().length() < 1) {
                    address1.requestFocus();
                    G.toast(address1.getText().toString());
                    address1.setError("آدرس درخواست دهنده را به درستی وارد کنید");
                } else if (name2.getText().toString().length() < 4) {
                    name2.requestFocus();
                    name2.setError("نام و نام خانوادگی بیمار را وارد کنید");
                } else if (address2.getText().toString().length() < 1) {
                    address2.requestFocus();
                    address2.setError("آدرس بیمار را به درستی وارد کنید");
                } else  if(G.preferences.getString("SERVICES",  "{}").equals("{}")){
                    G.toast("لطفا خدمات درخواستی خود را انتخاب کنید");
                } else {
                    G.toast("پس از پرداخت سرویس شما خودکار ارسال میشود");
                    // The form is saved before leaving, because the result comes back through a
                    // new launch with no extras.
                    requestPayment();
                }
            }
        });

        // Uses the same checks as the pay button, then builds the order. Each form value is also
        // stored under its own key, and those keys prefill the next request.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (name1.getText().toString().length() < 4) {
                    name1.requestFocus();
                    name1.setError("نام و نام خانوادگی درخواست دهنده را وارد کنید");
                } else if (phone1.getText().toString().length() != 11) {
                    phone1.requestFocus();
                    phone1.setError("شماره تلفن درخواست دهنده را به درستی وارد کنید");
                } else if (address1.getText().toString().length() < 1) {
                    address1.requestFocus();
                    G.toast(address1.getText().toString());
                    address1.setError("آدرس درخواست دهنده را به درستی وارد کنید");
                } else if (name2.getText().toString().length() < 4) {
                    name2.requestFocus();
                    name2.setError("نام و نام خانوادگی بیمار را وارد کنید");
                } else if (address2.getText().toString().length() < 1) {
                    address2.requestFocus();
                    address2.setError("آدرس بیمار را به درستی وارد کنید");
                } else  if(G.preferences.getString("SERVICES",  "{}").equals("{}")){
                    G.toast("لطفا خدمات درخواستی خود را انتخاب کنید");
                } else {
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("user_phone"    , "" + G.preferences.getString("PHONE","")));
                    params.add(new BasicNameValuePair("name1"         , "" + name1.getText().toString()));
                    G.preferences.edit().putString("name1", "" + name1.getText().toString()).apply();
                    params.add(new BasicNameValuePair("phone1"        , "" + phone1.getText().toString()));
                    G.preferences.edit().putString("phone1", "" + phone1.getText().toString()).apply();
                    params.add(new BasicNameValuePair("address1"      , "" + address1.getText().toString()));
                    G.preferences.edit().putString("address1", "" + address1.getText().toString()).apply();
                    params.add(new BasicNameValuePair("lat1"          , "" + Lat1));
                    params.add(new BasicNameValuePair("lon1"          , "" + Lon1));
                    params.add(new BasicNameValuePair("name2"         , "" + name2.getText().toString()));
                    G.preferences.edit().putString("name2", "" + name2.getText().toString()).apply();
                    params.add(new BasicNameValuePair("phone2"        , "" + phone2.getText().toString()));
                    G.preferences.edit().putString("phone2", "" + phone2.getText().toString()).apply();
                    params.add(new BasicNameValuePair("address2"      , "" + address2.getText().toString()));
                    G.preferences.edit().putString("address2", "" + address2.getText().toString()).apply();
                    params.add(new BasicNameValuePair("lat2"          , "" + Lat2));
                    params.add(new BasicNameValuePair("lon2"          , "" + Lon2));
                    params.add(new BasicNameValuePair("description"   , "" + desc.getText().toString()));
                    // Ids of the selected spinner items are sent; cache() stores positions
                    // instead, which setOfCache() turns back into selections.
                    params.add(new BasicNameValuePair("round_trip"    , "" + sexpatient.getSelectedItemId()));
                    params.add(new BasicNameValuePair("services"      , "" + G.preferences.getString("SERVICES",  "{}")));
                    params.add(new BasicNameValuePair("pay_type"      , "1"));
                    params.add(new BasicNameValuePair("kind_vehicle"  , "" + kind_vehicle));
                    params.add(new BasicNameValuePair("stop"          , "" + sexnurse.getSelectedItemId()));
                    params.add(new BasicNameValuePair("value"         , "" + vaziatshakhs.getSelectedItemId()));
                    params.add(new BasicNameValuePair("description"   , "" + desc.getText().toString()));
                    // FinalCost, not Cost, so the price includes any services chosen in the
                    // meantime.
                    params.add(new BasicNameValuePair("price"         , "" + FinalCost));
                    params.add(new BasicNameValuePair("kilometr"         , "" + KM));
                    if(isOnline()){
                        send(params);
                    } else {
                        G.toast("اینترنت متصل نیست");
                    }
                }
            }
        });
        // A return from payment: the URI must carry "success" and "refid" query parameters, and
        // only a "success" of "1" counts as paid.
        if (data != null && "azaapp".equals(data.getScheme())) {
            // Restores the form before anything reads Lat1, kind_vehicle or FinalCost.
            setOfCache();

            boolean isPaymentSuccess = data.getQueryParameter("success").toString().equals("1") ? true : false;
            String refID = data.getQueryParameter("refid").toString();
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("user_phone"    , "" + G.preferences.getString("PHONE","")));
            if(isPaymentSuccess){
                params.add(new BasicNameValuePair("isPaymentSuccess", "1"));
            } else {
                params.add(new BasicNameValuePair("isPaymentSuccess", "0"));
            }
            params.add(new BasicNameValuePair("refID", "" + refID));

            String message;

            if (isPaymentSuccess){
                message = "پرداخت با موفقیت انجام شد";
                padakht = true;
                pardakht.setText("پرداخت شده");
                // After a successful payment the pay button only shows a notice, so a second
                // charge can't start from this screen.
                pardakht.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        G.toast("پرداخت شده");
                    }
                });
                G.toast(message);
            } else {
                message = "پرداخت انجام نشد";
                padakht = false;
                G.toast(message);
            }
            // Without a network the result isn't reported and the order isn't sent automatically.
            if(isOnline()){
                payment(params);
            } else {
                G.toast("اینترنت متصل نیست");
            }
        } else {
            // A fresh launch clears any earlier service selection, so the price starts from the
            // passed-in cost; the deep-link path keeps it so the paid total can be restored.
            G.preferences.edit().putString("SERVICES", "{}").apply();
        }
        CREATE = true;
    }


    /**
     * Shows the amount with grouping plus a currency label and makes it the amount that is charged
     * and submitted.
     */
    public void CalPrice(int COST) {
        btnprice.setText(G.getDecimalFormattedString("" + COST) + " تومان");
        FinalCost = COST;
    }


    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // -1 is RESULT_OK; cancelled picks and other request codes are ignored.
        if (reqCode == 1 && resultCode == -1) {
            Uri uri = data.getData();

            String[] projection = {Phone.NUMBER ,Phone.DISPLAY_NAME};

            if (uri == null)
                throw new AssertionError();

            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null)
                throw new AssertionError();

            cursor.moveToFirst();

            int numColumn = cursor.getColumnIndex(Phone.NUMBER);
            int nameColumn = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            // Normalises the picked number by swapping the "+98" prefix for "0" and removing
            // dashes and spaces, so "+98 912-345 6789" becomes "09123456789", the 11 characters
            // the form expects.
            String number = cursor.getString(numColumn).replace("+98", "0").replace("-","").replace(" ","");
            String name   = cursor.getString(nameColumn);

            // The picked contact fills the patient fields, not the requester ones.
            phone2.setText(number);
            name2.setText(name);
            cursor.close();

        }
    }

    public void send(final ArrayList<NameValuePair> params) {
        // A dialog already showing, such as the one from payment(), is reused, and it is dismissed
        // below on either outcome.
        if(pDialog == null || !pDialog.isShowing()) {
            pDialog = new SweetAlertDialog(FinallActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
            pDialog.setTitleText("در حال ارسال اطلاعات ..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "send";
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result_send) {

                // Any non-empty response is taken as the new request id and handed to
                // RequestDriver together with the pickup coordinates; an empty or null reply only
                // shows an error and keeps the form.
                if (result_send != null && result_send.length() > 0) {
                    pDialog.dismiss();

                    Intent i = new Intent(FinallActivity.this, RequestDriver.class);
                    i.putExtra("lat" ,Lat1);
                    i.putExtra("lon" ,Lon1);
                    i.putExtra("id"  ,"" + result_send);
                    i.putExtra("kind_vehicle"  ,"" + kind_vehicle);

                    startActivity(i);
                    // Closing here means back navigation from the tracking screen doesn't return
                    // to the filled form.
                    finish();
                } else {
                    pDialog.dismiss();
                    G.toast("مشکلی در ارسال اطلاعات رخ داده است");
                }
            }
        }.execute();
    }

    /**
     * Called only after validation passes; the billing flow leaves the app, and the outcome
     * arrives through the deep link handled in onCreate.
     */
    private void requestPayment() {
        cache();

        ZalroDorBillingClient billingClient = ZalroDorBillingClient.newBuilder(this)
                .setListener(new BillingClientStateListener() {
                    @Override
                    public void onClientSetupFinished(ClientState clientState) {
                        Log.d("ZalroDor", "Client setup finished: " + clientState);
                    }

                    @Override
                    public void onClientServiceDisconnected() {
                    }
                })
                .setNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                .enableShowInvoice()
                .build();


        // The charged amount is ten times the displayed price, so a FinalCost of 50000 becomes
        // 500000; the same figure is appended to the verify callback URL.
        long amount = FinalCost * 10L;

        Purchase purchase = Purchase.newBuilder().asPaymentRequest(G.MerchantID,
                amount,
                G.domain + "/payverify.php"+"?amount="+ amount,
                G.getDecimalFormattedString("" + FinalCost) + " تومان - AZA"
        ).build();

        // The completion callback does nothing; the result is handled only when the deep link
        // reopens this screen.
        billingClient.launchBillingFlow(purchase, new FutureCompletionListener<Receipt>() {
            public void onComplete(TaskResult<Receipt> task) {
            }
        });
    }

    /**
     * Mirror of cache(): every key written there is read back here, and missing keys fall back to
     * empty strings, zero costs and the first spinner item.
     */
    public void setOfCache() {
        name1.setText(G.preferences.getString("name1" , ""));
        name2.setText(G.preferences.getString("name2" , ""));
        phone1.setText(G.preferences.getString("phone1", ""));
        phone2.setText(G.preferences.getString("phone2", ""));
        address1.setText(G.preferences.getString("address1", ""));
        address2.setText(G.preferences.getString("address2", ""));
        Lat1 = G.preferences.getString("lat1", "");
        Lat2 = G.preferences.getString("lat2", "");
        Lon1 = G.preferences.getString("lon1", "");
        Lon2 = G.preferences.getString("lon2", "");
        // Spinner positions are stored as strings, so they are parsed back into ints here.
        sexnurse.setSelection(Integer.parseInt(G.preferences.getString("stop", "0")));
        sexpatient.setSelection(Integer.parseInt(G.preferences.getString("round_trip", "0")));
        vaziatshakhs.setSelection(Integer.parseInt(G.preferences.getString("value", "0")));
        G.preferences.getString("pay_type", "");
        desc.setText(G.preferences.getString("description"    , ""));
        kind_vehicle = G.preferences.getString("kind_vehicle", "");
        FinalCost = G.preferences.getInt("price",0);
        Cost = G.preferences.getInt("cost",0);
        KM = G.preferences.getFloat("KM",0);
        nimCost = Cost/2;

        // Waits one second on the main thread, then shows the cached price and replaces it with
        // the services total when one is stored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CalPrice(FinalCost);
                try {
                    JSONObject object_services = new JSONObject(G.preferences.getString("SERVICES",  "{}"));
                    // More than one key is needed, so a selection object also carries the
                    // "COST_SERVICES" total; a missing total raises JSONException, which is only
                    // logged.
                    if(object_services.length() >1){
                        String COST_SERVICES = object_services.getString("COST_SERVICES");
                        CalPrice(Integer.parseInt(COST_SERVICES));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },1000);
    }
    /**
     * Saves every value the deep-link return needs into one editor and applies it in a single
     * batch.
     */
    public void cache(){
        SharedPreferences.Editor edit = G.preferences.edit();
        edit.putString("name1", name1.getText().toString());
        edit.putString("name2", name2.getText().toString());
        edit.putString("phone1",phone1.getText().toString());
        edit.putString("phone2",phone2.getText().toString());
        edit.putString("address1", address1.getText().toString());
        edit.putString("address2", address2.getText().toString());
        edit.putString("lat1", Lat1);
        edit.putString("lon1", Lon1);
        edit.putString("lat2", Lat2);
        edit.putString("lon2", Lon2);
        edit.putString("description", desc.getText().toString());
        edit.putString("kind_vehicle" , "" + kind_vehicle);
        edit.putInt("price",FinalCost);
        edit.putInt("cost",Cost);
        edit.putFloat("KM",KM);
        // Spinner positions are stored here so setOfCache() can restore the same selections.
        edit.putString("stop", "" + sexnurse.getSelectedItemPosition());
        edit.putString("round_trip", "" + sexpatient.getSelectedItemPosition());
        edit.putString("value", "" + vaziatshakhs.getSelectedItemPosition());
        edit.apply();
    }

    public void payment(final ArrayList<NameValuePair> params) {


        // Always makes a new dialog; on a successful payment it stays open into send(), which
        // dismisses it.
        pDialog = new SweetAlertDialog(FinallActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
        pDialog.setTitleText("لطفا صبر کنید ..");
        pDialog.setCancelable(false);
        pDialog.show();

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "payment";
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result_send) {
                // The server reply is not checked: a successful payment always goes on to submit
                // the order through the ok button's validation and send(), and a failed one only
                // closes the dialog.
                if(padakht == true){
                    ok.performClick();
                } else {
                    pDialog.dismiss();
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh until onCreate has finished. After returning from the services screen,
        // a stored selection with a "COST_SERVICES" total replaces the displayed and charged
        // price; an empty "{}" leaves it unchanged.
        if(CREATE == true) {
            try {
                JSONObject object_services = new JSONObject(G.preferences.getString("SERVICES", "{}"));
                if (object_services.length() > 1) {
                    String COST_SERVICES = object_services.getString("COST_SERVICES");
                    CalPrice(Integer.parseInt(COST_SERVICES));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
