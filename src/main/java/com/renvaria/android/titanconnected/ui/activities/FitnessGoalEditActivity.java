/*
 * Shows GoalSetupFragment, created with newInstance(true), in the container of
 * activity_stepgoal_user; getScreenName returns null.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.os.Bundle;

import lanvivel.commons.CloveBaseActivity;

import com.renvaria.android.titanconnected.R;

import unnamed.GoalSetupFragment;

public class FitnessGoalEditActivity extends CloveBaseActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepgoal_user);

        GoalSetupFragment goalSetupFragment = GoalSetupFragment.newInstance(true);
        // Runs on every onCreate, so after recreation a fresh fragment replaces the one the system
        // restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, goalSetupFragment).commit();
    }

    @Override
    public String getScreenName()
    {
        return null;
    }


}
