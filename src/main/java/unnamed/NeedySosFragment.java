/*
 * Shows a full-screen SOS screen for a person who needs help: their photo, a blinking line built
 * from the needy_needs_help string and their name, and a button that hands control back to the
 * host. The host activity supplies both the panic data and navigation through DontPanicListener,
 * and onAttach enforces that before any view is built. onCreateView pulls the data and substitutes
 * a placeholder message when none is available. It then inflates fragment_sos and wires the views.
 * A black and white background animator is also prepared and bound to the main layout.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NeedySosFragment extends CloveBaseFragment {

    private ImageView needyPhoto;
    private String needyPhotoKey, needyName;
    private Button tellMeButton;
    private final String TAG = NeedySosFragment.class.getSimpleName();
    RelativeLayout mainLayout;
    SharedLocation panicMessage;
    Animation blinkAnimation;
    private final int blinkDuration = 125;

    private Context context;

    DontPanicListener listener;

    @Override
    public void onAttach(Context context) {

        // Fails fast with a RuntimeException naming the context when the host cannot act as the
        // listener, so later listener calls never hit a failed cast.
        if (!(context instanceof DontPanicListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement "
                    + DontPanicListener.class.getSimpleName());
        }

        this.context = context;
        listener = (DontPanicListener) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The data is read each time the view is created, so a recreated view picks up whatever
        // the host holds at that moment.
        panicMessage = listener.getPanicData();

        if(panicMessage == null){
            // The placeholder means the rest of the method never has to handle null.
            panicMessage = new SharedLocation("0.0", "0.0", "", "", "Error retrieving data",
                    false, System.currentTimeMillis(), "");
        }

            // The layout is inflated with the container's context but is not attached to it, so
            // container must not be null here.
            View root = View.inflate(container.getContext(), R.layout.fragment_sos, null);

            needyPhotoKey = panicMessage.getUserId();
            needyName = panicMessage.getName();

            needyPhoto = root.findViewById(R.id.fragment_sos_needy_photo_iv);
            loadNeedyPhoto();

            tellMeButton = root.findViewById(R.id.fragment_sos_tellme_button);
            tellMeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onNavigateBack();
                    }
                }
            });

            //Start the blinking of the needy name
            blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            root.findViewById(R.id.fragment_sos_needy_name_tv).startAnimation(blinkAnimation);

            ((TextView) root.findViewById(R.id.fragment_sos_needy_name_tv)).setText(
                    String.format(getString(R.string.needy_needs_help), needyName));

            mainLayout = root.findViewById(R.id.fragment_sos_main_rl);

            // Background flashing between black and white; the animator is configured but not started
            ValueAnimator colorAnimation = new ValueAnimator();

            // The values run from black to white, and ArgbEvaluator blends each channel. REVERSE
            // with INFINITE repeats swings the color back and forth at 200 ms per direction.
            colorAnimation.setIntValues(Color.rgb(0, 0, 0), Color.rgb(255, 255, 255));
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Each frame applies the blended color to the main layout.
                    mainLayout.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimation.setDuration(200);

            return root;
    }

    private void loadNeedyPhoto() {
        String fullPhotoPath = panicMessage.getPhotoUrl();

            // The URL is taken as is from the panic message rather than being built from the user
            // ID.
            ImageLoader.load(getActivity(), needyPhoto, fullPhotoPath);
    }

    /**
     * Returns the fully qualified name, unnamed.NeedySosFragment.
     */
    public String getClassName() {
        return NeedySosFragment.class.getName();
    }

}
