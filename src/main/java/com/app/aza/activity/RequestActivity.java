/*
 * Shows one service request fetched from the "give_service" endpoint and drives its workflow from
 * the same screen for two roles, chosen by the stored DRIVER flag. request() fills every field,
 * then decides which action buttons to show: accept (taeed then setNoReady), arrival (hazer),
 * completion (SignatureActivity), calling the other party, and payment for non-drivers. Payment
 * goes out through the billing client in requestPayment and comes back as a deep link handled in
 * onCreate. That step uses the IDREQUEST preference to find the request again, and the SERVICES
 * preference carries the fetched services JSON to ServicesActivity. Network calls run in
 * AsyncTasks, and their results are applied on the main thread.
 */
package com.app.aza.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.aza.R;
import com.app.aza.Webservice;
import com.app.aza.app.G;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.zalrodor.ZalroDorBillingClient;
import com.zalrodor.billing.purchase.Purchase;
import com.zalrodor.client.BillingClientStateListener;
import com.zalrodor.client.ClientState;
import com.zalrodor.provider.core.future.FutureCompletionListener;
import com.zalrodor.provider.core.future.TaskResult;
import com.zalrodor.provider.model.response.Receipt;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * View fields are bound once in view() or onCreate and then rewritten by every request()
     * response, so a refresh overwrites all of them in place.
     */
    private TextView date, clock, pay_type, peyk_name, round_trip, state, name2, name1, phone2, phone1, peyk_id, request_id, address2, address1, kind_vehicle, stop;
    private ImageView img2, img1, loc2, loc1,signatureimg;
    /**
     * Set only when the matching map image loads; allow2 gates expanding the second location panel
     * so it never opens onto an empty image.
     */
    private boolean allow, allow2;
    private SweetAlertDialog load;
    private ExpandableRelativeLayout expandableLayout2;
    private ViewGroup detail, delivery, driverdetail, masir, hazer, ok,emza,show_services;
    private String ID;
    /**
     * Read in a field initializer, before onCreate runs, so G.preferences must already be
     * initialised when the activity is instantiated.
     */
    private Boolean Driver = G.preferences.getBoolean("DRIVER", false);
    /**
     * One-shot retry flag for taeed(); it is set to true on the first failure and never reset
     * here, so at most one automatic retry happens per activity instance.
     */
    private boolean Try = false;
    private TextView desc, price;
    /**
     * Screen width, and half of it as the height shared by both map panels and the signature image
     * (for example, 1080 px wide gives 540 px).
     */
    private int Height;
    private int Width;
    private Button calldriver;
    private SwipeRefreshLayout swipeLayout;
    private String lat1, lon1, lat2, lon2, peykid;
    /**
     * Vehicle or nurse kind from the response's kind_vehicle; it is forwarded as a string extra
     * when opening ServicesActivity.
     */
    private int kind;
    private SweetAlertDialog pDialog;
    private Button pardakht;
    /**
     * True only between onStart and onStop, so other classes can check whether this screen is
     * currently started.
     */
    public static boolean active = false;



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping has to happen here, before any view is inflated, for the ViewPump interceptors
        // to apply to this activity's layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onRefresh() {
        // Reloads the same request ID captured in onCreate; offline, the spinner is stopped by
        // hand because request() would never run to clear it.
        if (isNetworkConnected()) {
            request("" + ID);
        } else {
            Toast.makeText(this, "اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_request_up);
        // Clears the cached services JSON so the services button cannot show data left over from a
        // previously viewed request before this one loads.
        G.preferences.edit().putString("SERVICES","{}").apply();

        // isNetworkConnected() reads G.context, so it must point at this activity before the first
        // connectivity check below.
        G.context = this;
        G.Activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);

        swipeLayout = findViewById(R.id.swip);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        setSupportActionBar(toolbar);
        // Views must be bound before request() is called, because request() writes to request_id
        // and swipeLayout at once. The fields found after that call are still ready in time,
        // because onPostExecute only runs after onCreate returns.
        view();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("id")) {
            ID = extras.getString("id");
            if (isNetworkConnected()) {

                request("" + ID);
            } else {
                Toast.makeText(this, "اینترنت برقرار نیست", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without an "id" extra, for example when the payment deep link reopens the screen,
            // the ID saved by requestPayment is used instead and nothing is fetched here.
            ID = G.preferences.getString("IDREQUEST", "");
        }

        pardakht = findViewById(R.id.pardakht);
        show_services = findViewById(R.id.show_services);
        show_services.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    JSONObject servicejson = new JSONObject(G.preferences.getString("SERVICES","{}"));
                    // A successful load stores the whole service object, so an empty "{}" or a
                    // one-key object is treated as missing data. FIRST_COST must parse as an int
                    // or the click throws.
                    if (servicejson.length()>1){
                        startActivity(new Intent(RequestActivity.this,ServicesActivity.class).putExtra("firstCOST",Integer.parseInt(servicejson.getString("FIRST_COST"))).putExtra("kind",""+kind).putExtra("showjust",true));
                    }else {
                        Toast.makeText(RequestActivity.this, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RequestActivity.this, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
        });
        masir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lat2 and lon2 hold the second location from the last response and are null until
                // request() succeeds; the geo: URI opens whatever map app handles ACTION_VIEW.
                String strUri = String.format(Locale.ENGLISH, "geo:%f,%f", Float.parseFloat(lat2), Float.parseFloat(lon2));
                Uri gmmIntentUri = Uri.parse("geo:" + Float.parseFloat(lat2) + "," + Float.parseFloat(lon2));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // resolveActivity returns null when no installed app can handle the geo URI, so
                // startActivity is only called when a handler exists.
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    G.toast("برنامه مسیریابی یافت نشد");
                }
            }
        });
        Uri data = getIntent().getData();

        // Entry through the payment return link: success=1 marks a completed payment, and refid is
        // forwarded to the server together with the user's stored phone.
        if (data != null && "requestactivityazaapp".equals(data.getScheme())) {
            boolean isPaymentSuccess = data.getQueryParameter("success").toString().equals("1");
            String refID = data.getQueryParameter("refid").toString();
            final ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("user_phone", ""+G.preferences.getString("PHONE","")));
            params.add(new BasicNameValuePair("refID", ""+refID));
            if (isPaymentSuccess) {
                params.add(new BasicNameValuePair("isPaymentSuccess", "1"));

            } else {
                params.add(new BasicNameValuePair("isPaymentSuccess", "0"));
            }

            // Only a successful payment is reported to the server. Offline or on failure, the
            // request saved in IDREQUEST is simply reloaded so the screen still shows its details.
            if (isPaymentSuccess) {
                if (isNetworkConnected()) {
                    payment(isPaymentSuccess, params);
                } else {
                    request(G.preferences.getString("IDREQUEST",""));
                    G.toast("اینترنت متصل نیست");
                }
            } else { // isPaymentSuccess == false
                request(G.preferences.getString("IDREQUEST",""));
                G.toast("پرداخت انجام نشد");
            }

        } else {
            G.preferences.edit().putString("SERVICES","{}").apply();

        }

    }



    /**
     * Two chained calls: "payment" records the gateway result from params, then, only when padakht
     * is true, "update_pay_type" marks the request in IDREQUEST. The screen is then reloaded so
     * the paid state appears. The response of the first call is not read; the branch depends on
     * padakht alone.
     */
    public void payment(final Boolean padakht, final ArrayList<NameValuePair> params) {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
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
            protected void onPostExecute(String result) {
                if (padakht) {
                    final ArrayList<NameValuePair> parupdate = new ArrayList<>();
                    parupdate.add(new BasicNameValuePair("ID", ""+G.preferences.getString("IDREQUEST","")));
                    new AsyncTask<Object, Object, String>() {
                        @Override
                        protected String doInBackground(Object... parms) {
                            String url = "update_pay_type";
                            return Webservice.readUrl(url, parupdate);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // The progress dialog stays up across both calls and is dismissed here
                            // only after the second response arrives.
                            pDialog.dismiss();
                            request(G.preferences.getString("IDREQUEST",""));
                            if ("1".equals(result)) {
                                G.toast("پرداخت با موفقیت انجام شد");
                            } else {
                                G.toast("مشکل در ثبت اطلاعات پرداخت!");
                            }
                        }
                    }.execute();
                } else {
                    pDialog.dismiss();
                    G.toast("پرداخت انجام نشد");

                }
            }
        }.execute();

    }

    /**
     * Hands the payment to the billing client. The amount sent is ten times the displayed cost,
     * and the invoice text divides it back, so a cost of 50000 is sent as 500000 and described as
     * 50,000 in Persian digits.
     */
    private void requestPayment(int cost) {

        cost = cost * 10;

        // Saved before leaving the app because the gateway returns through the deep link, possibly
        // into a new activity instance that has no extras.
        G.preferences.edit().putString("IDREQUEST",ID).apply();

        ZalroDorBillingClient client = ZalroDorBillingClient.newBuilder(this)
                .setListener(new BillingClientStateListener() {
                    @Override
                    public void onClientSetupFinished(ClientState clientState) {
                        Log.d("ZalroDor", "Client setup finished: " + clientState);
                    }

                    @Override
                    public void onClientServiceDisconnected() {
                    }
                }).setNightMode(1)
                .enableShowInvoice()
                .build();

        // The verify callback URL on G.domain carries the same multiplied amount as the purchase,
        // so both sides see one figure.
        Purchase purchase = Purchase.newBuilder()
                .asPaymentRequest(G.MerchantID, (long) cost, G.domain+"/payverify.php?request=1&amount="+cost,
                        G.getDecimalFormattedString(""+(cost / 10)) + " تومان - AZA").build();

        // The completion listener is empty; the outcome is handled only when the return link
        // reopens this activity.
        client.launchBillingFlow(purchase, new FutureCompletionListener<Receipt>() {
            @Override
            public void onComplete(TaskResult<Receipt> task) {
            }
        });

    }

    /**
     * Binds all views, sets the role-specific toolbar title, sizes the two map panels and the
     * signature image to half the screen width, and wires the expand, dial and action handlers.
     * The detail block starts hidden and transparent until request() fades it in.
     */
    private void view() {

        ok = findViewById(R.id.ok);
        hazer = findViewById(R.id.hazer);
        delivery = findViewById(R.id.delivery);
        TextView texttool = findViewById(R.id.texttool);
        if (Driver) {
            texttool.setText("درخواست جدید");
        } else {
            texttool.setText("مشخصات پرستار");
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTaeed();
            }
        });
        hazer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialoghazer();
            }
        });
        delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDone();
            }
        });
        name1 = findViewById(R.id.name1);
        name2 = findViewById(R.id.name2);
        phone1 = findViewById(R.id.phone1);
        phone2 = findViewById(R.id.phone2);
        address1 = findViewById(R.id.address1);
        address2 = findViewById(R.id.address2);
        desc = findViewById(R.id.desc);
        loc1 = findViewById(R.id.loc1);
        loc2 = findViewById(R.id.loc2);
        signatureimg = findViewById(R.id.signatureimg);
        emza = findViewById(R.id.emza);
        img1 = findViewById(R.id.img1);
        // The tag records which arrow drawable is showing, since an ImageView cannot report its
        // current resource; the toggle in the click handler compares against it.
        img1.setTag(R.drawable.arrow_down);
        img2 = findViewById(R.id.img2);
        img2.setTag(R.drawable.arrow_down);
        masir = findViewById(R.id.masir);
        driverdetail = findViewById(R.id.driverdetail);
        detail = findViewById(R.id.detail);
        detail.animate().alpha(0);
        detail.setVisibility(View.GONE);
        clock = findViewById(R.id.clock);
        date = findViewById(R.id.date);
        peyk_name = findViewById(R.id.drivername);
        peyk_id = findViewById(R.id.driverid);
        request_id = findViewById(R.id.request_id);
        pay_type = findViewById(R.id.pay_type);
        stop = findViewById(R.id.stop);
        state = findViewById(R.id.state);
        round_trip = findViewById(R.id.round_trip);
        kind_vehicle = findViewById(R.id.driverkind);
        calldriver = findViewById(R.id.callbydriver);
        price = findViewById(R.id.price);

        Width = getWindowManager().getDefaultDisplay().getWidth();
        Height = Width * 2 / 4;

        ViewGroup first = findViewById(R.id.first);
        ViewGroup two = findViewById(R.id.two);

        final ExpandableRelativeLayout expandableLayout1 = findViewById(R.id.expandableLayout1);
        expandableLayout2 = findViewById(R.id.expandableLayout2);


        ViewGroup.LayoutParams params = expandableLayout1.getLayoutParams();
        params.height = Height;
        expandableLayout1.setLayoutParams(params);

        ViewGroup.LayoutParams par = expandableLayout2.getLayoutParams();
        par.height = Height;
        expandableLayout2.setLayoutParams(par);

        ViewGroup.LayoutParams signatureimgparams = signatureimg.getLayoutParams();
        signatureimgparams.height = Height;
        signatureimg.setLayoutParams(signatureimgparams);
        signatureimg.setVisibility(View.GONE);

        // Both panels start collapsed; request() later toggles the second one open after each
        // load.
        expandableLayout1.collapse();
        expandableLayout2.collapse();
        img1.setVisibility(View.GONE);

        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until the second map image has loaded, so the panel and its arrow stay
                // in sync only after a successful load.
                if (allow2) {
                    expandableLayout2.toggle();
                    if (img2.getTag().equals(R.drawable.arrow_down)) {
                        img2.setTag(R.drawable.arrow_up);
                        img2.setImageResource(R.drawable.arrow_up);
                    } else {
                        img2.setTag(R.drawable.arrow_down);
                        img2.setImageResource(R.drawable.arrow_down);
                    }
                }
            }
        });
        // Long-press dials phone1 as shown on screen. ACTION_DIAL only opens the dialer with the
        // number filled in, so no call permission is needed.
        first.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone1.getText().toString()));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);

                // Returning false leaves the long press unconsumed, so the view can still run its
                // normal click handling.
                return false;
            }
        });
        two.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A value containing "..." is the placeholder written when no number was returned,
                // or after masking, so no dial is attempted for it.
                if (!phone2.getText().toString().contains("...")) {

                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phone2.getText().toString()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                }
                return false;
            }
        });
    }

    /**
     * Asks the "callbydriver" endpoint for the phone of the given peyk_id, expecting a JSON array
     * whose first object has a "phone" field. A value longer than one character opens the dialer,
     * while a null response or short phone shows an error toast. A JSONException is only printed.
     */
    public void callbydriver(String peykid) {

        if (isNetworkConnected()) {

            final SweetAlertDialog loads = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            loads.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
            loads.setTitleText("لطفا صبر کنید");
            loads.setCancelable(false);
            loads.show();

            final ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("peyk_id", "" + peykid));

            new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... parms) {
                    String url = "callbydriver";

                    return Webservice.readUrl(url, params);
                }

                @Override
                protected void onPostExecute(String result) {

                    loads.dismiss();
                    if (result != null) {

                        try {

                            JSONObject object = new JSONArray(result).getJSONObject(0);


                            if (object.getString("phone").length() > 1) {

                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + object.getString("phone")));
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(callIntent);
                            } else {
                                G.toast("تماس  به مشکل خورده است");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        G.toast("تماس  به مشکل خورده است");
                    }
                }
            }.execute();

        } else {
            G.toast("اینترنت متصل نیست");
        }


    }

    /**
     * Fetches the request by id and rebuilds the whole screen from the first element of the
     * returned array. It fills the texts, price, coordinates and cached services, then picks the
     * state and buttons from peyk_id, done and hazer_date. Each call creates a new progress dialog
     * in load, and every path dismisses it and stops the swipe spinner.
     */
    public void request(final String id) {
        request_id.setText(id);
        load = new SweetAlertDialog(RequestActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        load.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
        load.setTitleText("لطفا صبر کنید");
        load.setCancelable(false);
        load.show();
        swipeLayout.setRefreshing(true);
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", "" + id));

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "give_service";

                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {

                // A null result (failed call) and an empty array ("[]", no such request) both go
                // to the not-found branch below.
                if (result != null && !result.equals("[]")) {
                    try {
                        JSONArray tasks = new JSONArray(result);
                        JSONObject object = tasks.getJSONObject(0);

                        // Values of one character or less are treated as empty and shown as the
                        // "..." placeholder, which the dial handlers later check for.
                        if (object.getString("name1").length() > 1) {
                            name1.setText("" + object.getString("name1"));
                        } else {
                            name1.setText("  ...  ");
                        }
                        if (object.getString("phone1").length() > 1) {
                            phone1.setText("" + object.getString("phone1"));
                        } else {
                            phone1.setText("  ...  ");
                        }
                        if (Driver) {
                            // A driver sees the customer's user_phone in place of phone1, with no
                            // length check, so an empty value stays empty rather than becoming the
                            // placeholder.
                            phone1.setText(object.getString("user_phone"));
                        }
                        if (object.getString("address1").length() > 1) {
                            address1.setText("" + object.getString("address1"));
                        } else {
                            address1.setText("  ...  ");
                        }

                        if (object.getString("name2").length() > 1) {
                            name2.setText("" + object.getString("name2"));
                        } else {
                            name2.setText("  ...  ");
                        }
                        if (object.getString("phone2").length() > 1) {
                            phone2.setText("" + object.getString("phone2"));
                        } else {
                            phone2.setText("  ...  ");
                        }
                        if (object.getString("address2").length() > 1) {
                            address2.setText("" + object.getString("address2"));
                        } else {
                            address2.setText("  ...  ");
                        }

                        desc.setText("" + object.getString("description"));
                        String sexpatient = null;
                        // The "stop" code 0, 1 or 2 picks one of three labels. Any other value
                        // leaves sexpatient null, which the string concatenation below renders as
                        // "null".
                        if (object.getString("stop").equals("0")) {
                            sexpatient = "مرد";
                        }
                        if (object.getString("stop").equals("1")) {
                            sexpatient = "زن";
                        }
                        if (object.getString("stop").equals("2")) {
                            sexpatient = "مهم نیست";
                        }

                        stop.setText("" + sexpatient);

                        date.setText("" + object.getString("date"));
                        clock.setText("" + object.getString("clock"));


                        price.setVisibility(View.VISIBLE);

                        // Strips spaces, ASCII and Arabic thousands separators and the currency
                        // word before parsing, so "12,500" followed by the currency word becomes
                        // 12500. Anything else non-numeric makes parseInt throw.
                        final String rialphoneprice = object.getString("price").replace(" ", "").replace(",", "").replace("تومان", "").replace("٬", "");
                        final int Cost = Integer.parseInt(rialphoneprice);
                        price.setText(RequestActivity.getDecimalFormattedString(""+Cost) + " تومان ");

                        lat1 = object.getString("lat1");
                        lon1 = object.getString("lon1");
                        lat2 = object.getString("lat2");
                        lon2 = object.getString("lon2");


                        // The raw services JSON is cached here for the show_services button, which
                        // reads it back from preferences instead of from this response.
                        G.preferences.edit().putString("SERVICES",""+object.getString("services")).apply();

                        kind = object.getInt("kind_vehicle");
                        // The "value" code picks the category label. Only codes 0 and 1 attach
                        // requestPayment(Cost) for non-drivers; codes 2 to 4 only set the label
                        // and make the button visible.
                        switch (object.getString("value")) {
                            case "0":
                                pay_type.setText("بیمار قلبی ریوی");
                                if (!Driver) {
                                        pardakht.setVisibility(View.VISIBLE);
                                        pardakht.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestPayment(Cost);
                                            }
                                        });
                                }
                                break;
                            case "1":
                                pay_type.setText("بیمار عادی");
                                if (!Driver) {
                                        pardakht.setVisibility(View.VISIBLE);
                                        pardakht.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestPayment(Cost);
                                            }
                                        });
                                }
                                break;
                            case "2":
                                pay_type.setText("ناتوان سالمند");
                                pardakht.setVisibility(View.VISIBLE);
                                break;
                            case "3":
                                pay_type.setText("ناتوان معلول");
                                pardakht.setVisibility(View.VISIBLE);
                                break;
                            case "4":
                                pay_type.setText("کودک");
                                pardakht.setVisibility(View.VISIBLE);
                                break;
                        }

                        // Kind 1 overrides whatever label the switch chose and always shows the
                        // pay button.
                        if (kind == 1) {
                            pay_type.setText("...");
                            pardakht.setVisibility(View.VISIBLE);
                        }
                        if (object.getInt("round_trip") == 0) {
                            round_trip.setText("مرد");
                        } else {
                            round_trip.setText("زن");

                        }
                        peykid = object.getString("peyk_id");
                        // A peyk_id of 0 means nobody has taken the request yet; any other value
                        // means it is assigned, and the string form is kept for display and for
                        // callbydriver.
                        if (object.getInt("peyk_id") != 0) {
                            if (object.getInt("done") == 1) {
                                state.setText("انجام شده");
                                // The signature image is looked up by the ID field rather than the
                                // id argument; the two only match when the screen was opened for
                                // this request.
                                String url = G.domain + "/signature/Service_"   + ID+".jpg";

                                Signature(url);
                                String p1 = phone1.getText().toString();
                                String p2 = phone2.getText().toString();

                                // Mask the middle digits of 11-digit phone numbers once the service is done
                                if (p1.length() == 11) {
                                    // Masks the middle three digits of 11-character numbers, so
                                    // 01234567890 becomes 0123***7890. Any other length becomes
                                    // "...", which also blocks the dial handlers.
                                    p1 = p1.substring(0, 4) + "***" + p1.substring(7, 11);
                                } else {
                                    p1 = "...";
                                }
                                if (p2.length() == 11) {
                                    p2 = p2.substring(0, 4) + "***" + p2.substring(7, 11);
                                } else {
                                    p2 = "...";
                                }
                                phone1.setText(p1);
                                phone2.setText(p2);

                            } else {
                                state.setText("درحال انجام");
                                String hazer_date = object.getString("hazer_date");
                                if (Driver) {
                                    // Only the assigned driver gets action buttons. An empty
                                    // hazer_date or the literal "null" means arrival is not yet
                                    // recorded, so the arrival button shows; otherwise the
                                    // completion button shows.
                                    if (object.getString("peyk_id").equals(G.preferences.getString("ID", ""))) {
                                        if (hazer_date.length() == 0 || hazer_date.equals("null")) {
                                            hazer.setVisibility(View.VISIBLE);
                                            delivery.setVisibility(View.GONE);
                                        } else {
                                            hazer.setVisibility(View.GONE);
                                            delivery.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                if (!Driver) {
                                    hazer.setVisibility(View.GONE);
                                    delivery.setVisibility(View.GONE);
                                    calldriver.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            callbydriver(peykid);
                                        }
                                    });
                                    calldriver.setVisibility(View.VISIBLE);
                                } else {
                                    calldriver.setText("تماس با شخص");
                                    calldriver.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The driver's call button prefers the second contact
                                            // and falls back to the first, skipping any that still
                                            // hold the placeholder.
                                            if (!phone2.getText().toString().contains("...")) {

                                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                callIntent.setData(Uri.parse("tel:" + phone2.getText().toString()));
                                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(callIntent);
                                            } else if (!phone1.getText().toString().contains("...")) {
                                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                callIntent.setData(Uri.parse("tel:" + phone1.getText().toString()));
                                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(callIntent);
                                            } else {
                                                G.toast("شماره یافت نشد");
                                            }
                                        }
                                    });
                                    calldriver.setVisibility(View.VISIBLE);
                                }
                            }

                            driverdetail.setVisibility(View.VISIBLE);

                            peyk_id.setText(peykid);
                            peyk_name.setText(object.getString("peyk_name"));
                            // kind is read again so the label switch below uses this response's
                            // value; kinds outside 1 to 3 leave the previous label unchanged.
                            kind = object.getInt("kind_vehicle");
                            switch (kind){
                                case 1:
                                    kind_vehicle.setText("پرستار تخصصی");
                                    break;
                                case 2:
                                    kind_vehicle.setText("پرستار مراقبتی");
                                    break;
                                case 3:
                                    kind_vehicle.setText("ماما");
                                    break;
                            }

                        } else {
                            driverdetail.setVisibility(View.GONE);
                            state.setText("تأیید نشده");
                            if (Driver) {
                                // An unassigned request can be accepted only from the driver role;
                                // customers never see the accept button.
                                ok.setVisibility(View.VISIBLE);
                            } else {
                                ok.setVisibility(View.GONE);
                            }
                        }

                        masir.setVisibility(View.VISIBLE);
                        show_services.setVisibility(View.VISIBLE);
                        load.dismiss();
                        detail.setVisibility(View.VISIBLE);
                        detail.animate().alpha(1).setDuration(400);


                        // Coordinates are passed as "lat,lon" strings; setImageloc swaps them and
                        // marks the matching panel usable once its image arrives.
                        setImageloc(1, "" + lat1 + "," + lon1, loc1);
                        setImageloc(2, "" + lat2 + "," + lon2, loc2);

                        // Placed after the switch so that pay_type "2" (paid) always wins. It
                        // replaces any payment listener set above with one that only shows a
                        // toast.
                        boolean payed = object.getString("pay_type").equals("2");
                        if (payed) {
                            pardakht.setText("پرداخت شده");
                            pardakht.setVisibility(View.VISIBLE);
                            pardakht.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    G.toast("پرداخت شده");
                                }
                            });
                        }


                    } catch (JSONException e) {
                        // A missing key or wrong type anywhere above lands here. Fields already
                        // written stay on screen, but detail is not made visible in this path.
                        load.dismiss();
                        G.toast("مشکل در دریافت اطلاعات");
                        e.printStackTrace();
                    }
                } else {
                    load.dismiss();
                    if (Driver) {
                        G.toast("درخواست حذف شده است");
                    } else {
                        G.toast("درخواست یافت نشد");
                    }
                }
                swipeLayout.setRefreshing(false);
                // Runs after every response, including failures. It clears the notification whose
                // numeric ID equals the request id (for example, "42" cancels notification 42);
                // the regex skips an empty or non-numeric id. It then toggles the second panel, so
                // each refresh flips it between open and closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (nMgr != null && id.matches("\\d+"))
                            nMgr.cancel(Integer.parseInt(id));
                        expandableLayout2.toggle();

                    }
                }, 500);
            }

        }.execute();


    }

    public void Signature( final String url){
        // Picasso loads asynchronously and calls back on the main thread. The signature block
        // becomes visible only on success, and an error only prints the exception.
        Picasso.get().load(url).into(signatureimg, new Callback() {
            @Override
            public void onSuccess() {
                emza.setVisibility(View.VISIBLE);
                signatureimg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            return netinfo != null && netinfo.isConnectedOrConnecting();
        }

        // Reaching this line means the connectivity service was unavailable, which ends the caller
        // with an AssertionError instead of returning false.
        throw new AssertionError();
    }

    /**
     * Confirmation before accepting the request; the confirm action checks connectivity before
     * calling taeed(), since taeed() itself does not.
     */
    public void dialogTaeed() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("تأیید درخواست")
                .setContentText(" درخواست را انجام میدهید ؟")
                .setCancelText(" خیر ")
                .setConfirmText(" بله ")
                .showCancelButton(false)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        if (isNetworkConnected()) {
                            taeed();
                        } else {
                            G.toast("اینترنت متصل نیست");
                        }
                    }
                })
                .show();
    }

    /**
     * Confirmation before reporting arrival at the location; only the confirm action reaches
     * hazer(), and only when online.
     */
    public void dialoghazer() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("تایید حضور در موقعیت")
                .setContentText("در موقعیت حضور دارید ؟")
                .setCancelText(" خیر ")
                .setConfirmText(" بله ")
                .showCancelButton(false)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        if (isNetworkConnected()) {
                            hazer();
                        } else {
                            G.toast("اینترنت متصل نیست");
                        }
                    }
                })
                .show();
    }

    /**
     * Confirmation of completion. It hands the request ID to SignatureActivity and finishes this
     * screen, so returning does not show stale state.
     */
    public void dialogDone() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("تایید انجام درخواست")
                .setContentText(" درخواست انجام شد ؟")
                .setCancelText(" خیر ")
                .setConfirmText(" بله ")
                .showCancelButton(false)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();


                        Intent intent = new Intent(RequestActivity.this, SignatureActivity.class);
                        intent.putExtra("id", ID);
                        startActivity(intent);

                        finish();

                    }
                })
                .show();
    }

    /**
     * Claims the request for the stored driver ID and name. A "1" response means the claim
     * succeeded and goes on to setNoReady(), which dismisses the dialog. Any other response is
     * retried once, reusing the still-showing dialog, before the dialog is dismissed with an error
     * toast.
     */
    public void taeed() {
        if (pDialog == null || !pDialog.isShowing()) {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
            pDialog.setTitleText("لطفا صبر کنید");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", "" + ID));
        params.add(new BasicNameValuePair("peyk_id", "" + G.preferences.getString("ID", "")));
        params.add(new BasicNameValuePair("peyk_name", "" + G.preferences.getString("NAME", "")));
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "taeed";

                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {

                if ("1".equals(result)) {
                    if (isNetworkConnected()) {
                        // setNoReady sends its own request and owns dismissing pDialog. The
                        // buttons switch to the arrival step right away, without waiting for it.
                        setNoReady();
                        delivery.setVisibility(View.GONE);
                        hazer.setVisibility(View.VISIBLE);

                    } else {
                        G.toast("اینترنت متصل نیست");
                    }
                } else {
                    // Retry once before giving up
                    if (!Try) {
                        Try = true;
                        taeed();
                    } else {
                        Try = true;
                        pDialog.dismiss();
                        G.toast(" تایید نشد درخواست حذف شده یا به دست دیگری تایید شده");
                    }
                }
            }
        }.execute();

    }

    /**
     * Reports arrival at the location for this request; a "1" response swaps the arrival button
     * for the completion button, and any other response only shows a toast.
     */
    public void hazer() {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorAccent));
        pDialog.setTitleText("لطفا صبر کنید");
        pDialog.setCancelable(false);
        pDialog.show();

        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", "" + ID));

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "hazer";
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {

                pDialog.dismiss();
                if ("1".equals(result)) {
                    G.toast("حضور شما در موقعیت ثبت شد");
                    hazer.setVisibility(View.GONE);
                    delivery.setVisibility(View.VISIBLE);


                } else {
                    Toast.makeText(RequestActivity.this, "مشکل در ثبت", Toast.LENGTH_LONG).show();

                }
            }
        }.execute();

    }

    /**
     * Sends the driver's own stored ID, not the request ID, to "setNoReady". Whatever the
     * response, it hides the accept button, records in_service and id_service in preferences, and
     * starts GPS tracking through G.
     */
    public void setNoReady() {

        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", "" + G.preferences.getString("ID", "")));

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... parms) {
                String url = "setNoReady";
                return Webservice.readUrl(url, params);
            }

            @Override
            protected void onPostExecute(String result) {


                pDialog.dismiss();
                ok.setVisibility(View.GONE);
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("in_service", true);
                editor.putString("id_service", ID);
                editor.apply();
                Toast.makeText(RequestActivity.this, "تایید شد لطفا سریعا برای انجام اقدام کنید", Toast.LENGTH_LONG).show();

                G.GPSTrack(true);
            }
        }.execute();

    }


    /**
     * Expects ll as "lat,lon" and swaps it to the lon,lat order used in the static-map URL, so
     * "35.7,51.4" becomes "51.4,35.7". The pin and the map centre use the same point at zoom 13,
     * in a 600x300 image, which matches the half-width panel height.
     */
    public void setImageloc(final int i, String ll, final ImageView image) {
        String[] c = ll.split(",");

        // The static map API takes coordinates as lon,lat
        final String coordinate = c[1] + "," + c[0];


        String ImgURl = "https://api.mapbox.com/styles/v1/mapbox/streets-v9/static/pin-l-heart+ff0000(" + coordinate + ")/" + coordinate + ",13,0/600x300@2x?access_token=YOUR_MAPBOX_ACCESS_TOKEN";
        // Only the part before the '?' is logged, so the query string with its token stays out of
        // the log.
        Log.e("WERWER", ImgURl.substring(0, ImgURl.indexOf('?')));


        // Both memory cache policies are disabled, so every refresh downloads the map again
        // instead of reusing a bitmap.
        Picasso.get().load(ImgURl).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(image, new Callback() {
            @Override
            public void onSuccess() {
                // Index 1 and 2 select which panel's flag and arrow to update. The first arrow is
                // always kept hidden, while the second appears only once its image exists.
                if (i == 1) {
                    allow = true;
                    img1.setVisibility(View.GONE);
                }
                if (i == 2) {
                    allow2 = true;
                    img2.setVisibility(View.VISIBLE);
                }



            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();

            }
        });

    }


    /**
     * Groups the integer part in threes with commas, keeps any fractional part after a dot, and
     * then converts ASCII digits to Persian digits. For example, "1234567" becomes 1,234,567 and
     * "12.5" becomes 12.5, both in Persian digits. An empty value throws
     * StringIndexOutOfBoundsException at the charAt check.
     */
    public static String getDecimalFormattedString(String value) {
        StringTokenizer lst = new StringTokenizer(value, ".");
        String whole = value;
        String fraction = "";
        // StringTokenizer drops empty tokens, so a value is split only when it has digits on both
        // sides of a dot. A value such as "12." keeps the whole string as whole, which is why the
        // trailing-dot check below exists.
        if (lst.countTokens() > 1) {
            whole = lst.nextToken();
            fraction = lst.nextToken();
        }
        StringBuilder formatted = new StringBuilder();
        int i = 0;
        int j = -1 + whole.length();
        if (whole.charAt(-1 + whole.length()) == '.') {
            j--;
            formatted = new StringBuilder(".");
        }
        // Walks the integer digits from right to left, inserting each at the front. A comma is
        // added before a digit whenever three digits have been placed since the last comma: 1234
        // gives 4, 34, 234, then the comma and 1, for 1,234.
        for (int k = j; ; k--) {
            if (k < 0) {
                if (fraction.length() > 0) {
                    formatted.append(".").append(fraction);
                }
                return formatted.toString()
                        .replace("1", "۱")
                        .replace("2","۲")
                        .replace("3","۳")
                        .replace("4","۴")
                        .replace("5","۵")
                        .replace("6","۶")
                        .replace("7","۷")
                        .replace("8","۸")
                        .replace("9","۹")
                        .replace("0","۰");
            }
            if (i == 3) {
                formatted.insert(0, ",");
                i = 0;
            }
            formatted.insert(0, whole.charAt(k));
            i++;
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onStop so the static flag is true only while this screen is started.
        active = true;
    }
    @Override
    public void onStop()
    {
        super.onStop();
        active = false;
    }

}
