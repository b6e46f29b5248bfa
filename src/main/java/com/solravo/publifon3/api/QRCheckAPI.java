/*
 * Checks one code against the server as an AsyncTask. The constructor keeps the code,
 * doInBackground wraps it as {"code": value} and calls executeHttpClient, and onPostExecute
 * returns the body together with that same code, so the delegate can tell which code a reply
 * belongs to. executeHttpClient is static and can be called directly, but the OkHttp call is
 * synchronous, so it must run off the main thread.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a scanned or typed code to the coupon check URL off the main thread and passes the
 * response body, with the code, to delegate on the main thread. A failed request passes "".
 * delegate must be set before execute().
 */
public class QRCheckAPI extends AsyncTask<String, Void, String> {

    private static final String TAG = "QRCheckAPI";

    private String value;

    public OnQRCheckResult delegate = null;

    public QRCheckAPI(String value) {
        super();
        this.value = value;
    }

    @Override
    protected String doInBackground(String... params) {
        JSONObject json = new JSONObject();
        // A JSONException here is only logged, and the request is still sent with whatever the
        // object holds.
        try {
            json.put("code", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "JSON: " + json);
        return executeHttpClient(json.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(TAG, "OnPostExecute: " + result);
        delegate.processQRCheckResult(result, value);
    }

    public static String executeHttpClient(String jsonInfo) {
        // Returned unchanged on IOException, so a failure reaches the delegate as an empty string
        // rather than JSON.
        String result = "";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();

        final MediaType mediaType = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(mediaType, jsonInfo);
        final Request request = new Request.Builder()
                .url(Utils.CHECK_QR_URL)
                .post(body)
                .build();

        try {
            final Response response = client.newCall(request).execute();
            // The body is read whatever the HTTP status, so an error status still yields its body
            // text.
            result = response.body().string();
            Log.d(TAG, "Result: " + result);
            response.body().close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public interface OnQRCheckResult {
        /**
         * value is the same code this task was constructed with.
         */
        void processQRCheckResult(String result, String value);
    }
}
