package solravo.voz.WebServices;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a GET whose URL is stringUrl followed by params[0]. Any further params are ignored. The
 * delegate is called only when the reply parses as a JSON object; a failed request gives one with
 * Valid false and message "timeout".
 */
public class VozCheckCoupon extends AsyncTask<String, String, String> {

    private static final int THREAD_ID = 12345;
    private String stringUrl;
    private String TAG = "VozCheckCoupon";
    public VozCheckCouponResponse delegate;

    public VozCheckCoupon(String oUrl) {
        stringUrl = oUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        Log.e(TAG, params.toString());
        Log.e("Coupon Check", "VozCheck 1");
        HttpURLConnection urlConnection;

        StringBuilder result = new StringBuilder();

        try {
            // The coupon code is appended verbatim, so it must already be URL-safe.
            URL url = new URL(stringUrl + params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            TrafficStats.setThreadStatsTag(THREAD_ID);

            urlConnection.connect();
            Log.e("Coupon Check", "VozCheck 2");
            InputStream stream;

            int statusCode = urlConnection.getResponseCode();

            // A non-200 reply is read from the error stream, so the server's JSON error body can
            // still reach the delegate.
            if (statusCode == 200) {
                stream = urlConnection.getInputStream();
            } else {
                stream = urlConnection.getErrorStream();
            }
            Log.d(TAG, "Status = " + statusCode);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line + "\n");
            }
            Log.e("Coupon Check", "VozCheck 3");
            bufferedReader.close();

            // The reply is JSON, not form-encoded, so it is parsed as read: "+" and "%" stay.
            String reply = result.toString();
            Log.e("Coupon Check", "VozCheck: " + reply);
            return reply;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed request reaches the delegate as a reply that is not valid, as PostCall reports
        // its timeouts.
        return "{\"Success\":false,\"Valid\":false,\"message\":\"timeout\"}";

    }

    @Override
    public void onPostExecute(String jsonstring) {
        Log.d(TAG, jsonstring);
        try {
            JSONObject response = new JSONObject(jsonstring);
            delegate.onVozCheckCouponResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface VozCheckCouponResponse {
        void onVozCheckCouponResponse(JSONObject result);
    }

}
