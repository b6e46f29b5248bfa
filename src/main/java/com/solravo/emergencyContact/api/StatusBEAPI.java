/*
 * Performs a JSON GET against the base URL followed by the first execute argument and passes the
 * parsed object to a VerifyStatusBEResponse delegate. The body is collected on the worker thread
 * and parsed in onPostExecute on the UI thread. Timeouts and other I/O errors instead go through
 * timeoutError, which posts a failure object via the stored Activity, while the empty return value
 * is dropped as unparseable. Both delegate and activity must be set before execute.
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

public class StatusBEAPI extends AsyncTask<String, String, String> {
  private static final int THREAD_ID = 12345;
  private String TAG = "StatusBEAPI";
  private String stringUrl;
  public VerifyStatusBEResponse delegate;
  private Activity activity;

  public StatusBEAPI(String oUrl, Activity oActivity) {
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
      // Without an execute argument params[0] throws; the final catch swallows it and nothing
      // reaches the delegate.
      URL url = new URL(stringUrl +  params[0]);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(10000);
      urlConnection.setReadTimeout(10000);
      urlConnection.setDoOutput(false);
      urlConnection.setRequestMethod("GET");
      urlConnection.setRequestProperty("Accept", "application/json");
      // Attributes this thread's sockets to the given tag in network usage statistics.
      TrafficStats.setThreadStatsTag(THREAD_ID);
      urlConnection.connect();

      int statusCode = urlConnection.getResponseCode();
      Log.d(TAG, "Status = " + statusCode);
      if (statusCode == 404) {
        Log.e(TAG, "ERROR 404");
      }
      // HttpURLConnection throws here for error statuses, so a 404 is logged above and then
      // reported to the delegate as a timeout.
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
      // Parsing "" throws, which keeps the delegate from receiving a second callback after
      // timeoutError.
      response = new JSONObject(jsonstring);

      Log.i(TAG, "onPostExecute_response= " + response.toString());
      delegate.onVerifyStatusBEResponse(response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the same timeout payload as the success path would deliver, handed to delegate on the
   * UI thread.
   */
  private void timeoutError() {
    final JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("success", false );
      jsonObject.put("status", "timeout");
      jsonObject.put("message", "");
      // runOnUiThread is needed because this runs from doInBackground on the worker thread.
      activity.runOnUiThread(() -> delegate.onVerifyStatusBEResponse(jsonObject));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public interface VerifyStatusBEResponse {
    void onVerifyStatusBEResponse(JSONObject response);
  }
}
