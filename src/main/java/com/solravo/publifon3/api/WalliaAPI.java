/*
 * Sends one redemption request as an AsyncTask. The constructor keeps the JSON, doInBackground
 * serialises it and calls the static executeHttpClient, and onPostExecute gives the body text to
 * the delegate on the main thread. Each call builds its own OkHttp client with 50-second connect,
 * write and read timeouts, and any HTTP status returns its body text.
 */
package com.solravo.publifon3.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import solravo.Utils.Utils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts the QR user's JSON to the redeem URL off the main thread and passes the response body
 * to delegate on the main thread. A failed request passes "". delegate must be set before
 * execute().
 */
public class WalliaAPI extends AsyncTask<String, Void, String> {

    private static final String TAG = "WalliaAPI";

    private JSONObject jsonInfo;

    public OnWalliaResult delegate = null;

    public WalliaAPI(JSONObject jsonInfo) {
        super();
        this.jsonInfo = jsonInfo;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d(TAG, "JSON: " + jsonInfo);
        return executeHttpClient(jsonInfo.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(TAG, "OnPostExecute: " + result);
        delegate.processResult(result);
    }

    public static String executeHttpClient(String jsonInfo) {
        // Stays "" if the call or the body read throws IOException, and that empty string is what
        // the delegate receives.
        String result = "";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();

        final MediaType mediaType = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(mediaType, jsonInfo);
        final Request request = new Request.Builder()
                .url(Utils.WALLIA_URL)
                .post(body)
                .build();

        try {
            final Response response = client.newCall(request).execute();
            // string() reads the whole body into memory, and the close after it releases the
            // response.
            result = response.body().string();
            Log.d(TAG, "Result: " + result);
            response.body().close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public interface OnWalliaResult {
        /**
         * output is the raw response body, or "" after a network failure.
         */
        void processResult(String output);
    }
}
