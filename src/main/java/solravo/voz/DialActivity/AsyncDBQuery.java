/*
 * Runs one recent-calls database action off the UI thread and hands the outcome back on it. A
 * caller fills an AsyncParams with a context, a queryAction, and the ids, limit or call that
 * action needs. The caller then sets delegate and executes the task. doInBackground opens the Room
 * database and picks the DAO call by action, and onPostExecute forwards the resulting list to
 * delegate.
 */
package solravo.voz.DialActivity;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;

import java.util.ArrayList;

import solravo.voz.RecentCallsModel;

public class AsyncDBQuery extends AsyncTask<AsyncDBQuery.AsyncParams, Void, ArrayList<RecentCallsModel.Call>> {
    private String TAG = "AsyncDBQuery";
    private ArrayList<RecentCallsModel.Call> resultData = new ArrayList<>();
    public DatabaseResponse delegate = null;

    @Override
    protected ArrayList<RecentCallsModel.Call> doInBackground(AsyncParams... asyncParams) {
        // Only the first AsyncParams is read, and the database is built anew on each run from the
        // application context.
        RecentCallsModel.RecentCallsDatabase db = Room.databaseBuilder(asyncParams[0].context.getApplicationContext(),
                RecentCallsModel.RecentCallsDatabase.class, "database-name").build();
        // Insert, delete and any other action leave this null, so in those cases the delegate
        // receives null rather than an empty list.
        ArrayList<RecentCallsModel.Call> result = null;
        switch (asyncParams[0].query) {
            case getAll:
                result = (ArrayList<RecentCallsModel.Call>) db.callDao().getAll();
                break;

            case getByIds:
                result = (ArrayList<RecentCallsModel.Call>) db.callDao().getByIds(asyncParams[0].ids);
                break;

            case getLimit:
                result = (ArrayList<RecentCallsModel.Call>) db.callDao().getLimit(asyncParams[0].limit);
                break;

            case insert:
                db.callDao().insertCall(asyncParams[0].call);
                break;

            default:
                break;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<RecentCallsModel.Call> result) {
        super.onPostExecute(result);
        // Without a delegate the result is simply dropped.
        if (delegate != null) delegate.onFinishDatabaseQuery(result);
    }

    public enum queryAction {getAll, getByIds, getLimit, insert, delete}

    public static class AsyncParams {
        public RecentCallsModel.Call call;
        public queryAction query;
        public Context context;
        public int[] ids;
        public int limit;
    }

    public interface DatabaseResponse {
        void onFinishDatabaseQuery(ArrayList<RecentCallsModel.Call> response);
    }
}
