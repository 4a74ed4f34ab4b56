/*
 * Holds one process-wide Room database over the file meizu_database.db and exposes a DAO each for
 * steps, sleep data and watch sync times. getInstance builds it lazily under a class lock.
 */
package com.app.meizuapp.database;

import android.content.Context;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import unnamed.SleepDataDao;
import unnamed.StepsDao;
import unnamed.MeizuWatchLastSyncDao;

public abstract class MeizuAppDatabase extends RoomDatabase {
    private static volatile MeizuAppDatabase instance;

    public static MeizuAppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MeizuAppDatabase.class) {
                if (instance == null) {
                    // Only the first caller's context reaches the builder, and later calls ignore
                    // their argument. allowMainThreadQueries lets DAO calls run on the UI thread
                    // without Room throwing.
                    instance = Room.databaseBuilder(
                            context,
                            MeizuAppDatabase.class,
                            "meizu_database.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }

        return instance;
    }

    public abstract StepsDao stepsDao();

    public abstract SleepDataDao sleepDao();

    public abstract MeizuWatchLastSyncDao watchLastSyncDao();
}
