/*
 * Shows a waiting screen while a watch connection is sought, and rewrites its status line when a
 * connection result arrives through ResultListener. The factory puts two strings in the argument
 * bundle, and onCreate reads them back. onViewCreated caches the status TextView that
 * onResultReceived writes to, so results are expected only after the view has been created.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;

public class LookingForWatchFragment extends Fragment implements ResultListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView statusText;

    public LookingForWatchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LookingForWatchFragment.
     */
    public static LookingForWatchFragment newInstance(String param1, String param2) {
        LookingForWatchFragment fragment = new LookingForWatchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.mm02_fragment_looking_for_watch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cached view is the only one this fragment changes after inflation.
        statusText = (TextView) view.findViewById(R.id.start_pairing_description);
    }

    @Override
    public void onResultReceived(ConnectionState state) {
        // Only CONNECTING changes the text; any other state leaves the current description as it
        // is.
        if (state == ConnectionState.CONNECTING) {
            // statusText is assigned in onViewCreated, so a result delivered before the view
            // exists would find it null.
            statusText.setText(getResources().getString(R.string.dfu_status_connecting));
        }
    }
}
