package unnamed;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.app.meizuapp.database.MeizuAppDatabase;

public class WatchLastSyncRepository {

    private WatchLastSyncDao2 dao;
    private LiveData<WatchLastSync2> liveData;

    public WatchLastSyncRepository(Application application){
        MeizuAppDatabase database  = MeizuAppDatabase.getInstance(application);
        dao = database.watchLastSyncDao();
    }

    /**
     * Must run before getLastSync, which returns null until then. Each call replaces the LiveData,
     * and observers of the old one are not moved over.
     */
    public void load(String macAddress){
        liveData = dao.getLastSync(macAddress);
    }

    public LiveData<WatchLastSync2> getLastSync(){
        return liveData;
    }

    public void insert(WatchLastSync2 watchLastSync){
        new InsertWatchLastSyncTask(dao).execute(watchLastSync);
    }

}
