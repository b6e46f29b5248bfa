/*
 * Posts a JSON payload to a validation endpoint off the main thread and hands the server's reply
 * to a listener. The constructor stores the id and JSON. doInBackground serialises the JSON and
 * calls executeHttpClient, which builds a fresh OkHttp client with 50-second timeouts, appends the
 * id to Utils.VALIDATION_URL and sends the body synchronously. onPostExecute then passes the
 * returned text to delegate on the main thread.
 */
package de.blinkt.publifon_datos.api;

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

public class Nutrivalidate extends AsyncTask<String, Void, String> {

    private static final int THREAD_ID = 123456;
    private static final String TAG = "Nutrivalidate";


    private String uniqueid;
    private JSONObject jsonInfo;

    /**
     * Must be set before execute() is called, because onPostExecute calls it without checking for
     * null.
     */
    public OnValidateResult delegate = null;

    public Nutrivalidate(String uniqueid, JSONObject jsonInfo){
        super();
        this.uniqueid = uniqueid;
        this.jsonInfo = jsonInfo;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d(TAG,"JSON: "+ jsonInfo);
        // jsonInfo must be non-null here, since toString() is called on it directly.
        return executeHttpClient(uniqueid, jsonInfo.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(TAG,"OnPostExecute: "+ result);
        // Runs on the main thread, so the listener can update views with the result.
        delegate.processResultValidate(result);
    }

    //CLIENT
    public static String executeHttpClient(String uniqueid, String jsonInfo) {
        // Stays the empty string if the call throws IOException, so callers get "" rather than
        // null when the network fails.
        String result = "";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();

        final MediaType mediaType = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(mediaType, jsonInfo);
        final Request request = new Request.Builder()
                .url(Utils.VALIDATION_URL + uniqueid)
                .post(body)
                .build();

        try {
            final Response response = client.newCall(request).execute();
            result = response.body().string();
            Log.d(TAG,"Result: "+result);
            response.body().close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public interface OnValidateResult {
        void processResultValidate(String result);
    }


}
