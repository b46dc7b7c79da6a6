/*
 * Read-only screen that shows one employee's first name, family name, staff ID and administrator
 * flag. newInstance stores a MerchantStaff in the arguments bundle under "employee_edit". onCreate
 * reads it back into mStaff, and onCreateView looks up the text views and then fills them from
 * that object. When no staff object is present, the text views keep the contents the layout gave
 * them.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.model.MerchantStaff;

public class EmployeeDetailsViewFragment extends BaseFragment {

    private TextView tvFirstName, tvFamilyName, tvEmployeeId, tvAdminFlag;
    private MerchantStaff mStaff;

    /**
     * Get new instance showing the given employee's data.
     *
     * @return
     */
    public static EmployeeDetailsViewFragment newInstance(MerchantStaff merchantStaff) {

        EmployeeDetailsViewFragment mFragment = new EmployeeDetailsViewFragment();
        Bundle mBundle = new Bundle();
        // Arguments are kept by the framework when it recreates the fragment, so the staff data is
        // available again in onCreate after recreation.
        mBundle.putSerializable("employee_edit", merchantStaff);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                // A value of another type under this key makes the cast throw; the exception is
                // caught and mStaff stays null, so setEmployeeInfo fills nothing.
                mStaff = (MerchantStaff) getArguments().getSerializable("employee_edit");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        controlledToolbar(true);
        controlledBottomBar(true);
        controlledBottomBar(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_employee_details_view, container, false);
        initializeView(rootView);
        // Must follow initializeView, because setEmployeeInfo writes into the text views that
        // initializeView looks up.
        setEmployeeInfo();
        return rootView;
    }

    /**
     * initialize UI component
     *
     * @param view
     */
    private void initializeView(View view) {
        try {
            setTitleText(getString(R.string.label_text_employee_details));
            tvFirstName = view.findViewById(R.id.tv_first_name);
            tvFamilyName = view.findViewById(R.id.tv_family_name);
            tvEmployeeId = view.findViewById(R.id.tv_staff_id);
            tvAdminFlag = view.findViewById(R.id.tv_admin);
        } catch (Exception e) {
        }
    }

    // Set Employee Data to TextViews
    private void setEmployeeInfo() {
        if(mStaff != null) {
            tvFirstName.setText(mStaff.getStaffFirstName());// json data mapping.
            tvFamilyName.setText(mStaff.getStaffFamilyName());
            tvEmployeeId.setText(mStaff.getStaffId());
            // Only a flag value of 1 shows the yes label; 0 or any other value shows no.
            tvAdminFlag.setText(mStaff.getAdministratorFlag() == 1 ? getString(R.string.label_text_yes) :
                    getString(R.string.label_text_no));
        }
    }
}
