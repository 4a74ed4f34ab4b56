/*
 * Feeds an expandable list whose groups are title strings and whose children come from a map keyed
 * by those titles. Each child row's kind (sent request, received request or buddy) comes from
 * comparing its group's title with two string resources. That kind picks the names shown, the
 * button labels and which listener call a tap makes. updateData swaps both collections at once and
 * refreshes the list, and ids are plain positions.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import lanvivel.commons.model.server.fitnessmodel.FitnessCloverData;

import java.util.HashMap;
import java.util.List;

/**
 * The buddies screen's groups (requests sent, requests received, buddies) and their people. Each
 * row offers the actions of its group and hands them to the listener, which runs them on the
 * server:
 * sent - reinvite (onFitnessData "reinvite") or withdraw (onStepsChanged, the request deleted);
 * received - accept or decline (onFitnessData "accept" / "reject");
 * buddies - remove (onSleepChanged, the buddy deleted).
 */
public class FitnessInvitesAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private List<String> groupTitles;
    /**
     * Keyed by group title, not by position. getChildrenCount treats a missing title as an empty
     * group, while getChild reads the entry without a check.
     */
    private HashMap<String, List<FitnessCloverData>> childrenByGroup;
    private final FitnessDataListener listener;

    public FitnessInvitesAdapter(Activity activity, List<String> groupTitles,
                                 HashMap<String, List<FitnessCloverData>> childrenByGroup, FitnessDataListener listener) {
        this.activity = activity;
        this.groupTitles = groupTitles;
        this.childrenByGroup = childrenByGroup;
        this.listener = listener;
    }

    /**
     * Titles and map are replaced together so every title keeps its matching entry.
     * notifyDataSetChanged makes the list ask for counts and views again.
     */
    public void updateData(List<String> groupTitles, HashMap<String, List<FitnessCloverData>> childrenByGroup) {
        this.groupTitles = groupTitles;
        this.childrenByGroup = childrenByGroup;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null title list shows as no groups at all.
        return groupTitles == null ? 0 : groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no entry in the map counts as zero children instead of failing.
        List<FitnessCloverData> children = childrenByGroup.get(groupTitles.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public FitnessCloverData getChild(int groupPosition, int childPosition) {
        return childrenByGroup.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is unique only inside its group: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so the group layout's root must be a TextView for
        // this cast to hold.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.ui_fitness_invites_group, parent, false));
        view.setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.ui_fitness_invites_child, parent, false);
        final FitnessCloverData data = getChild(groupPosition, childPosition);
        String group = getGroup(groupPosition);
        // The kind depends on the title text equalling the localized resource exactly. A title
        // that matches neither string is treated as a buddy.
        final boolean sent = group.equals(activity.getString(R.string.fitness_buddies_sent));
        final boolean received = group.equals(activity.getString(R.string.fitness_buddies_received));
        // A sent request names the person asked, a received one the person asking; a buddy is a
        // person of its own.
        String name = sent ? data.getToCloverName() : received ? data.getFromUserName() : data.getName();
        // The side-specific value may be empty. In that case the row falls back to the record's
        // own name or number, as the two setText calls below do.
        String phone = sent ? data.getToUserMobileNumber() : received ? data.getFromUserMobileNumber() : data.getMobileNumber();
        ((TextView) view.findViewById(R.id.ui_invite_name)).setText(AppUtils.isEmptyString(name) ? data.getName() : name);
        ((TextView) view.findViewById(R.id.ui_invite_phone)).setText(AppUtils.isEmptyString(phone) ? data.getMobileNumber() : phone);

        Button primary = (Button) view.findViewById(R.id.ui_invite_primary_button);
        Button remove = (Button) view.findViewById(R.id.ui_invite_remove_button);
        // Buddies get only the remove button. Sent and received rows get both buttons.
        primary.setVisibility(sent || received ? View.VISIBLE : View.GONE);
        // A buddy row gets the accept label here too, but the button is hidden for it.
        primary.setText(sent ? R.string.ui_invite_reinvite : R.string.ui_invite_accept);
        remove.setText(received ? R.string.ui_invite_decline : R.string.ui_invite_remove);
        // A sent request targets the person asked, and a received one targets the person asking.
        // The buddy branch of remove ignores this value.
        final int buddyId = sent ? data.getToUserId() : data.getFromUserId();
        // The primary button is visible only for sent and received rows, so its action is always
        // reinvite or accept.
        primary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFitnessData(buddyId, data.getRequestId(), sent ? "reinvite" : "accept", data);
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sent) {
                    listener.onStepsChanged(buddyId, data.getRequestId());
                } else if (received) {
                    listener.onFitnessData(buddyId, data.getRequestId(), "reject", data);
                } else {
                    // A buddy is removed by its own id, which is passed as both arguments.
                    listener.onSleepChanged(data.getId(), data.getId());
                }
            }
        });
        // Click listeners are set on every bind, so a recycled row acts on the data it currently
        // shows.
        return view;
    }
}
