/*
 * Shows the user's profile as a list of rows whose titles come from a string array resource, and
 * fills each row's value by position from stored user data and preferences. Each bind reads the
 * data again, so calling refreshItems is enough to show updates. A row's edit icon, action area
 * and button carry the row position as a tag, and a tap on any of them reports that position to
 * the IntCallback.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.model.server.UserDataModel;

public class ProfileInfoAdapter extends RecyclerView.Adapter<ProfileInfoAdapter.ProfileViewHolder> implements View.OnClickListener {

    private static final String TAG = "aix";
    private final IntCallback listener;
    private String[] titles;
    private final Context context;

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_profile_info_item_new, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProfileViewHolder holder, final int position) {
        // Positions past 8 match no case below and keep only the default visibility set here.
        String title = titles[position];
        holder.titleView.setText(title);

        UserDataModel mUserDataModel;
        mUserDataModel = Prefs.getUserData(context);

        // The tags let the single onClick handler know which row was tapped.
        holder.editIcon.setTag(position);
        holder.actionLayout.setTag(position);
        holder.actionButton.setTag(position);

        // Reset on every bind, because holders are recycled and some cases below hide these views.
        holder.actionLayout.setVisibility(View.VISIBLE);
        holder.actionButton.setVisibility(View.GONE);
        holder.arrowIcon.setVisibility(View.VISIBLE);

        switch (position) {

            case 0:
                holder.valueView.setText((mUserDataModel != null) && (mUserDataModel.getName() != null) ? mUserDataModel.getName() : "");
                break;

            case 1:
                // When no gender is stored, falls back to the localized male label; the value is
                // shown upper-cased.
                String gender = (mUserDataModel != null) && (mUserDataModel.getGender() != null) ? mUserDataModel.getGender() : context.getString(R.string.male);
                holder.valueView.setText(gender.toUpperCase());
                break;

            case 2:

                try {
                    String date = mUserDataModel != null ? mUserDataModel.getBirthDate() : null;

                    if (date != null && !AppUtils.isEmptyString(date)) {
                        // Reorders a year-month-day string, so "1990-04-21" becomes "21-04-1990";
                        // fewer than three parts throws, which is caught to show a blank.
                        String[] dobs = date.split("-");
                        holder.valueView.setText(dobs[2] + "-" + dobs[1] + "-" + dobs[0]);
                    } else {
                        holder.valueView.setText("");
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    holder.valueView.setText("");
                }
                break;

            case 3:
                String phoneNo = (mUserDataModel != null) && (mUserDataModel.getMobileNumber() != null) ? mUserDataModel.getMobileNumber() : "";
                holder.valueView.setText(phoneNo);
                break;

            case 4:


                String height = Prefs.getUserHeight(context);
                holder.valueView.setText(height + " " + context.getString(R.string.grid_cm));
                break;

            case 5:
                String weight = Prefs.getUserWeight(context);

                holder.valueView.setText(weight + " " + context.getString(R.string.kg));
                break;


            case 6:
                // The sleep goal row is filled only on the two listed device models; on others its
                // action area is hidden.
                if (AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.MEIZU ||
                        AppPreferences.getInstance(context).getSelectedDeviceModel() == DeviceModel.SS01) {
                    holder.actionLayout.setVisibility(View.VISIBLE);
                    String sleepGoalFormatted = AppPreferences.getInstance(context).getSleepGoalFormatted();
                    holder.valueView.setText(sleepGoalFormatted + " " + context.getString(R.string.hours_less));
                } else {
                    holder.actionLayout.setVisibility(View.GONE);
                }
                break;

            case 7:
                String stepGoal = AppPreferences.getInstance(context).getStepGoal();
                holder.valueView.setText(stepGoal + " " + context.getString(R.string.steps).toLowerCase());
                // The step goal row keeps its action area but hides the arrow.
                holder.arrowIcon.setVisibility(View.GONE);
                break;

            case 8:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionLayout.setVisibility(View.GONE);
                break;
        }

        holder.editIcon.setOnClickListener(this);
        holder.actionLayout.setOnClickListener(this);
        holder.actionButton.setOnClickListener(this);

    }

    public ProfileInfoAdapter(Context context, IntCallback listener) {
        this.context = context;
        this.listener = listener;

        // The array length fixes the row count for the adapter's life.
        titles = context.getResources().getStringArray(R.array.profile_rows_array_standard);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    /** Binds every row again, so each shows the profile as it is stored now. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the three tagged views are handled, and their tag is the row position set in
        // onBindViewHolder.
        if (v.getId() == R.id.editIcon || v.getId() == R.id.actionLayout || v.getId() == R.id.actionButton) {
            listener.onIndexChanged((Integer) v.getTag());
        }
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView, valueView;
        public ImageView editIcon, arrowIcon;
        public RelativeLayout actionLayout;
        public Button actionButton;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.actionLayout);
            arrowIcon = (ImageView) itemView.findViewById(R.id.arrowIcon);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            valueView = (TextView) itemView.findViewById(R.id.valueView);
            actionButton = (Button) itemView.findViewById(R.id.actionButton);
            editIcon = (ImageView) itemView.findViewById(R.id.editIcon);
        }
    }

}
