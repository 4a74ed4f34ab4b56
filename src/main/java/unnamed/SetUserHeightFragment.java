/*
 * Lets the user pick a height on a cyclic wheel, in centimetres or as feet computed from the same
 * centimetre list, and stores the choice. Each wheel change saves the position to Prefs and keeps
 * the centimetre value in selectedValue, so switching units never changes what gets saved. Under
 * FitnessSummaryActivity the button only moves the flow on. Under any other host, which must be
 * UpdateProfileActivity, it saves the height locally and in the shared view model, posts height,
 * weight and two more values to the "fitness/config" endpoint, and reports success to the host.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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
import com.renvaria.android.titanconnected.ui.activities.FitnessSummaryActivity;
import com.renvaria.android.titanconnected.ui.activities.UpdateProfileActivity;
import com.renvaria.android.titanconnected.ui.viewmodel.FitnessSummarySharedViewModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.content.ContextCompat;

public class SetUserHeightFragment extends CloveBaseFragment implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {

    private static final String TAG = "ajr";
    private WheelPicker wheelPicker;
    private SwitchCompat unitSwitch;
    /**
     * Centimetre strings "30" to "272", 243 entries. alternateValues holds the feet string at the
     * same index, so one position names the same height in both lists.
     */
    private ArrayList<String> heightValues;
    private ArrayList<String> alternateValues;
    private FitnessSummaryActivity fitnessActivity;
    private UpdateProfileActivity profileActivity;
    private ProgressDialog progressDialog;

    public static SetUserHeightFragment newInstance() {
        return new SetUserHeightFragment();
    }

    public String getScreenName() {
        return ScreenName.set_user_height_screen.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logEvent(LegacyEventType.kh_open.toString(),
                EventBuilder.create().setScreenName(getScreenName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_height_picker_micromotor, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        populateHeightValues();
        setupWheelPicker();
        String height = Prefs.getUserHeight(getContext());
        // A stored height that is missing or not in the list leaves the position chosen in
        // setupWheelPicker.
        int position = heightValues.indexOf(height);
        if (position != -1) {
            wheelPicker.setSelectedItemPosition(position);
        }
        // Runs the selection handler once for the starting position, so selectedValue and the
        // stored position are set even if the wheel is never moved.
        onValueSelected((String) wheelPicker.getData().get(wheelPicker.getSelectedItemPosition()), wheelPicker.getSelectedItemPosition());
    }

    private void bindViews(View view) {
        TextView cm = view.findViewById(R.id.cm);
        TextView ft = view.findViewById(R.id.ft);
        TextView selectedValueTextView = view.findViewById(R.id.selected_value);
        selectedValueTextView.setText(getResources().getString(R.string.cm));
        ImageView backButton = view.findViewById(R.id.back_image_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The back button is hidden inside the fitness flow, where the main button moves the flow
        // on instead.
        if (getActivity() instanceof FitnessSummaryActivity) {
            backButton.setVisibility(View.GONE);
        }
        wheelPicker = view.findViewById(R.id.height_picker);
        unitSwitch = view.findViewById(R.id.switch_btn);
        // Starts in centimetre mode; checked means the wheel shows heightValues.
        unitSwitch.setChecked(true);
        unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swapping lists does not touch selectedValue; it changes only on the next
                // selection.
                if (isChecked == true) {
                    selectedValueTextView.setText(getResources().getString(R.string.cm));
                    ft.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_444444));
                    cm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_C9C9C9));
                    showHeightValues();
                } else {
                    selectedValueTextView.setText(getResources().getString(R.string.feet));
                    ft.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_C9C9C9));
                    cm.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_444444));
                    showAlternateValues();
                }
            }

            private void showAlternateValues() {
                wheelPicker.setData(alternateValues);
            }

            private void showHeightValues() {
                wheelPicker.setData(heightValues);
            }
        });
        Button nextButton = view.findViewById(R.id.next_button);
        // fitnessActivity is set in onAttach, which runs before onViewCreated, so the label
        // reflects the actual host.
        if (fitnessActivity != null) {
            nextButton.setText(getString(R.string.save_next));
        } else {
            nextButton.setText(getString(R.string.common_save));
        }

        nextButton.setOnClickListener(this);
    }

    private int minValue = 30;
    private int maxValue = 272;
    private String selectedValue;

    private void populateHeightValues() {
        heightValues = new ArrayList<>();
        alternateValues = new ArrayList<>();
        for (int i = minValue; i <= maxValue; i++) {
            heightValues.add(String.valueOf(i));
            // Centimetres divided by 30.48 gives feet, with one decimal and the US locale so the
            // separator is a dot: 30 gives "1.0", 150 gives "4.9" and 272 gives "8.9".
            alternateValues.add(String.format(Locale.US, "%.1f", i / 30.48));
        }
    }

    private void setupWheelPicker() {
        wheelPicker.setData(heightValues);
        wheelPicker.setAtmospheric(true);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setItemSpace(140);
        wheelPicker.setItemTextSize(90);
        // A position stored on an earlier visit wins; otherwise position 120 is used, which is 150
        // cm (30 + 120).
        int savedHeightPosition = Prefs.getHeightItemPosition(getContext());
        if (savedHeightPosition != -1) {
            wheelPicker.setSelectedItemPosition(savedHeightPosition);
        } else {
            wheelPicker.setSelectedItemPosition(120);
        }
        // Cyclic, so scrolling past 272 wraps around to 30.
        wheelPicker.setCyclic(true);
        wheelPicker.setSelectedItemTextColor(ContextCompat.getColor(getActivity(), R.color.color_FF7200));
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                onValueSelected((String) data, position);
            }
        });
    }


    /**
     * In feet mode the wheel data is a feet string, so the centimetre value is looked up by
     * position instead. Either way selectedValue holds centimetres: position 120 gives "150" in
     * both modes.
     */
    private void onValueSelected(String data, int position) {
        if (unitSwitch.isChecked()) {
            selectedValue = data;
        } else {
            selectedValue = heightValues.get(position);
        }
        Prefs.saveHeightItemPosition(getContext(), position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than FitnessSummaryActivity is cast to UpdateProfileActivity, so exactly
        // one of the two fields is set.
        if (context instanceof FitnessSummaryActivity) {
            this.fitnessActivity = (FitnessSummaryActivity) context;
        } else {
            this.profileActivity = (UpdateProfileActivity) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Inside the fitness flow nothing is saved or sent here; the host just moves to its next
        // step.
        if (fitnessActivity != null) {
            fitnessActivity.goBackStep();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(),
                    EventBuilder.create()
                            .setScreenName(getScreenName())
                            .setUiElementName(ButtonName.next_button.toString())
                            .setDescription(UiAction.open_set_user_weight_screen.toString()));
        } else {
            // fitnessActivity is always null in this branch, so the network check uses
            // profileActivity.
            if (AppUtils.isNetworkAvailable(fitnessActivity != null ? fitnessActivity : profileActivity)) {
                makeToast(getString(R.string.saving_data), Toast.LENGTH_SHORT).show();
                // Reads the stored wheel position rather than selectedValue; onValueSelected
                // writes both, so they name the same height.
                String height = heightValues.get(Prefs.getHeightItemPosition(getActivity()));
                Prefs.saveUserHeight(getContext(), height);
                if (getActivity() != null) {
                    // Updates the shared view model before sendFitnessConfig reads the height from
                    // it.
                    ViewModelProviders.of(getActivity()).get(FitnessSummarySharedViewModel.class).setHeight(selectedValue);
                }
                sendFitnessConfig();
            } else {
                makeToast(getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void sendFitnessConfig() {
        // All four values come from the view model scoped to profileActivity; the two stride
        // length keys are filled from its target weight and heart rate values.
        String height = ViewModelProviders.of(profileActivity).get(FitnessSummarySharedViewModel.class).getHeight();
        String weight = ViewModelProviders.of(profileActivity).get(FitnessSummarySharedViewModel.class).getWeight();
        String walkingStrideLength = ViewModelProviders.of(profileActivity).get(FitnessSummarySharedViewModel.class).getTargetWeight();
        String runningStrideLength = ViewModelProviders.of(profileActivity).get(FitnessSummarySharedViewModel.class).getHeartRate();
        // The dialog opened here is closed by onResponse or onErrorResponse.
        progressDialog = AppUtils.showProgressDialog(getActivity(), getString(R.string.loading_progress_bar_text));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("height", height);
            jsonObject.put("weight", weight);
            jsonObject.put("walkingStrideLength", walkingStrideLength);
            jsonObject.put("runningStrideLength", runningStrideLength);
            ApiRequest apiRequest = new ApiRequest(1, ApiClient.getInstance().buildUrl("fitness/config"), jsonObject, this, this);
            apiRequest.setTag(TAG);
            ApiClient.getInstance().addRequest(apiRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            makeToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onErrorResponse(VolleyError requestError) {
        // Closes the dialog and shows a failure toast. If that throws, the toast is retried only
        // while the fragment is attached, since getString needs a context.
        try {
            AppUtils.dismissProgressDialog(progressDialog, getActivity());
            makeToast(getString(R.string.failed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            if (isAdded()) {
                makeToast(getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        AppUtils.dismissProgressDialog(progressDialog, getActivity());
        // The response can arrive after the screen has gone away, so nothing runs unless the
        // activity is still alive and the fragment attached.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (isAdded()) try {
                // Only a status of "ok", in any letter case, counts as success. It marks height
                // and weight as saved, then moves the fitness flow on or notifies the profile
                // host. A missing field throws JSONException and ends in the failure toast.
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    String message = response.getString("message");
                    Prefs.setHeightWeightSaved(getContext(), true);
                    if (fitnessActivity != null) {
                        fitnessActivity.goBackStep();
                    } else {
                        profileActivity.onHeightSaved();
                    }
                } else {
                    makeToast(getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                makeToast(getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
