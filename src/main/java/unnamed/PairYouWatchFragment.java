/*
 * Entry screen of pairing: pressing start tells the host through ConnectionCallback, with the
 * fixed result code 0. onAttach keeps the host as the callback only when it implements
 * ConnectionCallback; otherwise it does nothing. In that case pairingListener stays null, and a
 * click then throws a NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;

public class PairYouWatchFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    private ConnectionCallback pairingListener;

    public static PairYouWatchFragment newInstance(String param1, String param2) {
        PairYouWatchFragment fragment = new PairYouWatchFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PairYouWatchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pair_you_watch, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View startPairingBtn = view.findViewById(R.id.startPairingBtn);
        startPairingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code 0 is fixed here. WatchNotFoundFragment sends 2 from a button with the
                // same id.
                pairingListener.onConnectionResult(0);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // No exception is thrown when the check fails, unlike the calibration steps.
        if (context instanceof ConnectionCallback) {
            pairingListener = (ConnectionCallback) context;
        }
    }
    /**
     * This only defers to the superclass, so pairingListener keeps its reference after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
