/*
 * Lists a choice for all watches followed by one row per device, with the radio button checked on
 * the row that matches the stored filter. Tapping a row saves its MAC address, or "All" for the
 * first row, then asks the hosting WatchFilterActivity to refresh. Row positions are offset by one
 * from the device list throughout.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvaria.android.titanconnected.ui.activities.WatchFilterActivity;

import java.util.List;

public class WatchFilterAdapter extends RecyclerView.Adapter<WatchFilterAdapter.FilterViewHolder> {

    Context context;
    List<DeviceInfo> devices;

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_filter_watch, null);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        if (position == 0) {
            holder.nameText.setText(context.getString(R.string.all));
            // The stored filter is compared case-insensitively with "All", the same value that
            // getFilterMacAddress saves for row 0.
            if (Prefs.getWatchFilterMacAddress(context).equalsIgnoreCase("All")) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
        } else {
            // Row 3 shows device index 2, since row 0 is the all-watches entry.
            String macAddress = devices.get(position - 1).getMacAddress();
            holder.nameText.setText(macAddress);
            if (Prefs.getWatchFilterMacAddress(context).equalsIgnoreCase(macAddress)) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.saveWatchFilterMacAddress(context, getFilterMacAddress(position));
                // Refreshes only when hosted by that activity; otherwise the choice is saved
                // without redrawing.
                if (context instanceof WatchFilterActivity) {
                    ((WatchFilterActivity) context).refresh();
                }
            }
        });

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes radio taps through the row's click handler, so both save the choice the
                // same way.
                holder.itemView.performClick();
            }
        });
    }

    private String getFilterMacAddress(int position) {
        if (position == 0) {
            return "All";
        } else {
            return devices.get(position - 1).getMacAddress();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the all-watches entry, so an empty list still gives one row.
        return devices.size() + 1;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        RadioButton radioButton;

        public FilterViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.nameText);
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
        }
    }

    public WatchFilterAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }
}
