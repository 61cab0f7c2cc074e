/*
 * Robolectric tests of the message list against the local TownServer. setUp starts the server and
 * makes AsyncTasks run inline, so once the main looper idles the feed has been fetched and bound.
 * openComunicats walks the real path: a token refresh registers the device and stores its gcm_PK,
 * the menu's handler starts the list, and that started intent builds the activity. One test checks
 * the rows' content, styling and the link a tap opens; the other stops the server and expects an
 * empty list that stays open.
 */
package com.sylavik.montesquiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import townserver.TownServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidXMLParsingActivityTest {

    private HttpsServer server;

    @Before
    public void setUp() throws Exception {
        server = TownServer.start();
        // Runnable::run runs doInBackground and onPostExecute on the calling thread, so no test
        // waits on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // The comunicats as the menu opens them on a device that registered with the town server
    private RecyclerView openComunicats() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // Lets work posted by the refresh finish before the menu reads the stored key.
        shadowOf(Looper.getMainLooper()).idle();
        MenuInici menu = Robolectric.buildActivity(MenuInici.class).setup().get();
        menu.MostraComunicats(null);
        // The activity is built from the intent the menu started, so its component and extras are
        // exactly what MostraComunicats set.
        AndroidXMLParsingActivity comunicats = Robolectric.buildActivity(AndroidXMLParsingActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // This second idle delivers the feed's rows to the adapter before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(comunicats.isFinishing());
        return comunicats.findViewById(R.id.llista);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static int icon(View item) {
        ImageView sobre = item.findViewById(R.id.imatge_sobre);
        // 0 means the row shows no envelope image; otherwise it is the resource id the drawable
        // was created from.
        return sobre.getDrawable() == null ? 0 : shadowOf(sobre.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theListShowsThisDevicesMessagesAndATapOpensOne() {
        RecyclerView llista = openComunicats();
        // Three rows come from the served comunicats.xml, which the server sends only for a
        // registered gcm_PK.
        assertEquals(3, llista.getChildCount());

        View unread = llista.getChildAt(0);
        assertEquals("Tall d'aigua dimarts de 8 a 12 h al carrer Major", text(unread, R.id.descripcio));
        assertEquals("Serveis municipals", text(unread, R.id.remitent));
        assertEquals("Imatge adjunta", text(unread, R.id.txt_imatgeadjunta));
        // A row with a sender gets the customshape2 background and, unread, the ico_sobre
        // envelope.
        assertEquals(R.drawable.customshape2, shadowOf(unread.findViewById(R.id.pastilla).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ico_sobre, icon(unread));

        View read = llista.getChildAt(1);
        // The second row has no image, so its attachment label is empty, and being read it shows
        // ico_sobre_on.
        assertEquals("", text(read, R.id.txt_imatgeadjunta));
        assertEquals(R.drawable.ico_sobre_on, icon(read));

        View fromNobody = llista.getChildAt(2);
        // A message with no sender gets neither the background nor an envelope.
        assertNull(fromNobody.findViewById(R.id.pastilla).getBackground());
        assertEquals(0, icon(fromNobody));

        // The row that showed a sender, recycled for the message from nobody, loses that styling
        ((MyRecyclerViewAdapter) llista.getAdapter()).bindViewHolder((MyRecyclerViewAdapter.ViewHolder) llista.getChildViewHolder(unread), 2);
        assertNull(unread.findViewById(R.id.pastilla).getBackground());
        assertEquals(0, icon(unread));

        read.performClick();
        // The key written by the refresh in openComunicats, read back so the expected URL matches
        // whatever number the server issued.
        String gcm_PK = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("gcm_PK", null);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewDialogActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://play.townapp.example/app_town/comunicat.php?id=2&gcm_PK=" + gcm_PK, link.getStringExtra("URL"));
    }

    @Test
    public void withTheFeedOutOfReachTheListStaysOpenAndEmpty() {
        // Stopping the server before opening makes openStream fail, which runs the catch in
        // GetComunicats.
        server.stop(0);
        assertEquals(0, openComunicats().getAdapter().getItemCount());
    }
}
