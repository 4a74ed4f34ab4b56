/*
 * Shows a splash layout for 3.5 seconds and then calls finishWithResult(false) on the host
 * PhoneValidationActivityMicromotor, unless the view is destroyed first.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvaria.android.titanconnected.ui.activities.PhoneValidationActivityMicromotor;
import android.support.v4.app.Fragment;

public class SplashFragment extends Fragment {

    /**
     * Bound to the looper of the thread that builds the fragment, normally the main thread, so the
     * delayed runnable runs there.
     */
    private Handler handler = new Handler();
    private PhoneValidationActivityMicromotor activity;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_micromotor, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finishWithResult(false);
            }
        }, 3500);
    }

    @Override
    public void onDestroyView() {
        // Removes every pending callback on this handler, so the delayed finish cannot fire once
        // the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhoneValidationActivityMicromotor) context;
    }
}
