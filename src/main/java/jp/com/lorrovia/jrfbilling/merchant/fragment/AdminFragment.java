/*
 * Administrator screen that requests the merchant balance from APIManager as soon as the fragment
 * is created and shows a progress indicator until the reply arrives. The fragment receives that
 * reply itself through IResponseCallback. onResponse turns a successful result into "JPY" plus the
 * whole-number part and writes it into the balance text view. onErrorResponse passes failures to
 * ErrorHandler, and both paths hide the progress indicator. The two buttons open the employee
 * registration screen or the employee search screen through UtilityFunctions.changeFragment.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;
import jp.com.lorrovia.jrfbilling.merchant.model.Merchant;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminFragment extends BaseFragment implements IResponseCallback {

    /**
     * initialization member variables
     */
    private Button btnRegisterEmployee, btnSearchAndEditEmployee;
    private TextView merchantBalance;
    private String balance;
    private Merchant merchant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is issued before showProgress; its reply returns to this fragment's
        // onResponse or onErrorResponse, and each of those hides the progress again.
        APIManager.getInstance().invokeMerchantBalanceAPI(this);
        showProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        // These bar settings are reapplied on every start rather than once in onCreate, so they
        // are restored whenever this screen becomes visible again.
        controlledToolbar(true);
        controlledBottomBar(true);
        controlledBackArrow(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_admin, container, false);
        initializeView(rootView);
        setListeners();
        return rootView;
    }

    /**
     * initialize UI component
     * @param view
     */
    private void initializeView(View view) {
        try {
            setTitleText(getString(R.string.label_text_administrator));
            btnRegisterEmployee = view.findViewById(R.id.btn_employee_register);
            btnSearchAndEditEmployee = view.findViewById(R.id.btn_employee_search_edit);
            merchantBalance = view.findViewById(R.id.merchant_balance_show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set listeners
    private void setListeners() {
        btnRegisterEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeRegisterFragment employeeRegisterFragment = EmployeeRegisterFragment.newInstance(true);
                UtilityFunctions.changeFragment(getActivity(), employeeRegisterFragment, true, false);
            }
        });

        btnSearchAndEditEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeSearchFragment employeeSearchFragment = new EmployeeSearchFragment();
                UtilityFunctions.changeFragment(getActivity(), employeeSearchFragment, true, false);
            }
        });
    }

    /**
     * get response object in this call back
     * @param jsonObject
     */
    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject != null && jsonObject.has("status")) {
                    // Only a status equal to "ok", in any letter case, updates the text; a missing
                    // status or any other value leaves the previous text in place and falls
                    // through to hideProgress.
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        balanceFormat(jsonObject);
                        merchantBalance.setText(balance);
                    }
                }
            }
        } catch (Exception e) {
        }
        // This call sits outside the try, so the progress indicator is hidden even when reading
        // the reply throws.
        hideProgress();
    }

    /**
     * Format Balance "JPY 2048"
     * @param jsonObject
     */
    private void balanceFormat(JSONObject jsonObject) {
        try {
            balance = jsonObject.getJSONObject("merchant").getString("balance");
            // split takes a regular expression, so the dot is escaped; for a balance of "2048.00"
            // the parts are "2048" and "00", giving "JPY 2048", and "2048" without a dot gives the
            // same result because tmp[0] is then the whole string.
            String[] tmp = balance.split("\\.");
            balance = "JPY " + tmp[0];
        } catch (JSONException e) {
            // If "merchant" or "balance" is missing, getString throws before balance is
            // reassigned, so onResponse displays whatever balance held before.
            e.printStackTrace();
        }
    }

    // error
    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgress();
        // Progress is hidden before the dialog appears, and the balance text keeps whatever it
        // already showed.
        ErrorHandler.showDialog(getActivity(), error);
    }
}
