/*
 * Signs a merchant store in with merchant ID, password and the device's terminal ID, then moves on
 * to staff login. attemptLogin validates both fields. Once the phone-state permission allows
 * reading the device ID, invokeMerchantAPI stores the Merchant in AuthenticationManager and sends
 * the login. If the permission has to be requested first, onRequestPermissionsResult only raises
 * isPermissionGrant, and the login is sent from the next onResume. An "ok" reply saves the
 * merchant info and switches screens; a request error shows its message in the error text view.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.SharedPrefSingleton;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;
import jp.com.lorrovia.jrfbilling.merchant.manager.AuthenticationManager;
import jp.com.lorrovia.jrfbilling.merchant.model.Merchant;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantStoreLoginFragment extends BaseFragment implements IResponseCallback {

    /**
     * Set by a granted request with code 2 and cleared by onResume after it sends the login, so
     * each grant triggers one login attempt.
     */
    private boolean isPermissionGrant = false;
    private EditText mMerchantId;
    private EditText mPasswordView;
    private TextView tvShowError;
    private CheckBox cbSaveMerchantInfo;
    private Button btnMerchantSignIn;

    public static MerchantStoreLoginFragment newInstance() {
        MerchantStoreLoginFragment fragment = new MerchantStoreLoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The login screen hides the toolbar, back arrow and bottom bar.
        controlledToolbar(false);
        controlledBackArrow(false);
        controlledBottomBar(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marchant_store_login, container, false);
        initializeView(view);
        setListeners();
        return view;
    }

    private void initializeView(View view) {
        try {
            hideSoftKeyboardByTouchingOutSideEditField(view.findViewById(R.id.parent), getActivity());
            mMerchantId = view.findViewById(R.id.marchant_id);
            mPasswordView = view.findViewById(R.id.marchant_password);
            tvShowError = view.findViewById(R.id.tv_error_message);
            btnMerchantSignIn = view.findViewById(R.id.btn_marchant_sign_in);
            cbSaveMerchantInfo = view.findViewById(R.id.cb_save_marchant_info);

            UtilityFunctions.setInputTypePassword(mPasswordView);
            // AllCaps upper-cases letters as they are typed, so the ID is read and sent in
            // capitals.
            mMerchantId.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            setDumyCredentials();
        } catch (Exception e) {
        }
    }


    private void setDumyCredentials() {
        mMerchantId.setText("MERCHANT_ID_PLACEHOLDER");
        mPasswordView.setText("PASSWORD_PLACEHOLDER");
    }

    private void setListeners() {
        btnMerchantSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // The placeholders reuse the same strings as the empty-field errors in attemptLogin.
        UtilityFunctions.setPlaceHolder(mMerchantId, getString(R.string.error_message_error_code_20001));
        UtilityFunctions.setPlaceHolder(mPasswordView, getString(R.string.error_message_error_code_30001));
    }

    private void attemptLogin() {

        // Reset errors.
        mMerchantId.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String merchantId = mMerchantId.getText().toString();
        String password = mPasswordView.getText().toString();

        // The password is checked before the merchant ID. When both fail, both show errors but
        // focus ends on the merchant ID field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            Log.e("PasswordView", "" + getString(R.string.error_message_error_code_30001));

            mPasswordView.setError(getString(R.string.error_message_error_code_30001));
            focusView = mPasswordView;
            cancel = true;
        } else if (!UtilityFunctions.isPasswordValid(password)) {
            Log.e("PasswordView", "" + getString(R.string.error_message_error_code_30002));
            mPasswordView.setError(getString(R.string.error_message_error_code_30002));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid merchant ID.
        if (TextUtils.isEmpty(merchantId)) {
            mMerchantId.setError(getString(R.string.error_message_error_code_20001));
            Log.e("MerchantView", "" + getString(R.string.error_message_error_code_20001));
            focusView = mMerchantId;
            cancel = true;
        } else if (UtilityFunctions.isContainDoubleByteCharacter(merchantId)) {
            mMerchantId.setError(getString(R.string.error_message_error_code_20002));
            Log.e("MerchantView", "" + getString(R.string.error_message_error_code_20002));
            focusView = mMerchantId;
            cancel = true;
        }

        // If mayRequestReadPhoneState has to ask for the permission, this attempt ends and
        // onResume sends the login after a grant.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();

        } else if (mayRequestReadPhoneState()) {
            // Log in with this device's terminal ID.
            String terminalId = UtilityFunctions.getDeviceId(getActivity());
            Log.i("TerminalId: ", "" + terminalId);

            invokeMerchantAPI(terminalId);
        }
    }

    /**
     * True when the device id can be read: from Android Q on it needs no permission, before that
     * READ_PHONE_STATE. Otherwise asks for it (request code 2, see onRequestPermissionsResult).
     */
    private boolean mayRequestReadPhoneState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
        return false;
    }

    public void invokeMerchantAPI(String terminalId) {

        Log.i("invokeMerchantAPI: ", "Called");

        // A null or empty terminal ID stops here, before any request or progress display.
        if (terminalId == null || TextUtils.isEmpty(terminalId)) return;

        Merchant merchant = new Merchant();
        // The fields are read again here. On the onResume path this sends their current text,
        // which has not been revalidated since attemptLogin.
        merchant.setMerchantId(mMerchantId.getText().toString());
        merchant.setMerchantPassword(mPasswordView.getText().toString());
        merchant.setTerminalId(terminalId);
        // The Merchant is stored in AuthenticationManager before the request, so it stays set even
        // when the login fails.
        AuthenticationManager.getInstance().setAuthMerchant(merchant);
        APIManager.getInstance().invokeMarchantLoginAPI(this, merchant);

        showProgress();
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // A reply that comes after the screen has left its activity only hides the progress.
            if (response != null && getActivity() != null) {
                // A status other than "ok" shows no message; only the progress is hidden below.
                if (response.has("status") && response.getString("status").equalsIgnoreCase("ok")) {
                    saveMerchantInfo();
                    gotoStaffLogin();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hideProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (getActivity() == null) return;

        // The message goes into tvShowError on the form instead of a dialog.
        String errorMessage = ErrorHandler.getErrorMessgae(getActivity(), error);
        Log.e("ErrorMessage: ", "" + errorMessage);
        tvShowError.setText(errorMessage);
        hideProgress();
    }


    private void gotoStaffLogin() {
        EmployeeLoginFragment fragment = new EmployeeLoginFragment();
        UtilityFunctions.changeFragment(getActivity(), fragment, true, false);
    }


    private void saveMerchantInfo() {
        // Saves the ID and password as they are now, the device ID read again, and the checkbox
        // state as the last argument.
        SharedPrefSingleton.getInstance().saveMerchantInfo(mMerchantId.getText().toString(),
                mPasswordView.getText().toString(), UtilityFunctions.getDeviceId(getActivity()),
                cbSaveMerchantInfo.isChecked());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("onRPMerchantStoreLogin", "called");

        // Only request code 2 with a granted first result counts. A denial leaves the flag false,
        // so no login is sent until sign-in is pressed again.
        if (requestCode == 2
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isPermissionGrant = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The fragment resumes after the permission dialog closes. The device ID is read here, now
        // that access is granted.
        if (isPermissionGrant) {
            String terminalId = UtilityFunctions.getDeviceId(getActivity());
            Log.i("TerminalId: ", "" + terminalId);
            invokeMerchantAPI(terminalId);
            isPermissionGrant = false;
        }

    }
}
