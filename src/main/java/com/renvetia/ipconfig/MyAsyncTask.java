package com.renvetia.ipconfig;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the density name to the notifications server in the background and hands the reply's body
 * to delegate on the main thread, or "" when the server can't be reached or answers with an error.
 */
public class MyAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Address of the notifications server; the density name goes in its query.
     */
    public static String serverUrl = "http://localhost:8080/";
    public AsyncResponse delegate = null;

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(serverUrl + "?density=" + URLEncoder.encode(params[0], "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    body.append(line);
                return body.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }
}
