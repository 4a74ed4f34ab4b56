/*
 * Completion screen shown after the code is verified. 3500 ms after its view is created, it calls
 * returnResult(false) on the host PhoneValidationActivityWallet, unless the view is destroyed
 * first.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanvivel.commons.phonevalid.ui.PhoneValidationActivityWallet;
import android.support.v4.app.Fragment;

public class OtpDoneFragment extends Fragment {


    public static OtpDoneFragment newInstance() {


        return new OtpDoneFragment() ;

    }

    private PhoneValidationActivityWallet activity ;
    private Handler handler = new Handler() ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_otp_done , container , false ) ;



    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // activity is the host cast in onAttach, which runs before this runnable can fire.
                activity.returnResult(false);

            }
        },3500) ;

    }

    @Override
    public void onDestroyView() {
        // Cancels the pending result call, so leaving the screen early reports no result from a
        // fragment that has no view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (PhoneValidationActivityWallet) context  ;

    }
}
