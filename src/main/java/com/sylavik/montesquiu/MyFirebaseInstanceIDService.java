/*
 * Keeps the device's push token in shared preferences and registers it with the app server, which
 * answers with a key stored as gcm_PK. When Firebase reports a new token, onTokenRefresh passes it
 * to sendRegistrationToServer. That method posts the old and new token to the server only if a
 * token was already stored, then saves the new token under registration_id. If no gcm_PK is stored
 * yet, the GetGCM task asks the server for one by token on a background thread and stores the
 * reply. The menu screen reads the same gcm_PK key.
 */
package com.sylavik.montesquiu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token can be null, and sendRegistrationToServer then returns without doing anything.
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Send the Instance ID token to the app server.
        sendRegistrationToServer(refreshedToken);
    }



    private void sendRegistrationToServer(String token)
    {

        if(token==null) return;
        // On the first token, with none stored yet, the server call is skipped and the token is
        // only saved; on a later refresh registroServidor must succeed, otherwise the method
        // returns and the old token stays stored, so the next refresh sends it again as oldregId.
        if(getTokenFromPrefs()!=null && !registroServidor(token)) return;
        // Saving must come after registroServidor, because that method reads the stored token as
        // oldregId; saving first would send the new token in both fields.
        saveTokenToPrefs(token);

        Log.d(TAG, "Token guardat a preferències: " + token);


                SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(this);
                String gcm_pk = prefsServidor.getString("gcm_PK", "");
                // An empty gcm_PK means no server key has been stored yet. apply() above updates
                // the in-memory preferences at once, so getTokenFromPrefs returns the token just
                // saved. GetGCM then asks for the key off the main thread, and its "" argument is
                // not read.
                if(gcm_pk.equals("")){

                    String regId = getTokenFromPrefs();
                    if(regId.equals("")==false)  new GetGCM().execute("");
                }
    }


    private void saveTokenToPrefs(String _token)
    {
        // Access Shared Preferences    // We access the shared preferences object
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();    // We get the editor
        editor.putString("registration_id", _token);    // Save your private data
        // Asynchronous save
        editor.apply();
    }
    /**
     * Returns null when no token has been stored, and sendRegistrationToServer relies on that null
     * to spot the first token.
     */
    public String getTokenFromPrefs()
    {
        // Access Shared Preferences
        // We access the shared preferences object
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = preferences.getString("registration_id", null);
        return token;
    }

    /**
     * Stores the given text as gcm_PK as it is, whereas GetGCM's result handler skips an empty
     * reply or "error".
     */
    public void setGCM_PK(String gcm){
        // Access Shared Preferences

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();    // We get the editor
        editor.putString("gcm_PK", gcm);
        // Asynchronous save
        editor.apply();

        Log.v(TAG, "GUARDEM gcm_PK: " + gcm);

    }


    /**
     * Posts the old token, the new token, the current gcm_PK and a fixed usu_pk value to the
     * registration page, then stores the reply text as the new gcm_PK; it returns true only if
     * post finished without IOException.
     */
    private boolean registroServidor(String _regId)
    {
        // Add reg id to parameters
        Map<String, String> params = new HashMap<String, String>();

        SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(this);
        String gcm_PK = prefsServidor.getString("gcm_PK", "");

        // This is still the token from before this refresh, because the caller saves the new one
        // only after this method returns.
        params.put("oldregId", getTokenFromPrefs());
        params.put("regId", _regId);
        params.put("gcm_PK", gcm_PK);
        params.put("usu_pk", "703");

        // Register in the user server if everything it's ok
        String serverUrl = "https://play.townapp.example/app_town/register_gcm.php";

        boolean success = false;

        try {

            String resposta = post(serverUrl, params);
            success = true;

            setGCM_PK(resposta);


        } catch (IOException e) {

            e.printStackTrace();
        }

        return (success);
    }

    /**
     * Sends params as a form-encoded POST body and returns the response text; a network failure or
     * any status other than 200 ends in IOException.
     */
    private static String post(String endpoint, Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        // Joins entries as key=value pairs separated by '&' in the HashMap's iteration order,
        // which need not match insertion order; for example {regId=a, gcm_PK=b} gives
        // "regId=a&gcm_PK=b" or the reverse, with values written as given.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructor the Post data
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The declared length must match the bytes written below, which is why it is taken
            // from the same array.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            Reader rd = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = rd.read()) >= 0)
                sb.append((char) c);
            String response = sb.toString();

            // For error statuses getInputStream above already throws IOException; this check also
            // rejects other non-200 codes that do return a body.
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
            return response;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }



 /**
  * doInBackground runs the request on a worker thread, and onPostExecute then handles its result
  * on the main thread.
  */
 private class GetGCM extends AsyncTask<String, Void, String> {
    

        protected String doInBackground(String... params) {

            String result = "error";   


            Context ctx = getApplicationContext();
            SharedPreferences prefsServidor = PreferenceManager.getDefaultSharedPreferences(ctx);
            String regId = prefsServidor.getString("registration_id", "");

            // Stays null if execute throws; the next block then fails on it, that exception is
            // caught, and the task returns "error".
            HttpResponse resultat = null;
            try {



                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet("https://play.townapp.example/app_town/register_gcm.php?regId="+regId);
                Log.i("CRIDA", "https://play.townapp.example/app_town/register_gcm.php?regId="+regId);

                resultat = httpclient.execute(request);

            } catch (Exception e) {
                result = "error";

            }

            try {

                int status = resultat.getStatusLine().getStatusCode();
                if (status != 200) throw new IOException("GET failed with error code " + status);
                BufferedReader reader = new BufferedReader(new InputStreamReader(resultat.getEntity().getContent()));
                String line = null;
                // Cleared before reading so that a good reply does not start with "error"; lines
                // are joined without line breaks, so "12" and "34" give "1234".
                result="";
                while ((line = reader.readLine()) != null) {
                    result += line;
                }

            } catch (Exception e) {
                result = "error";

            }

            return result;
        }


        protected void onPostExecute(String result) {
           

            Log.i("NEW GCM", result);

            // "error" marks a failed request and is not a valid gcm_PK
            if(!result.equals("") && !result.equals("error")){

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyFirebaseInstanceIDService.this.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();    // We get the editor
                editor.putString("gcm_PK",result);
                Log.i("GUARDEM gcm_PK", "gcm_PK="+result);

                // We apply our changes (save the value easily)
                editor.apply();

            }


        }

    }


}//FI MyFirebaseInstanceIDService
