/*
 * Posts a coupon id and a list of phone numbers as JSON to Utils.SET_PHONES_URL on an AsyncTask
 * worker thread and reports the outcome to a delegate. The caller must set delegate before
 * execute. doInBackground first calls the delegate's doInBackground on the worker thread, then
 * saveEmergencyContacts runs the blocking OkHttp call. onPostExecute parses the returned body on
 * the UI thread into processQRCheckResult.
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

public class EmergencyContactsAPI extends AsyncTask<String, Void, String> {
    private static  final String TAG = "EmergencyContactsAPI";
    public EmergencyContactsAPI.OnEmergencyContactsResult delegate;
    private String cupon_id = "";
    private String phones = "";

    /**
     * Spaces, plus signs and dashes are stripped so each number is bare digits, e.g. "+52 55-1234,
     * 5555" becomes "52551234,5555"; a null phones throws here.
     */
    public EmergencyContactsAPI(final String cupon_id, final String phones) {
        this.cupon_id = cupon_id;
        this.phones = phones.replace(" ", "").replace("+", "").replace("-","");
    }

    @Override
    protected String doInBackground(String... strings) {
        // Runs on the worker thread, so the delegate must not touch views here.
        delegate.doInBackground();
        return saveEmergencyContacts(cupon_id, phones);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d(TAG,"OnPostExecute: " + s);
        // An empty or non-JSON body, or one without success and message, is reported as a
        // failure so the caller can close its dialog.
        try {
            JSONObject json = new JSONObject(s);
            delegate.processQRCheckResult(json.getBoolean("success"), json.getString("message"));

        } catch (Exception e) {
            e.printStackTrace();
            delegate.processQRCheckResult(false, "");
        }
    }

    private String saveEmergencyContacts(final String cupon_id, final String phones) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        // The JSON is built by concatenation, so both values are written unquoted: cupon_id "17"
        // and phones "52551234,5555" give {    "cupon_id": 17,    "phones": [52551234,5555]}.
        RequestBody body = RequestBody.create(mediaType, "{" +
                "    \"cupon_id\": " + cupon_id + "," +
                "    \"phones\": " + "[" + phones + "]" + "}");
        Request request = new Request.Builder()
                .url(Utils.SET_PHONES_URL)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();
        Log.d(TAG, "Request: " + request);
        try {
            // The body is returned whatever the HTTP status; only an IOException maps to the empty
            // string.
            Response response = client.newCall(request).execute();
            String httpResponse =  response.body().string();
            Log.d(TAG, "Result: " + httpResponse);
            response.body().close();
            return httpResponse;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
    public interface OnEmergencyContactsResult {
        void doInBackground();
        void processQRCheckResult(Boolean success, String message);
    }
}
