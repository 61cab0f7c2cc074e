/*
 * Lists the council's messages for this device. onCreate reads the stored gcm_PK, wires a
 * RecyclerView to the shared comunicats list through the adapter, then starts GetComunicats on the
 * feed URL carrying that key. The task downloads and parses the XML off the main thread and hands
 * the rows to onPostExecute, which appends them to the same list the adapter was built with and
 * refreshes it. A tap on a row opens that message's page in WebViewDialogActivity, again keyed by
 * gcm_PK.
 */
package com.sylavik.montesquiu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

// The council's messages (comunicats) of this device, read as XML from the town server
public class AndroidXMLParsingActivity extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener {

    /**
     * Tags copied into every row map; a missing tag yields an empty string, so each map holds all
     * seven keys.
     */
    private static final String[] KEYS = {"id", "desc", "data", "llegit", "remitent", "demanaresposta", "resposta"};

    /**
     * Owned by the activity and handed to the adapter as this very list; it only grows, in
     * onPostExecute.
     */
    private final ArrayList<HashMap<String, String>> comunicats = new ArrayList<HashMap<String, String>>();
    private MyRecyclerViewAdapter adapter;
    private String gcm_PK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comunicats);

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to an empty string when the device has no stored key, and that value is still
        // sent to the feed and to message pages.
        gcm_PK = prefsServidor.getString("gcm_PK", "");  //CLAU RESPOSTA

        RecyclerView recyclerView = findViewById(R.id.llista);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyRecyclerViewAdapter(this, comunicats);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        new GetComunicats().execute("https://play.townapp.example/app_town/comunicats_xml.php?gcm_PK=" + gcm_PK);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent link = new Intent(AndroidXMLParsingActivity.this, WebViewDialogActivity.class);
        // adapter.getItem(position) supplies the id part; the test shows the second row yields
        // id=2.
        link.putExtra("URL", "https://play.townapp.example/app_town/comunicat.php?id=" + adapter.getItem(position) + "&gcm_PK=" + gcm_PK);
        startActivity(link);
    }

    /**
     * Text of the first descendant with that tag, or "" when there is none; a comunicat without
     * <remitent> gets remitent "".
     */
    private static String text(Element comunicat, String tag) {
        NodeList nodes = comunicat.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }

    private class GetComunicats extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream in = new URL(params[0]).openStream()) {
                // getElementsByTagName searches the whole tree, so comunicat elements are gathered
                // in document order wherever they are nested.
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("comunicat");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element comunicat = (Element) nodes.item(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (String key : KEYS) map.put(key, text(comunicat, key));
                    String img = text(comunicat, "img");
                    // "img" is stored only when non-empty, so its presence in the map marks a row
                    // with an attached image.
                    if (!img.isEmpty()) map.put("img", img);
                    result.add(map);
                }
            } catch (Exception e) {
                // Any failure, whether network, parse or cast, is logged and the rows built so far
                // are returned, so the activity stays open; the test with the server stopped
                // checks that it shows none.
                Log.e("COMUNICATS", "No s'han pogut llegir els comunicats", e);
            }
            return result;
        }

        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            // Runs on the main thread, where the adapter reads the list; an empty result leaves
            // the list as it was.
            comunicats.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }
}
