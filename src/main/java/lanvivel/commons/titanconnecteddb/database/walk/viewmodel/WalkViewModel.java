/*
 * Lets screens save five-minute and daily walking records and read them back, together with a
 * value list, a personal best and a daily total. Reads return LiveData, so observers are updated
 * when the stored data changes. Writes return nothing and pass their input unchanged to the
 * repository.
 */
package lanvivel.commons.titanconnecteddb.database.walk.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;
import lanvivel.commons.model.server.fitnessmodel.PersonalBest;

import java.util.List;

import unnamed.WalkRepository;
import unnamed.UnitValue;

/**
 * Thin layer over WalkRepository: every call forwards to one repository instance created from
 * the application context when the view-model is built.
 */
public class WalkViewModel extends AndroidViewModel {
    private final WalkRepository repository;

    public WalkViewModel(Application application) {
        super(application);
        repository = new WalkRepository(application);
    }

    public void saveFiveMinuteWalks(List<FiveMinuteWData> walks){
        repository.saveFiveMinuteData(walks);
    }

    public void saveDailyWalk(DailyWalkData walk){
        repository.saveDailyWalkData(walk);
    }

    public LiveData<List<FiveMinuteWData>> getFiveMinuteWalks(String macAddress){
        // The macAddress is passed on together with a fixed false flag. How the flag changes the
        // repository's query is defined in WalkRepository, not here.
        return repository.getFiveMinuteData(macAddress, false);
    }

    public LiveData<List<UnitValue>> getWalks(){
        return repository.getValueList();
    }

    public LiveData<List<DailyWalkData>> getDailyWalks(){
        // Uses the same fixed false flag as getFiveMinuteWalks, so this view-model only ever reads
        // the variant that the flag selects.
        return repository.getDailyWalkData(false);
    }

    public String getWalkSummary(String mac) {
        return repository.getMacAddress();
    }

    public LiveData<PersonalBest> getPersonalBest() {
        return repository.getPersonalBest();
    }

    public LiveData<Integer> getWalkCount(){
        // The count is the repository's daily total, delivered as LiveData rather than a plain
        // int, so a screen observes it instead of polling.
        return repository.getDailyTotal();
    }
}
