/*
 * Takes the WatchInfo from its arguments, asks the watch library to connect to it as soon as it is
 * created, and shows the watch's model and MAC once the view exists. Access results arrive on the
 * bus. Only success and failure are handled, and each one goes to the host activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.veltalio.baselib.base.BaseFragment;
import net.veltalio.baselib.util.MEvent;
import net.veltalio.lib.event.BleConnWatchCtrlEvent;
import net.veltalio.lib.event.BleReqResultEvent;
import net.veltalio.lib.model.WatchInfo;
import net.veltalio.lib.util.RecCmd;

/**
 * Pairing step of the Meizu watch: shows the found watch and binds to it. The watch library
 * connects and asks the watch for access; the access result goes to the pairing screen as a
 * connection state (CONNECTED on success, DISCONNECTED on refusal).
 */
public class WatchInfoFragment extends BaseFragment {

    private static final String ARG_WATCH_INFO = "watch-info";

    private WatchInfo watchInfo;

    public static WatchInfoFragment newInstance(WatchInfo watchInfo) {
        WatchInfoFragment fragment = new WatchInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_WATCH_INFO, watchInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchInfo = (WatchInfo) getArguments().getSerializable(ARG_WATCH_INFO);
        setAutoRegisterEvent(true);
        // This is posted on every onCreate, so a recreated fragment asks to connect again.
        MEvent.post(new BleConnWatchCtrlEvent(watchInfo));
    }

    @Override
    public View mzOnCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_watch_info, container, false);
    }

    @Override
    public void mzOnViewCreated(View rootView) {
        // watchInfo is null when the arguments held none; in that case the labels keep their
        // layout text.
        if (watchInfo != null) {
            ((TextView) rootView.findViewById(R.id.watch_info_model)).setText(watchInfo.getModel());
            ((TextView) rootView.findViewById(R.id.watch_info_mac)).setText(watchInfo.getMac());
        }
    }

    public void onEventMainThread(BleReqResultEvent event) {
        if (event.recCmd == RecCmd.WATCH_ACCESS_SUCCESS) {
            // Removing the sticky event stops it from being delivered again, which would report
            // the same result a second time.
            MEvent.removeStickyEvent(event);
            reportState(ConnectionState.CONNECTED);
        } else if (event.recCmd == RecCmd.WATCH_ACCESS_FAIL) {
            MEvent.removeStickyEvent(event);
            reportState(ConnectionState.DISCONNECTED);
        }
    }

    private void reportState(ConnectionState state) {
        // If the host is not a ConnectStateListener, or there is no host because the fragment is
        // detached, the result is dropped.
        if (getActivity() instanceof ConnectStateListener) {
            ((ConnectStateListener) getActivity()).onConnectStateChanged(new ConnectionStateHolder(state));
        }
    }
}
