/*
 * First tutorial page of calibration: it inflates a static layout, and its next button reports the
 * step to the host by class simple name with value 0. onAttach insists that the host implements
 * FragmentInteractionListener. It does not override setUserVisibleHint, so showing it leaves the
 * toolbar title unchanged, unlike TutorialTwoFragment.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.support.v4.app.Fragment;

public class TutorialOneFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    private FragmentInteractionListener listener;

    /**
     * The arguments are stored under param1 and param2 and read back in onCreate; this page's
     * views do not use them.
     */
    public static TutorialOneFragment newInstance(String param1, String param2) {
        TutorialOneFragment fragment = new TutorialOneFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialOneFragment() {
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
        return inflater.inflate(R.layout.fragment_mm01_calibrate_tutorial1, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host tells steps apart by this name, so renaming the class changes the
                // string it receives.
                listener.onStepChanged((TutorialOneFragment.class.getSimpleName()),0);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The button exists only after onViewCreated, which follows onAttach, so listener is set
        // before any click.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException("must implement FragmentInteractionListner");
        }
    }
}
