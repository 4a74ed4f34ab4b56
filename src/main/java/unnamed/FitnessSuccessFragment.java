/*
 * Shows a success screen and, two seconds after its view is created, sets RESULT_OK on the host
 * FitnessSummaryActivity and finishes it. onAttach keeps the host, onViewCreated posts the delayed
 * close on a Handler, and onStop clears that Handler, so leaving the screen before the delay ends
 * cancels the close.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvaria.android.titanconnected.ui.activities.FitnessSummaryActivity;

public class FitnessSuccessFragment extends CloveBaseFragment {

    private static String TAG = "aju";
    private static FitnessSuccessFragment instance;
    private FitnessSummaryActivity activity;
    private Handler handler;

    public FitnessSuccessFragment(){
    }

    public static FitnessSuccessFragment getInstance(){
        if(instance == null){
            return new FitnessSuccessFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fitness_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
        // A new Handler is made on each view creation and kept in the field so onStop reaches the
        // one holding the pending close.
        handler = new Handler();
        handler.postDelayed(runnable, 2000);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FitnessSummaryActivity; any other Context throws
        // ClassCastException while attaching.
        activity = ((FitnessSummaryActivity) context);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
