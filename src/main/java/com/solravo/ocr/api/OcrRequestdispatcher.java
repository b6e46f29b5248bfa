/*
 * Asks the DISPATCH_COUPON endpoint to issue a coupon for one ticket and product, then reports the
 * outcome to an OcrDispatherResult. The ticket and product ids are fixed at construction.
 * doInBackground sends the blocking POST through OkHttp, and onPostExecute parses the reply on the
 * main thread. A true status yields the coupon id and text from the data object, and a false
 * status yields the server's message.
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

import org.json.JSONObject;

public class OcrRequestdispatcher extends AsyncTask<String, Void, String> {
    private String ticket_id = "";
    private int product_id = 0;
    private OcrDispatherResult ocrDispatherResult;
    private static final int THREAD_ID = 12345;

    public OcrRequestdispatcher(String ticket_id, int product_id, OcrDispatherResult ocrDispatherResult) {
        this.ticket_id = ticket_id;
        this.product_id = product_id;
        this.ocrDispatherResult = ocrDispatherResult;
    }

    @Override
    protected String doInBackground(String... strings) {
        return dispatchCoupon();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        Log.d("JSON", "OnPostExecute: " + s);

        try {
            // A parse error or a missing key is reported to the callback as a failure with the
            // exception message.
            JSONObject json = new JSONObject(s);

            boolean status;
            String coupon = null;
            String message = null;
            // When status is false, this stays 0 and coupon stays null, so callers must tell the
            // outcomes apart by status and not by these values.
            long coupon_id = 0;

            if (json.getBoolean("status")) {
                status = true;
                // On success the coupon fields sit one level down, under data, while the failure
                // message is top-level.
                json = json.getJSONObject("data");
                coupon_id = json.getLong("coupon_id");
                coupon = json.getString("coupon");
            } else {
                status = false;
                message = json.getString("message");
            }
            ocrDispatherResult.dispatcherResult(status, message, coupon_id, coupon);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure is reported with id 0 and a null coupon, the same shape as a server-side
            // refusal, with the exception text as the message.
            ocrDispatherResult.dispatcherResult(false, e.getMessage(), 0, null);
        }

    }

    private String dispatchCoupon() {
        // Returned on IOException. The empty body then fails to parse in onPostExecute, which
        // reports the failure.
        String s = "";

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("application/json");
        // ticket_id is quoted and escaped so it cannot break out of the JSON string
        RequestBody body = RequestBody.create(mediaType, "{" +
                "    \"ticket_id\": " + JSONObject.quote(ticket_id) + "," +
                "    \"product_id\": " + product_id + "," +
                "    \"client_id\": 17" +
                "}");
        Request request = new Request.Builder()
                .url(Utils.DISPATCH_COUPON)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();
        Log.d("JSON", "Request: " + request);

        try {
            // execute blocks until the reply arrives, which is why this runs from doInBackground
            // and not on the main thread.
            Response response = client.newCall(request).execute();
            String res = response.body().string();
            Log.d("JSON", "Result: " + res);
            response.body().close();
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            return s;
        }

    }

    /**
     * Called from onPostExecute on the main thread.
     */
    public interface OcrDispatherResult {
        void dispatcherResult(boolean status, String message, long couponId, String coupon);
    }
}
