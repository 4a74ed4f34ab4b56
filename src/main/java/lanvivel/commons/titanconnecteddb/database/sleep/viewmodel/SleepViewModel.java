/*
 * Gives screens sleep data through a view-model whose methods each forward to one SleepRepository
 * built from the application context in the constructor. Reads return the repository's LiveData or
 * status string unchanged, and writes pass minute lists or daily summaries straight through. The
 * view-model holds no state beyond that repository reference.
 */
package lanvivel.commons.titanconnecteddb.database.sleep.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

import unnamed.DailySleepData;
import unnamed.FitnessSummaryItem;
import unnamed.HeartRateRecord;
import unnamed.SleepMinuteData;
import unnamed.SleepRepository;

public class SleepViewModel extends AndroidViewModel {
    private final SleepRepository repository;

    public SleepViewModel(Application application) {
        super(application);
        // The AndroidViewModel constructor supplies the Application, so the repository gets a
        // context that is not tied to any single activity.
        repository = new SleepRepository(application);
    }

    public LiveData<List<FitnessSummaryItem>> getSleepRecords(){
        return repository.getSleepRecords();
    }

    public LiveData<List<SleepMinuteData>> getSleepsForDate(String macAddress){
        // Passes false as the repository's second argument. What that flag selects is decided
        // inside SleepRepository, so callers of this method always get that one variant.
        return repository.getSleepMinutes(macAddress, false);
    }

    public LiveData<HeartRateRecord> getSleepSummary(String macAddress){
        return repository.getSleepSummary(macAddress);
    }
    
    public void saveSleeps(List<SleepMinuteData> sleeps){
       repository.saveSleepMinutes(sleeps);
    }

    public void saveSleep(DailySleepData sleep){
        repository.saveSleepSummary(sleep);
    }

    public String getSleepStatus(String macAddress) {
        return repository.getSleepStatus();
    }

    public LiveData<List<SleepMinuteData>> getSleepsBetween(String fromDate, String toDate){
        return repository.getSleepsBetween(fromDate,toDate);
    }
}
