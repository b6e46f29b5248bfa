/*
 * Fetches a coupon-type check as JSON on a background thread. It sends a GET to the configured URL
 * with the first execute argument appended, and passes the parsed object to delegate on the main
 * thread. Timeouts and I/O errors are reported to delegate as a timeout object instead. Malformed
 * URLs, other failures and unparsable bodies end without any delegate call. delegate must be set
 * before execute.
 */
package solravo.service;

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

public class VerifyCouponTypeRequest extends AsyncTask<String, String, String> {

    // Interface
    public VerifyCouponResponse delegate;

    // Tag
    private String TAG = "VerifyCouponTypeRequest";

    // Strings
    private String stringUrl;

    // Activity
    private Activity activity;

    /**
     * Tag that TrafficStats attaches to this thread's socket traffic.
     */
    private static final int THREAD_ID = 12345;

    // Class constructor
    public VerifyCouponTypeRequest(String oUrl, Activity oActivity){
        // Initialize variables
        stringUrl = oUrl;
        activity = oActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        URL url = null;
        HttpURLConnection urlConnection = null;
        StringBuilder result = new StringBuilder();

        try {
            // params[0] is appended unencoded. With no argument, the index error falls to the
            // generic catch and "" is returned.
            url = new URL(stringUrl + params[0]);

            urlConnection =
                    (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoOutput(false);

            urlConnection.setRequestMethod("GET");

            // Set HTTP Request Properties
            urlConnection.setRequestProperty("Accept","application/json");

            TrafficStats.setThreadStatsTag(THREAD_ID);

            // Initiate the connection
            urlConnection.connect();


            // Read the response code
            int statusCode = urlConnection.getResponseCode();
            Log.d(TAG,"Status = "+ statusCode);

            // A 404 is only logged here. getInputStream then throws for error codes, so the
            // IOException branch reports it to delegate as a timeout.
            if(statusCode==404){
                Log.e(TAG, "ERROR 404");
            }

            // Read response
            InputStream inputStream = urlConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream,"UTF-8")
            );
            String line;
            while((line = bufferedReader.readLine()) != null){
                // Each line gets a trailing newline; JSONObject parsing ignores this whitespace.
                result.append(line+"\n");
            }
            bufferedReader.close();

            Log.d(TAG, "Result: "+result.toString());

            // The body is JSON, not form-encoded, so it is parsed as read: "+" and "%" stay.
            return result.toString();

        } catch (SocketTimeoutException e){
            Log.d(TAG,"timeout");
            e.printStackTrace();
            // timeoutError hands the error to delegate on the main thread. The "" returned
            // afterwards fails to parse, so delegate is not called a second time.
            timeoutError();
        } catch (MalformedURLException e) {
            // MalformedURLException is an IOException subclass caught first, so a bad URL never
            // reaches timeoutError and delegate is not called.
            Log.d(TAG,"1");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG,"2");
            timeoutError();
            e.printStackTrace();
        } catch (Exception e){
            Log.d(TAG,"3");
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void onPostExecute(String jsonstring) {
        Log.d(TAG, jsonstring);

        JSONObject response = null;
        try {
            response = new JSONObject(jsonstring);
            Log.i(TAG, "onPostExecute_response= " + response.toString());

            delegate.onVerifyCouponResponse(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"success":false,"status":"timeout","message":""}. It is posted with runOnUiThread
     * because it is called from doInBackground.
     */
    private void timeoutError(){
        JSONObject jsonObject = new JSONObject();

        try {
            // Create error object
            jsonObject.put("success",false);
            jsonObject.put("status","timeout");
            jsonObject.put("message","");

            activity.runOnUiThread(() -> delegate.onVerifyCouponResponse(jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Interface
    public interface VerifyCouponResponse {
        /**
         * Called on the main thread with either the server's JSON object or the timeout object.
         */
        public void onVerifyCouponResponse(JSONObject output);
    }

}
