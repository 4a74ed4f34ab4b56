/*
 * Shows one onboarding page whose header and body text are chosen by the "position" argument, then
 * runs the same fade on both text views once the view exists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;

public class OnboardingFragment extends Fragment {
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments must be set before the view is created; without them this bundle is null and
        // the next line throws.
        Bundle bundle = getArguments();
        // A bundle without a "position" key yields 0, so it shows the tracking page.
        int index = bundle.getInt("position");
        TextView headerView = (TextView) view.findViewById(R.id.btmHeaderTextView);
        TextView contentView = (TextView) view.findViewById(R.id.btmContentTextView);

        // Only 0 selects the tracking text; 1, a negative number or any larger index all show the
        // GPS page.
        if (index == 0){
            headerView.setText(getResources().getString(R.string.wallet_onboarding_heading_tracking));
            contentView.setText(getResources().getString(R.string.wallet_onboarding_content_tracking));
        }
        else{
            headerView.setText(getResources().getString(R.string.wallet_onboarding_heading_gps));
            contentView.setText(getResources().getString(R.string.wallet_onboarding_content_gps));
        }
        AppUtils.fadeAlpha(headerView, 0.7f, 1.0f, 1500L);
        AppUtils.fadeAlpha(contentView, 0.7f, 1.0f, 1500L);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host context to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity) context;
    }
}
