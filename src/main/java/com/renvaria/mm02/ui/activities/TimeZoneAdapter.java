/*
 * A RecyclerView adapter that shows time zones as text rows, narrows them by typed text and marks
 * the row the user taps. The filter always reads allTimeZones and replaces the contents of
 * visibleTimeZones, which every row, the count and each tap index into. A tap stores the row's
 * text and position, passes the text to activity.selectZone and redraws every row so that the
 * highlight moves. The choice is kept as text because a row's position changes each time the
 * filter runs.
 */
package com.renvaria.mm02.ui.activities;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renvaria.android.titanconnected.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.TimeZoneInfo;

/**
 * The MM02 twin of unnamed.TimeZoneAdapter (MM01): lists the zones with text filtering and reports
 * the tapped one to the MM02 ActivitySecondaryTimeZone. allTimeZones is the caller's list;
 * visibleTimeZones is a copy that the filter rewrites.
 */
public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder> implements Filterable {

    /**
     * Held by reference, not copied. The filter reads it and never changes it, so edits the caller
     * makes appear at the next filter pass.
     */
    private final List<TimeZoneInfo> allTimeZones;
    private final List<TimeZoneInfo> visibleTimeZones;
    private final ActivitySecondaryTimeZone activity;
    private String selectedTimeZone;
    /**
     * -1 means nothing is chosen, and it only decides whether onBindViewHolder colours rows. After
     * a tap it holds a position in the filtered list, not in the full list.
     */
    private int selectedIndex;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private TimeZoneFilter filter;

    /**
     * @param selectedIndex the stored zone's index in the list, or -1 for none
     */
    public TimeZoneAdapter(ActivitySecondaryTimeZone activity, int selectedIndex, List<TimeZoneInfo> timeZoneList) {
        this.activity = activity;
        this.allTimeZones = timeZoneList;
        this.visibleTimeZones = new ArrayList<>(timeZoneList);
        this.selectedIndex = selectedIndex;
        if (selectedIndex != -1) {
            // The index counts in the full list, which the new copy matches in order. An index
            // outside it throws IndexOutOfBoundsException.
            selectedTimeZone = visibleTimeZones.get(selectedIndex).toString();
        }
    }

    @Override
    public TimeZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeZoneViewHolder(View.inflate(activity, R.layout.item_timezone_list, null));
    }

    @Override
    public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
        // Once a zone is chosen, its row is black and the others take the dashboard colour; rows
        // are matched on their text, ignoring case.
        if (selectedIndex != -1) {
            boolean chosen = visibleTimeZones.get(position).toString().equalsIgnoreCase(selectedTimeZone);
            holder.titleView.setTextColor(ContextCompat.getColor(activity,
                    chosen ? R.color.black : R.color.color_dashboard_deep_sleep));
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
            // A new list on every pass, because publishResults clears visibleTimeZones before it
            // copies from results.values, so the two must not be the same list.
            List<TimeZoneInfo> matches = new ArrayList<>();
            if (constraint != null && constraint.length() > 0) {
                // The length check runs before the trim, so "  " becomes "", and contains("") is
                // true for every zone. Text such as " tok " becomes "tok" and matches any zone
                // whose text contains it.
                String pattern = constraint.toString().toLowerCase().trim();
                for (TimeZoneInfo zone : allTimeZones) {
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
            // Android's Filter calls this on the main thread after performFiltering ends, so the
            // adapter's list changes only on the thread that draws it.
            visibleTimeZones.clear();
            visibleTimeZones.addAll((List<TimeZoneInfo>) results.values);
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
                    // Taps are ignored while the row has no settled position, for example during a
                    // data change that the layout has not applied yet.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedTimeZone = visibleTimeZones.get(position).toString();
                    selectedIndex = position;
                    activity.selectZone(selectedTimeZone);
                    // A full refresh, so that the row that was marked before goes back to the
                    // dashboard colour.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
