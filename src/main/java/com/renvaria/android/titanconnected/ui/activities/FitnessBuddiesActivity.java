/*
 * Hosts a three-page ViewPager of clover, message and buddy-list fragments. Each tab gets a custom
 * view inflated from clove_tab_layout, and the second and third tabs carry a count badge. Badge
 * counts are read from Prefs in initViews, and again whenever an EventBus event of either
 * subscribed type arrives between onStart and onStop; the event only signals a refresh. The add
 * button opens FitnessNewCloversInvitesActivity directly below API 23 or when READ_CONTACTS is
 * granted. Otherwise it requests the contacts permissions, and onRequestPermissionsResult either
 * opens the invites screen or offers the app settings page.
 */
package com.renvaria.android.titanconnected.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.fitnessmodel.FitnessAcceptedCloversGoalData;
import lanvivel.commons.model.server.fitnessmodel.FitnessCheerEvent;

import com.renvaria.android.titanconnected.R;

import unnamed.BuddyMessagesFragment;
import org.greenrobot.eventbus.EventBus;
import unnamed.FitnessBuddiesListFragment;
import unnamed.FitnessCloversFragment;
import unnamed.IntentNavigator;
import unnamed.LegacyEventType;
import unnamed.ScreenName;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TabPagerAdapter;
import unnamed.UiAction;
import unnamed.ButtonName;
import unnamed.Prefs;
import unnamed.AppUtils;
import unnamed.EventBuilder;
import android.app.AlertDialog;
import android.support.v4.app.ActivityCompat;

/**
 * Three-tab screen for clovers, messages and the buddies list, with an add button that leads to
 * contact invites. The tab badges show counts read from Prefs.
 */
public class FitnessBuddiesActivity extends CloveBaseActivity
{
    public ViewPager viewPager;
    private LayoutInflater inflater;
    private TextView tabText;
    private TabLayout tabLayout;
    /**
     * Custom tab views; SecondtabView and thirdTabView also serve onStart and onDestroy, which
     * look the badge TextViews up again through them.
     */
    private View FirsttabView,SecondtabView;
    /**
     * Both badges are static: initViews and onStart point them at this instance's tab views, and
     * onDestroy clears them while they are still this instance's. The update methods dereference
     * them, so badge updates must run only after initViews.
     */
    public static TextView cheerBadge;
    public static TextView cloversBadge;
    /**
     * Last counts read from Prefs by the two update methods; each refresh overwrites them.
     */
    public int cheerCount;
    public int cloversCount;
    private View thirdTabView;
    private TextView firstTabText;
    private TextView titleText;
    private ImageView addButton;

    @Override
    public String getScreenName()
    {
        return ScreenName.fitness_buddies_screen.toString();
    }
    private static final String TAG = FitnessBuddiesActivity.class.getSimpleName();
    /**
     * Non-null from construction; onRequestPermissionsResult returns early if it is null and uses
     * its first entry, READ_CONTACTS, for the rationale check.
     */
    private  String[] permissionsContact = {
            Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clove_fitness_buddies);


        // These lookups depend on setContentView having run first; otherwise findViewById returns
        // null and the following calls throw.
        tabLayout = (TabLayout) findViewById(R.id.tabLay);
        viewPager = (ViewPager)findViewById(R.id.clovesViewPager);

        titleText = (TextView) findViewById(R.id.tr_page_title);
        titleText.setText(R.string.fitness_buddies);
        addButton = (ImageView) findViewById(R.id.iv_run_now);
        addButton.setImageResource(R.drawable.ic_fitness_add_icon);
        addButton.setVisibility(View.VISIBLE);



        // initViews uses addButton, tabLayout and viewPager, so it must run after they are bound
        // above.
        initViews();
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Re-points the shared static badges at this instance, because another instance's
        // initViews or onStart may have redirected them since this one was created.
        cheerBadge = (TextView) SecondtabView.findViewById(R.id.cheer_badge);
        cloversBadge = (TextView) thirdTabView.findViewById(R.id.cheer_badge);
        // Pairs with unregister in onStop, so badge events reach this activity only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The identity check matters because another live instance may already own the static badges,
     * and nulling them then would make that instance's update methods throw.
     */
    @Override
    public void onDestroy()
    {
        // Clear the static badges only if they still belong to this instance's tab views.
        if (SecondtabView != null && cheerBadge == SecondtabView.findViewById(R.id.cheer_badge))
            cheerBadge = null;
        if (thirdTabView != null && cloversBadge == thirdTabView.findViewById(R.id.cheer_badge))
            cloversBadge = null;
        super.onDestroy();
    }

