package unnamed;

import android.os.AsyncTask;

/**
 * Writes one sync record off the main thread. Only params[0] is used; extra arguments are ignored.
 */
class InsertWatchLastSyncTask extends AsyncTask<WatchLastSync2, Void, Void> {

    private final WatchLastSyncDao2 dao;

    public InsertWatchLastSyncTask(WatchLastSyncDao2 watchLastSyncDao) {
        this.dao = watchLastSyncDao;
    }

    @Override
    protected Void doInBackground(final WatchLastSync2... params) {
        dao.insert(params[0]);
        return null;
    }

}
