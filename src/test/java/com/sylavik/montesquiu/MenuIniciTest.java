/*
 * Robolectric tests of the start menu. Each test builds a fresh MenuInici, finds a button by its
 * label's text, clicks it and reads the intent the menu started. tap returns that intent;
 * loadedUrl builds WebViewDialogActivity from it and reads the URL its WebView was asked to load.
 * The tests cover one button per handler, town pages in the WebView, pages carrying the stored
 * gcm_PK, links handed to outside apps, the emergency dial and the double-back exit.
 */
package com.sylavik.montesquiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MenuIniciTest {

    private MenuInici menu;

    @Before
    public void setUp() {
        menu = Robolectric.buildActivity(MenuInici.class).setup().get();
    }

    private Intent tap(int label) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is case-insensitive and by containment, and get(0) takes the first hit in view
        // order; a label no view shows makes get(0) throw.
        menu.findViewById(android.R.id.content).findViewsWithText(found, menu.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    private static String loadedUrl(Intent link) {
        assertEquals(WebViewDialogActivity.class.getName(), link.getComponent().getClassName());
        WebViewDialogActivity page = Robolectric.buildActivity(WebViewDialogActivity.class, link).setup().get();
        // The WebView is the only child of the content frame because WebViewDialogActivity passes
        // it straight to setContentView.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void everyHandlerHasItsOwnLabelledButton() {
        Set<String> handlers = new HashSet<>();
        // getMethods lists public methods only, inherited ones included, so handlers are the
        // public Mostra* methods taking one View, the shape an onClick handler has.
        for (Method method : MenuInici.class.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (method.getName().startsWith("Mostra") && parameters.length == 1 && parameters[0] == View.class) handlers.add(method.getName());
        }
        Set<String> started = new HashSet<>();
        ArrayList<View> buttons = menu.findViewById(android.R.id.content).getTouchables();
        for (View button : buttons) {
            // Each touchable is cast to Button, so any other touchable view in the menu fails the
            // test with a ClassCastException.
            assertFalse(((Button) button).getText().toString().isEmpty());
            button.performClick();
            // toUri(0) flattens action, data, component and extras into one string, so two buttons
            // starting identical intents collapse into one set entry.
            started.add(shadowOf(menu).getNextStartedActivity().toUri(0));
        }
        // Pins the handler count at 31; the equal sizes below then mean one button per handler,
        // each starting a different intent.
        assertEquals(31, handlers.size());
        assertEquals(handlers.size(), buttons.size());
        assertEquals(handlers.size(), started.size());
    }

    @Test
    public void aTownPageOpensInTheWebView() {
        assertEquals("http://play.townapp.example/app_town/agenda_rss.php", loadedUrl(tap(R.string.agenda)));
    }

    @Test
    public void aDevicePageCarriesTheStoredGcmPK() {
        // commit writes synchronously, so the key is stored before the tap reads it.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("gcm_PK", "107").commit();
        assertEquals("https://play.townapp.example/apps/app_town/register_menu_gcm.php?gcm_PK=107", loadedUrl(tap(R.string.registre)));
    }

    @Test
    public void anOutsideLinkIsViewedOutsideTheApp() {
        Intent link = tap(R.string.twitter);
        // ACTION_VIEW with the page as data lets another app open it rather than
        // WebViewDialogActivity.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://play.townapp.example/app_town/twitter.php", link.getDataString());
    }

    @Test
    public void theEmergencyButtonDials112() {
        Intent call = tap(R.string.emergencies);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // ACTION_DIAL only fills in the dialler, leaving the call to the user.
        assertEquals("tel:112", call.getDataString());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        // Advancing the looper clock three seconds lets the first press expire, so the next press
        // again only shows the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        menu.onBackPressed();
        assertFalse(menu.isFinishing());

        // A press right after that one, within the window, finishes the activity.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
