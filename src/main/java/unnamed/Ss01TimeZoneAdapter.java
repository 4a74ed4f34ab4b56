package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import renvaria.com.ss01.ui.activities.ActivitySecondaryTimeZone;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.content.ContextCompat;

/**
 * The SS01 twin of TimeZoneAdapter: lists the cities' time zones with text filtering and reports
 * the tapped one to the SS01 ActivitySecondaryTimeZone. allTimeZones is the caller's list;
 * visibleTimeZones is a copy that the filter rewrites.
 */
public class Ss01TimeZoneAdapter extends RecyclerView.Adapter<Ss01TimeZoneAdapter.TimeZoneViewHolder> implements Filterable {

    protected final List<CityTimeZone> allTimeZones;
    protected final List<CityTimeZone> visibleTimeZones;
    private final ActivitySecondaryTimeZone activity;
    private String selectedTimeZone;
    private int selectedIndex;
    private TimeZoneFilter filter;

    /**
     * @param selectedIndex the stored zone's index in the list, or -1 for none
     */
    public Ss01TimeZoneAdapter(ActivitySecondaryTimeZone activity, int selectedIndex, List<CityTimeZone> timeZoneList) {
        this.activity = activity;
        this.allTimeZones = timeZoneList;
        this.visibleTimeZones = new ArrayList<>(timeZoneList);
        this.selectedIndex = selectedIndex;
        if (selectedIndex != -1) {
            selectedTimeZone = visibleTimeZones.get(selectedIndex).toString();
        }
    }

    @Override
    public TimeZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeZoneViewHolder(View.inflate(activity, R.layout.item_timezone_list, null));
    }

    @Override
    public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
        // As in TimeZoneAdapter: once a zone is chosen, its row is black and the others take the
        // dashboard colour; rows are matched on their text, ignoring case.
        if (selectedIndex != -1) {
            if (visibleTimeZones.get(position).toString().equalsIgnoreCase(selectedTimeZone)) {
                holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.black));
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_dashboard_deep_sleep));
            }
        }
        holder.titleView.setText(visibleTimeZones.get(position).toString());
    }

    @Override
    public int getItemCount() {
        return visibleTimeZones.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new TimeZoneFilter();
        }
        return filter;
    }

    /** A case-insensitive match of the trimmed text anywhere in a zone's text; none shows all. */
    class TimeZoneFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<CityTimeZone> matches = new ArrayList<>();
            if (constraint != null && constraint.length() > 0) {
                String pattern = constraint.toString().toLowerCase().trim();
                for (CityTimeZone zone : allTimeZones) {
                    if (zone.toString().toLowerCase().contains(pattern)) {
                        matches.add(zone);
                    }
                }
            } else {
                matches.addAll(allTimeZones);
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            visibleTimeZones.clear();
            visibleTimeZones.addAll((List<CityTimeZone>) results.values);
            notifyDataSetChanged();
        }
    }

    class TimeZoneViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        TimeZoneViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleTextView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedTimeZone = visibleTimeZones.get(position).toString();
                    selectedIndex = position;
                    activity.setSelectedTimeZone(selectedTimeZone);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
