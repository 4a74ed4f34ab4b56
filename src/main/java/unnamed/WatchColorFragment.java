/*
 * Shows the watch colour choices inside WatchSelectorActivityMicromotor and turns a tap into a
 * stored colour and a finished selector. A tap on the blue, white or rose gold row saves that
 * WatchColor in AppPreferences, logs a tap event that carries a colour label, then sets RESULT_OK
 * and finishes the host. The back image does not finish anything; it asks the host to show its
 * selector list. Clicks use the host reference that onAttach stores, which runs before the views
 * exist.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lanvivel.commons.model.WatchColor;

import com.renvaria.android.titanconnected.ui.activities.WatchSelectorActivityMicromotor;

public class WatchColorFragment extends CloveBaseFragment implements View.OnClickListener {



    private WatchSelectorActivityMicromotor watchSelectorActivity;

    /**
     * Read by getInstance but given no value anywhere in this class.
     */
    private static WatchColorFragment instance;

    public static WatchColorFragment getInstance() {

        if (instance == null) return new WatchColorFragment();

        else return instance;
    }

    public String getScreenName() {
        return ScreenName.watch_colour_screen.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not just the first creation, so returning to this screen logs
        // another open event.
        AppUtils.logEvent(LegacyEventType.kh_open.toString(), EventBuilder.create().setScreenName(getScreenName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.watch_select_color_layout_3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       ((RelativeLayout) view.findViewById(R.id.rlblue_watch_color)).setOnClickListener(this);
        ((RelativeLayout) view.findViewById(R.id.rlwhite_watch_color)).setOnClickListener(this);
        ((RelativeLayout) view.findViewById(R.id.rl_rose_gold_color)).setOnClickListener(this);

        ((ImageView) view.findViewById(R.id.img_back)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlblue_watch_color) {

            // The preferences instance is looked up through the host activity context that
            // onAttach stored.
            AppPreferences.getInstance(watchSelectorActivity)
                    .setWatchColor(WatchColor.BLUE);

            // The colour label is a literal string written apart from the WatchColor value stored
            // above, so the two must be changed together.
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                    EventBuilder.create().setScreenName(getScreenName())
                            .setUiElementName(ButtonName.available_watch_colour_button.toString())
                            .setDescription(UiAction.open_pair_your_smart_watch_screen.toString())
                            .addParam(EventBuilder.ParamKey.kh_watch_color_selected.toString(), "Blue"));

            // Without this call the caller gets RESULT_CANCELED when the activity finishes.
            // RESULT_OK marks that a colour was saved.
            watchSelectorActivity.setResult(Activity.RESULT_OK);
            watchSelectorActivity.finish();
        } else if (v.getId() == R.id.rlwhite_watch_color) {

            AppPreferences.getInstance(watchSelectorActivity)
                    .setWatchColor(WatchColor.WHITE);

            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                    EventBuilder.create().setScreenName(getScreenName())
                            .setUiElementName(ButtonName.available_watch_colour_button.toString())
                            .setDescription(UiAction.open_pair_your_smart_watch_screen.toString())
                            .addParam(EventBuilder.ParamKey.kh_watch_color_selected.toString(), "White"));

            watchSelectorActivity.setResult(Activity.RESULT_OK);
            watchSelectorActivity.finish();

        } else if (v.getId() == R.id.rl_rose_gold_color) {

            AppPreferences.getInstance(watchSelectorActivity)
                    .setWatchColor(WatchColor.ROSE_GOLD);

            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                    EventBuilder.create().setScreenName(getScreenName())
                            .setUiElementName(ButtonName.available_watch_colour_button.toString())
                            .setDescription(UiAction.open_pair_your_smart_watch_screen.toString())
                            .addParam(EventBuilder.ParamKey.kh_watch_color_selected.toString(), "Rose Gold"));

            watchSelectorActivity.setResult(Activity.RESULT_OK);
            watchSelectorActivity.finish();

        } else if (v.getId() == R.id.img_back) {
            // Back stays inside the host and swaps in the selector list. The host is not finished
            // and no result is set.
            watchSelectorActivity.showSelectorList();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                    EventBuilder.create().setScreenName(getScreenName())
                            .setUiElementName(ButtonName.back_button.toString())
                            .setDescription(UiAction.open_pick_your_watch_screen.toString()));

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a WatchSelectorActivityMicromotor can host this fragment. Any other host makes this
        // cast throw a ClassCastException during attach.
        this.watchSelectorActivity = (WatchSelectorActivityMicromotor) context;
    }
}
