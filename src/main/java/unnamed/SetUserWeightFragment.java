/*
 * Lets the user pick a body weight on a wheel of whole kilograms from 20 to 300, or their pound
 * equivalents, and sends it to the server with other profile values. onAttach records the host
 * activity, onViewCreated builds the views, fills two parallel value lists, sets up the wheel and
 * restores the last selection. Each wheel change goes through saveSelectedValue, which keeps a
 * kilogram string and stores the wheel position in Prefs. The button saves the weight, puts it in
 * the shared view model and posts four view-model values to the fitness config endpoint. The
 * Volley callbacks dismiss the progress dialog and report back to whichever host activity is set.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.renvaria.android.titanconnected.R;
import com.renvaria.android.titanconnected.ui.activities.FitnessSummaryActivity;
import com.renvaria.android.titanconnected.ui.activities.UpdateProfileActivity;
import com.renvaria.android.titanconnected.ui.viewmodel.FitnessSummarySharedViewModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.content.ContextCompat;

/**
 * The fragment is its own click listener and its own Volley success and error listener, so
 * sendUserDetails passes this instance for both request callbacks.
 */
public class SetUserWeightFragment extends CloveBaseFragment implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {
    private static final String TAG = "ake";

    private SwitchCompat switchUnitChange;
    private WheelPicker pickerWeight;
    /**
     * The lists are parallel: index i in both means the same weight of i + 20 kg, so a position
     * taken from the imperial wheel can be looked up in metricValues.
     */
    private ArrayList<String> metricValues,imperialValues;
    /**
     * onAttach sets only one of these two host fields and the other stays null; onClick, the
     * button label and onResponse choose their branch by testing fitnessActivity.
     */
    private FitnessSummaryActivity fitnessActivity;
    /**
     * After saveSelectedValue this holds the kilogram string whichever unit is on screen.
     */
    private String selectedValue;
    private UpdateProfileActivity profileActivity;
    private ProgressDialog progressDialog;

    /**
     * The fragment takes no arguments; it gets its host from onAttach and its last choice from
     * Prefs.
     */
    public static SetUserWeightFragment newInstance() {
        return new SetUserWeightFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The open event is logged on every onStart, so it fires again when the fragment comes
        // back to the foreground.
        AppUtils.logEvent(LegacyEventType.kh_open.toString(), EventBuilder.create()
                .setScreenName(getScreenName()));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_weight, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters: setupWheelPicker needs pickerWeight from initViews and metricValues
        // from populateValues.
        initViews(view);
        populateValues();
        setupWheelPicker();
        String strWeight = Prefs.getUserWeight(getContext());
        // indexOf matches only a stored weight string that exactly equals one of "20" to "300".
        // When found, this position replaces the one that setupWheelPicker restored from the
        // saved item position.
        final int mPosition = metricValues.indexOf(strWeight);
        if (mPosition != -1) {
            pickerWeight.setSelectedItemPosition(mPosition);
        }
        // Passing the current item through saveSelectedValue sets selectedValue and the stored
        // position even if the user never scrolls. For example, a stored weight of "75" gives
        // index 55, and the value read here is "75".
        String value = (String) pickerWeight.getData().get(pickerWeight.getSelectedItemPosition());
        saveSelectedValue(value,pickerWeight.getSelectedItemPosition());
    }


