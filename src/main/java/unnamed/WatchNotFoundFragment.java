/*
 * Offers one button that reports result code 2 to the host through ConnectionCallback. The host is
 * stored as the callback only when it implements ConnectionCallback; otherwise onAttach does
 * nothing and pairingListener stays null. In that case a click throws a NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;

public class WatchNotFoundFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    private ConnectionCallback pairingListener;

    /**
     * The two strings are kept in the arguments bundle so onCreate can read them back after the
     * fragment is re-created.
     */
    public static WatchNotFoundFragment newInstance(String param1, String param2) {
        WatchNotFoundFragment fragment = new WatchNotFoundFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
    public WatchNotFoundFragment() {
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
        return inflater.inflate(R.layout.fragment_watch_not_found, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This button shares its id with the one in PairYouWatchFragment; only the code sent
        // differs, 2 here and 0 there.
        View startPairingBtn = view.findViewById(R.id.startPairingBtn);
        startPairingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pairingListener.onConnectionResult(2);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without ConnectionCallback is accepted silently, unlike the calibration steps,
        // which throw.
        if (context instanceof ConnectionCallback) {
            pairingListener = (ConnectionCallback) context;
        }
    }
    /**
     * This only calls super, so the listener reference is kept after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
