/*
 * Reads and writes last-sync records for a watch. load must be called with a MAC before
 * getLastSync returns anything but null, and inserts run through a background task.
 */
package unnamed;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.app.meizuapp.database.MeizuAppDatabase;

public class WatchLastSyncRepository {

    private MeizuWatchLastSyncDao dao;
    private LiveData<MeizuWatchLastSync> liveData;

    public WatchLastSyncRepository(Application application){
        MeizuAppDatabase database  = MeizuAppDatabase.getInstance(application);
        dao = database.watchLastSyncDao();
    }

    public void load(String macAddress){
        // Replaces the held LiveData, so observers of the previous one keep watching the old MAC.
        liveData = dao.getLastSync(macAddress);
    }

    public LiveData<MeizuWatchLastSync> getLastSync(){
        return liveData;
    }

    public void insert(MeizuWatchLastSync watchLastSync){
        new InsertWatchLastSyncTask(dao).execute(watchLastSync);
    }

}
