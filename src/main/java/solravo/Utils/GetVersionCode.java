package solravo.Utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the newest published version name of the app: a GET of the URL given to execute, whose
 * reply body is the version text (for example "1.0.13"). The trimmed text goes to delegate on the
 * main thread, "" when it cannot be read. delegate must be set before execute.
 */
public class GetVersionCode extends AsyncTask<String, Void, String> {

    private static final String TAG = "GetVersionCode";

    public VersionCode delegate;

    private final Activity activity;

    public GetVersionCode(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            return result.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String versionCode) {
        Log.d(TAG, activity.getPackageName() + " published version: " + versionCode);
        delegate.onVersionCodeResult(versionCode);
    }

    public interface VersionCode {
        void onVersionCodeResult(String versionCode);
    }
}
