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
 * Posts {"number": ...} to Utils.CHECK_BLACKLIST off the main thread and passes the response body
 * to delegate on the main thread. delegate must be set before execute().
 */
public class CheckPhoneBlackList extends AsyncTask<String, Void, String> {

    private static final String TAG = "CheckPhoneBlackList";

    private JSONObject jsonInfo;

    public OnValidateResult delegate = null;

    public CheckPhoneBlackList(JSONObject jsonInfo) {
        super();
        this.jsonInfo = jsonInfo;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d(TAG, "JSON: " + jsonInfo);
        return post(TAG, Utils.CHECK_BLACKLIST, jsonInfo.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(TAG, "OnPostExecute: " + result);
        delegate.processResultValidateBlackList(result);
    }

    /**
     * Posts the JSON and returns the response body whatever the HTTP status. On a network error
     * a JSON with only "message" is returned, so the caller shows that message.
     */
    static String post(String tag, String url, String jsonInfo) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();

        final MediaType mediaType = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(mediaType, jsonInfo);
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("content-type", "application/json")
                .build();

        try {
            final Response response = client.newCall(request).execute();
            String result = response.body().string();
            Log.d(tag, "Result: " + result);
            response.body().close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return "{\"message\": \"No fue posible conectar con el servidor, intenta de nuevo.\"}";
        }
    }

    public interface OnValidateResult {
        void processResultValidateBlackList(String result);
    }
}
