/*
 * Shows the SOS screen for a panic: the needy person's photo, a blinking instruction line, a
 * background flashing between black and white, and a button that opens the map. The panic message
 * comes from the fragment arguments, with a placeholder when it is absent. The color animator
 * starts with the view and is stopped and released in onDestroyView, so its frame callback never
 * runs against a view that has been torn down.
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

import lanvivel.commons.panicflow.PanicHandlerActivity;

public class PanicSosFragment extends CloveBaseFragment implements View.OnClickListener {

    private ImageView needyPhoto;
    private String needyPhotoKey, needyName;
    private final String cloveNetTag = "CLOVE_NET";
    RelativeLayout mainLayout;
    SharedLocation panicMessage;
    Animation blinkAnimation;
    private ValueAnimator colorAnimation;
    private final int blinkDelay = 125;

    private Context context;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This reads the same key that PanicActionsFragment.newInstance uses, so the arguments
        // must be set before the view is created.
        panicMessage = (SharedLocation)getArguments().getSerializable("panic-message-key");

        if(panicMessage == null){
            // The placeholder means the rest of the method never has to handle null.
            panicMessage = new SharedLocation("0.0", "0.0", "", "", "Error retrieving data",
                    false, System.currentTimeMillis(), null);
        }
        // container must be non-null, because its context is used to inflate the layout.
        View root = View.inflate(container.getContext(), R.layout.fragment_sos, null);

        needyPhotoKey = panicMessage.getUserId();
        needyName = panicMessage.getName();

        needyPhoto = root.findViewById(R.id.fragment_sos_needy_photo_iv);
        loadNeedyPhoto();

        //Start the blinking of the instruction
        blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        root.findViewById(R.id.fragment_sos_steps_tv).startAnimation(blinkAnimation);

        Button tellMeButton = root.findViewById(R.id.fragment_sos_tellme_button);
        tellMeButton.setOnClickListener(this);

        mainLayout = root.findViewById(R.id.fragment_sos_main_rl);

        // Flash the background between black and white
        colorAnimation = new ValueAnimator();

        // The values run from black to white, and ArgbEvaluator blends each channel. With REVERSE
        // and INFINITE repeat, the color takes 200 ms one way and 200 ms back, a 400 ms cycle that
        // lasts until cancelled.
        colorAnimation.setIntValues(Color.rgb(0, 0, 0), Color.rgb(255, 255, 255));
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mainLayout.setBackgroundColor((int)animator.getAnimatedValue());
            }
        });
        colorAnimation.setDuration(200);
        colorAnimation.start();

        return root;
    }

    @Override
    public void onDestroyView() {
        if (colorAnimation != null) {
            // Removing the listener drops the animator's reference to mainLayout. Setting the
            // field to null makes a repeated teardown skip this block.
            colorAnimation.removeAllUpdateListeners();
            colorAnimation.cancel();
            colorAnimation = null;
        }
        super.onDestroyView();
    }

    private void loadNeedyPhoto() {
        // ApiClient builds the photo URL from the path user/ followed by the user ID.
        String fullPhotoPath = ApiClient.getInstance().buildUrl("user/" + needyPhotoKey);

        ImageLoader.load(getActivity(), needyPhoto, fullPhotoPath);
    }

    @Override
    public void onClick(View view) {

        // The host must be a PanicHandlerActivity, because the context saved in onAttach is cast
        // to reach showMapView.
        if(view.getId() == R.id.fragment_sos_tellme_button){

            ((PanicHandlerActivity)context).showMapView();
        }
    }
}
