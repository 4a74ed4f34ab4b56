/*
 * Shows each weekday item as a text row coloured by its selected flag, and reuses recycled rows
 * through a holder stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import android.support.v4.content.ContextCompat;

public class WeekdayAdapter extends ArrayAdapter<DayItem> {
    List<DayItem> days;
    LayoutInflater inflater;
    Context context;
    int itemLayoutResId;

    public WeekdayAdapter(Context context, int resource, List<DayItem> objects) {
        super(context, resource, objects);
        this.context = context;
        this.itemLayoutResId = resource;
        days = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its TextView looked up once; recycled rows fetch that holder
        // from the tag instead of calling findViewById again.
        if (convertView == null) {
            // Inflated without a parent, so the item root's layout parameters are not applied
            // against one.
            convertView = inflater.inflate(this.itemLayoutResId, null);
            holder = new ViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.daysOfTheWeek);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dayText.setText(days.get(position).label);
        // The colour is set on both branches, so a recycled row never keeps the previous item's
        // colour.
        if (days.get(position).selected) {
            holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.alarm_day_selected));
        } else {
            holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.alarm_day_unselected));
        }
        return convertView;
    }

    class ViewHolder {
        private TextView dayText;
    }
}
