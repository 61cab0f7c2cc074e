/*
 * Robolectric tests of how a token refresh registers the device with the local TownServer and
 * stores the result in the default shared preferences. refreshToken runs the service's
 * onTokenRefresh and idles the main looper, with AsyncTasks run inline by setUp, so the request
 * and the preference writes finish before the assertions. serverKeyOf asks the same registration
 * page directly, so expected keys come from the server, not fixed numbers. Cases covered are a
 * first token, a changed token, a stopped server and a 500 reply.
 */
package com.sylavik.montesquiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;

import townserver.TownServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * getInstance returns one shared object with a fixed token, so this equals what the service
     * reads during the refresh.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();
    private HttpsServer server;

    @Before
    public void setUp() throws Exception {
        server = TownServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void refreshToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The gcm_PK that the town server holds for a token, as any device asks it
    private static String serverKeyOf(String regId) throws Exception {
        // A GET with regId returns that token's gcm_PK, issuing the next number only for a token
        // not seen before, so asking again for a registered token leaves it unchanged.
        try (InputStream in = new URL("https://play.townapp.example/app_town/register_gcm.php?regId=" + regId).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void aFirstTokenGetsTheServersGcmPK() throws Exception {
        refreshToken();
        assertEquals(token, prefs.getString("registration_id", null));
        assertEquals(serverKeyOf(token), prefs.getString("gcm_PK", null));
    }

    @Test
    public void aNewTokenKeepsTheDevicesGcmPK() throws Exception {
        // Registers the old token first so the server holds a key for it, as for a device
        // registered earlier.
        String gcm_PK = serverKeyOf("token-antic");
        prefs.edit().putString("registration_id", "token-antic").putString("gcm_PK", gcm_PK).commit();
        refreshToken();
        assertEquals(token, prefs.getString("registration_id", null));
        assertEquals(gcm_PK, prefs.getString("gcm_PK", null));
        // The server now maps the new token to that same key, so moving to the new token kept the
        // device's gcm_PK.
        assertEquals(gcm_PK, serverKeyOf(token));
    }

    @Test
    public void withTheServerDownNoGcmPKIsStored() {
        server.stop(0);
        refreshToken();
        // registration_id is written even when the server can't be reached, while gcm_PK is not.
        assertEquals(token, prefs.getString("registration_id", null));
        assertFalse(prefs.contains("gcm_PK"));
    }

    @Test
    public void aServerErrorStoresNoGcmPKAndKeepsTheOldToken() {
        server.removeContext("/app_town/register_gcm.php");
        // Replaces only the registration handler, so connections still succeed but the reply is a
        // 500 page.
        server.createContext("/app_town/register_gcm.php", exchange -> {
            byte[] page = "<h1>500 Internal Server Error</h1>".getBytes();
            exchange.sendResponseHeaders(500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        refreshToken();
        assertFalse(prefs.contains("gcm_PK"));

        prefs.edit().putString("registration_id", "token-antic").putString("gcm_PK", "101").commit();
        refreshToken();
        // With a token already stored, a refresh that gets a 500 leaves both the old token and its
        // key in place.
        assertEquals("token-antic", prefs.getString("registration_id", null));
        assertEquals("101", prefs.getString("gcm_PK", null));
    }
}
