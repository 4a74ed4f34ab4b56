/*
 * Lets the user pick the installed apps to get reminders for. An AsyncTask loads the installed
 * applications off the main thread, keeps those with a launch intent, checks the ones whose
 * package names were saved before, and builds an AppListAdapter from them. The OK button saves the
 * adapter's selection and closes the screen. The apps and adapter fields are filled by the
 * background task and read on the main thread afterwards.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.model.ApplicationData;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppListAdapter;
import unnamed.AppPreferences;

public class AppReminderSelectionActivity extends AppCompatActivity {
    private PackageManager packageManager = null;
    private ArrayList<ApplicationData> apps = null;
    private AppListAdapter adapter = null;

    RecyclerView appList;
    AppPreferences settings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_reminder_selection);

        packageManager = getPackageManager();
        settings = AppPreferences.getInstance(this);
        appList = findViewById(R.id.app_list);
        appList.setLayoutManager(new LinearLayoutManager(AppReminderSelectionActivity.this));
        Button ok = (Button)findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection comes from the adapter built by the load task, so OK relies on
                // that task having finished.
                settings.saveApplicationData(AppReminderSelectionActivity.this,adapter.getSelectedApps());
                AppReminderSelectionActivity.this.finish();
                Toast.makeText(AppReminderSelectionActivity.this,"Applications selected successfully",Toast.LENGTH_SHORT).show();
            }
        });
        new LoadApplicationsTask().execute();
    }

    /**
     * Apps with no launch intent are skipped; an exception for one entry is printed and drops only
     * that entry.
     */
    private ArrayList<ApplicationData> getLaunchableApps(List<ApplicationInfo> applicationInfoList) {
        ArrayList<ApplicationData> applicationDataList = new ArrayList<>();
        for(int i=0;i<applicationInfoList.size();i++){
            try {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(applicationInfoList.get(i).packageName);
                if (launchIntent == null) continue;
                applicationDataList.add(ApplicationData.fromApplicationInfo(applicationInfoList.get(i), packageManager));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  applicationDataList;
    }

    private void applyAdapter(final AppListAdapter adapter) {
        appList.setAdapter(adapter);
    }

    /**
     * Async task to load the list of installed apps and apply it to our
     * list UI.
     */
    class LoadApplicationsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog = null;

        private LoadApplicationsTask() {
        }

        @Override
        protected void onPreExecute() {
            try {
                // A failure to show the dialog is printed and loading continues.
                progressDialog = ProgressDialog.show(AppReminderSelectionActivity.this, null, "Loading application info...");
            }catch (Exception e){
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // GET_META_DATA includes each app's meta-data in the returned ApplicationInfo.
            apps = getLaunchableApps(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            ArrayList<String> savedPackages = settings.getApplicationData(AppReminderSelectionActivity.this);
            for(int i=0;i<apps.size();i++) {
                // With no saved list, the checked flags stay as ApplicationData created them;
                // otherwise an app is checked only if its package is saved, e.g. saved [a, c] and
                // apps a, b, c check a and c.
                if(savedPackages != null) {
                    if (savedPackages.contains(apps.get(i).getAppPackageName()))
                        apps.get(i).setChecked(true);
                    else
                        apps.get(i).setChecked(false);
                }
            }

            // The adapter is built on the background thread but only attached to the RecyclerView
            // in onPostExecute, which runs on the main thread.
            adapter = new AppListAdapter(AppReminderSelectionActivity.this, apps);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppReminderSelectionActivity.this.applyAdapter(adapter);
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }
    }
}
