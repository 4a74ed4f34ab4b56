/*
 * Date-of-birth step: three read-only fields open a date picker capped at today, and a picked or
 * previously saved date fills them, stores a date in Prefs and enables Next. The dob string is the
 * gate for Next, and because the host reuses this instance, a date picked earlier still enables
 * Next when the view is rebuilt. The host must be ProfileActivityWallet, which also serves as the
 * listener that onNavigate is called on.
 */
package lanvivel.commons.social.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import lanvivel.commons.model.server.UserDataModel;

import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.CloveBaseFragment;
import unnamed.R;
import unnamed.Prefs;

public class ProfileDOBFragment extends CloveBaseFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private EditText dateEditText;
    private EditText monthEditText;
    private EditText yearEditText;
    private Button nextButton;
    /**
     * Picker start date; reset to today in initViews and moved to the last picked date in
     * onDateSet.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private OnFragmentInteractionListener mListener;
    /**
     * Day/month/year text of the current date; null until a date is loaded or picked, and Next
     * proceeds only when it is non-empty.
     */
    private String dob;
    private ProfileActivityWallet context;
    private boolean selectingFirstTime = true;
    private String mParam1;
    private String mParam2;

    public static ProfileDOBFragment newInstance() {
        ProfileDOBFragment fragment = new ProfileDOBFragment();
        return fragment;
    }

    public ProfileDOBFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_dob, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        context.showBackButton();
    }


    private void initViews(View view) {

        dateEditText = (EditText) view.findViewById(R.id.dateEditText);
        dateEditText.setOnClickListener(this);
        // Not focusable but clickable, so a tap opens the date picker through onClick instead of a
        // keyboard.
        dateEditText.setFocusable(false);
        dateEditText.setClickable(true);

        monthEditText = (EditText) view.findViewById(R.id.monthEditText);
        monthEditText.setOnClickListener(this);
        monthEditText.setFocusable(false);
        monthEditText.setClickable(true);

        yearEditText = (EditText) view.findViewById(R.id.yearEditText);
        yearEditText.setOnClickListener(this);
        yearEditText.setFocusable(false);
        yearEditText.setClickable(true);

        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        // The picker opens on today each time the view is built; a birth date loaded from saved
        // user data does not move it.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Outside email sign-up mode the saved birth date prefills the fields; in email sign-up
        // mode they start blank.
        if (!Prefs.getLoginMode(context).equalsIgnoreCase("sign_up_mode_email")) {
            //Load values of DOB field from saved user data
            UserDataModel userDataModel = Prefs.getUserData(context);
            if (userDataModel != null) {
                String DOB = userDataModel.getBirthDate();
                if (!AppUtils.isEmptyString(DOB)) {
                    try {
                        Prefs.saveUserDob(context, DOB);
                        // Expects year-month-day order: "1990-04-23" gives day 23, month 04, year
                        // 1990 and dob "23/04/1990". Fewer than three parts throws at data[2] and
                        // is caught before any field or dob changes.
                        String[] data = DOB.split("-");
                        dateEditText.setText(data[2]);
                        monthEditText.setText(data[1]);
                        yearEditText.setText(data[0]);
                        dob = data[2] + "/" + data[1] + "/" + data[0];
                        nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
                        nextButton.setEnabled(true);

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else {

                    nextButton.setBackgroundResource(R.drawable.shape_rounded_disabled);
                    nextButton.setEnabled(false);
                }
            }
        } else {
            // For signup mode
            dateEditText.setText("");
            monthEditText.setText("");
            yearEditText.setText("");
            nextButton.setBackgroundResource(R.drawable.shape_rounded_disabled);
            nextButton.setEnabled(false);
        }
        // The final Next state depends only on dob, so it overrides whatever the branches above
        // set.
        if (!AppUtils.isEmptyString(dob)) {
            nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
            nextButton.setEnabled(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_rounded_disabled);
            nextButton.setEnabled(false);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs first, so the host must be a ProfileActivityWallet; since that class
        // implements the listener, the check below then passes.
        this.context = (ProfileActivityWallet) context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dateEditText || view.getId() == R.id.monthEditText ||
                view.getId() == R.id.yearEditText) {
            // Any of the three fields opens the same picker.
            showDatePicker();
        } else if (view.getId() == R.id.nextButton) {
            if (mListener != null) {
                // With no listener attached, a Next tap does nothing; with one, an empty dob shows
                // a toast instead of advancing.
                if (!AppUtils.isEmptyString(dob)) {
                    mListener.onNavigate(ProfileActivityWallet.NEXT_BUTTON);
                } else {
                    String emptyDob = getResources().getString(R.string.string_empty_dob);
                    makeToast(emptyDob, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
        // Caps the picker at the current moment so no future date can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // month arrives zero-based: picking 5 March 1990 gives month 2, shows 3 in the month field
        // and sets dob to "5/3/1990", while Prefs gets AppUtils.formatDate of the raw values.
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        dateEditText.setText(String.valueOf(day));
        monthEditText.setText(String.valueOf(month + 1));
        yearEditText.setText(String.valueOf(year));
        dob = day + "/" + (month + 1) + "/" + year;
        Prefs.saveUserDob(context, AppUtils.formatDate(year, month, day));
        nextButton.setBackgroundResource(R.drawable.shape_rounded_dark_blue);
        nextButton.setEnabled(true);
    }
}
