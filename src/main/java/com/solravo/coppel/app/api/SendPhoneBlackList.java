package com.solravo.coppel.app.api;

import android.os.AsyncTask;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import solravo.Utils.Utils;

import org.json.JSONObject;

/**
 * Posts {"number": ...} to Utils.SEND_BLACKLIST off the main thread.
 * The response body goes to delegate on the main thread. delegate must be set before execute().
 */
public class SendPhoneBlackList extends AsyncTask<String, Void, String> {

    private static final String TAG = "SendPhoneBlackList";

    private JSONObject jsonInfo;

    public Function1<String, Unit> delegate = null;

    public SendPhoneBlackList(JSONObject jsonInfo) {
        super();
        this.jsonInfo = jsonInfo;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d(TAG, "JSON: " + jsonInfo);
        return CheckPhoneBlackList.post(TAG, Utils.SEND_BLACKLIST, jsonInfo.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(TAG, "OnPostExecute: " + result);
        delegate.invoke(result);
    }

    public interface OnValidateResult {
        void processResultValidateSendBlackList(String result);
    }
}
