/*
 * Writes steps rows through the given DAO on a background thread, taking either one record or a
 * list as its first argument.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

class InsertStepsTask extends AsyncTask<Object, Void, Void> {
    private final StepsDao dao;

    public InsertStepsTask(StepsDao stepsDao) {
        this.dao = stepsDao;
    }

    @Override
    protected Void doInBackground(final Object... params) {
        // Any other argument type is ignored.
        if(params[0] instanceof StepsData) {
            dao.insert((StepsData)params[0]);
        } else if(params[0] instanceof ArrayList) {
            dao.insertAll((ArrayList) params[0]);
        }
        return null;
    }
}
