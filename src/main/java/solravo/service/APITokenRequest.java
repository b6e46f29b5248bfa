package solravo.service;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the backend for an API token: a POST to the URL given to execute. The reply body
 * ({"access_token", "token_type", "expires_in"}) goes to delegate on the main thread, "" when the
 * request fails. delegate must be set before execute.
 */
public class APITokenRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "APITokenRequest";

    public OnTokenResult delegate;

    public APITokenRequest() {
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.connect();

            int statusCode = urlConnection.getResponseCode();
            Log.d(TAG, "Status = " + statusCode);
            return readReply(urlConnection, statusCode);
        } catch (IOException e) {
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
        delegate.tokenResult(result);
    }

    /** The reply's body, also of a refusal (status 400 or above), which carries the server's message; "" without one. */
    static String readReply(HttpURLConnection urlConnection, int statusCode) throws IOException {
        InputStream inputStream = statusCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
        if (inputStream == null)
            return "";
        StringBuilder result = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line).append("\n");
        }
        bufferedReader.close();
        return result.toString();
    }

    public interface OnTokenResult {
        void tokenResult(String json);
    }
}
