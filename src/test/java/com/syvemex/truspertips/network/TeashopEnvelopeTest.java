/*
 * Calls the teashop FaceRX API through the app's Retrofit factory against StubServer and checks
 * how BasicHttpResultResponseCallback routes the answer. Outcome records what each callback
 * receives. latestPrescriptions enqueues one request and pumps the main looper until onFinish has
 * run. The test then checks a successful list for user 501 and a refused request for user 777.
 */
package com.syvemex.truspertips.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.stubserver.StubServer;
import com.syvemex.truspertips.utils.MuselyHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/**
 * The teashop envelope through Retrofit: a bare list as data reaches onSucceed as beans, and a
 * refused request's envelope (errorCode, error) reaches onFailed, as the Rx screens read them.
 */
@RunWith(RobolectricTestRunner.class)
public class TeashopEnvelopeTest {

    /**
     * Held so the test can reset the shared server's store before its calls.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
        System.setProperty("musely.server", server.root());
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    /**
     * Collects the callbacks' arguments; only onFinish sets finished, so the wait in
     * latestPrescriptions relies on onFinish running after both success and failure.
     */
    static class Outcome extends BasicHttpResponseHandler {
        Object data;
        HttpResponseResult failed;
        boolean finished;

        Outcome() {
            // Callbacks go through this main-looper Handler, which is why latestPrescriptions must
            // idle the main looper before it can see them.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onSucceed(HttpResponseResult result, Object entity) {
            data = entity;
        }

        @Override
        public void onFailed(HttpResponseResult result, Object entity) {
            failed = result;
        }

        @Override
        public void onFinish(HttpResponseResult result, Object entity) {
            finished = true;
        }
    }

    private static Outcome latestPrescriptions(String extUserId) throws Exception {
        Outcome outcome = new Outcome();
        HashMap<String, String> params = new HashMap<>();
        params.put("size", "100");
        // As the eNurse tab asks: the stored TeaDoctor user id (ann's is 501).
        ApiFactory.getTeashopApi(FaceRXApiService.class).getLatestPrescriptionsPerProduct(extUserId, params)
                .enqueue(new BasicHttpResultResponseCallback(outcome));
        // A 15 s wall-clock deadline; each round sleeps 50 ms so the network thread can answer,
        // then idles the main looper to run the callbacks it posted.
        long end = System.currentTimeMillis() + 15000;
        while (!outcome.finished) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    @Test
    public void envelopeListAndBusinessErrorReachTheirCallbacks() throws Exception {
        // The reset leaves only the seeded prescriptions, and the seed token for ann is set before
        // either call.
        server.reset();
        MuselyHelper.setToken("tp-seed-ann");

        Outcome mine = latestPrescriptions("501");
        assertNull("failed: " + mine.failed, mine.failed);
        // onSucceed receives the converted body as an Object; this unchecked cast assumes Retrofit
        // produced a List of Prescription.
        List<Prescription> list = (List<Prescription>) mine.data;
        // ann's active FaceRx prescription and her expired SpotRx one (the rx seed): one per product
        assertEquals(2, list.size());
        assertEquals("pr-1", list.get(0).getId());
        assertEquals("ACTIVE", list.get(0).getStatus());

        // The user id 777 is refused: data stays null, and the failure arrives as a
        // MarketPlaceHttpResponseResult holding HTTP status 403 as its result code, the envelope's
        // errorCode 403 and its error text.
        Outcome other = latestPrescriptions("777");
        assertNull(other.data);
        assertTrue(other.failed instanceof MarketPlaceHttpResponseResult);
        MarketPlaceHttpResponseResult refused = (MarketPlaceHttpResponseResult) other.failed;
        assertEquals(403, refused.getResultCode());
        assertEquals(403, refused.getErrorCode());
        assertEquals("Not your prescriptions", refused.getError());
    }
}
