/*
 * Feeds a searchable list of time zone entries, with one selected entry, to a RecyclerView in the
 * secondary time zone activity. It keeps the full list and a separate visible copy; the filter
 * matches text against the full list and replaces the contents of the visible copy, after which
 * every row rebinds. The selection is held as the selected entry's text and its index, and rows
 * whose text matches that selection are colored differently. Tapping a row reports its text to the
 * activity and moves the selection to it.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renvaria.mm01.ui.activities.ActivitySecondaryTimeZone;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.content.ContextCompat;

public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder> implements Filterable {

    protected final List<TimeZoneEntry> allTimeZones;
    protected final List<TimeZoneEntry> visibleTimeZones;
    private final ActivitySecondaryTimeZone activity;
    private String selectedTimeZone;
    /**
     * -1 means nothing is selected. The value is unboxed whenever it is compared with -1.
     */
    private Integer selectedIndex;

    /**
     * creates the view holder for a time zone row
     */
    @Override
    public TimeZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without a parent, so layout parameters on the row's root element are not
        // applied.
        View view = View.inflate(activity, R.layout.item_timezone_list, null);
        return new TimeZoneViewHolder(view);
    }


    /**
     * binds data with view holder
     */
    @Override
    public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
        // With no selection, row colors are left as the layout or the recycled view set them.
        if (selectedIndex != -1) {
            // Rows are matched by their text ignoring case, not by index, so the highlight follows
            // the selected zone through filtering.
            if (visibleTimeZones.get(position).toString().toLowerCase().equalsIgnoreCase(selectedTimeZone)) {

                holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.black));
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_dashboard_deep_sleep));
            }
        }
        // The entry is read at the holder's adapter position, which equals position during a
        // normal bind.
        TimeZoneEntry model = visibleTimeZones.get(holder.getAdapterPosition());
        holder.titleView.setText(model.toString());
    }


    /**
     * @param activity     {@link ActivitySecondaryTimeZone}
     * @param timeZoneList {@link TimeZoneEntry}
     */
    public TimeZoneAdapter(ActivitySecondaryTimeZone activity, int selectedIndex, List<TimeZoneEntry> timeZoneList) {
        this.activity = activity;
        this.allTimeZones = timeZoneList;
        // The full list is the caller's list object. The visible list is a separate copy that
        // filtering clears and refills.
        this.visibleTimeZones = new ArrayList<>(timeZoneList);
        this.selectedIndex = selectedIndex;

        // Any value other than -1 must be a valid index into the list, otherwise get throws.
        if (selectedIndex != -1) {
            selectedTimeZone = visibleTimeZones.get(selectedIndex).toString();
        }
    }

    @Override
    public int getItemCount() {
        // A null visible list is reported as zero rows.
        return visibleTimeZones != null ? visibleTimeZones.size() : 0;
    }


    /**
     * filters the time zone list
     */
    @Override
    public Filter getFilter() {
        // Created on first use and reused, so repeated calls share one filter instance.
        if (filter == null) {
            filter = new TimeZoneFilter(TimeZoneAdapter.this, allTimeZones);
        }
        return filter;

    }

    private TimeZoneFilter filter;

    /**
     * class to filter the time zone list
     */
    static class TimeZoneFilter extends Filter {
        private final TimeZoneAdapter adapter;

        private TimeZoneFilter(TimeZoneAdapter adapter, List<TimeZoneEntry> originalList) {
            super();
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matches are collected into a new list, and publishResults copies them into
            // visibleTimeZones. A null or empty constraint restores the full list.
            final List<TimeZoneEntry> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // This method runs on a background thread and only reads allTimeZones, leaving every
            // change to the visible list to publishResults.
            if (constraint != null && constraint.length() > 0) {

                // The input is lowercased and trimmed, then matched as a substring of the
                // lowercased row text, so "kol" matches the row (GMT +05:30) ASIA/KOLKATA.
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final TimeZoneEntry timeZoneEntry : adapter.allTimeZones) {
                    if (timeZoneEntry.toString().toLowerCase().contains(filterPattern)) {
                        filtered.add(timeZoneEntry);
                    }
                }

            } else {
                filtered.addAll(adapter.allTimeZones);
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // publishResults runs on the UI thread, so the visible list is swapped there before
            // every row rebinds.
            adapter.visibleTimeZones.clear();
            adapter.visibleTimeZones.addAll((List<TimeZoneEntry>) results.values);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * holds views
     */
    class TimeZoneViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        TimeZoneViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleTextView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity receives the tapped entry's display text, not the entry object.
                    activity.selectTimeZone(visibleTimeZones.get(getAdapterPosition()).toString());

                    // Finds the first visible row with the same text, ignoring case, and records
                    // it as the selection. When row texts are unique, that is the tapped row
                    // itself.
                    for (int i = 0; i < visibleTimeZones.size(); i++) {

                        if (visibleTimeZones.get(i).toString().toLowerCase()
                                .equalsIgnoreCase(visibleTimeZones.get(getAdapterPosition()).toString())) {
                            selectedIndex = i;
                            selectedTimeZone = visibleTimeZones.get(selectedIndex).toString();
                            break;
                        }
                    }
                    // Rebinds every row so the old highlight is cleared and the new one is drawn.
                    notifyDataSetChanged();
                }
            });
        }
    }

}
