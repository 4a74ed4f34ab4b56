/*
 * Runs a sleep insert on AsyncTask's background thread. It calls insert for a single entity or
 * insertAll for a list, chosen by the type of the first argument.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

class SleepDataInsertTask extends AsyncTask<Object, Void, Void> {

    private final SleepDataDao dao;

    public SleepDataInsertTask(SleepDataDao dao) {
        this.dao = dao;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        // Only objects[0] is examined; a value of any other type writes nothing.
        if (objects[0] instanceof SleepDataEntity) {
            dao.insert((SleepDataEntity) objects[0]);
        } else if (objects[0] instanceof ArrayList) {
            dao.insertAll((ArrayList<SleepDataEntity>) objects[0]);
        }
        return null;
    }

}
