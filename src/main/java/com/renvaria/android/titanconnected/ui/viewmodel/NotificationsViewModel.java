/*
 * Exposes the stored fitness notifications to the UI through the repository singleton.
 */
package com.renvaria.android.titanconnected.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import lanvivel.commons.model.server.fitnessmodel.FitnessNotificationData;

import java.util.List;

import unnamed.NotificationRepository;

public class NotificationsViewModel extends AndroidViewModel {

    private NotificationRepository repository;
    private final LiveData<List<FitnessNotificationData>> notifications;

    public NotificationsViewModel(Application application) {
        super(application);
        repository = NotificationRepository.getInstance();
        // The LiveData is fetched once here, and the same object is returned by every
        // getNotifications call, so all observers share it.
        notifications = repository.getAllNotifications(application);
    }

    public LiveData<List<FitnessNotificationData>> getNotifications() {
        return notifications;
    }

}
