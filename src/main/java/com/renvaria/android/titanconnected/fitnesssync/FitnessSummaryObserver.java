/*
 * For each item in the first summary list it gets, this observer asks the sleep repository for
 * that date's minutes. On each non-empty answer it pairs the minutes with the item of the same
 * date and adds a FitnessDataModel to the shared models list. When the models list reaches the
 * size of the item list, it hands one FitnessDataResponse to the service's uploadSleepData. Each
 * per-date observer and the outer LiveData detach after their first handled result, and all of
 * them are bound to the service's lifecycle.
 */
package com.renvaria.android.titanconnected.fitnesssync;

import android.arch.lifecycle.LiveData;

import lanvivel.commons.model.fitness.FitnessDataModel;

import java.util.List;

import unnamed.AppUtils;
import unnamed.FitnessDataResponse;
import unnamed.FitnessSummaryItem;
import unnamed.SleepMinuteData;
import unnamed.SleepRepository;
import android.arch.lifecycle.Observer;

/**
 * Observes a list of sleep summary items, loads the sleep minutes of each one and
 * uploads them once all items have been collected.
 */
class FitnessSummaryObserver implements Observer<List<FitnessSummaryItem>> {

    final FitnessSyncService service;
    final SleepRepository sleepRepository;
    /**
     * Filled by every per-date callback; its size, compared with the item count, is the only
     * completion signal for the batch.
     */
    final List models;
    final LiveData liveData;

    FitnessSummaryObserver(FitnessSyncService fitnessSyncService, SleepRepository repository, List models, LiveData liveData) {
        service = fitnessSyncService;
        sleepRepository = repository;
        this.models = models;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(final List<FitnessSummaryItem> list) {

        for (final FitnessSummaryItem summaryItem : list) {
            final LiveData data = sleepRepository.getSleepMinutes(summaryItem.getDate(),true);
            data.observe(service, new Observer<List<SleepMinuteData>>() {
                @Override
                public void onChanged(List<SleepMinuteData> sleepMinuteDataList) {
                    // Returning here skips the removal below, so this date's query stays observed
                    // and a later non-empty answer can still add its model.
                    if (AppUtils.isEmptyList(sleepMinuteDataList)) {
                        return;
                    }

                    for (FitnessSummaryItem summaryItem : list) {

                        // Items are matched by the date of the first minute entry, compared
                        // without regard to case.
                        if (!summaryItem.getDate().equalsIgnoreCase(sleepMinuteDataList.get(0).getDate())) {
                            continue;
                        }
                        FitnessDataModel model = new FitnessDataModel();
                        model.populateFrom(new Object[]{summaryItem, sleepMinuteDataList});
                        models.add(model);

                        // With three items, the first two answers add models without uploading;
                        // the third makes both sizes three and triggers the single upload.
                        if (list.size() > 0 && models.size() == list.size()) {
                            FitnessDataResponse dataResponse = new FitnessDataResponse(models);
                            service.uploadSleepData(dataResponse);
                        }
                        break;
                    }

                    if (null != data) {
                        data.removeObservers(service);//removing observer after the first result.
                    }
                }
            });
        }
        if (null != liveData) {
            liveData.removeObservers(service);//removing observer after the first result.
        }
    }
}
