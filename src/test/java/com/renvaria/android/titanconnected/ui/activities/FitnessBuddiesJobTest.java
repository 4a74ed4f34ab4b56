package com.renvaria.android.titanconnected.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.renvaria.android.titanconnected.AppRun;
import com.renvaria.android.titanconnected.Onboarded;
import com.renvaria.android.titanconnected.OtherUser;
import com.renvaria.android.titanconnected.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DeviceModel;
import unnamed.FitnessType;

/**
 * Jobs 37 and 38 from the app's start: the buddies hub reached from the dashboard's buddies card,
 * with a second user of the server stand-in as the buddy, and the invite screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessBuddiesJobTest {

    @Test
    public void buddyRequestAcceptedCheeredAndRemoved() throws Exception {
        AppRun run = AppRun.phone();
        try {
            // Bob invites Ann with his referral link; Play hands the app its referrer on install.
            OtherUser bob = OtherUser.signUp(run.server, "+919812345678", "Bob Roy");
            String link = bob.call("GET", "app/referral", null).getAsJsonObject("data")
                    .getAsJsonArray("referralTemplates").get(0).getAsJsonObject().get("inviteLink").getAsString();
            bob.call("POST", "fitness/goal", "{\"activityType\":\"WALK\",\"activityBaseUnit\":\"STEPS\",\"target\":\"8000\",\"targetedDays\":\"7\"}");
            run.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(run.app.getPackageName())
                    .putExtra("referrer", "utm_source=invite&utm_content=" + link.substring(link.lastIndexOf('/') + 1)));
            run.idle(500);

            Activity buddies = buddiesScreen(run);
            TabLayout tabs = buddies.findViewById(R.id.tabLay);
            tabs.getTabAt(2).select();
            ExpandableListView people = buddies.findViewById(R.id.buddies_list_view);
            Onboarded.await(run, () -> people.getExpandableListAdapter() != null);
            assertEquals(buddies.getString(R.string.fitness_buddies_received), people.getExpandableListAdapter().getGroup(0));
            View asking = child(people, 0); // Bob's request names him and his number
            assertEquals("Bob Roy +919812345678", ((TextView) asking.findViewById(R.id.ui_invite_name)).getText() + " "
                    + ((TextView) asking.findViewById(R.id.ui_invite_phone)).getText());
            asking.findViewById(R.id.ui_invite_primary_button).performClick(); // accept Bob
            Onboarded.await(run, () -> people.getExpandableListAdapter().getGroup(0).equals(buddies.getString(R.string.fitness_buddies_accepted)));
            assertEquals("Bob Roy", ((TextView) child(people, 0).findViewById(R.id.ui_invite_name)).getText().toString());
            assertEquals(1, bob.call("GET", "fitness/buddy", null).getAsJsonObject("data").getAsJsonArray("fitnessBuddies").size());

            // Bob's goal on the first tab: Ann prods him.
            tabs.getTabAt(0).select();
            run.idle(500);
            RecyclerView goals = find(((FragmentActivity) buddies).getSupportFragmentManager().getFragments().get(0).getView(), RecyclerView.class);
            Onboarded.await(run, () -> goals.getAdapter() != null && goals.getAdapter().getItemCount() == 1);
            layOut(goals);
            goals.getChildAt(0).findViewById(R.id.btn_nudge).performClick();
            Dialog nudge = ShadowDialog.getLatestDialog();
            ((TextView) nudge.findViewById(R.id.edit_nudge_text)).setText("Up you get, Bob");
            nudge.findViewById(R.id.tv_send_button).performClick();
            Onboarded.await(run, () -> messagesOf(bob).size() == 1);
            assertEquals("Up you get, Bob", messagesOf(bob).get(0).getAsJsonObject().get("message").getAsString());

            // Bob cheers Ann back three times; her messages tab lists them, newest first. She swipes the first
            // two away before the server answers either delete, and the list keeps the one she left.
            int annGoal = bob.call("GET", "fitness/buddy/goal", null).getAsJsonObject("data").getAsJsonArray("buddiesGoals")
                    .get(0).getAsJsonObject().getAsJsonArray("goals").get(0).getAsJsonObject().get("id").getAsInt();
            for (String cheer : new String[]{"Well walked", "Keep going", "Nearly there"}) {
                bob.call("POST", "fitness/goal/" + annGoal + "/cheer", "{\"type\":\"ENCOURAGE\",\"message\":\"" + cheer + "\"}");
            }
            tabs.getTabAt(1).select();
            RecyclerView messages = buddies.findViewById(R.id.rvMessages);
            Onboarded.await(run, () -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 3);
            synchronized (run.server) { // the server answers no request until both swipes are done
                swipeLeft(messages, 0, run);
                swipeLeft(messages, 1, run);
            }
            Onboarded.await(run, () -> messages.getAdapter().getItemCount() == 1);
            layOut(messages);
            assertEquals("Well walked", ((TextView) messages.getChildAt(0).findViewById(R.id.ui_message_text)).getText().toString());

            // Bob is removed from the buddies.
            tabs.getTabAt(2).select();
            run.idle(500);
            ExpandableListView left = buddies.findViewById(R.id.buddies_list_view); // the page is made anew
            child(left, 0).findViewById(R.id.ui_invite_remove_button).performClick();
            Onboarded.await(run, () -> left.getExpandableListAdapter().getGroupCount() == 0);
            assertEquals(0, bob.call("GET", "fitness/buddy", null).getAsJsonObject("data").getAsJsonArray("fitnessBuddies").size());
        } finally {
            run.close();
        }
    }

    @Test
    public void inviteSharesTheBuddyLinkWithAContactOnWhatsApp() throws Exception {
        AppRun run = AppRun.phone();
        try {
            // The phone has WhatsApp and one contact (Robolectric has no contacts provider: the phone's is given here).
            PackageInfo whatsApp = new PackageInfo();
            whatsApp.packageName = "com.whatsapp";
            shadowOf(run.app.getPackageManager()).installPackage(whatsApp);
            Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

            Activity buddies = buddiesScreen(run);
            buddies.findViewById(R.id.iv_run_now).performClick();
            Activity invites = run.follow(buddies);
            RecyclerView contacts = invites.findViewById(R.id.ui_contacts_list);
            assertEquals(1, contacts.getAdapter().getItemCount());
            tap(contacts, 0);
            Intent share = shadowOf(invites).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND + " com.whatsapp 919811122233@s.whatsapp.net",
                    share.getAction() + " " + share.getPackage() + " " + share.getStringExtra("jid"));
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("be my fitness buddy: https://invite.example/"));
            assertTrue(invites.isFinishing());
        } finally {
            run.close();
        }
    }

    /** The phone's contacts: Cara Das with one number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            phones.addRow(new Object[]{"5", "Cara Das", "+91 98111 22233"});
            return phones;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** From the app's start to the buddies screen, through the dashboard's buddies card. */
    private static Activity buddiesScreen(AppRun run) throws Exception {
        Activity dashboard = Onboarded.atDashboard(run, DeviceModel.SS01);
        RecyclerView cards = find(dashboard.getWindow().getDecorView(), RecyclerView.class);
        int card = 0;
        while (cards.getAdapter().getItemViewType(card) != FitnessType.FitnessBuddies.ordinal()) {
            card++;
        }
        tap(cards, card); // the first tap shows the card tips, closed before the card opens
        dashboard.findViewById(R.id.ivClose).performClick();
        tap(cards, card);
        return run.follow(dashboard);
    }

    private static JsonArray messagesOf(OtherUser user) {
        return user.call("GET", "fitness/buddy/message?pageIndex=0&itemsPerPage=10", null).getAsJsonObject("data").getAsJsonArray("items");
    }

    /** The first row of a group of the list, expanded and laid out as on the phone's screen. */
    static View child(ExpandableListView list, int group) {
        list.expandGroup(group);
        layOut(list);
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)));
    }

    /** A finger drawn right to left across a row of a list. */
    static void swipeLeft(RecyclerView list, int row, AppRun run) {
        layOut(list);
        float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 400 - i * 38, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, 20, y, 0));
        run.idle(1000);
    }

    /** Taps a row of a list, scrolled to and laid out as on the phone's screen. */
    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Lays a view out as on the phone's screen. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
