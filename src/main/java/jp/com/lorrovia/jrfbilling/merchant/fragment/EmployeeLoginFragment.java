/*
 * Staff login screen that checks an employee ID and password locally and sends them through
 * APIManager. On success it stores the returned token and staff details in AuthenticationManager
 * and moves to the billing home screen. attemptLogin runs from the sign-in button or from the
 * keyboard action on the password field. It either marks bad fields with errors and focuses one,
 * or builds a MerchantStaff and hands it to invokeMerchantStaffAPI. The reply returns to this
 * fragment's onResponse or onErrorResponse, where onResponse completes the same staff object with
 * the server's names and flags. Toolbar, back arrow and bottom bar are hidden while this screen is
 * shown.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.activity.MainActivity;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.jsonparser.JsonUtil;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;
import jp.com.lorrovia.jrfbilling.merchant.manager.AuthenticationManager;
import jp.com.lorrovia.jrfbilling.merchant.model.MerchantStaff;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeLoginFragment extends BaseFragment implements IResponseCallback {

    // UI references.
    private EditText mEmployeeId, mPasswordView;
    private TextView tvShowError;
    private Button mSignInButton;
    private MerchantStaff staff;
    /**
     * Index passed to changedItemByPosition after a successful login, selecting the first bottom
     * bar item.
     */
    private static final int DEFAULT_BOTTOM_BAR_ITEM_POSITIONS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // These settings are reapplied on each start, so the bars are hidden again whenever this
        // screen becomes visible, even after a screen that showed them.
        controlledToolbar(false);
        controlledBackArrow(false);
        controlledBottomBar(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_employee_login, container, false);
        initializeView(rootView);
        setListeners();
        return rootView;
    }

    /**
     * initialize UI component
     * @param view
     */
    private void initializeView(View view){
        try {
            hideSoftKeyboardByTouchingOutSideEditField(view.findViewById(R.id.parent), getActivity());
            mEmployeeId = view.findViewById(R.id.email);
            mPasswordView = view.findViewById(R.id.password);
            tvShowError = view.findViewById(R.id.tv_error_message);
            mSignInButton = view.findViewById(R.id.btn_employee_sign_in);
            UtilityFunctions.setInputTypePassword(mPasswordView);
        }catch (Exception e){
        }
    }

    private void setDumyCredentials(){
        mEmployeeId.setText("STAFF_ID_PLACEHOLDER");
        mPasswordView.setText("PASSWORD_PLACEHOLDER");
    }

    private void setListeners(){
        // Set up the login form.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The action id is matched against R.id.login, and IME_NULL is what arrives when
                // Enter is pressed. Returning true consumes the event so the editor does no
                // further handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // The hints reuse the same strings that attemptLogin shows as errors when a field is left
        // empty.
        UtilityFunctions.setPlaceHolder(mEmployeeId, getString(R.string.error_message_error_code_30008));
        UtilityFunctions.setPlaceHolder(mPasswordView, getString(R.string.error_message_error_code_30001));
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid mEmployeeId, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */

    private void attemptLogin() {
        // Reset errors.
        mEmployeeId.setError(null);
        // Errors are cleared first so a field that now passes loses the message from an earlier
        // attempt.
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String employeeId = mEmployeeId.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            Log.e("PasswordView",""+getString(R.string.error_message_error_code_30001));
            mPasswordView.setError(getString(R.string.error_message_error_code_30001));
            focusView = mPasswordView;
            cancel = true;
        } else if (!UtilityFunctions.isPasswordValid(password)) {
            Log.e("PasswordView",""+getString(R.string.error_message_error_code_30002));
            mPasswordView.setError(getString(R.string.error_message_error_code_30002));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid employee id.
        if (TextUtils.isEmpty(employeeId)) {
            mEmployeeId.setError(getString(R.string.error_message_error_code_30008));
            Log.e("EmailView",""+getString(R.string.error_message_error_code_30008));
            focusView = mEmployeeId;
            cancel = true;
        } else if (!UtilityFunctions.isAlphaNumeric(employeeId) || UtilityFunctions.isContainDoubleByteCharacter(employeeId)) {
            mEmployeeId.setError(getString(R.string.error_message_error_code_30009));
            Log.e("EmailView",""+getString(R.string.error_message_error_code_30009));
            focusView = mEmployeeId;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            Log.i("CustomerId",""+employeeId);

            // A new MerchantStaff is made per attempt; onResponse later adds names and flags to
            // this same object.
            staff = new MerchantStaff();
            staff.setStaffId(employeeId);
            staff.setStaffPassword(password);

            // Call Api invoke login funcation
            invokeMerchantStaffAPI(staff);
        }
    }

    /**
     * Call Api to log in the Merchant Staff.
     * @param merchantStaff
     */
    public void invokeMerchantStaffAPI(MerchantStaff merchantStaff) {
        Log.i("invokeMerchantAPI: ", "Called");
        // For null, the method returns before showProgress, so no request is sent and no progress
        // is shown.
        if (merchantStaff == null) {
            return;
        } else {
            // The staff, holding the entered ID and password, is stored in AuthenticationManager
            // before the login request is sent.
            AuthenticationManager.getInstance().setAuthMerchantStaff(merchantStaff);
            APIManager.getInstance().invokeMarchantStaffLoginAPI(this, merchantStaff);
            showProgress();
        }
    }

    /**
     * Get response in call back method
     * @param jsonObject
     */
    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            String status = JsonUtil.getParseString(jsonObject, "status");
            Log.i("onResponseCallback","Satus: "+status);
            if(staff == null){
                staff = new MerchantStaff();
            }
            // A status other than "ok" skips every login step; the code then only hides the
            // progress, and the error text and the current screen stay as they are.
            if(status.equalsIgnoreCase("ok")){
                String merchantToken = JsonUtil.getParseString(jsonObject, "token");
                // Set Token to AuthenticationManager.
                AuthenticationManager.getInstance().setAuthToken(merchantToken);

                staff.setStaffFamilyName(JsonUtil.getParseString(jsonObject, "staff_family_name"));
                staff.setStaffFirstName(JsonUtil.getParseString(jsonObject, "staff_first_name"));
                staff.setMerchantName(JsonUtil.getParseString(jsonObject, "merchant_name"));
                staff.setOwnerFlag(JsonUtil.getParseInt(jsonObject, "owners_flag"));
                staff.setAdministratorFlag(JsonUtil.getParseInt(jsonObject, "administrator_flag"));

                // Set Merchant staff to AuthenticationManager and show inputbillingFragment.
                AuthenticationManager.getInstance().setAuthMerchantStaff(staff);
                if(getActivity() != null){
                    // show and hide menu in admin view
                    ((MainActivity) getActivity()).setBottomBarItemAdminVisibility(staff.getAdministratorFlag() == 1);
                    // select first item in bottom bar
                    changedItemByPosition((DEFAULT_BOTTOM_BAR_ITEM_POSITIONS));
                    // goto home page for first time
                    UtilityFunctions.changeFragment(getActivity(), new InputBillingHomeFragment(), true, false);
                }
            }

        } catch (JSONException e) {
            Log.e("onResponseCallback","ERROR: "+e.getMessage());
            e.printStackTrace();
        }
        // This call runs after both the success path and a caught JSONException.
        hideProgress();
    }

    /**
     * get error message.
     * @param error
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // The message from ErrorHandler goes into tvShowError instead of a dialog. Both the
        // message and hideProgress run only while the fragment is attached to an activity.
        if(getActivity() != null) {
            String errorCodeMessage = ErrorHandler.getErrorMessgae(getActivity(), error);
            tvShowError.setText(""+errorCodeMessage);
            hideProgress();
        }
    }
}
