/*
 * Covers paying for a request: FinallActivity caching the form before checkout, the return intents
 * that report success or failure, paying later from RequestActivity, and the billing repository's
 * checkout calls made directly from Java. Gateway calls are picked out of server.calls as those
 * whose action starts with a slash. A payment return is simulated by launching an activity with a
 * VIEW intent for a URI whose query carries success and refid. A return is judged by its toast, by
 * the recorded payment call and by the last recorded call.
 */
package com.app.aza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.EditText;

import com.app.aza.activity.FinallActivity;
import com.app.aza.activity.RequestActivity;
import com.app.aza.activity.RequestDriver;
import com.app.aza.app.G;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrodor.billing.purchase.AuthorityPurchase;
import com.zalrodor.billing.purchase.DirectlyPurchase;
import com.zalrodor.billing.purchase.SkuPurchase;
import com.zalrodor.client.BillingClientStateListener;
import com.zalrodor.client.ClientState;
import com.zalrodor.contract.Contract;
import com.zalrodor.provider.model.response.AuthorityInfo;
import com.zalrodor.provider.model.response.SkuInfo;
import com.zalrodor.provider.repository.AuthorityRepositoryImpl;
import com.zalrodor.toolbox.ListenerHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class PaymentTest extends AppTest {

    /** Runs the repository's suspend functions from Java: none of them suspends, so each returns at once. */
    private static final Continuation<Object> DIRECT = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        // Each call's result is read from its return value, so resumes are ignored.
        @Override
        public void resumeWith(Object result) {
        }
    };

    /**
     * The setup states reported to the billing listener, in order. The failing-checkout test
     * expects exactly one ERROR here.
     */
    private final List<ClientState> states = new ArrayList<>();

    /**
     * Installs a listener on the shared ListenerHolder that adds each setup result to states.
     * Disconnects are ignored.
     */
    private void listen() {
        ListenerHolder.INSTANCE.setBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onClientSetupFinished(ClientState clientState) {
                states.add(clientState);
            }

            @Override
            public void onClientServiceDisconnected() {
            }
        });
    }

    /**
     * Keeps the path-style calls in the order they were recorded, so index 0 is the payment
     * request and index 1 the checkout.
     */
    private List<Map<String, String>> gateway() {
        List<Map<String, String>> gateway = new ArrayList<>();
        for (Map<String, String> call : server.calls)
            if (call.get("action").startsWith("/"))
                gateway.add(call);
        return gateway;
    }

    /**
     * Builds the form for kind 1 with service A1 chosen and a name filled in. The first test
     * expects a cached price of 160800 for this form.
     */
    private static FinallActivity filledForm() {
        FinallActivity form = form("1");
        chooseServices(form, "A1");
        ((EditText) form.findViewById(R.id.name2)).setText("علی رحیمی");
        return form;
    }

    /**
     * setClass makes the VIEW intent explicit so launch can start the given activity. The scheme
     * and the success and refid query values are what the returning screen is tested against.
     */
    private static <T extends android.app.Activity> T paymentReturn(Class<T> type, String uri) {
        return launch(type, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), type));
    }

    @Test
    public void payingFirstCachesTheFormAndRunsTheGatewayCheckout() throws Exception {
        FinallActivity form = filledForm();
        // Pay caches the name, latitude and price in preferences before any gateway call, so the
        // form can be rebuilt when the gateway returns. The wait then expects two gateway calls.
        form.findViewById(R.id.pardakht).performClick();
        assertEquals("علی رحیمی", G.preferences.getString("name2", ""));
        assertEquals("36.2709", G.preferences.getString("lat2", ""));
        assertEquals(160800, G.preferences.getInt("price", 0));
        waitFor(() -> gateway().size() == 2);
        assertEquals("/pg/v4/payment/request.json", gateway().get(0).get("action"));
        JsonObject sent = JsonParser.parseString(gateway().get(0).get("body")).getAsJsonObject();
        // The gateway amount is ten times the cached price: 160800 becomes 1608000, and the
        // callback URL carries that same amount.
        assertEquals(1608000, sent.get("amount").getAsLong());
        assertEquals("http://appserver.example/peyk/payverify.php?amount=1608000", sent.get("callback_url").getAsString());
        assertTrue(gateway().get(1).get("action").startsWith("/pg/v4/checkout/A"));
    }

    @Test
    public void aPaidReturnRestoresTheFormReportsAndSends() {
        FinallActivity form = filledForm();
        ((Spinner) form.findViewById(R.id.sexnurse)).setSelection(2);
        ((Spinner) form.findViewById(R.id.sexpatitent)).setSelection(1);
        ((Spinner) form.findViewById(R.id.vaziatshakhs)).setSelection(4);
        // cache() stores the form, including the three spinner positions, so the activity started
        // by the return can rebuild and send it.
        form.cache();
        // A success return reports the payment with its refid, sends the restored form, moves on
        // to RequestDriver and labels the button as paid.
        FinallActivity back = paymentReturn(FinallActivity.class, "azaapp://pay?success=1&refid=R77");
        assertEquals("پرداخت با موفقیت انجام شد", toast());
        Map<String, String> payment = server.calls.stream().filter(c -> "payment".equals(c.get("action"))).findFirst().get();
        assertEquals("1", payment.get("isPaymentSuccess"));
        assertEquals("R77", payment.get("refID"));
        Map<String, String> send = server.calls.get(server.calls.size() - 1);
        assertEquals("علی رحیمی", send.get("name2"));
        // Spinner positions 2, 1 and 4 arrive as stop, round_trip and value, in that order.
        assertEquals(List.of("2", "1", "4"), List.of(send.get("stop"), send.get("round_trip"), send.get("value")));
        assertEquals(RequestDriver.class.getName(), next(back).getComponent().getClassName());
        assertEquals("پرداخت شده", ((Button) back.findViewById(R.id.pardakht)).getText().toString());
    }

    @Test
    public void anUnpaidReturnSaysSoAndSendsNothing() {
        FinallActivity form = filledForm();
        form.cache();
        // A failed return still reports the payment, with isPaymentSuccess 0. It sends no form and
        // opens nothing next.
        FinallActivity back = paymentReturn(FinallActivity.class, "azaapp://pay?success=0&refid=R78");
        assertEquals("پرداخت انجام نشد", toast());
        assertEquals("0", server.calls.get(server.calls.size() - 1).get("isPaymentSuccess"));
        assertNull(next(back));
    }

    @Test
    public void payingLaterForARequestRecordsThePaymentWhenPaid() throws Exception {
        login("09120001111", "نگار رحیمی", "101", false);
        // A failed return with no stored request runs first, and 600 ms lets it settle before the
        // request under test is created.
        paymentReturn(RequestActivity.class, "requestactivityazaapp://pay?success=0&refid=R0");
        idleFor(600);
        String id = sendRequest("09120001111", "2");
        RequestActivity request = launch(RequestActivity.class, new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class).putExtra("id", id));
        assertEquals(View.VISIBLE, request.findViewById(R.id.pardakht).getVisibility());
        // Paying from the request stores its id under IDREQUEST for the return screen to use. The
        // amount is again ten times the price, 205000 to 2050000, and the description holds the
        // formatted price.
        request.findViewById(R.id.pardakht).performClick();
        assertEquals(id, G.preferences.getString("IDREQUEST", ""));
        waitFor(() -> gateway().size() == 2);
        JsonObject sent = JsonParser.parseString(gateway().get(0).get("body")).getAsJsonObject();
        assertEquals(2050000, sent.get("amount").getAsLong());
        assertEquals(G.getDecimalFormattedString("205000") + " تومان - AZA", sent.get("description").getAsString());

        RequestActivity unpaid = paymentReturn(RequestActivity.class, "requestactivityazaapp://pay?success=0&refid=R1");
        assertEquals("پرداخت انجام نشد", toast());
        assertEquals("پرداخت", ((Button) unpaid.findViewById(R.id.pardakht)).getText().toString());
        // A refresh after the failed return asks the server about this same request, seen as the
        // last call carrying its id.
        unpaid.onRefresh();
        idle();
        assertEquals(id, server.calls.get(server.calls.size() - 1).get("id"));

        // Only the success return records a payment, with refid R2, so the first payment call
        // found carries R2, and the button now reads as paid.
        RequestActivity paid = paymentReturn(RequestActivity.class, "requestactivityazaapp://pay?success=1&refid=R2");
        assertEquals("پرداخت با موفقیت انجام شد", toast());
        assertEquals("R2", server.calls.stream().filter(c -> "payment".equals(c.get("action"))).findFirst().get().get("refID"));
        assertEquals("پرداخت شده", ((Button) paid.findViewById(R.id.pardakht)).getText().toString());

        // With the server stopped, the success cannot be recorded and the payment error toast
        // shows. showedToast matches any toast shown so far, not only the latest.
        server.stop();
        paymentReturn(RequestActivity.class, "requestactivityazaapp://pay?success=1&refid=R3");
        assertTrue(ShadowToast.showedToast("مشکل در ثبت اطلاعات پرداخت!"));
    }

    @Test
    public void theRepositoryChecksOutAuthoritiesDirectPurchasesAndSkus() throws Exception {
        // A direct purchase yields an authority whose first payment method carries that same
        // authority. It has no extra data while no contract is set.
        AuthorityRepositoryImpl repository = new AuthorityRepositoryImpl();
        DirectlyPurchase purchase = new DirectlyPurchase("aza-merchant", 500000, "http://appserver.example/peyk/payverify.php", "ویزیت");
        AuthorityInfo direct = (AuthorityInfo) repository.checkout(purchase, DIRECT);
        assertNull(direct.getExtraData());
        assertEquals(500000, direct.getAmount());
        assertEquals(direct.getAuthority(), direct.getPaymentMethods().get(0).getAuthority());

        // Checking out again by the authority alone returns the description given with the first
        // purchase.
        AuthorityInfo again = (AuthorityInfo) repository.checkout(new AuthorityPurchase(direct.getAuthority()), DIRECT);
        assertEquals("ویزیت", again.getDescription());

        // Once setupContract has run, the checkout result carries extra data with the language fa.
        repository.setupContract(new Contract());
        assertEquals("fa", ((AuthorityInfo) repository.checkout(purchase, DIRECT)).getExtraData().getLanguage());

        // The SKU lookup returns its id and amount. getSkuAuthority then gives an authority whose
        // checkout shows that same amount, so both paths agree.
        SkuInfo sku = (SkuInfo) repository.getSkdDetails(new SkuPurchase("home-visit"), DIRECT);
        assertEquals("home-visit", sku.getSkuId());
        assertEquals(500000, sku.getAmount());
        String authority = (String) repository.getSkuAuthority("home-visit", "نگار", "09120001111", null, "ویزیت", null, DIRECT);
        assertEquals(500000, ((AuthorityInfo) repository.checkout(new AuthorityPurchase(authority), DIRECT)).getAmount());
    }

    @Test
    public void aFailingGatewayRequestReportsErrorAndRethrows() {
        // An unknown authority gets a 404 from the gateway. Checkout throws with a message naming
        // it, and the listener receives exactly one ERROR state before the exception propagates.
        listen();
        try {
            new AuthorityRepositoryImpl().checkout(new AuthorityPurchase("A-unknown"), DIRECT);
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
        assertEquals(List.of(ClientState.ERROR), states);
    }
}
