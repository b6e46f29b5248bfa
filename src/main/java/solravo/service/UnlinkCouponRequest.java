package solravo.service;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expires or suspends a linked coupon: a POST of the VPN user name and device token as JSON to the
 * URL given to execute (expire or suspend URL plus the user name), with the stored API token as
 * Bearer authorization. The reply body ({"status", "message"}) goes to delegate on the main
 * thread together with the type, "" when the request fails. delegate must be set before execute.
 */
public class UnlinkCouponRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "UnlinkCouponRequest";

    public OnRequestResult delegate;

    private String username;
    private String deviceToken;
    private String apiToken;
    private Type type;

    public enum Type {
        expire, suspend
    }

    public UnlinkCouponRequest(String username, String deviceToken, String apiToken, Type type) {
        this.username = username;
        this.deviceToken = deviceToken;
        this.apiToken = apiToken;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("username", username);
            body.put("device_token", deviceToken);

            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Authorization", "Bearer " + apiToken);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();

            int statusCode = urlConnection.getResponseCode();
            Log.d(TAG, type + " status = " + statusCode);
            return APITokenRequest.readReply(urlConnection, statusCode);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "Result: " + result);
        delegate.unlinkProcessResult(result, type);
    }

    public interface OnRequestResult {
        void unlinkProcessResult(String result, UnlinkCouponRequest.Type type);
    }
}
