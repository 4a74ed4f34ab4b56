package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaria.android.titanconnected.model.ApplicationData;

import java.util.ArrayList;

/**
 * The launchable apps, each with a check box that says whether its notifications reach the watch.
 * A tap on the row or the box toggles the app's checked state; getSelectedApps hands the list back
 * for saving, and only the checked entries are kept.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    private final Context context;
    private final ArrayList<ApplicationData> apps;

    public AppListAdapter(Context context, ArrayList<ApplicationData> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.ui_app_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        ApplicationData app = apps.get(position);
        holder.iconView.setImageDrawable(app.getAppIcon());
        holder.nameText.setText(app.getAppName());
        holder.checkBox.setChecked(app.isChecked());
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    /**
     * Every app with its checked state; AppPreferences.saveApplicationData stores the checked
     * ones.
     */
    public ArrayList<ApplicationData> getSelectedApps() {
        return apps;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameText;
        final CheckBox checkBox;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ui_app_icon);
            nameText = (TextView) itemView.findViewById(R.id.ui_app_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.ui_app_check);
            View.OnClickListener toggle = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ApplicationData app = apps.get(position);
                    app.setChecked(!app.isChecked());
                    checkBox.setChecked(app.isChecked());
                }
            };
            itemView.setOnClickListener(toggle);
            checkBox.setOnClickListener(toggle);
        }
    }
}
