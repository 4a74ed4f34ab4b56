/*
 * Shows the watch-not-found screen, whose button reports result code 2 to the host through
 * ConnectionCallback. The host is captured in onAttach only when it implements that interface, and
 * nothing else is required of it. The factory puts two strings in the argument bundle, and
 * onCreate reads them back.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;

public class Mm02WatchNotFoundFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Stays null when the host does not implement ConnectionCallback; a button tap then throws
     * NullPointerException.
     */
    private ConnectionCallback pairingCallback;

    public Mm02WatchNotFoundFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Mm02WatchNotFoundFragment.
     */
    public static Mm02WatchNotFoundFragment newInstance(String param1, String param2) {
        Mm02WatchNotFoundFragment fragment = new Mm02WatchNotFoundFragment();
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
        return inflater.inflate(R.layout.mm02_fragment_watch_not_found, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached on each view creation, so a recreated view keeps working with
        // the same callback.
        view.findViewById(R.id.startPairingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 2 is the only value this screen sends; how the host reacts to it is decided
                // by its ConnectionCallback.
                pairingCallback.onConnectionResult(2);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the calibration fragment, a host without the interface is accepted here without
        // an exception.
        if (context instanceof ConnectionCallback) {
            pairingCallback = (ConnectionCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
