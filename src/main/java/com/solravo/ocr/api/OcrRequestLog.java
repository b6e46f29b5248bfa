/*
 * Sends one log record of a ticket reading to the ticket-log URL with a blocking OkHttp POST on an
 * AsyncTask worker. logTicket builds a JSON body from the three constructor values plus a fixed
 * client_id. It posts with 30-second timeouts and returns the reply body, or "" on IOException. No
 * onPostExecute is overridden, so the returned string is only written to the log.
 */
package com.solravo.ocr.api;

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
 * Logs one ticket reading (the RFC found or null, the text read and the ticket id) off the main
 * thread. The reply is not read.
 */
public class OcrRequestLog extends AsyncTask<String, Void, String> {
    /**
     * May be null; logTicket then sends JSON null for it rather than dropping the key.
     */
    private String rfc;
    private String text;
    private String ticket_id;

    public OcrRequestLog(String rfc, String text, String ticket_id) {
        this.rfc = rfc;
        this.text = text;
        this.ticket_id = ticket_id;
    }

    @Override
    protected String doInBackground(String... strings) {
        return logTicket();
    }

    private String logTicket() {
        String s = "";

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so JSONObject.NULL keeps "rfc"
            // present as null.
            json.put("rfc", rfc == null ? JSONObject.NULL : rfc);
            // text and ticket_id have no such guard, so a null one is left out of the body.
            json.put("text", text);
            json.put("ticket_id", ticket_id);
            json.put("client_id", 17);
        } catch (JSONException e) {
            // Whatever keys were put before the exception stay, and the partial body is still
            // sent.
            e.printStackTrace();
        }

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url(Utils.LOG_TICKET)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();
        Log.d("JSON", "Request: " + request);

        try {
            Response response = client.newCall(request).execute();
            // Read whatever the status code, so an error reply is logged the same way as a
            // success.
            String res = response.body().string();
            Log.d("JSON", "Result: " + res);
            response.body().close();
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            return s;
        }
    }
}
