package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Fragment showing the skipped panic with a button to show its details
 *
 */
public class DontPanicFragment extends CloveBaseFragment {

    /** Log tag */
    private final String logTag = DontPanicFragment.class.getSimpleName();
    /** Listener for the fragment events*/
    DontPanicListener listener;
    /** Button to show the panic details */
    private Button showMeButton;
    /** Details object of the panic */
    SharedLocation panicData;
    private Context context;

    /**
     * Creates an instance of DontPanicFragment
     */
    public DontPanicFragment() {
        // Required empty public constructor
    }

    /**
     * The host must implement DontPanicListener. The check runs before super.onAttach, so a wrong
     * host fails at once instead of on the first click.
     */
    @Override
    public void onAttach(Context context) {
        //Check if the context is compatible
        if (!(context instanceof DontPanicListener)) {

            //False scenario - Throw a run time exception
            throw new RuntimeException(context.toString() + " must implement " + DontPanicListener.class.getSimpleName());
        }
        this.context = context;
        listener = (DontPanicListener) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Get the panic details from the panic listener
        panicData = listener.getPanicData();

        //Initialize the panic data
        if (panicData == null) {
            // Placeholder used when the host has no panic data, so the subtitle still renders. Its
            // time is the current moment.
            panicData = new SharedLocation("0.0", "0.0", "", "", "Error retrieving data", false, System.currentTimeMillis(), "");
        }

        // Inflate the layout for this fragment
        View view = View.inflate(container.getContext(), R.layout.fragment_dont_panic, null);

        //Display the time at which the panic happened
        TextView skippedSubtitleText = (TextView) view.findViewById(R.id.fragment_dontpanic_show_panic_subtitle);
        // The subtitle string must contain exactly one %s placeholder, which receives the display
        // time of the panic.
        skippedSubtitleText.setText(String.format(getString(R.string.panic_flow_skip_subtitle), panicData.getDisplayTime()));

        //Instantiate the show me button
        showMeButton = (Button) view.findViewById(R.id.fragment_dontpanic_show_me_button);
        showMeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The details screen belongs to the host. This fragment only passes the click on.
                listener.onShowMe();
            }
        });

        //Return the view as inflated above
        return view;
    }

    /**
     * Returns the log tag for the fragment
     * @return See description
     */
    public String getLogTag() {
        return logTag;
    }
}
