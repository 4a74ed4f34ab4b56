/*
 * Shows how the current user is connected to a person in need: both photos and names, plus a row
 * for each person in the chain between them. onCreateDialog builds the dialog from the arguments.
 * When a user ID is present, it posts a relationship request through ApiClient while a progress
 * dialog is shown. The JSON reply is parsed with Gson, and showRelationship appends rows to the
 * name placeholder. onCreateView stretches the dialog window to fill the screen, and the back
 * button dismisses it.
 */
package unnamed;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.RelationShipWithNeedyModels;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RelationshipDialogFragment extends DialogFragment implements View.OnClickListener {

    TextView yourRelText, needyNameText, yourNameText;
    LinearLayout namePlaceHolder;
    ImageView needyImage, yourImage,relImage;

    int dialogState = 0;
    String yourName = null, needyName = null, userId = null, panicId = null;
    boolean relatedFlag = false;

    private static final Map<String, String> extras = new HashMap<>();
    Dialog dialog;

    RelationShipWithNeedyModels.ResponseToRelationShip relationship;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog is kept in a field so the back button handler can dismiss it.
        dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.relationship_with_needy_dialog_layout);
        yourRelText = dialog.findViewById(R.id.tv_relDialog_your_rel_text);
        needyNameText = dialog.findViewById(R.id.tv_relDialog_needyName);
        yourNameText = dialog.findViewById(R.id.tv_relDialog_yourName);
        namePlaceHolder = dialog.findViewById(R.id.ll_relDialog_namePlaceHolder);

        needyImage = dialog.findViewById(R.id.iv_relDialog_needyimage);
        yourImage = dialog.findViewById(R.id.iv_relDialog_yourImage);

        dialog.findViewById(R.id.bt_relDialog_back).setOnClickListener(this);

        // Without arguments the names and photos stay unset and userId stays null, so no request
        // is sent.
        if (getArguments() != null) {
            Bundle arguments = getArguments();

            userId = arguments.getString("userid");
            yourName = arguments.getString("username");
            panicId = arguments.getString("panic-id");
            needyName = arguments.getString("panic-username");

            yourRelText.setText(getResources().getString(R.string.your_relationship_string) + " " + needyName);
            needyNameText.setText(needyName);
            yourNameText.setText(yourName);
            // The needy photo is looked up by the panic-id argument and the user's photo by
            // userid, both through ImageLoader.photoUrl.
            ImageLoader.load(getActivity(), needyImage, ImageLoader.photoUrl(panicId));
            ImageLoader.load(getActivity(), yourImage, ImageLoader.photoUrl(userId));
        }

        // With no user ID, the bare dialog is returned and the network request is skipped.
        if(userId == null)
            return dialog;

        loadRelationship(userId,panicId);

        return dialog;
    }

    public void loadRelationship(String userId, String panicId) {

        Map<String, String> relationshipRequestParams = new HashMap<>();
        // panicId is sent as the source and userId as the destination.
        relationshipRequestParams.put("source", panicId);
        relationshipRequestParams.put("destination", userId);

        JSONObject jsonObject = new JSONObject(relationshipRequestParams);
        sendRelationshipRequest(jsonObject, "relationship");
    }

    void sendRelationshipRequest(JSONObject jsonObjectAlert, final String path) {

        // The progress dialog stays up until one of the two listeners below dismisses it.
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "Contacting Server", "Retrieving relationship info");

        String sendUrl = ApiClient.getInstance().buildUrl(path);

        //Send it to the server
        ApiRequest jsonRequest = new ApiRequest(1, sendUrl, jsonObjectAlert,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The progress dialog is dismissed first, so a failure while parsing
                            // or showing still clears it. Any exception there is caught and leaves
                            // the dialog with no rows.
                            progress.dismiss();
                            Gson serializer = new Gson();
                            // Gson maps the raw JSON text onto ResponseToRelationShip by field
                            // names.
                            relationship = serializer.fromJson(response.toString(), RelationShipWithNeedyModels.ResponseToRelationShip.class);
                            showRelationship(relationship);
                        } catch (Exception e) {

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                // The toast needs an attached activity. Once the fragment is detached, only the
                // progress dialog is dismissed.
                if (getActivity() != null)
                    CloveBaseActivity.makeCloveToast(getActivity(), getActivity().getResources().getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
            }
        });

        // The request is queued on the shared client, and the listeners run later when the reply
        // or an error arrives.
        ApiClient.getInstance().addRequest(jsonRequest);
    }

    /**
     * The users list has the two endpoints first and last, and only the users between them get
     * rows. With 4 users, indices 1 and 2 are shown. A null relationship or users list, or exactly
     * two users, shows a single "NOT RELATED TO" row instead. Any failure is caught and printed.
     */
    public void showRelationship(RelationShipWithNeedyModels.ResponseToRelationShip relationship) {

        try {
            // An attached activity is needed here. Any exception is caught below, and no row is
            // added.
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (relationship != null && relationship.getUsers() != null && relationship.getUsers().size() != 2) {
                if (relationship.getUsers() != null) {
                    // With one or zero users the loop adds no rows and the NOT RELATED TO row is
                    // skipped as well, so the placeholder stays empty.
                    for (int i = 1; i < relationship.getUsers().size() - 1; i++) {

                        View v = vi.inflate(R.layout.each_row_of_relationshipwith_needydialog, null);
                        TextView relName =  v.findViewById(R.id.tv_relDialog_rel_Name);
                        // The field keeps a reference only to the image view of the most recently
                        // added row.
                        relImage = v.findViewById(R.id.iv_rel_Dilog_rel_Image);
                        ImageLoader.load(getActivity(),relImage, ImageLoader.photoUrl(relationship.getUsers().get(i).getUserId()));
                        relName.setText(relationship.getUsers().get(i).getName());
                        namePlaceHolder.addView(v);
                    }
                }
            } else {

                View v = vi.inflate(R.layout.each_row_of_relationshipwith_needydialog, null);
                TextView relName =  v.findViewById(R.id.tv_relDialog_rel_Name);
                relImage = v.findViewById(R.id.iv_rel_Dilog_rel_Image);
                relImage.setVisibility(View.GONE);
                relName.setText("NOT RELATED TO");
                relName.setGravity(Gravity.CENTER);
                namePlaceHolder.addView(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

        // The current window attributes are copied first, so only the width and height change.
        wlp.copyFrom(getDialog().getWindow().getAttributes());

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);
        // The default Fragment implementation returns null, so the dialog keeps the layout set in
        // onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.bt_relDialog_back) {
            dialog.dismiss();
        }
    }

}
