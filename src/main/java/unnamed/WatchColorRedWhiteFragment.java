/*
 * Colour choice screen hosted by WatchSelectorActivityMicromotor, offering red strip and white. A
 * colour tap stores the WatchColor in AppPreferences only and logs it using the enum's toString.
 * It then returns RESULT_OK and finishes the host; back asks the host to show its selector list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lanvivel.commons.model.WatchColor;

import com.renvaria.android.titanconnected.ui.activities.WatchSelectorActivityMicromotor;

import unnamed.EventBuilder.ParamKey;

public class WatchColorRedWhiteFragment extends CloveBaseFragment implements View.OnClickListener {

    /**
     * Host activity; each click branch calls it, so clicks rely on onAttach having run.
     */
    private WatchSelectorActivityMicromotor watchActivity;
    private static WatchColorRedWhiteFragment instance;

    /**
     * Returns a new fragment whenever the static field is null, and the stored one otherwise.
     */
    public static WatchColorRedWhiteFragment getInstance() {
        if (instance == null) {
            return new WatchColorRedWhiteFragment();
        }
        return instance;
    }

    public String getScreenName() {
        return ScreenName.watch_colour_screen.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logEvent(LegacyEventType.kh_open.toString(),EventBuilder.create().setScreenName(getScreenName()));

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layout_red_white, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout must contain the red, white and back views, and all three route to onClick.
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout rlRed = (RelativeLayout)view.findViewById(R.id.rl_watch_red);
        rlRed.setOnClickListener(this);
        RelativeLayout rlWhite = (RelativeLayout)view.findViewById(R.id.rl_watch_white);
        rlWhite.setOnClickListener(this);
        ImageView back = (ImageView)view.findViewById(R.id.toolbar_back_icon);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.rl_watch_red) {
            // The red option is stored and logged as WatchColor.RED_STRIP.
            AppPreferences.getInstance(watchActivity).setWatchColor(WatchColor.RED_STRIP);
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                    EventBuilder.create().setScreenName(getScreenName())
                            .setUiElementName(ButtonName.available_watch_colour_button.toString())
                            .setDescription(UiAction.open_pair_your_smart_watch_screen.toString())
                            .addParam(ParamKey.kh_watch_color_selected.toString(), WatchColor.RED_STRIP.toString()));
            // The result is set before finish so the host's caller receives RESULT_OK.
            watchActivity.setResult(Activity.RESULT_OK);
            watchActivity.finish();
        } else if(v.getId()==R.id.rl_watch_white){
            AppPreferences.getInstance(watchActivity).setWatchColor(WatchColor.WHITE);
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                    EventBuilder.create().setScreenName(getScreenName())
                            .setUiElementName(ButtonName.available_watch_colour_button.toString())
                            .setDescription(UiAction.open_pair_your_smart_watch_screen.toString())
                            .addParam(ParamKey.kh_watch_color_selected.toString(), WatchColor.WHITE.toString()));
            watchActivity.setResult(Activity.RESULT_OK);
            watchActivity.finish();
        }
        else if(v.getId()==R.id.toolbar_back_icon) {
            // Back only switches the host to its selector list; nothing is stored and the host is
            // not finished.
            watchActivity.showSelectorList();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                    EventBuilder.create().setScreenName(getScreenName())
                            .setUiElementName(ButtonName.back_button.toString())
                            .setDescription(UiAction.open_pick_your_watch_screen.toString()));
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        watchActivity=(WatchSelectorActivityMicromotor)context;
    }


}
