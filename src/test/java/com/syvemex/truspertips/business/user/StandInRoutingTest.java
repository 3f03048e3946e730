package com.syvemex.truspertips.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvemex.truspertips.AccountSteps;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.manage.user.LoginManageApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's routing (issue 19 point 1): without a token an unknown teapot route is "not served" (404), a
 * signed-in route is refused (401); a free email's credential type is an empty 2xx, as sign-up reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInRoutingTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSteps.server();
    }

    @Test
    public void tokenlessRoutesAndFreeEmail() throws Exception {
        HttpURLConnection unknown = (HttpURLConnection) new URL(server.root() + "/musely/teapot/tp/r1/a/s/zz/ph").openConnection();
        unknown.setRequestMethod("POST");
        unknown.setDoOutput(true);
        unknown.getOutputStream().write("5185550100".getBytes(StandardCharsets.UTF_8));
        assertEquals(404, unknown.getResponseCode());
        try (InputStream body = unknown.getErrorStream()) {
            assertTrue(new String(body.readAllBytes(), StandardCharsets.UTF_8).contains("does not serve"));
        }
        HttpURLConnection signedIn = (HttpURLConnection) new URL(server.root() + "/musely/teapot/tp/r1/a/vmp").openConnection();
        assertEquals(401, signedIn.getResponseCode());

        List<Object> answers = new ArrayList<>();
        LoginManageApi.getInstance().getCredentialsTypesForEmail("free%40example.com", new BasicHttpResponseHandler() {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                answers.add(data);
            }
        });
        assertEquals(List.of(""), answers);
    }
}
