/*
 * Sends plain HTTP requests with HttpURLConnection, either blocking through getSync and
 * syncRequest or on an AsyncTask through request and get, whose listener gets the body on the main
 * thread. An IOException is printed and the text read so far is returned, so a failed request
 * usually yields an empty string.
 */
package net.garrimex.core.net.dns;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    public interface OnHttpCompleteListener {
        void onHttpComplete(String result);
    }

    /**
     * Arguments reach doInBackground through execute in the order url, method, data, matching
     * indexes 0 to 2. execute is meant to be called on the main thread and by default runs tasks
     * one after another.
     */
    public static void request(String url, final String method, final String data, final OnHttpCompleteListener listener) {
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String method = params[1];
                String data = params[2];
                return syncRequest(url, method, data);
            }

            @Override
            protected void onPostExecute(String result) {
                if (listener != null) {
                    listener.onHttpComplete(result);
                }
            }
        };
        asyncTask.execute(url, method, data);
    }

    public static void get(String url, final OnHttpCompleteListener listener) {
        request(url, "GET", "", listener);
    }

    /**
     * Blocks the caller. On Android's main thread the network call raises a runtime exception,
     * which the IOException handler does not catch.
     */
    public static String getSync(String url) {
        return syncRequest(url, "GET", "");
    }

    public static String syncRequest(String url, String method, String data) {
        URL requestUrl;
        HttpURLConnection urlConnection = null;
        StringBuilder sb = new StringBuilder();
        try {
            requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestMethod(method);
            // Only the exact string "POST" sends a body; other methods ignore data.
            if (method.equals("POST")) {
                urlConnection.setDoOutput(true);
                OutputStream out = urlConnection.getOutputStream();
                out.write(data.getBytes("UTF-8"));
            }

            // HttpURLConnection throws IOException here for error status codes, so such responses
            // come back as an empty string.
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in));

            String readLine;
            while ((readLine = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line body is joined without separators.
                sb.append(readLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return sb.toString();
    }
}