    public void backClicked(View v)
    {
        // The tap is logged before onBackPressed so the event is recorded while the activity is
        // still in front.
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.back_button.toString()).setDescription(UiAction.open_user_home_dashboard_screen.toString()));
        onBackPressed();
    }

    private void initViews()
    {

        IntentNavigator.startRetrieveService(this);

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openContactsOrInvites();
                // Runs after openContactsOrInvites, so the log call comes after the invites screen
                // or the permission request has been started.
                AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.add_button.toString()).setDescription(UiAction.open_contact_list_screen.toString()));

            }
        });

        // The order of addFragment calls fixes the tab positions 0, 1 and 2 that getTabAt and the
        // selection listener rely on.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FitnessCloversFragment.newInstance(), getString(R.string.fitness_clovers));
        adapter.addFragment(BuddyMessagesFragment.newInstance(), getString(R.string.fitness_messages));
        adapter.addFragment(FitnessBuddiesListFragment.newInstance(), getString(R.string.fitness_buddies_title));

        // The extra "frament_pos" picks the first page and defaults to 0; ViewPager clamps an
        // out-of-range value into 0..2.
        int position = getIntent().getIntExtra("frament_pos", 0);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // ViewPager raises any limit below 1 to 1, so the neighbouring pages are still kept alive.
        viewPager.setOffscreenPageLimit(0);
        // setupWithViewPager rebuilds the tabs from the adapter titles, so the getTabAt calls
        // below return tabs only after this line, and custom views must be set afterwards.
        tabLayout.setupWithViewPager(viewPager);


        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);







        // Inflated without a parent; TabLayout attaches the view once it becomes the tab's custom
        // view.
        FirsttabView = inflater.inflate(R.layout.clove_tab_layout, null);
        firstTabText = (TextView) FirsttabView.findViewById(R.id.icon);
        firstTabText.setText(getString(R.string.fitness_clovers));

        tabLayout.getTabAt(0).setCustomView(FirsttabView);

        SecondtabView = inflater.inflate(R.layout.clove_tab_layout, null);
        tabText = (TextView) SecondtabView.findViewById(R.id.icon);
        tabText.setText(getString(R.string.fitness_messages));
        // The second tab's badge becomes cheerBadge; the first tab's badge view is left untouched.
        cheerBadge = (TextView) SecondtabView.findViewById(R.id.cheer_badge);
        tabLayout.getTabAt(1).setCustomView(SecondtabView);

        thirdTabView = inflater.inflate(R.layout.clove_tab_layout, null);
        tabText = (TextView) thirdTabView.findViewById(R.id.icon);
        // This uses the same cheer_badge id because every tab comes from clove_tab_layout, but
        // here it is the buddies-list tab's badge.
        cloversBadge = (TextView) thirdTabView.findViewById(R.id.cheer_badge);
        tabText.setText(getString(R.string.fitness_buddies_title));
        tabLayout.getTabAt(2).setCustomView(thirdTabView);
        // Both badges are bound by now; calling either update earlier would dereference a null
        // badge.
        updateCloversBadge();
        updateCheerBadge();
        // Registered after setCurrentItem and setupWithViewPager, so the initial selection is not
        // logged, only later tab changes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions follow adapter order: 0 clovers, 1 messages, 2 buddies list, each
                // logged under its own button name.
                if(tab.getPosition() == 0)
                {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.my_buddies_button.toString()).setDescription(UiAction.open_my_buddies_screen.toString()));

                }
                else if(tab.getPosition() == 1)
                {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.messages_button.toString()).setDescription(UiAction.open_buddy_messages_screen.toString()));

                }
                else if(tab.getPosition() == 2)
                {
                    AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create().setScreenName(getScreenName()).setUiElementName(ButtonName.manage_button.toString()).setDescription(UiAction.open_buddy_manage_screen.toString()));

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }



    /**
     * The event payload is ignored and the count is re-read from Prefs. The poster must save
     * the new count before posting.
     */
    @Subscribe
    public void onCheerNotificationUpdated(FitnessCheerEvent fitnessCheerEvent)
    {
        updateCheerBadge();
    }

    private void updateCheerBadge()
    {
        // A count of 3 shows "3"; 0 or any negative value hides the badge with GONE, which frees
        // its space in the tab.
        cheerCount = Prefs.getFitnessCheerCount(this);
        if(cheerCount > 0)
        {
            cheerBadge.setVisibility(View.VISIBLE);
            cheerBadge.setText(String.valueOf(cheerCount));
        }
        else
            cheerBadge.setVisibility(View.GONE);
    }

    @Subscribe
    public void onFitnessCloversCountUpdated(FitnessAcceptedCloversGoalData fitnessAcceptedCloversGoalData)
    {
        // The payload is ignored, as with cheer events; the count comes from the
        // notification-count pref and lands on the third tab's badge.
        updateCloversBadge();
    }

    private void updateCloversBadge()
    {
        cloversCount = Prefs.getFitnessNotificationCount(this);
        if(cloversCount > 0)
        {
            cloversBadge.setVisibility(View.VISIBLE);
            cloversBadge.setText(String.valueOf(cloversCount));
        }
        else
            cloversBadge.setVisibility(View.GONE);
    }


    public void openContactsOrInvites()
    {
        // Runtime permissions exist only from API 23; below that they are granted at install, so
        // the invites screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Only READ_CONTACTS decides the branch, although both contact permissions are
            // requested.
            boolean contactsPermGiven = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED;

            if (!contactsPermGiven)
            {
                    // Request code 1 routes the result to the contacts branch of
                    // onRequestPermissionsResult.
                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                            1);

                permissionsContact = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        }
            else
            {
                Intent nextIntent = new Intent(FitnessBuddiesActivity.this, FitnessNewCloversInvitesActivity.class);
                startActivity(nextIntent);
            }
        }
        else
        {
            Intent nextIntent = new Intent(FitnessBuddiesActivity.this, FitnessNewCloversInvitesActivity.class);
            startActivity(nextIntent);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        for (int i = 0; i < permissions.length; i++)
        {
            int result = grantResults[i];
        }
        int permissionsSize = grantResults.length;

        if (permissionsContact == null)
            return;

        // Grant state is re-read from the system instead of grantResults, which comes back empty
        // when the request is interrupted.
        boolean contactsPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED;

        boolean contactsWritePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED;



        // request code 2: SMS permission, request code 1: contacts permission
        if (requestCode == 2)
        {
           // Code 2 checks SEND_SMS, but the rationale test below still uses
           // permissionsContact[0], READ_CONTACTS.
           boolean smsPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) ==
                    PackageManager.PERMISSION_GRANTED;



            if (!smsPermission && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsContact[0]))
            {


                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // The dialog has only a positive button, so a back press or outside tap dismisses
                // it without action.
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_error));
                builder.setMessage(getString(R.string.grant_contacts_permission));

                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent();
                        // The app-details settings page for this package is where the user can
                        // grant a permission the system will no longer prompt for.
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",FitnessBuddiesActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                // Create the Alert dialog
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        }

        else if (requestCode == 1)
        {
            // On a grant, the invites screen opens as if the add button had been tapped with the
            // permission already held.
            if(contactsPermission)
            {
                Intent nextIntent = new Intent(FitnessBuddiesActivity.this, FitnessNewCloversInvitesActivity.class);
                startActivity(nextIntent);
            }
            else
            {
                // After a denial, false here means the system will not prompt again, so only the
                // settings route is offered; when it is true, nothing is shown and the add button
                // can ask again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsContact[0]))
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.permission_error));
                    builder.setMessage(getString(R.string.grant_contacts_permission));

                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",FitnessBuddiesActivity.this.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    // Create the Alert dialog
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }

    }
}
