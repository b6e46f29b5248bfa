package com.solravo.coppel.app.api;

import android.os.AsyncTask;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import solravo.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks Utils.DISPATCH_SINGLE for one coupon off the main thread, sending the dispatcher key of
 * the current environment as {"key": ...}. The reply carries the coupon in data.name.
 * The response body goes to delegate on the main thread. delegate must be set before execute().
 */
public class DispatchSingle extends AsyncTask<String, Void, String> {

    private static final String TAG = "DispatchSingle";

    public Function1<String, Unit> delegate = null;

    public DispatchSingle() {
        super();
    }

    @Override
    protected String doInBackground(String... params) {
        JSONObject json = new JSONObject();
        try {
            json.put("key", Utils.getKeyDispatcherSingle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "JSON: " + json);
        return CheckPhoneBlackList.post(TAG, Utils.DISPATCH_SINGLE, json.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(TAG, "OnPostExecute: " + result);
        delegate.invoke(result);
    }

    public interface OnValidateResult {
        void processResultValidateDispatchSingle(String result);
    }
}
