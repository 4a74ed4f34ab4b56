/*
 * Runs a guided fitness-profile setup inside fl_summary_container: intro, height, weight, step
 * goal, sleep goal and a success screen, with four step indicators and a next button. onCreate
 * picks the first screen from saved flags in Prefs. goBackStep, which is public and not called
 * within this class, moves forward through the screens, while the next button's advanceStep moves
 * back one screen. Both choose from the fragment currently in the container; currentStep only
 * drives which indicator is highlighted. For MM01 or MM02 devices the fourth indicator is hidden
 * and the sleep-goal screen is skipped.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.model.FitnessSummaryPayload;
import com.renvaria.android.titanconnected.ui.viewmodel.FitnessSummarySharedViewModel;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.DeviceModel;
import unnamed.EventBuilder;
import unnamed.FitnessSuccessFragment;
import unnamed.GoalSetupFragment;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import unnamed.SetUserHeightFragment;
import unnamed.SetUserWeightFragment;
import unnamed.ShareInfoFragment;
import unnamed.SleepGoalFragment;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class FitnessSummaryActivity extends CloveBaseActivity implements View.OnClickListener {

    private Context context;
    private View stepContainer;
    private ImageView[] stepIndicators;
    private View nextButton;
    private DeviceModel unitMode;

    /**
     * Indicator indices: 0 highlights the height screen, 1 the weight screen, 2 the step-goal
     * screen and 3 the sleep-goal screen.
     */
    private int heightStep = 0;
    private int weightStep = 1;
    private int sleepStep = 2;
    private int goalStep = 3;
    /**
     * Starts at 0, so the first indicator is highlighted until a step sets another index.
     */
    private int currentStep;
    private FitnessSummarySharedViewModel viewModel;
    public FitnessSummaryPayload payload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clove_activity_fitness_summary);
        context = this;

        // Read once before bindViews, because updateStepIndicators needs it to decide whether the
        // fourth indicator is hidden.
        unitMode=AppPreferences.getInstance(context).getSelectedDeviceModel();



        // setup views
        bindViews();

        // decide starting screen basing on user's summary attributes
        if (!Prefs.isHeightWeightSaved(context)) {
            // The intro screen hides the whole step container, including the indicators and the
            // next button.
            showIntroStep();
        } else if (!Prefs.isStepGoalSaved(context)) {
            // The step-goal screen highlights index 2, and the sleep-goal branch below highlights
            // index 3; if all three flags are saved, no branch runs and the container stays empty.
            currentStep = sleepStep;
            showFourthStep();
            updateStepIndicators();
        } else if (!Prefs.isSleepGoalSaved(context)) {
            currentStep = goalStep;
            showFifthStep();
            updateStepIndicators();
        }

        // setup view model
        viewModel = ViewModelProviders.of(this).get(FitnessSummarySharedViewModel.class);
        // ViewModelProviders.of(this) scopes the instance to this activity, so it survives
        // configuration changes and is shared with anything that asks through the same activity.
        viewModel.loadDefaults();



        // A fresh payload is created on each onCreate with only the two stride lengths preset, as
        // the strings "65" and "72".
        payload = new FitnessSummaryPayload();
        payload.setWalkingStrideLength("65");
        payload.setRunningStrideLength("72");

        Prefs.isUserExistCheck(this);
    }

    private void bindViews() {
        stepContainer = findViewById(R.id.clove_step_container);
        nextButton = findViewById(R.id.clove_next_button);

        nextButton.setOnClickListener(this);

        // Runs inside bindViews, so context and unitMode must already be assigned, which onCreate
        // does before calling it.
        updateStepIndicators();
    }

    /**
     * Looks the four views up again and rebuilds the array on every call, then reapplies the
     * highlight and the MM01/MM02 hiding.
     */
    private void updateStepIndicators() {

        // get handle indicators
        ImageView indicatorFirst = (ImageView) findViewById(R.id.clove_summary_step1);
        ImageView indicatorSecond = (ImageView) findViewById(R.id.clove_summary_step2);
        ImageView indicatorThird = (ImageView) findViewById(R.id.clove_summary_step3);
        ImageView indicatorForth = (ImageView) findViewById(R.id.clove_summary_step4);

        // create indicator array for page and group operations
        stepIndicators = new ImageView[4];
        stepIndicators[0] = indicatorFirst;
        stepIndicators[1] = indicatorSecond;
        stepIndicators[2] = indicatorThird;
        stepIndicators[3] = indicatorForth;

        // update indicators
        highlightStep(currentStep);

        if(unitMode==DeviceModel.MM01 || unitMode==DeviceModel.MM02)
        {
            stepIndicators[3].setVisibility(View.GONE);
        }

    }

    /**
     * Exactly one indicator gets the selected drawable; e.g. stepId 2 selects the third, and a
     * value outside 0..3 leaves all four unselected.
     */
    private void highlightStep(int stepId) {
        for (int iter = 0; iter < stepIndicators.length; iter++) {
            if (iter == stepId) {
                stepIndicators[iter].setBackground(ContextCompat.getDrawable(context, R.drawable.tools_fitness_summary_indicator_selected));
            } else {
                stepIndicators[iter].setBackground(ContextCompat.getDrawable(context, R.drawable.tools_fitness_summary_indicator_not_selected));
            }
        }
    }

    private void showIntroStep() {
        // show next step screen
        ShareInfoFragment shareInfoFragment = ShareInfoFragment.getInstance();
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a transaction
        // can be lost if the activity is restored; the tag is empty, so the fragment is found by
        // container id instead.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_summary_container, shareInfoFragment, "").commitAllowingStateLoss();

        // hide container layout
        stepContainer.setVisibility(View.GONE);
    }

    private void showSecondStep() {
        // show next step screen
        SetUserHeightFragment getUserHeightFragment = SetUserHeightFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_summary_container, getUserHeightFragment, "").commitAllowingStateLoss();

        // show container layout
        stepContainer.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space in the layout; advanceStep has no branch for the
        // height screen, so a tap there would do nothing.
        nextButton.setVisibility(View.INVISIBLE);
    }

    private void showThirdStep() {
        // show next step screen
        SetUserWeightFragment getUserWeightFragment = SetUserWeightFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_summary_container, getUserWeightFragment, "").commitAllowingStateLoss();

        // show container layout
        stepContainer.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void showFourthStep() {
        // show next step screen
        GoalSetupFragment stepGoalFragment = GoalSetupFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_summary_container, stepGoalFragment, "").commitAllowingStateLoss();

        // show container layout
        stepContainer.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void showFifthStep() {
        // show next step screen
        SleepGoalFragment sleepgoalFragment = SleepGoalFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_summary_container, sleepgoalFragment, "").commitAllowingStateLoss();

        // show container layout
        stepContainer.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void showLastStep() {
        // show next step screen
        FitnessSuccessFragment summarySuccessFragment = FitnessSuccessFragment.getInstance();
        // The success screen makes the container INVISIBLE, keeping its space, unlike the intro
        // screen, which uses GONE.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_summary_container, summarySuccessFragment, "").commitAllowingStateLoss();

        // hide container layout
        stepContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.clove_next_button)
        {
            advanceStep();
        }
    }


    private void advanceStep()
    {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fl_summary_container);

        // Sleep goal goes back to step goal at index 2; the tap is logged as the back button of
        // the sleep-goal screen.
        if (currentFragment instanceof SleepGoalFragment)
        {
                currentStep = sleepStep;
                showFourthStep();
                updateStepIndicators();

            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.set_user_sleep_goal_screen.toString()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_set_user_step_goal_screen.toString()));

        } else if (currentFragment instanceof GoalSetupFragment)
        {
                currentStep = weightStep;
                showThirdStep();
                updateStepIndicators();

            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.set_user_step_goal_screen.toString()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_set_user_weight_screen.toString()));

        } else if (currentFragment instanceof SetUserWeightFragment)
        {
                currentStep = heightStep;
                showSecondStep();
                updateStepIndicators();

            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(ScreenName.set_user_weight_screen.toString()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_set_user_height_screen.toString()));

        }
    }

    public void goBackStep() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fl_summary_container);
        // Order: intro, height, weight, step goal, then sleep goal or success; e.g. on an MM01
        // device, step goal leads straight to success.
        if (currentFragment instanceof ShareInfoFragment)
        {
                        currentStep = heightStep;
                        showSecondStep();
                        updateStepIndicators();
        }
        else if (currentFragment instanceof SetUserHeightFragment) {
                currentStep = weightStep;
                showThirdStep();
                updateStepIndicators();
        } else if (currentFragment instanceof SetUserWeightFragment) {
                currentStep = sleepStep;
                showFourthStep();
                updateStepIndicators();
        }
        else if (currentFragment instanceof GoalSetupFragment) {
            // if user's device unitmode is not 1|2, then
            // they should be able to set sleep goals
            currentStep = goalStep;
            // The index is set to 3 before this check, so on MM01 or MM02, where the fourth
            // indicator is hidden, no visible indicator is highlighted.
            if (unitMode == DeviceModel.MM01 || unitMode == DeviceModel.MM02)
                showLastStep();
            else
                showFifthStep();

            updateStepIndicators();
        }
        else if (currentFragment instanceof SleepGoalFragment) {
            // currentStep and the indicators are left as they were, but the success screen hides
            // them anyway.
            showLastStep();
        }
    }

}
