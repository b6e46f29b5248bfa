/*
 * Posts the panic alert to the emergency endpoint off the main thread and reports the reply back.
 * execute() runs doInBackground on a worker, which calls the delegate hook and then sendMessage().
 * sendMessage() makes a blocking OkHttp POST of a JSON body with the coupon code and coordinates.
 * The returned body, or "" on failure, reaches onPostExecute on the main thread, which parses
 * success and message and passes them on.
 */
package com.solravo.emergencyContact.api;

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
 * Sends the panic alert (coupon code and coordinates) to the emergency contacts and hands the
 * server's success and message to delegate. delegate must be set before execute().
 */
public class WhatsAppAPI extends AsyncTask<String, Void, String> {
    private static final String TAG = "WhatsAppAPI";
    public WhatsAppAPI.OnWhatsappSend delegate;
    private String cupon = "";
    private double latitude;
    private double longitude;

    /**
     * The execute() arguments are ignored; everything sent comes from these three values.
     */
    public WhatsAppAPI(final String cupon, final double latitude, final double longitude) {
        this.cupon = cupon;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Runs on the worker thread, not the UI thread.
        delegate.doInBackground();
        return sendMessage();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d(TAG, "OnPostExecute: " + s);
        try {
            // An empty result from a failed send makes JSONObject throw, and so does a body
            // missing either key, so all these cases report false with an empty message.
            JSONObject json = new JSONObject(s);
            delegate.processQRCheckResult(json.getBoolean("success"), json.getString("message"));
        } catch (Exception e) {
            e.printStackTrace();
            delegate.processQRCheckResult(false, "");
        }
    }

    private String sendMessage() {
        // A new client on each call, with 30-second connect, write and read limits, so a stalled
        // stage can block the worker that long before an IOException.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        String json;
        // If building the JSON fails, no request is sent and "" goes on to onPostExecute.
        try {
            JSONObject body = new JSONObject();
            body.put("cupon", cupon);
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            json = body.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        Request request = new Request.Builder()
                .url(Utils.SEND_WHATSAPP)
                .post(RequestBody.create(mediaType, json))
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();
        Log.d(TAG, "Request: " + request + " " + json);
        try {
            Response response = client.newCall(request).execute();
            // The body is read whatever the HTTP status, so an error reply is judged only by its
            // JSON.
            String httpResponse = response.body().string();
            Log.d(TAG, "Result: " + httpResponse);
            response.body().close();
            return httpResponse;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first method is called from the worker thread before sending; the second is called from
     * the main thread with the parsed reply.
     */
    public interface OnWhatsappSend {
        void doInBackground();
        void processQRCheckResult(Boolean success, String message);
    }
}
