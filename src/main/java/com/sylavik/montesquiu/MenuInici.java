/*
 * Shows the start menu screen and turns each tap into a launch of another screen or app. Each
 * public method that takes a View is a click handler. Most pass a server address to
 * WebViewDialogActivity under the "URL" extra. Some give the address to an outside app through
 * ACTION_VIEW, one opens AndroidXMLParsingActivity, and one opens the phone dialer. Handlers that
 * need the user's server key read gcm_PK from the default shared preferences, where
 * MyFirebaseInstanceIDService stores it, and add it to the query. Back presses share the exit
 * flag, so only a second press within three seconds closes the screen.
 */
package com.sylavik.montesquiu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class MenuInici extends AppCompatActivity {

    /**
     * Set by the first back press and cleared again by a Handler callback three seconds later; a
     * back press while it is true closes the screen.
     */
    private Boolean exit = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
    }

    public void MostraComunicats(View view) {

        // Opens AndroidXMLParsingActivity, the same screen a tap on a push notification opens in
        // MyFirebaseMessagingService; like every Mostra handler, this one takes the tapped View
        // but never reads it.
        Intent intentClick_News = new Intent(MenuInici.this, AndroidXMLParsingActivity.class);
        startActivity(intentClick_News);
    }

    public void MostraAgenda(View view) {

        // In-app pages go to WebViewDialogActivity with the full address under the "URL" extra
        // key, and every such handler in this class uses that same key.
        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        link.putExtra("URL", "http://play.townapp.example/app_town/agenda_rss.php");
        startActivity(link);
    }

    public void MostraRegistreMenu(View view) {

        // gcm_PK is the server key that MyFirebaseInstanceIDService stores; until one has been
        // stored the empty default is used, so the address ends in "gcm_PK=" with no value.
        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        link.putExtra("URL", "https://play.townapp.example/apps/app_town/register_menu_gcm.php?gcm_PK=" + gcm_PK);
        startActivity(link);
    }

    public void MostraWeb(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        // The page id is joined to the shared infocaps address as a string, giving an address that
        // ends in "?id=11139".
        link.putExtra("URL", "http://play.townapp.example/app_town/infocaps_android.php?id=" + "11139");
        startActivity(link);
    }

    public void MostraEntitats(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        link.putExtra("URL", "http://play.townapp.example/app_town/infocaps_android.php?id=" + "10269");
        startActivity(link);
    }

    public void MostraInteressos(View view) {

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);

        link.putExtra("URL", "https://play.townapp.example/apps/app_town/interessos_gcm.php?gcm_PK=" + gcm_PK + "&lan=1");  //De moment no fem servir el paràmetre del llenguatge
        startActivity(link);
    }

    public void MostraReserves(View view) {

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        link.putExtra("URL", "https://play.townapp.example/apps/app_town/form_reserva_gcm.php?gcm_PK=" + gcm_PK);
        startActivity(link);
    }

    public void MostraBotiga(View view) {

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        // The same key goes to this page under the name "cli" rather than "gcm_PK".
        link.putExtra("URL", "https://play.townapp.example/apps/app_town/botiga/index.php?cli=" + gcm_PK);
        startActivity(link);
    }

    public void MostraInfo(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);

        // The address is built from the base ending in "id=" plus the page id, so the extra holds
        // the base followed by "10443"; MostraTransports, MostraPublicacions, MostraConsistori,
        // MostraXarxes, MostraSeu, MostraTelefons, MostraPlanol and MostraServeis follow the same
        // pattern with their own ids.
        String url_web = "http://play.townapp.example/app_town/infocaps_android.php?id=";
        String link_historia = "10443";
        url_web += link_historia;
        link.putExtra("URL", url_web);
        startActivity(link);
    }

    public void MostraTransports(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        String url_web = "http://play.townapp.example/app_town/infocaps_android.php?id=";
        String link_transports = "10442";
        url_web += link_transports;
        link.putExtra("URL", url_web);
        startActivity(link);
    }

    public void MostraGuia(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        // Unlike the infocaps pages, this address takes no page id and no key.
        String url_web = "http://play.townapp.example/app_town/guia/";
        link.putExtra("URL", url_web);
        startActivity(link);
    }

    public void MostraCarnets(View view) {

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        link.putExtra("URL", "https://play.townapp.example/app_town/carnets.php?gcm_PK=" + gcm_PK);
        startActivity(link);
    }

    public void MostraPublicacions(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        String url_web = "http://play.townapp.example/app_town/infocaps_android.php?id=";
        String link_publicacions = "10439";
        url_web += link_publicacions;
        link.putExtra("URL", url_web);
        startActivity(link);

    }

    public void MostraConsistori(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        String url_web = "http://play.townapp.example/app_town/infocaps_android.php?id=";
        String link_consistori = "10440";
        url_web += link_consistori;
        link.putExtra("URL", url_web);
        startActivity(link);

    }

    public void MostraXarxes(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        String url_web = "http://play.townapp.example/app_town/infocaps_android.php?id=";
        String link_xarxes = "10441";
        url_web += link_xarxes;
        link.putExtra("URL", url_web);
        startActivity(link);

    }
    public void MostraRadio(View view) {

        // ACTION_VIEW hands the address to whatever app the system picks to view it, such as a
        // browser, so the page opens outside this app with the menu left underneath; if no app can
        // handle it, startActivity throws ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.townapp.example/app_town/radio.php"));
        startActivity(browserIntent);
    }

    public void MostraTramits(View view) {

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        // Combines a fixed page id with the user's key, so the extra ends in "id=10437&gcm_PK="
        // followed by the stored key, or by nothing before one is stored.
        link.putExtra("URL", "https://play.townapp.example/app_town/infocaps_android.php?id=" + "10437" + "&gcm_PK=" + gcm_PK);
        startActivity(link);
    }

    public void MostraSeu(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        String url_web = "http://play.townapp.example/app_town/infocaps_android.php?id=";
        String link_seu = "10250";
        url_web += link_seu;
        link.putExtra("URL", url_web);
        startActivity(link);

    }

    public void MostraContacta(View view) {

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        // The key is sent under the short name "s" here.
        link.putExtra("URL", "https://play.townapp.example/app_town/contacta.php?s=" + gcm_PK);
        startActivity(link);

    }

    public void MostraIncidencies(View view) {

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        // Builds a contact page address like MostraContacta's, but under the apps path and with
        // "&lan=1" added, and opens it outside the app through ACTION_VIEW.
        String url = "https://play.townapp.example/apps/app_town/contacta.php?s=" + gcm_PK + "&lan=1";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);

    }

    public void MostraEnquestes(View view) {

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        link.putExtra("URL", "https://play.townapp.example/apps/app_town/enquestes.php?gcm_PK=" + gcm_PK);
        startActivity(link);

    }

    public void MostraTelefons(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);

        String url_web = "http://play.townapp.example/app_town/infocaps_android.php?id=";
        String link_telefons = "10438";
        url_web += link_telefons;
        link.putExtra("URL", url_web);
        startActivity(link);

    }

    public void MostraPlanol(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        String url_web = "http://play.townapp.example/app_town/infocaps_android.php?id=";
        String link_planol = "10258";
        url_web += link_planol;
        link.putExtra("URL", url_web);
        startActivity(link);

    }

    public void MostraServeis(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        String url_web = "http://play.townapp.example/app_town/infocaps_android.php?id=";
        String link_planol = "10186";
        url_web += link_planol;
        link.putExtra("URL", url_web);
        startActivity(link);

    }

    public void MostraNoticies(View view) {

        Intent link = new Intent(MenuInici.this, WebViewDialogActivity.class);
        link.putExtra("URL", "http://play.townapp.example/app_town/notis_rss.php");
        startActivity(link);

    }

    public void Mostra112(View view) {
        // ACTION_DIAL only fills the number into the dialer and leaves the call to the user, so no
        // call permission is needed; FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:112"));
        startActivity(intent);
    }

    public void MostraPagaments(View view) {
        // Like MostraRadio, this handler and the ones after it open their page outside the app
        // through ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.townapp.example/app_town/payment.php"));
        startActivity(browserIntent);
    }

    public void MostraTwitter(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.townapp.example/app_town/twitter.php"));
        startActivity(browserIntent);
    }

    public void MostraInstagram(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.townapp.example/app_town/insta.php"));
        startActivity(browserIntent);
    }

    public void MostraFacebook(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.townapp.example/app_town/face.php"));
        startActivity(browserIntent);
    }

    public void MostraAlexia(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.townapp.example/app_town/alexia.php"));
        startActivity(browserIntent);
    }

    /**
     * Reports whether a package with the given name is present: getPackageInfo throws
     * NameNotFoundException when it is not, and that maps to false; GET_ACTIVITIES also fills in
     * the package's activity list, which the result does not use.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first press shows the exit hint and arms the flag, and a second press within three
        // seconds finishes the activity; for example, presses at 0 s and 2 s close the screen,
        // while presses at 0 s and 4 s only show the hint twice.
        if (exit) {
            finish();
        } else {
            Toast.makeText(this, R.string.exit,
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // 3 * 1000 is in milliseconds, so the flag resets after three seconds; the Handler is
            // bound to the main thread that runs onBackPressed, so the reset runs on that thread
            // too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }


}
