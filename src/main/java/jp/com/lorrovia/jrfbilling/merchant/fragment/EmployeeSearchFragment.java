/*
 * Loads the merchant's staff list when the screen is created, shows it page by page in a
 * RecyclerView, and opens EmployeeRegisterFragment for new staff or for the staff record the
 * adapter returns. onCreate sends the request before any view exists. onResponse turns each
 * "staff" object into a MerchantStaff, appends it to mStaffs and hands the list to
 * PaginationController. The controller calls onPageChanged with the current page's items for the
 * adapter. The page and arrow buttons only forward clicks to the controller.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.adapter.SearchAdapter;
import jp.com.lorrovia.jrfbilling.merchant.callback.IPaginationCallback;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.PaginationController;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.jsonparser.JsonUtil;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;
import jp.com.lorrovia.jrfbilling.merchant.model.MerchantStaff;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSearchFragment extends BaseFragment implements IResponseCallback, IPaginationCallback {

    private Button btnNewEmployee, btnEditEmployee;
    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    private LinearLayoutManager manager;

    private Button btnNext, btnPrevious;
    private TextView tvPageOne, tvPageTwo, tvNumberOfRecords;

    /**
     * Shared by initializeView, which hands it to the controller while still empty, and by
     * onResponse, which appends parsed staff to it without clearing it first.
     */
    private ArrayList<MerchantStaff> mStaffs;
    private PaginationController mPaginationController;

    public EmployeeSearchFragment() {
        // Required empty public constructor
    }

    public static EmployeeSearchFragment newInstance() {
        EmployeeSearchFragment fragment = new EmployeeSearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is created before the request is sent so that onResponse always has a target.
        // Because the request is made in onCreate, it runs once per fragment instance, not each
        // time the view is rebuilt.
        mStaffs = new ArrayList<>();
        APIManager.getInstance().invokeMarchantStaffListAPI(this);
        showProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        controlledToolbar(true);
        controlledBackArrow(true);
        controlledBottomBar(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_employee_search, container, false);
        initializeView(view);
        setListeners();

        return view;
    }

    private void initializeView(View view) {
        try {
            setTitleText(getString(R.string.label_text_employee_search));

            btnNewEmployee = view.findViewById(R.id.btn_new_employee);
            btnEditEmployee = view.findViewById(R.id.btn_employee_edit);

            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setHasFixedSize(true);
            manager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(manager);

            mAdapter = new SearchAdapter(getActivity(), true);
            mRecyclerView.setAdapter(mAdapter);

            // pagination
            tvPageOne = view.findViewById(R.id.tv_page_one);
            tvPageTwo = view.findViewById(R.id.tv_page_two);
            tvNumberOfRecords = view.findViewById(R.id.tv_number_of_records);

            btnPrevious = view.findViewById(R.id.btn_previous);
            btnNext = view.findViewById(R.id.btn_next);

            // The controller starts with the empty list and its default state, so the page
            // controls are set up before any data arrives; onResponse calls addItems and
            // setDefault again once data is loaded.
            mPaginationController = new PaginationController<>(getActivity(), this, btnPrevious, btnNext,
                    tvPageOne, tvPageTwo, tvNumberOfRecords);
            mPaginationController.addItems(mStaffs);
            mPaginationController.setDefault();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setListeners() {
        btnNewEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmployeeRegisterFragment fragment = EmployeeRegisterFragment.newInstance(true);
                UtilityFunctions.changeFragment(getActivity(), fragment, true, false);
            }
        });

        btnEditEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the adapter returns no staff record, an error dialog with code 20010 is
                // shown instead of opening the edit screen.
                MerchantStaff mStaff = mAdapter.getEmployee();
                if (mStaff != null) {
                    // Opens the edit form with false for edit mode and passes the record so the
                    // form can prefill and compare the password.
                    EmployeeRegisterFragment fragment = EmployeeRegisterFragment.newInstance(false, mStaff);
                    UtilityFunctions.changeFragment(getActivity(), fragment, true, false);
                } else {
                    Log.e("btnEditEmployee", getString(R.string.error_message_error_code_20010));
                    ErrorHandler.showDialog(getContext(), getString(R.string.error_message_error_code_20010));
                }
            }
        });

        tvPageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaginationController.pageOneClicked();
            }
        });

        tvPageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaginationController.pageTwoClicked();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaginationController.btnNextClicked();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaginationController.btnPreviousClicked();
            }
        });
    }


    @Override
    public void onResponse(JSONObject response) {
        try {
            // Recreates the list if it is null, so the loop below always has a list to append to.
            if (mStaffs == null)
                mStaffs = new ArrayList<>();

            if (response != null) {
                if (response.has("status") && response.getString("status").equalsIgnoreCase("ok")) {
                    // A missing "staff_list" or "staff" key throws a JSONException, which the
                    // catch below handles. In that case any staff already appended stay in mStaffs
                    // but are never passed to the controller.
                    JSONArray staffList = response.getJSONArray("staff_list");
                    for (int i = 0; i < staffList.length(); i++) {
                        JSONObject staffObj = staffList.getJSONObject(i).getJSONObject("staff");

                        MerchantStaff merchantStaff = new MerchantStaff();
                        merchantStaff.setStaffId(JsonUtil.getParseString(staffObj, "merchant_staff_id"));
                        merchantStaff.setStaffFamilyName(JsonUtil.getParseString(staffObj, "staff_family_name"));
                        merchantStaff.setStaffFirstName(JsonUtil.getParseString(staffObj, "staff_first_name"));
                        merchantStaff.setOwnerFlag(JsonUtil.getParseInt(staffObj, "owners_flag"));
                        merchantStaff.setStaffPassword(JsonUtil.getParseString(staffObj, "staff_password"));
                        merchantStaff.setAdministratorFlag(JsonUtil.getParseInt(staffObj, "administrator_flag"));
                        merchantStaff.setDeleteFlag(JsonUtil.getParseInt(staffObj, "delete_flag"));

                        mStaffs.add(merchantStaff);
                    }
                    // Hands the list over first and then resets to the default page, so the first
                    // page is drawn from the full list.
                    mPaginationController.addItems(mStaffs);
                    mPaginationController.setDefault();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the progress indicator is hidden even when parsing fails.
        hideProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgress();
        ErrorHandler.showDialog(getActivity(), error);
    }

    @Override
    public <T> void onPageChanged(ArrayList<T> mList) {
        if (mAdapter != null)
            mAdapter.addStaff((ArrayList<MerchantStaff>) mList);
    }
}
