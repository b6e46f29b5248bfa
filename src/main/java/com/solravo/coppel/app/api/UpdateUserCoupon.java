/*
 * Sends a coupon update for one user as an AsyncTask. The constructor keeps the JSON and the user
 * id, doInBackground posts them with its own OkHttp client and returns the body text, and
 * onPostExecute hands that text to the delegate. Unlike the shared post helper in
 * CheckPhoneBlackList, a network failure here yields an empty string rather than a JSON message,
 * and the content type comes only from the body's media type.
 */
package com.solravo.coppel.app.api;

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
 * Posts the user's coupon JSON ({"coupon": code}) to Utils.UpdateUserCupon_URL plus the user id
 * off the main thread and passes the response body to delegate on the main thread. delegate must
 * be set before execute().
 */
public class UpdateUserCoupon extends AsyncTask<String, Void, String> {

    private static final String TAG = "UpdateUserCoupon";

    private JSONObject jsonInfo;
    /**
     * Joined to the base URL by string concatenation, so id 42 gives UpdateUserCupon_URL followed
     * by "42".
     */
    private Integer idUser;

    public OnValidateResult delegate = null;

    public UpdateUserCoupon(JSONObject jsonInfo, Integer idUser) {
        super();
        this.jsonInfo = jsonInfo;
        this.idUser = idUser;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d(TAG, "JSON: " + jsonInfo);
        // Left as "" when the call or the body read throws IOException, and the delegate then
        // receives that empty string.
        String result = "";
        // Each task builds its own client, and the 50-second limits apply separately to
        // connecting, writing and reading.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();

        final MediaType mediaType = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(mediaType, jsonInfo.toString());
        final Request request = new Request.Builder()
                .url(Utils.UpdateUserCupon_URL + idUser)
                .post(body)
                .build();

        try {
            final Response response = client.newCall(request).execute();
            // The body is read whatever the HTTP status, so an error status still passes its body
            // text on.
            result = response.body().string();
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(TAG, "OnPostExecute: " + result);
        delegate.processResultValidate(result);
    }

    public interface OnValidateResult {
        void processResultValidate(String result);
    }
}
