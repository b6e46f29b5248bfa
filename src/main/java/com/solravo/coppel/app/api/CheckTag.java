package com.solravo.coppel.app.api;

import android.os.AsyncTask;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import solravo.Utils.Utils;

import org.json.JSONObject;

/**
 * Posts {"devicetag": ...} to Utils.CHECK_TAG off the main thread. The response body goes to
 * delegate on the main thread with option 0 and fromUpdate false; the callers supply their own
 * values for those. delegate must be set before execute().
 */
public class CheckTag extends AsyncTask<String, Void, String> {

    private static final String TAG = "CheckTag";

    private JSONObject jsonInfo;

    public Function3<String, Integer, Boolean, Unit> delegate = null;

    public CheckTag(JSONObject jsonInfo) {
        super();
        this.jsonInfo = jsonInfo;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d(TAG, "JSON: " + jsonInfo);
        return CheckPhoneBlackList.post(TAG, Utils.CHECK_TAG, jsonInfo.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(TAG, "OnPostExecute: " + result);
        delegate.invoke(result, 0, false);
    }

    public interface OnValidateResult {
        void processResultValidateCheckTag(String result, int option, boolean fromUpdate);
    }
}
