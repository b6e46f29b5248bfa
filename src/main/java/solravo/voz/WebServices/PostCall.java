/*
 * Sends a form-encoded POST on a background thread and hands the reply to a PostResponse delegate
 * on the UI thread. doInBackground turns the KeyValue pairs into an encoded query string, writes
 * it as the body, and returns the text of the success or error stream. It records failures in
 * timeoutError, which onPostExecute reads later. onPostExecute parses the text as a JSON object
 * for onPostJSONResponse, falls back to onPostStringResponse when parsing fails, and on a flagged
 * failure sends a built JSON object with message "timeout". The delegate must be set before
 * execute, because every path of onPostExecute calls it.
 */
package solravo.voz.WebServices;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The progress type String is never published; the result is the raw reply text, or "" after a
 * caught exception.
 */
public class PostCall extends AsyncTask<PostCall.KeyValue, String, String> {

    /**
     * Tags this thread's socket traffic for TrafficStats; VozCheckCoupon uses the same value.
     */
    private static final int THREAD_ID = 12345;
    private String stringUrl;
    private String TAG = PostCall.class.getSimpleName();
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
     * runs afterwards. It is set for SocketTimeoutException and any other IOException, so any I/O
     * failure is reported as "timeout". MalformedURLException is caught first and leaves it false.
     */
    boolean timeoutError;
    public PostResponse delegate;

    public PostCall(String oUrl) {
        stringUrl = oUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(PostCall.KeyValue... keyValues) {
        HttpURLConnection urlConnection;

        StringBuilder result = new StringBuilder();

        try {
            URL url = new URL(stringUrl);
            System.out.println("====> PostCall url: " + url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            // Going over either 20-second limit throws SocketTimeoutException, which sets
            // timeoutError.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            Log.e("Validate", "Validate: ");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Uri.Builder is used only to percent-encode each key and value and join the pairs
            // with "&" in array order. For example, phoneNumber "55 1234" becomes
            // "phoneNumber=55%201234".
            Uri.Builder builder = new Uri.Builder();
            for (PostCall.KeyValue keyval : keyValues) {
                builder.appendQueryParameter(keyval.key, keyval.value);
            }
            for (PostCall.KeyValue keyval : keyValues) {
                Log.d(TAG, "PostCall: Key: " + keyval.key);
            }
            TrafficStats.setThreadStatsTag(THREAD_ID);
            // getOutputStream already opens the connection, so the later connect() has no further
            // effect.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(builder.build().getEncodedQuery());

            writer.flush();
            writer.close();
            os.close();

            urlConnection.connect();

            InputStream stream;
            // Only status 200 reads the input stream; every other status, including other 2xx
            // codes, reads the error stream. That stream can be null when there is no body, and
            // the reader then throws into the generic catch.
            if (urlConnection.getResponseCode() == 200) {
                stream = urlConnection.getInputStream();
            } else {
                stream = urlConnection.getErrorStream();
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            // readLine drops line terminators, so "\n" is added back after each line and a
            // non-empty reply always ends with a newline.
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line + "\n");
            }
            bufferedReader.close();
            // The reply is JSON or plain text, not form-encoded, so it is passed on as read: "+" and
            // "%" in its values stay as they are.
            String reply = result.toString();
            Log.e(TAG, reply);
            return reply;

        } catch (SocketTimeoutException e) {
            Log.d(TAG, "timeout");
            e.printStackTrace();
            timeoutError = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            timeoutError = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after any caught exception; timeoutError decides whether onPostExecute treats
        // this "" as a failure or as a reply.
        return "";

    }

    @Override
    public void onPostExecute(String jsonstring) {
        Log.d(TAG, jsonstring);
        // Checked first, so a failed request's "" is not parsed.
        if (timeoutError) {
            Log.d(TAG, "Timeout Error");
            timeoutError();
        } else {
            try {
                // A JSON array, plain text, or "" throws here and goes to the string path
                // unchanged, trailing newline included.
                JSONObject response = new JSONObject(jsonstring);
                delegate.onPostJSONResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
                if (jsonstring instanceof String) {
                    delegate.onPostStringResponse(jsonstring);
                }
            }
        }
    }

    /**
     * Builds the keys VozWebServices reads; makeCallPostProcess maps message "timeout" to its
     * connection error text.
     */
    private void timeoutError() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Success", false);
            jsonObject.put("Valid", false);
            jsonObject.put("message", "timeout");
            delegate.onPostJSONResponse(jsonObject);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public interface PostResponse {
        void onPostJSONResponse(JSONObject result);

        void onPostStringResponse(String result);
    }

    /**
     * One form field; duplicate keys are sent as separate pairs.
     */
    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String oKey, String oVal) {
            key = oKey;
            value = oVal;
        }
    }


}
