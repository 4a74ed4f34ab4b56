/*
 * Inserts one last-sync record through the DAO on a background thread; only the first argument is
 * written.
 */
package unnamed;

import android.os.AsyncTask;

class InsertWatchLastSyncTask extends AsyncTask<MeizuWatchLastSync, Void, Void> {

    private final MeizuWatchLastSyncDao dao;

    public InsertWatchLastSyncTask(MeizuWatchLastSyncDao watchLastSyncDao) {
        this.dao = watchLastSyncDao;
    }

    @Override
    protected Void doInBackground(final MeizuWatchLastSync... params) {
        dao.insert(params[0]);
        return null;
    }

}
