package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.support.v4.app.Fragment;

/**
 * A page of the panic explanation pager.
 *
 */
public class ExplainFragment extends Fragment {

    /** Key for the page index */
    private static final String BUNDLE_INDEX_KEY = "bundle_explain_index";

    /** Page header */
    private TextView titleView;
    /** Page description */
    private TextView descView;
    /** Bind the last page with the done button*/
    Button doneButton;
    /** Index of the current pager page */
    private int pageIndex;
    /** Listener to the fragment events*/
    private ExplainListener listener;
    /** Details of the panic */
    private SharedLocation panicData;

    /**
     * Creates an instance of ExplainFragment
     */
    public ExplainFragment() {
        // Required empty public constructor
    }

    /**
     * The host must implement ExplainListener. Otherwise attaching fails with a RuntimeException
     * before the listener is stored.
     */
    @Override
    public void onAttach(Context context) {
        //Get the reference to the listener
        if (!(context instanceof ExplainListener)) {
            throw new RuntimeException("Activity using " + ExplainFragment.class.getSimpleName()
                    + " must implement interface " + ExplainListener.class.getSimpleName());
        }
        listener = (ExplainListener) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment holds no reference to the host activity once detached.
        listener = null;
        super.onDetach();
    }

    /**
     * Creates an instance of ExplainFragment, with a bundle containing
     * the page index at which the fragment is to be added
     * @param index Index into the pages containing the explanation for panic
     * @return See description
     */
    public static ExplainFragment newInstance(int index) {

        //Create an instance of the fragment class
        ExplainFragment fragment = new ExplainFragment();

        //Create a bundle to be attached with the fragment
        Bundle bundle = new Bundle();

        //Add the index to the bundle
        bundle.putInt(BUNDLE_INDEX_KEY, index);

        //Attach the bundle to the fragment
        fragment.setArguments(bundle);

        //Return the fragment after everything is attached
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explain_panic, container, false);

        //Get the bundle arguments wrt to the fragment
        Bundle bundle = getArguments();
        // Without arguments the page index stays 0 and panicData stays null. The last page handles
        // a null panicData by showing an empty time.
        if (bundle != null) {
            //Set the panic data
            panicData = listener.getPanicData();

            //Set some variables
            pageIndex = bundle.getInt(BUNDLE_INDEX_KEY, 0);
        }

        //Bind the views
        bindViews(view);

        //Show the content
        showContent();

        //Return the fragment after inflation
        return view;
    }

    /**
     * Binds the views for the page fragment
     * @param view The view parent instance
     */
    private void bindViews(View view) {
        //Get the view to the page elements
        titleView = (TextView) view.findViewById(R.id.panic_explain_content_tile);
        descView = (TextView) view.findViewById(R.id.panic_explain_content_desc);
        doneButton = (Button) view.findViewById(R.id.panic_explain_done_button);
        // The button exists on every page, but only the last page makes it visible. A click hands
        // control back to the host.
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Notify the listener of click events
                listener.onExplainDone();
            }
        });
    }

    /**
     * Based on the index, display corresponding details
     */
    private void showContent() {

        // An index outside 0 to 2 leaves the title and description as the layout defines them.
        switch (pageIndex) {
            case 0:
                //Set the header
                titleView.setText(getResources().getString(R.string.panic_explain_title1));
                //Set the page text
                descView.setText(getResources().getString(R.string.panic_explain_msg1));
                break;
            case 1:
                titleView.setText(getResources().getString(R.string.panic_explain_title2));
                descView.setText(getResources().getString(R.string.panic_explain_msg2));
                break;
            case 2:
                titleView.setText(getResources().getString(R.string.panic_explain_title3));
                // The third message must contain one %s for the panic time. It receives an empty
                // string when no panic data is available.
                String msg = String.format(getResources().getString(R.string.panic_explain_msg3), panicData != null ? panicData.getDisplayTime() : "");
                //Make the done button visible
                doneButton.setVisibility(View.VISIBLE);
                descView.setText(msg);
                break;
        }
    }
}
