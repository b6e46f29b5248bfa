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
 * Redeems a coupon: a POST of the device, carrier, position, platform, phone number, device id and
 * chosen group as JSON to the URL given to execute (redeem URL plus the coupon code), with the API
 * token ("type access") as Authorization. The reply body goes to delegate on the main thread, ""
 * when the request fails. delegate must be set before execute.
 */
public class CouponValidationRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "CouponValidationRequest";

    public OnRequestResult delegate;

    private String deviceToken;
    private String carrierName;
    private double latitude;
    private double longitude;
    private String apiToken;
    private String platform;
    private String phoneNumber;
    private String deviceId;
    private int groupId;

    public CouponValidationRequest(String deviceToken, String carrierName, double latitude, double longitude,
                                   String apiToken, String platform, String phoneNumber, String deviceId, int groupId) {
        this.deviceToken = deviceToken;
        this.carrierName = carrierName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.apiToken = apiToken;
        this.platform = platform;
        this.phoneNumber = phoneNumber;
        this.deviceId = deviceId;
        this.groupId = groupId;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("device_token", deviceToken);
            body.put("carrier_name", carrierName);
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            body.put("platform", platform);
            body.put("phone_number", phoneNumber);
            body.put("device_id", deviceId);
            body.put("group_id", groupId);
            Log.d(TAG, "JSON: " + body);

            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Authorization", apiToken);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();

            int statusCode = urlConnection.getResponseCode();
            Log.d(TAG, "Status = " + statusCode);
            // A refusal still carries the server's status and message, so its body is read too.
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
        delegate.processResult(result);
    }

    public interface OnRequestResult {
        void processResult(String result);
    }
}
