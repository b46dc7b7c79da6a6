/*
 * Collects a staff member's names, ID, password and flags, checks them, and sends them through
 * APIManager either as a new registration or as an edit of an existing staff record. The mode flag
 * and the optional staff record travel in the argument bundle built by newInstance and are read
 * back in onCreate. onCreateView then binds the views, attaches listeners and prefills the form,
 * in that order. A button click runs attemtRegistration, which sends the request and shows
 * progress, and the reply arrives in onResponse or onErrorResponse. On an "ok" status the form is
 * locked read-only, and either the button becomes a return-to-menu action (registration) or a
 * success dialog leads back to EmployeeSearchFragment (edit).
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;
import jp.com.lorrovia.jrfbilling.merchant.model.MerchantStaff;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeRegisterFragment extends BaseFragment implements IResponseCallback {

    private EditText etFirstName, etFamilyName, etEmployeeId, etPassword,
            etConfirmPassword;
    private TextInputLayout tlConfirmPassword;
    private TextView tvEmployeeRegistration;
    private Button btnRegistration;
    private CheckBox cbAdmininstrationFlag, cbDeleteFlag;
    /**
     * Record being edited, read from the "employee_edit" argument; it stays null when the
     * one-argument factory is used. Validation compares its password with the typed one to detect
     * a password change.
     */
    private MerchantStaff mStaff;
    /**
     * True means a new registration and false means an edit; it picks the title, the button text,
     * the password checks and the owner and delete flags that are sent.
     */
    private boolean isEmployeeRestration;

    public EmployeeRegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Stores only the mode, so mStaff stays null on the created screen; the search screen uses
     * this with true for new staff.
     */
    public static EmployeeRegisterFragment newInstance(boolean isEmployeeRestration) {
        EmployeeRegisterFragment fragment = new EmployeeRegisterFragment();
        Bundle args = new Bundle();
        args.putBoolean("employee_registratin", isEmployeeRestration);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores the staff record as a Serializable under "employee_edit" so the edit screen can
     * prefill its fields.
     */
    public static EmployeeRegisterFragment newInstance(boolean isEmployeeRestration, MerchantStaff staff) {
        EmployeeRegisterFragment fragment = new EmployeeRegisterFragment();
        Bundle args = new Bundle();
        args.putBoolean("employee_registratin", isEmployeeRestration);
        args.putSerializable("employee_edit", staff);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no argument bundle both fields keep their defaults: the mode is false and mStaff is
        // null.
        if (getArguments() != null) {
            isEmployeeRestration = getArguments().getBoolean("employee_registratin", false);
            mStaff = (MerchantStaff) getArguments().getSerializable("employee_edit");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        controlledToolbar(true);
        controlledBottomBar(true);
        controlledBackArrow(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_employee_register, container, false);
        // initializeView must run first, because setListeners and setEmployeeInfo both use the
        // views it binds.
        initializeView(view);
        setListeners();
        setEmployeeInfo();
        return view;
    }

    private void initializeView(View view) {
        // Any exception in this block is caught and ignored, so every view bound after the step
        // that threw stays null.
        try {
            setTitleText(isEmployeeRestration ? getString(R.string.label_text_employee_registration) : getString(R.string.label_text_edit_employee));
            hideSoftKeyboardByTouchingOutSideEditField(view.findViewById(R.id.parent), getActivity());

            etFirstName = view.findViewById(R.id.et_first_name);
            etFamilyName = view.findViewById(R.id.et_family_name);
            etEmployeeId = view.findViewById(R.id.et__emp_id);
            etPassword = view.findViewById(R.id.et_password);
            etConfirmPassword = view.findViewById(R.id.et_confirm_password);
            tlConfirmPassword = view.findViewById(R.id.tl_confirm_password);
            tvEmployeeRegistration = view.findViewById(R.id.tv_employee_registration);
            btnRegistration = view.findViewById(R.id.btn_employee_register);
            cbAdmininstrationFlag = view.findViewById(R.id.cb_administrator_flag);
            cbDeleteFlag = view.findViewById(R.id.cb_delete_flag);

            UtilityFunctions.setInputTypePassword(etConfirmPassword);
            UtilityFunctions.setInputTypePassword(etPassword);

        } catch (Exception e) {
        }
    }

    private void setEmployeeInfo() {
        // In edit mode the ID field is disabled and the delete checkbox is shown; registration
        // always sends a delete flag of 0.
        if (!isEmployeeRestration) {
            btnRegistration.setText(R.string.label_text_update_staff);
            cbDeleteFlag.setVisibility(View.VISIBLE);
            etEmployeeId.setEnabled(false);
        }
        if (mStaff != null) {
            etFirstName.setText(mStaff.getStaffFirstName());
            etFamilyName.setText(mStaff.getStaffFamilyName());
            etEmployeeId.setText(mStaff.getStaffId());
            // The stored password fills both password fields, so an edit that leaves them
            // untouched passes the match check and is treated as an unchanged password.
            etPassword.setText(mStaff.getStaffPassword());
            etConfirmPassword.setText(mStaff.getStaffPassword());

            // The flags are ints, and any nonzero value shows as checked.
            cbAdmininstrationFlag.setChecked((mStaff.getAdministratorFlag() != 0));
            cbDeleteFlag.setChecked((mStaff.getDeleteFlag() != 0));

            // When the owner flag is 1, both checkboxes are locked, so their prefilled states are
            // what gets sent.
            if (mStaff.getOwnerFlag() == 1) {
                cbAdmininstrationFlag.setFocusable(false);
                cbAdmininstrationFlag.setEnabled(false);

                cbDeleteFlag.setFocusable(false);
                cbDeleteFlag.setEnabled(false);
            }

        }
    }

    private void setListeners() {
        btnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button is both the submit action and, after a successful registration,
                // the return-to-main-menu action. The two are told apart by comparing its current
                // text, without regard to case, with the return label that
                // registrationSuccessfulMessage sets.
                if (btnRegistration.getText().toString().equalsIgnoreCase(getContext().getString(R.string.text_return_main_menu))) {
                    returnToMainMenu(new AdminFragment());
                } else
                    attemtRegistration();
            }
        });

        // The hints reuse the same strings that the validation errors show.
        UtilityFunctions.setPlaceHolder(etFirstName, getString(R.string.error_message_enter_first_name));
        UtilityFunctions.setPlaceHolder(etFamilyName, getString(R.string.error_message_enter_family_name));
        UtilityFunctions.setPlaceHolder(etEmployeeId, getString(R.string.error_message_error_code_30008));
        UtilityFunctions.setPlaceHolder(etPassword, getString(R.string.error_message_error_code_30001));
        UtilityFunctions.setPlaceHolder(etConfirmPassword, getString(R.string.text_hint_confirm_password));
    }

    /**
     * Runs all checks in this order: password, employee ID, family name, first name. Each failed
     * check shows its error and overwrites focusView, so focus lands on the last failing field in
     * that order. For example, with an empty password and an empty first name, both errors show
     * and focus goes to the first-name field. Only when every check passes is a MerchantStaff
     * built and sent.
     */
    private void attemtRegistration() {
        // Reset errors.
        etFirstName.setError(null);
        etFamilyName.setError(null);
        etEmployeeId.setError(null);
        etPassword.setError(null);
        etConfirmPassword.setError(null);


        // Store values at the time of the registration attempt.
        String sFirstName = etFirstName.getText().toString();
        String sFamilyName = etFamilyName.getText().toString();
        String sEmployeeId = etEmployeeId.getText().toString();
        String sPassword = etPassword.getText().toString();
        String sConfirmPassword = etConfirmPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // validation for password
        if (isEmployeeRestration) {
            if (TextUtils.isEmpty(sPassword)) {
                Log.e("PasswordView", "" + getString(R.string.error_message_error_code_30001));
                etPassword.setError(getString(R.string.error_message_error_code_30001));
                focusView = etPassword;
                cancel = true;
            } else if (!UtilityFunctions.isPasswordValid(sPassword)) {
                Log.e("PasswordView", "" + getString(R.string.error_message_error_code_30002));
                etPassword.setError(getString(R.string.error_message_error_code_30002));
                focusView = etPassword;
                cancel = true;
            } else if (TextUtils.isEmpty(sConfirmPassword) || !sConfirmPassword.equals(sPassword)) {
                Log.e("ConfirmPasswordView", "" + getString(R.string.error_message_error_code_30041));
                etConfirmPassword.setError(getString(R.string.error_message_error_code_30041));
                focusView = etConfirmPassword;
                cancel = true;
            }
        } else if (mStaff == null || mStaff.getStaffPassword().equals(sPassword)) {
            if (TextUtils.isEmpty(sConfirmPassword) || !sConfirmPassword.equals(sPassword)) {
                Log.e("ConfirmPasswordView", "" + getString(R.string.error_message_error_code_300410));
                etConfirmPassword.setError(getString(R.string.error_message_error_code_300410));
                focusView = etConfirmPassword;
                cancel = true;
            }
            // unchanged password is not sent again
            sPassword = "";
        } else if (TextUtils.isEmpty(sPassword)) {
            Log.e("PasswordView", "" + getString(R.string.error_message_error_code_30001));
            etPassword.setError(getString(R.string.error_message_error_code_30001));
            focusView = etPassword;
            cancel = true;
        } else if (!UtilityFunctions.isPasswordValid(sPassword)) {
            Log.e("PasswordView", "" + getString(R.string.error_message_error_code_30002));
            etPassword.setError(getString(R.string.error_message_error_code_30002));
            focusView = etPassword;
            cancel = true;
        } else if (TextUtils.isEmpty(sConfirmPassword) || !sConfirmPassword.equals(sPassword)) {
            Log.e("ConfirmPasswordView", "" + getString(R.string.error_message_error_code_300410));
            etConfirmPassword.setError(getString(R.string.error_message_error_code_300410));
            focusView = etConfirmPassword;
            cancel = true;
        }


        // validation for employee id
        if (TextUtils.isEmpty(sEmployeeId)) {
            etEmployeeId.setError(getString(R.string.error_message_error_code_30008));
            Log.e("EmpIdView", "" + getString(R.string.error_message_error_code_30008));
            focusView = etEmployeeId;
            cancel = true;
        } else if (!UtilityFunctions.isAlphaNumeric(sEmployeeId) || UtilityFunctions.isContainDoubleByteCharacter(sEmployeeId)) {
            etEmployeeId.setError(getString(R.string.error_message_error_code_30009));
            Log.e("EmpIdView", "" + getString(R.string.error_message_error_code_30009));
            focusView = etEmployeeId;
            cancel = true;
        }


        // validation for family name
        if (TextUtils.isEmpty(sFamilyName)) {
            Log.e("FamilyNameView", "" + getString(R.string.error_message_enter_family_name));
            etFamilyName.setError(getString(R.string.error_message_enter_family_name));
            focusView = etFamilyName;
            cancel = true;
        }

        // validation for first name
        if (TextUtils.isEmpty(sFirstName)) {
            etFirstName.setError(getString(R.string.error_message_enter_first_name));
            Log.e("FirstNameView", "" + getString(R.string.error_message_enter_first_name));
            focusView = etFirstName;
            cancel = true;
        }

        // focusView is non-null here whenever cancel is true, because every failing branch sets
        // both.
        if (cancel) {
            focusView.requestFocus();
        } else {
            Log.i("CustomerId", "" + sEmployeeId);

            MerchantStaff merchantStaff = new MerchantStaff();
            merchantStaff.setStaffId(sEmployeeId);
            merchantStaff.setStaffFirstName(sFirstName);
            merchantStaff.setStaffFamilyName(sFamilyName);
            merchantStaff.setStaffPassword(sPassword);
            // New staff are always sent with owner flag 0, while edits resend the existing owner
            // flag, which the form cannot change.
            merchantStaff.setOwnerFlag(isEmployeeRestration ? 0 : mStaff.getOwnerFlag());
            merchantStaff.setAdministratorFlag(cbAdmininstrationFlag.isChecked() ? 1 : 0);
            // The delete checkbox only counts in edit mode; registration always sends 0.
            merchantStaff.setDeleteFlag((isEmployeeRestration) ? 0 : (cbDeleteFlag.isChecked() ? 1 : 0));

            // The progress indicator shown here is hidden by hideProgress in both onResponse and
            // onErrorResponse.
            APIManager.getInstance().invokeEmployeeRegistrationAndEditAPI(this, merchantStaff, isEmployeeRestration);
            showProgress();
        }
    }


    /**
     * Turns the form read-only after a successful reply, and the mode decides what the screen
     * offers next.
     */
    private void registrationSuccessfulMessage() {
        // A reply that comes after the screen has left its activity changes nothing.
        if (getActivity() == null)
            return;

        etFirstName.setEnabled(false);
        etFirstName.setFocusable(false);

        etFamilyName.setEnabled(false);
        etFamilyName.setFocusable(false);

        etEmployeeId.setEnabled(false);
        etEmployeeId.setFocusable(false);

        etPassword.setEnabled(false);
        etPassword.setFocusable(false);

        // The confirmation field is hidden rather than disabled, leaving a single password field
        // on the locked form.
        tlConfirmPassword.setVisibility(View.GONE);

        // A checked administrator box has its box replaced by a green check icon; an unchecked one
        // keeps its box but is greyed out.
        if (cbAdmininstrationFlag.isChecked()) {
            cbAdmininstrationFlag.setButtonDrawable(null);
            cbAdmininstrationFlag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle_green_24px, 0);
        }
        cbAdmininstrationFlag.setTextColor(ContextCompat.getColor(getActivity(), R.color.LightGray));
        cbAdmininstrationFlag.setFocusable(false);
        cbAdmininstrationFlag.setEnabled(false);

        // Registration switches the button text to the return label that the click listener tests.
        // An edit instead locks the delete box and opens the success dialog.
        if (isEmployeeRestration) {
            tvEmployeeRegistration.setText(getContext().getString(R.string.label_text_employee_registration_successful));
            btnRegistration.setText(getContext().getString(R.string.text_return_main_menu));
        } else {
            tvEmployeeRegistration.setText(getContext().getString(R.string.label_text_employee_edit_successful));
            cbDeleteFlag.setTextColor(ContextCompat.getColor(getActivity(), R.color.LightGray));
            cbDeleteFlag.setFocusable(false);
            cbDeleteFlag.setEnabled(false);
            showSuccessfulDialog();
        }
        tvEmployeeRegistration.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response != null) {
                if (response.has("status") && response.getString("status").equalsIgnoreCase("ok")) {
                    registrationSuccessfulMessage();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hideProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgress();
        ErrorHandler.showDialog(getActivity(), error);
    }

    /**
     * Shows a full-screen, non-cancelable dialog, so its OK button is the only way out; OK
     * replaces this screen with a new EmployeeSearchFragment, which requests the staff list again
     * in its onCreate.
     */
    private void showSuccessfulDialog() {
        if (getActivity() == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.success_pop_up, null);
        final TextView tvMessage = view.findViewById(R.id.tv_message);
        final TextView tvOkBtn = view.findViewById(R.id.btn_ok);

        final Dialog successfulDialog = new AlertDialog.Builder(
                getActivity()).setView(view).create();
        // The dialog window's current attributes are copied first so that only the width and
        // height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(successfulDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        tvMessage.setText(getString(R.string.label_text_employee_edit_successful));
        successfulDialog.setCancelable(false);
        successfulDialog.getWindow().setAttributes(lp);

        tvOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityFunctions.changeFragment(getActivity(), new EmployeeSearchFragment(), true, false);
                successfulDialog.dismiss();
            }
        });
        successfulDialog.show();
    }

}
