package solravo.Utils;

import android.os.AsyncTask;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Checks off the main thread whether a bare host name (for example Utils.PING_URL) resolves,
 * which counts as being online. The result is true when the name resolves.
 */
public class NetTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "NetTask";

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            InetAddress address = InetAddress.getByName(params[0]);
            Log.d(TAG, "Resolved: " + address.getHostAddress());
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }
}
