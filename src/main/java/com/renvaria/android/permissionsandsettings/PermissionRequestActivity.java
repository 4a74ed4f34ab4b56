/*
 * Walks the user through granting a fixed set of runtime permissions. checkPermissions rebuilds
 * the list of ungranted permissions and refreshes the permission rows and the button text. Tapping
 * the button checks again, then requests the pending permissions, or opens
 * ConfigureSettingsActivity when none are left. After the system dialog returns, the state is
 * checked again. pendingPermissions is the state that all of these steps share.
 */
package com.renvaria.android.permissionsandsettings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import com.renvaria.android.titanconnected.R;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionRequestActivity extends AppCompatActivity {
    private View contactsLayout;
    private View messagesLayout;
    private View callLayout;
    private View locationLayout;
    private View galleryLayout;
    private View cameraLayout;
    private Button grantButton;

    /**
     * checkPermissions walks these in order and copies each ungranted entry into
     * pendingPermissions.
     */
    final String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Cleared and rebuilt by every checkPermissions call. updatePermissionViews and
     * requestPendingPermissions only read it, so a check has to run before either of them.
     */
    ArrayList<String> pendingPermissions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_request);

        grantButton = findViewById(R.id.grant_permissions_button);
        contactsLayout = findViewById(R.id.ll_contacts_permission);
        messagesLayout = findViewById(R.id.ll_messages_permission);
        callLayout = findViewById(R.id.ll_call_permission);
        locationLayout = findViewById(R.id.ll_location_permission);
        galleryLayout = findViewById(R.id.ll_gallery_permission);
        cameraLayout = findViewById(R.id.ll_camera_permission);

        // The first check sets row visibility and button text before the user taps anything.
        checkPermissions();
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking again before the request means permissions granted elsewhere since the
                // last check are not requested a second time.
                checkPermissions();
                requestPendingPermissions();
            }
        });
    }

    /**
     * Hides every row, then shows one row for each pending permission by matching substrings of
     * its name. Several permissions can map to one row: ACCESS_FINE_LOCATION and
     * ACCESS_COARSE_LOCATION both contain LOCATION and show the same location row.
     */
    private void updatePermissionViews() {
        hideAllPermissionViews();
        if (pendingPermissions.size() > 0) {

            for (String permission : pendingPermissions) {


                if (permission.contains("CONTACT")) {
                    contactsLayout.setVisibility(View.VISIBLE);
                } else if (permission.contains("SMS")) {
                    messagesLayout.setVisibility(View.VISIBLE);

                } else if (permission.contains("PHONE")) {
                    // READ_PHONE_STATE and CALL_PHONE both contain PHONE, so either one pending
                    // shows the call row.
                    callLayout.setVisibility(View.VISIBLE);

                } else if (permission.contains("CAMERA")) {
                    cameraLayout.setVisibility(View.VISIBLE);
                } else if (permission.contains("EXTERNAL_STORAGE")) {
                    galleryLayout.setVisibility(View.VISIBLE);

                } else if (permission.contains("LOCATION")) {
                    locationLayout.setVisibility(View.VISIBLE);

                }
            }
            // The button text depends only on whether the list is empty.
            grantButton.setText("Grant Permissions");

        } else {
            grantButton.setText("All Permissions Granted");

        }
    }

    private void hideAllPermissionViews() {
        contactsLayout.setVisibility(View.GONE);
        messagesLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);
        galleryLayout.setVisibility(View.GONE);
        cameraLayout.setVisibility(View.GONE);
    }

    private void checkPermissions(){

        pendingPermissions.clear();
        for (int index = 0; index < permissions.length; index++) {
            // Any result other than PERMISSION_GRANTED counts as pending.
            boolean permissionAlreadyAllowed = (ContextCompat.checkSelfPermission(this, permissions[index]) == PackageManager.PERMISSION_GRANTED);
            if (!permissionAlreadyAllowed) {
                pendingPermissions.add(permissions[index]);

                Log.d("Robin", permissions[index] + " is to be granted");
            } else {
                Log.d("Robin", permissions[index] + " is already GRANTED");
            }
        }
        // Views are refreshed at the end of every check so the rows match the newly built list.
        updatePermissionViews();
    }

    private void requestPendingPermissions() {

        // With an empty list no request is made. The user gets a toast and goes on to the settings
        // screen.
        if (pendingPermissions.size() > 0) {
            // Only the ungranted permissions are requested. The request code 3232 comes back to
            // onRequestPermissionsResult, which does not read it.
            ActivityCompat.requestPermissions(PermissionRequestActivity.this
                    , pendingPermissions.toArray(new String[pendingPermissions.size()])
                    , 3232);
        } else {
            Toast.makeText(this, "All permissions already granted", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, ConfigureSettingsActivity.class));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        Log.d("Robin", permissions.length + " " + Arrays.toString(permissions));
        Log.d("Robin", grantResults.length + " " + Arrays.toString(grantResults));

        // The grant results are only logged. The state is asked for again through
        // checkPermissions, so rows and button show the real state even after a partial grant. A
        // further tap is needed to reach the settings screen.
        checkPermissions();
    }
}