    private void initViews(@NonNull View view) {

        final TextView textLb = (TextView) view.findViewById(R.id.text_lb_units);
        final TextView textKg = (TextView) view.findViewById(R.id.text_kg_units);
        final TextView textWeightKgLbUnit = (TextView) view.findViewById(R.id.text_weight_kg_lb_unit);
        ImageView imageBackArrow = (ImageView) view.findViewById(R.id.image_back);
        imageBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Inside FitnessSummaryActivity the back arrow is hidden, so leaving the screen is left to
        // that activity.
        if(getActivity() instanceof FitnessSummaryActivity){
            imageBackArrow.setVisibility(View.GONE);
        }

        pickerWeight = (WheelPicker) view.findViewById(R.id.picker_weight);

        switchUnitChange = (SwitchCompat) view.findViewById(R.id.switch_unit_change);
        switchUnitChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the wheel data and the label colours change. Because the lists are
                // parallel, a given position means the same weight in either unit.
                if (isChecked) {
                    // Imperial
                    textWeightKgLbUnit.setText(getResources().getString(R.string.lb_units));
                    textLb.setTextColor(ContextCompat.getColor(getActivity(), R.color.titanTextWhiteColor));
                    textKg.setTextColor(ContextCompat.getColor(getActivity(), R.color.titanTextLightCoolGreyColor));
                    showImperialValues();
                } else {
                    //To show metric
                    textWeightKgLbUnit.setText(getResources().getString(R.string.kg_units));
                    textLb.setTextColor(ContextCompat.getColor(getActivity(), R.color.titanTextLightCoolGreyColor));
                    textKg.setTextColor(ContextCompat.getColor(getActivity(), R.color.titanTextWhiteColor));
                    showMetricValues();
                }
            }

            private void showMetricValues() {
                pickerWeight.setData(metricValues);
            }

