/*
 * Sends a GET for the base URL plus the first execute argument and hands the response, parsed as a
 * JSON object, to a delegate on the UI thread. doInBackground reads the body line by line and
 * returns it, and onPostExecute parses it and calls onVerifyEmergencyServicesResponse. On a
 * timeout or other I/O failure, timeoutError instead posts a synthetic failure object through the
 * stored Activity. The empty string then returned fails to parse, so the delegate hears only the
 * failure object. Both delegate and activity must be set before execute.
 */
package com.solravo.emergencyContact.api;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyServicesAPI extends AsyncTask<String, String, String> {
    private static  final int THREAD_ID = 12345;
    private String TAG = "EmergencyServicesAPI";
    private String stringUrl;
    public VerifyEmergencyServicesResponse delegate;
    private Activity activity;

    public EmergencyServicesAPI(String oUrl, Activity oActivity) {
        stringUrl = oUrl;
        activity = oActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder result = new StringBuilder();
        try {
            // execute needs at least one argument; with none, params[0] throws, the generic catch
            // returns an empty string and the delegate is never called.
            URL url = new URL(stringUrl +  params[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Tags this thread's socket traffic for Android's network usage statistics.
            TrafficStats.setThreadStatsTag(THREAD_ID);
            urlConnection.connect();

            int statusCode = urlConnection.getResponseCode();
            Log.d(TAG, "Status = " + statusCode);
            if (statusCode == 404) {
                Log.e(TAG, "ERROR 404");
            }
            // For a 4xx or 5xx status HttpURLConnection throws here, so a 404 ends in the
            // IOException branch and is reported as a timeout.
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String data;
            while ((data = bufferedReader.readLine()) != null) {
                result.append(data + "\n");
            }
            bufferedReader.close();
            Log.d(TAG, "Result: " + result.toString());
            // The body is JSON and is parsed as sent, '+' and '%' included.
            return result.toString();
        } catch(SocketTimeoutException e) {
            // SocketTimeoutException and MalformedURLException extend IOException, so they must be
            // caught before it; the malformed-URL case returns an empty string without notifying
            // the delegate.
            Log.d(TAG, "timeout");
            e.printStackTrace();
            timeoutError();
        }  catch (MalformedURLException e) {
            Log.d(TAG, "1");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "2");
            timeoutError();
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "3");
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onPostExecute(String jsonstring) {
        Log.d(TAG, jsonstring);
        JSONObject response = null;
        try {
            // An empty or non-JSON string throws JSONException here and the delegate is not
            // called.
            response = new JSONObject(jsonstring);

            Log.i(TAG, "onPostExecute_response= " + response.toString());
            delegate.onVerifyEmergencyServicesResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void timeoutError() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", false );
            jsonObject.put("status", "timeout");
            jsonObject.put("message", "");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    delegate.onVerifyEmergencyServicesResponse(jsonObject);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface VerifyEmergencyServicesResponse {
        void onVerifyEmergencyServicesResponse(JSONObject response);
    }
}
