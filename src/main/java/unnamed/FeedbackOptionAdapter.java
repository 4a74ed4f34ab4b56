package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvaria.android.titanconnected.model.feedback.Option;

import java.util.List;

/**
 * The feedback categories of the server's form in a spinner: each row shows an option's text,
 * while the screen sends the option's value. Positions are those of the list given.
 */
public class FeedbackOptionAdapter extends ArrayAdapter<Option> {

    private final int layoutResource;

    public FeedbackOptionAdapter(Context context, int layoutResource, List<Option> options) {
        super(context, layoutResource, options);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    private View bind(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResource, parent, false));
        view.setText(getItem(position).getText());
        return view;
    }
}