            private void showImperialValues() {
                pickerWeight.setData(imperialValues);
            }
        });

        Button buttonNext = (Button) view.findViewById(R.id.text_lets_go);
        // onAttach runs before onViewCreated, so fitnessActivity is already known when the label
        // is chosen.
        if(fitnessActivity != null){
            buttonNext.setText(getString(R.string.set_user_resting_heart_rate_save_continue));
        } else{
            buttonNext.setText(getString(R.string.save_changes));
        }

        buttonNext.setOnClickListener(this);
    }

    private void populateValues() {
        metricValues = new ArrayList<>();
        // This gives 281 entries, and the index equals the kilogram value minus 20.
        for (int i = 20; i <= 300; i++) {
            metricValues.add(String.valueOf(i));
        }


        imperialValues = new ArrayList<>();
        for (String value  : metricValues){
            // Each pound string is converted from the kilogram string at the same index, which
            // keeps the two lists aligned.
            imperialValues.add(DeviceServiceUtils.convertKgToLb(value));
        }

    }

    private void setupWheelPicker() {
        pickerWeight.setData(metricValues);
        pickerWeight.setAtmospheric(true);
        pickerWeight.setVisibleItemCount(5);
        pickerWeight.setItemSpace(140);
        pickerWeight.setItemTextSize(90);
        // A stored position of -1 means no position has been saved yet. The default of 55 selects
        // "75", because 20 + 55 = 75.
        int itemPosition = Prefs.getWeightItemPosition(getActivity());
        if (itemPosition != -1) {
            pickerWeight.setSelectedItemPosition(itemPosition);
        } else {
            pickerWeight.setSelectedItemPosition(55);
        }
        pickerWeight.setCyclic(true);
        pickerWeight.setSelectedItemTextColor(ContextCompat.getColor(getActivity(), R.color.titanAccentColor));
        // The listener passes the displayed string and its position, so a pound string can arrive
        // here when the switch is on.
        pickerWeight.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                saveSelectedValue((String) data,position);
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host that is not a FitnessSummaryActivity is cast to UpdateProfileActivity, so this
        // fragment can only be attached to one of those two activities.
        if(context instanceof FitnessSummaryActivity){
            fitnessActivity = (FitnessSummaryActivity) context;
        } else{
            profileActivity = (UpdateProfileActivity) context;
        }
    }

    /**
     * When pounds are shown, value is a pound string, so the kilogram string is taken from
     * metricValues at the same position; position 55 gives "75" in either unit. The position is
     * saved to Prefs whatever the unit.
     */
    private void saveSelectedValue(String value,int position) {

        // The stored value is always the metric one
        if (switchUnitChange.isChecked()) {
            selectedValue = metricValues.get(position);
        } else {
            selectedValue = value;
        }

        Prefs.saveWeightItemPosition(getContext(), position);
    }

    public String getScreenName() {
        return ScreenName.set_user_weight_screen.toString();
    }

    @Override
    public void onClick(View v) {

        // Uses whichever host activity onAttach recorded as the context for the network check.
        Context mContext = fitnessActivity != null ? fitnessActivity : profileActivity;

        if(AppUtils.isNetworkAvailable(mContext)){
            // The weight comes from the position saved in Prefs rather than from selectedValue.
            // Both point at the same metricValues entry, so the saved string is always in
            // kilograms.
            Prefs.saveUserWeight(getActivity(), metricValues.get(Prefs.getWeightItemPosition(getActivity())));
            if(getActivity() != null){
                // The weight must be put in the view model before sendUserDetails, which reads it
                // back from the same activity-scoped view model.
                ViewModelProviders.of(getActivity()).get(FitnessSummarySharedViewModel.class).setWeight(selectedValue);
            }
            sendUserDetails();
        } else{
            makeToast(getString(R.string.offline_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request body is built from the shared view model, not from this fragment's fields, so
     * values set earlier by other screens on the same activity are sent together with the weight.
     */
    private void sendUserDetails() {


        if(getActivity() != null){
            String description = UiAction.open_set_user_step_goal_screen.toString();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                    .setScreenName(getScreenName())
                    .setUiElementName(ButtonName.next_button.toString())
                    .setDescription(description));

            String height = ViewModelProviders.of(getActivity()).get(FitnessSummarySharedViewModel.class).getHeight();
            String weight = ViewModelProviders.of(getActivity()).get(FitnessSummarySharedViewModel.class).getWeight();
            String walkingStride = ViewModelProviders.of(getActivity()).get(FitnessSummarySharedViewModel.class).getTargetWeight();
            String runningStride = ViewModelProviders.of(getActivity()).get(FitnessSummarySharedViewModel.class).getHeartRate();

            // The dialog is shown before the request is queued. Both Volley callbacks dismiss it,
            // so the user cannot tap again while the request is running.
            progressDialog = AppUtils.showProgressDialog(getActivity(), getString(R.string.update_info));
            JSONObject postParams = new JSONObject();
            try {
                // If put throws a JSONException, the catch below shows a toast, but the dialog
                // opened above stays on screen.
                postParams.put("height", height);
                postParams.put("weight", weight);
                postParams.put("walkingStrideLength", walkingStride);
                postParams.put("runningStrideLength", runningStride);

                String url = ApiClient.getInstance().buildUrl("fitness/config");

                // 1 = POST
                ApiRequest request = new ApiRequest(1, url, postParams, this, this);
                request.setTag(TAG);
                ApiClient.getInstance().addRequest(request);

            } catch (JSONException e) {
                e.printStackTrace();
                makeToast(getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        } else{
            // Without an activity there is nothing to resolve the view model from, so no request
            // is sent and only a toast is shown.
            makeToast(getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResponse(JSONObject response) {

        // The response can arrive after the fragment is detached or the activity is finishing.
        // getString needs an attached fragment, so the result is then ignored.
        AppUtils.dismissProgressDialog(progressDialog, getActivity());
        if(getActivity() != null && !getActivity().isFinishing() && isAdded()){
            try {

                // getString throws if "status" or "message" is missing, and the broad catch below
                // turns that into the generic error toast.
                String status = response.getString("status");

                if (status.equalsIgnoreCase("ok")) {
                    String message = response.getString("message");
                    // The saved flag is set only when the status is "ok", compared without regard
                    // to case.
                    Prefs.setHeightWeightSaved(getActivity(),true);
                    if (fitnessActivity != null) {
                        makeToast(getString(R.string.user_weight_updated_note), Toast.LENGTH_SHORT).show();
                        // Each host gets its own toast and its own callback, chosen by which host
                        // field onAttach set.
                        fitnessActivity.goBackStep();
                    } else {
                        makeToast(getString(R.string.user_weight_updated_note_profile), Toast.LENGTH_SHORT).show();
                        profileActivity.onWeightSaved();
                    }


                } else {
                    makeToast(getString(R.string.something_get_wrong), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                makeToast(getString(R.string.something_get_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // This uses the same attached-fragment guard as onResponse, after the dialog is dismissed.
        AppUtils.dismissProgressDialog(progressDialog, getActivity());
        if(getActivity() != null && !getActivity().isFinishing() && isAdded()){
            try {
                // The toast is wrapped in a try because getString can still throw; the catch shows
                // the same message again.
                makeToast(getString(R.string.something_get_wrong), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                makeToast(getString(R.string.something_get_wrong), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
