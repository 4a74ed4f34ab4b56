/*
 * Shows a list of security contacts in a dialog with a cancel button. newInstance packs the
 * contact list and a message into the fragment arguments, and onCreate unpacks them into fields.
 * onCreateDialog then builds the content view, hands the list to a CallSecurityAdapter and wraps
 * everything in a plain dialog with no title. Because the values travel in the arguments, they
 * survive the system recreating the fragment.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import lanvivel.commons.model.server.CallSecurityResponse;

import java.util.ArrayList;
import android.support.v4.app.DialogFragment;

public class CallSecurityDialogFragment extends DialogFragment {

    private ArrayList<CallSecurityResponse.DataBean> securityContacts;

    private String message;

    public static CallSecurityDialogFragment newInstance(ArrayList<CallSecurityResponse.DataBean> securityContacts, String message) {
        CallSecurityDialogFragment fragment = new CallSecurityDialogFragment();
        Bundle args = new Bundle();
        // The list is stored as a Serializable, so each DataBean element must be serializable, or
        // saving the arguments fails.
        args.putSerializable("param1", securityContacts);
        args.putString("param2", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This unchecked cast reads back exactly what newInstance stored under the same key.
            securityContacts = (ArrayList<CallSecurityResponse.DataBean>) getArguments().getSerializable("param1");
            message = getArguments().getString("param2");
        }
    }

    RecyclerView recyclerView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = null;
        try {
            contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_call_security_dialog, null, false);

            recyclerView = contentView.findViewById(R.id.call_security_recyclerview);

            // The host activity must implement CallSecurityListener. Any failure in this block is
            // printed and rethrown, so the dialog is not built.
            CallSecurityAdapter callSecurityAdapter = new CallSecurityAdapter(getActivity(), securityContacts,
                    (CallSecurityAdapter.CallSecurityListener) getActivity());

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(callSecurityAdapter);
            contentView.findViewById(R.id.security_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Unable to build the call security dialog", e);
        }

        // The content view is fully built at this point, because any failure above leaves the
        // method through the rethrow.
        Dialog thisDailog = new Dialog(getActivity());
        // This must run before setContentView, since window features cannot be requested once
        // content has been added.
        thisDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisDailog.setContentView(contentView);
        // Taps outside the dialog do not close it, so the cancel button and the back key are the
        // ways out.
        thisDailog.setCanceledOnTouchOutside(false);
        // This is set after setContentView, so the window spans the screen width while its height
        // follows the content.
        thisDailog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        return thisDailog;
    }

    public void dismissDialog() {
        dismiss();
    }
}
