/*
 * Shows a waiting screen whose picture matches the detected device model and whose title changes
 * to a longer-wait message after about five seconds. onViewCreated sets the picture and starts a
 * 30-second CountDownTimer that ticks each second; each tick compares the remaining time with
 * warningThresholdMs, and onPause cancels the timer.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.veltalio.baselib.base.BaseFragment;

public class PleaseWaitFragment extends BaseFragment{

    private CountDownTimer timer;
    private static PleaseWaitFragment instance;

    public PleaseWaitFragment() {
    }

    public static PleaseWaitFragment getInstance() {
        if (instance == null) {
            return new PleaseWaitFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_please_wait, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView statusText = (TextView) view.findViewById(R.id.title);

        ImageView statusImage = (ImageView) view.findViewById(R.id.image);
        setStatusImage(statusImage);
        // Ticks start near 30000 ms remaining, so the text stays as laid out until about five
        // seconds pass and the remaining time is 25000 ms or less; every later tick sets the same
        // text, and onFinish does nothing.
        timer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // when remaining time is 25 seconds or less
                if (millisUntilFinished <= warningThresholdMs) {
                    statusText.setText("Wait a minute...");
                }
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    private void setStatusImage(ImageView statusImage) {
        DeviceModel deviceType = DialogUtils.getDeviceType(getActivity());
        // Models with no case here keep whatever image the layout gave the ImageView.
        switch (deviceType){

            case MM01:
                statusImage.setImageResource(R.drawable.mm01_tutorial_4);
                break;
            case MM02:
                statusImage.setImageResource(R.drawable.mm02_tutorial_4);
                break;
            case MEIZU:
                statusImage.setImageResource(R.drawable.m3note);
                break;
            case SS01:
                statusImage.setImageResource(R.drawable.ss01_tutorial_4);
                break;
        }
    }

    /**
     * Instance fields are set at construction, so this value is in place before onViewCreated
     * starts the timer that reads it.
     */
    private long warningThresholdMs = 25000;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is only started again when a new view is created, so after a pause and resume
        // on the same view the title no longer changes.
        if(timer!=null)
        timer.cancel();
    }
}
