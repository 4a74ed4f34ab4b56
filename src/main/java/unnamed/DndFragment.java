/*
 * Screen fragment offering two ways forward, placing a phone call or skipping, and reporting
 * either outcome to the host activity through DndFragmentListener. onAttach requires the hosting
 * Context to implement that interface and onDetach clears it, so notifyListener forwards only
 * while the fragment is attached. The call path starts an ACTION_CALL intent for a fixed number
 * and signals the listener five seconds later through a Handler. The skip path signals only after
 * the user confirms a warning dialog that cannot be cancelled. The two factory strings travel in
 * the arguments Bundle and are restored in onCreate.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DndFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DndFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private DndFragmentListener listener;


    private TextView callDndButton;
    private TextView skipDndButton;

    /**
     * The framework needs this no-argument constructor to re-create the fragment; arguments arrive
     * only through setArguments in newInstance.
     */
    public DndFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DndFragment.
     */
    public static DndFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields so they survive the fragment being
        // re-created from saved state.
        DndFragment fragment = new DndFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_dnd, container, false);

        callDndButton = (TextView) rootView.findViewById(R.id.call_dnd);

        // The Handler is bound to the looper of the thread running onCreateView, so the delayed
        // runnable below runs on that same thread.
        final Handler handler = new Handler();


        skipDndButton = (TextView) rootView.findViewById(R.id.skip_dnd);
        callDndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = "08012345678".trim();
                String callNumber = "tel:" + number;

                // ACTION_CALL places the call directly, which the platform allows only with the
                // CALL_PHONE permission; without it startActivity throws SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(callNumber));
                startActivity(intent);

                // The listener is signalled 5000 ms after the call starts, not when the call ends.
                // If the fragment detaches in the meantime, notifyListener finds a null listener
                // and does nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyListener(null);
                    }
                }, 5000);
            }
        });

        skipDndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with OK is the only route from the skip button to the listener;
                // Cancel just dismisses the dialog.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                builderSingle.setTitle(getString(R.string.warning));
                builderSingle.setMessage(getString(R.string.dnd_warning));
                builderSingle.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener(null);
                    }
                });
                builderSingle.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Together with setCanceledOnTouchOutside(false), this stops back presses and
                // outside taps from closing the dialog, so the user must pick one of the two
                // buttons.
                builderSingle.setCancelable(false);
                AlertDialog dialog = builderSingle.create();
                dialog.setCanceledOnTouchOutside(false);
                // Showing a dialog on an activity that is finishing can fail for lack of a valid
                // window, so in that case the dialog is dropped.
                if (!getActivity().isFinishing()) {
                    dialog.show();
                }
            }
        });

        return rootView;
    }

    /**
     * Both buttons pass null, so the Uri parameter carries no data in any of these calls.
     */
    public void notifyListener(Uri uri) {
        if (null != listener) {
            listener.onDndInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement DndFragmentListener,
        // so the later cast never has to be rechecked.
        if (context instanceof DndFragmentListener) {
            listener = (DndFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets notifyListener ignore signals that arrive after detach, such
        // as the delayed runnable from the call button.
        listener = null;
    }

    public interface DndFragmentListener {
        void onDndInteraction(Uri uri);
    }
}
