package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;

/**
 * First pairing screen. Its button asks the host to start pairing with code 0.
 */
public class Mm02PairYouWatchFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ConnectionCallback pairingCallback;

    public Mm02PairYouWatchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Mm02PairYouWatchFragment.
     */
    public static Mm02PairYouWatchFragment newInstance(String param1, String param2) {
        Mm02PairYouWatchFragment fragment = new Mm02PairYouWatchFragment();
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
        return inflater.inflate(R.layout.mm02_fragment_pair_you_watch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.startPairingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must implement ConnectionCallback. onAttach leaves pairingCallback null
                // otherwise, and this tap would then throw. The retry screen passes 2 to the same
                // callback.
                pairingCallback.onConnectionResult(0);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike Mm02MinorCalibrationFragment, a host without the interface is accepted here. No
        // exception is thrown until the button is tapped.
        if (context instanceof ConnectionCallback) {
            pairingCallback = (ConnectionCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
