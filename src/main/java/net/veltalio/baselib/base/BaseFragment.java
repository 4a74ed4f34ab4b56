package net.veltalio.baselib.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.veltalio.baselib.util.MEvent;

/**
 * Fragment base of the watch library. Subclasses build their view in mzOnCreateView and set it up
 * in mzOnViewCreated; with setAutoRegisterEvent(true) the fragment receives the library's bus
 * events (MEvent) until it is destroyed.
 */
public class BaseFragment extends Fragment {

    private boolean eventRegistered;

    public void setAutoRegisterEvent(boolean register) {
        if (register && !eventRegistered) {
            MEvent.register(this);
            eventRegistered = true;
        } else if (!register && eventRegistered) {
            MEvent.unregister(this);
            eventRegistered = false;
        }
    }

    public FragmentActivity getBaseActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mzOnCreateView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mzOnViewCreated(view);
    }

    public View mzOnCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void mzOnViewCreated(View rootView) {
    }

    @Override
    public void onDestroy() {
        setAutoRegisterEvent(false);
        super.onDestroy();
    }
}
