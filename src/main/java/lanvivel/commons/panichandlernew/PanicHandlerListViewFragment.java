/*
 * Fragment showing the person in distress and the list of contacts handling the panic. The host
 * must implement PanicActionsListener, which the fragment hands to PanicHandlerAdapter so row
 * actions reach the activity. The share link also casts the host to NewPanicHandlerActivity. The
 * host pushes data in: setHandlers binds the user header and fills or refreshes the list, and
 * setAccessKey supplies the key the share link needs. setHandlers touches views created in
 * onCreateView, so it must be called after the view exists.
 */
package lanvivel.commons.panichandlernew;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;

import java.util.ArrayList;

import com.renvaria.android.titanconnected.R;
import unnamed.ImageLoader;
import unnamed.IntentNavigator;
import unnamed.NearbyDataModel;
import unnamed.PanicActionsListener;
import unnamed.PanicContact;
import unnamed.PanicHandlerAdapter;
import unnamed.PanicStatusResponse;
import android.support.v4.app.Fragment;

public class PanicHandlerListViewFragment extends Fragment {
    private PanicHandlerAdapter handlersAdapter;
    private RecyclerView contactsRecyclerView;
    private ImageView userPhotoView;
    private TextView userNameView, userDetailsView, shareLocationView;
    private ImageView detailsArrowView;
    /**
     * Toggle state of the address text. It is reset to collapsed each time the view is created.
     */
    private boolean detailsExpanded;
    private PanicActionsListener listener;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Null until setAccessKey is called. Until then, tapping the share link shows a "not
     * available" toast instead of sharing.
     */
    private String accessKey;
    private String userName;
    /**
     * Set by bindUser and read by showEnlargedPhoto, which loads this URL when present and falls
     * back to the default picture when it is null.
     */
    private String userPhotoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public void onAttach(Context context) {
        // Checked at attach time, so a host that cannot receive actions fails at once rather than
        // later, when the adapter calls back.
        if (context instanceof PanicActionsListener) {
            listener = (PanicActionsListener) context;
        } else {
            throw new RuntimeException(PanicHandlerListViewFragment.class.getSimpleName() + " must implement interface " + PanicActionsListener.class.getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the activity after detach.
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle args) {
        View rootView = inflater.inflate(R.layout.fragment_panic_handler_list_view, container, false);
        contactsRecyclerView = (RecyclerView) rootView.findViewById(R.id.panic_handler_list_recycler_view);
        userPhotoView = (ImageView) rootView.findViewById(R.id.panic_handler_user_photo_iv);
        userNameView = (TextView) rootView.findViewById(R.id.panic_handler_user_name_tv);
        userDetailsView = (TextView) rootView.findViewById(R.id.panic_handler_user_details_tv);
        detailsArrowView = (ImageView) rootView.findViewById(R.id.panic_handler_user_info_arrow_iv);
        shareLocationView = (TextView) rootView.findViewById(R.id.share_location_url_tv);

        shareLocationView.setVisibility(View.VISIBLE);
        shareLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accessKey != null) {
                    // The cast assumes this fragment is hosted by NewPanicHandlerActivity, whose
                    // panic message is shared together with the access key.
                    NewPanicHandlerActivity activity = (NewPanicHandlerActivity) getActivity();
                    IntentNavigator.shareLocation(
                            getActivity(),
                            accessKey,
                            activity.getPanicMessage());
                } else {
                    CloveBaseActivity.makeCloveToast(getActivity(), getString(R.string.access_key_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        detailsExpanded = false;
        detailsArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the content
                if (detailsExpanded) {
                    detailsExpanded = false;
                    detailsArrowView.setImageResource(R.drawable.arrow_down_black);
                    userDetailsView.setMaxLines(2);
                } else {
                    detailsExpanded = true;
                    detailsArrowView.setImageResource(R.drawable.arrow_up_black);
                    userDetailsView.setMaxLines(12);
                }
            }
        });

        // setup recycler view
        contactsRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        contactsRecyclerView.setLayoutManager(layoutManager);
        userPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnlargedPhoto();
            }
        });
        return rootView;
    }

    public void showEnlargedPhoto()
    {
        // Builds a new dialog on each tap, showing the header's name and photo URL at a larger
        // size. Tapping outside it or on the close icon dismisses it.
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enlarge_needy_photo);
        ImageView contact_pic_iv = (ImageView) dialog.findViewById(R.id.contact_icon_iv);
        TextView contact_name_tv = (TextView) dialog.findViewById(R.id.contact_name);
        String name=userNameView.getText().toString();
        if (null!=name) {
            contact_name_tv.setText(userNameView.getText().toString());
        } else {
            contact_name_tv.setVisibility(View.GONE);
        }
        ImageView close_icon = (ImageView) dialog.findViewById(R.id.close_icon);
        // userPhotoUrl stays null until bindUser runs, so a tap before data arrives shows the
        // default picture.
        if (null!=userPhotoUrl)
        {
            ImageLoader.load(getActivity(), contact_pic_iv, userPhotoUrl);
        } else {
            contact_pic_iv.setImageResource(R.drawable.profile_pic_default);
        }
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

//---------------- data management methods

    public void setHandlers(PanicStatusResponse response) {
        ArrayList<PanicContact> contacts = response.getAlerts();
        bindUser(response.getStatus());
        // The adapter is created on the first response and reused afterwards. Later responses swap
        // its contact list and redraw instead of resetting the RecyclerView.
        if (handlersAdapter == null) {
            handlersAdapter = new PanicHandlerAdapter(contacts, listener);
            contactsRecyclerView.setAdapter(handlersAdapter);
        } else {
            handlersAdapter.setContacts(contacts);
            handlersAdapter.notifyDataSetChanged();
        }
    }


    private void bindUser(NearbyDataModel panicProfile) {
        // The photo URL is kept in a field for the enlarged-photo dialog. The address fills the
        // details text that the arrow expands.
        this.userPhotoUrl = panicProfile.getUserData().getDpUrl();
        ImageLoader.load (getActivity(), userPhotoView, userPhotoUrl);
        userNameView.setText(panicProfile.getUserData().getName());
        userName=panicProfile.getUserData().getName();
        userDetailsView.setText(panicProfile.getAddress());
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

}
