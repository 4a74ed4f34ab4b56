package unnamed;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Fragment base of the app's screens. The toast methods return the toast unshown; the caller
 * shows it.
 */
public class CloveBaseFragment extends Fragment {

    public Toast makeToast(String message, int length) {
        return Toast.makeText(getActivity(), message, length);
    }

    public Toast makeToast(int messageId, int length) {
        return makeToast(getString(messageId), length);
    }
}
