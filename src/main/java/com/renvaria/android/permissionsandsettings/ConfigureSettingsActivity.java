/*
 * Shows a settings screen with cards for battery optimization, auto-start and power management,
 * each backed by an intent from the DeviceSettingsManager singleton. The intents are read once in
 * onCreate to decide which cards and buttons are shown. On each tap a button asks the manager for
 * its intent again, then launches it or shows a toast. The Next button reports RESULT_OK and
 * closes the screen.
 */
package com.renvaria.android.permissionsandsettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.android.titanconnected.R;
import unnamed.DeviceSettingsManager;

public class ConfigureSettingsActivity extends AppCompatActivity {

    /**
     * Filled in onCreate to choose which cards to show, then overwritten by the fresh lookup each
     * button tap does.
     */
    Intent batteryIntent, autoStartIntent, powerManagementIntent;
    Button disableBatteryButton, enableAutoStartButton, powerMgntButton, nextButton;
    TextView batteryText, autoStartText, powerManagementText;
    private CardView autoStartCard;
    private CardView powerOptimizationCard;
    private CardView batteryCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_settings);
        // Runs before the three intent getters below so that they read from an initialized
        // manager. The Application class makes the same call when the process starts.
        DeviceSettingsManager.getInstance(this).initialize();
        powerOptimizationCard = findViewById(R.id.power_optimization_card);
        autoStartCard = findViewById(R.id.autostart_card);
        batteryCard = findViewById(R.id.battery_card);
        // Each getter may return null, and a null result is what hides the matching card below.
        batteryIntent = DeviceSettingsManager.getInstance(this).getBatteryIntent();
        autoStartIntent = DeviceSettingsManager.getInstance(this).getAutoStartIntent();
        powerManagementIntent = DeviceSettingsManager.getInstance(this).getPowerManagementIntent();

        disableBatteryButton = findViewById(R.id.button_disable_battery_optimizations);
        enableAutoStartButton = findViewById(R.id.button_enable_auto_start);
        powerMgntButton = findViewById(R.id.button_power_mgnt);
        nextButton = findViewById(R.id.next_button);

        batteryText = findViewById(R.id.tv_android_battery_optimizations);
        autoStartText = findViewById(R.id.tv_auto_start);
        powerManagementText = findViewById(R.id.tv_power_management);


        // With no battery intent the battery card is hidden. The button still gets a
        // listener that asks for the intent again on each tap.
        if (batteryIntent == null) {
            batteryCard.setVisibility(View.GONE);
            disableBatteryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // A non-null result is launched. A result that is still null shows the
                        // toast instead, so a tap never passes a null intent to startActivity.
                        batteryIntent = DeviceSettingsManager.getInstance(ConfigureSettingsActivity.this).getBatteryIntent();

                        if (batteryIntent != null)
                            startActivity(batteryIntent);
                        else
                            Toast.makeText(ConfigureSettingsActivity.this, getString(R.string.batter_optimization_diabled), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // Any exception from the lookup or from startActivity, such as
                        // ActivityNotFoundException when no app handles the intent, is only
                        // printed, so the tap has no visible effect.
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // The button is made visible only in this branch. In the hidden-card branch its
            // visibility stays as the layout sets it.
            disableBatteryButton.setVisibility(View.VISIBLE);
            disableBatteryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The intent is fetched again instead of reusing the one from onCreate, so
                        // the tap acts on the manager's current answer.
                        batteryIntent = DeviceSettingsManager.getInstance(ConfigureSettingsActivity.this).getBatteryIntent();

                        if (batteryIntent != null)
                            startActivity(batteryIntent);
                        else
                            Toast.makeText(ConfigureSettingsActivity.this, getString(R.string.batter_optimization_diabled), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        if (autoStartIntent == null) {
            // Unlike the battery case, no listener is attached here, so the auto-start button has
            // no click handling when the intent was null at creation.
            autoStartCard.setVisibility(View.GONE);
        } else {
            enableAutoStartButton.setVisibility(View.VISIBLE);
            enableAutoStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same re-fetch as the battery button. A null result here shows the
                        // auto-start toast text instead of launching anything.
                        autoStartIntent = DeviceSettingsManager.getInstance(ConfigureSettingsActivity.this).getAutoStartIntent();

                        if (autoStartIntent != null)
                            startActivity(autoStartIntent);
                        else
                            Toast.makeText(ConfigureSettingsActivity.this, getString(R.string.auto_start_enabled), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }


        // A null power-management intent hides the power optimization card.
        if (powerManagementIntent == null) {
            powerOptimizationCard.setVisibility(View.GONE);
        } else {
            // Follows the auto-start pattern: a visible button whose listener re-fetches the
            // intent before launching it, or shows the power-management toast when the intent is
            // null.
            powerMgntButton.setVisibility(View.VISIBLE);
            powerMgntButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        powerManagementIntent = DeviceSettingsManager.getInstance(ConfigureSettingsActivity.this).getPowerManagementIntent();

                        if (powerManagementIntent != null)
                            startActivity(powerManagementIntent);
                        else
                            Toast.makeText(ConfigureSettingsActivity.this, getString(R.string.power_managment_settings_enabled), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is set before finish so that a caller waiting for a result sees the
                // step as done. Nothing checks whether any setting was actually changed.
                ConfigureSettingsActivity.this.setResult(RESULT_OK);
                finish();
            }
        });

    }

}
