/*
 * Fragment that inflates the searching layout and writes the connecting status into one text view
 * when a connection-state result arrives. The view is created in onCreateView, the text view is
 * found in onViewCreated, and onResultReceived can only write once that lookup has run.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown while the app searches for a watch of the models other than MM02 (LookingForWatchFragment
 * is the MM02 one). The status text reacts only to the CONNECTING state.
 */
public class SearchingFragment extends Fragment implements ResultListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TextView statusText;

    public static SearchingFragment newInstance(String param1, String param2) {
        SearchingFragment fragment = new SearchingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ui_fragment_searching, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusText = (TextView) view.findViewById(R.id.start_pairing_description);
    }

    @Override
    public void onResultReceived(ConnectionState state) {
        // statusText stays null until onViewCreated runs, so a result delivered earlier is
        // dropped; states other than CONNECTING leave the current text as it is.
        if (state == ConnectionState.CONNECTING && statusText != null) {
            statusText.setText(getResources().getString(R.string.dfu_status_connecting));
        }
    }
}
