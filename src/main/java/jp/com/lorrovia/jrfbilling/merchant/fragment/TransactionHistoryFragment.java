/*
 * Lists bill settlements (type 2) and withdrawals (type 4) for a date range, one page at a time.
 * onCreate picks the search, either from the arguments (a history search) or a default type-2
 * search, and sends the request before the view exists. onResponse parses the JSON into
 * mTransactions and passes the list to a PaginationController, which calls onPageChanged with a
 * page's slice, and that slice goes to the SearchAdapter. Switching tabs runs a new default search
 * in place. The two history buttons and the change-parameters button open new fragments instead.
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
import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.adapter.SearchAdapter;
import jp.com.lorrovia.jrfbilling.merchant.adapter.TransactionHistoryAdapter;
import jp.com.lorrovia.jrfbilling.merchant.callback.IPaginationCallback;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.Constants;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.PaginationController;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.jsonparser.JsonUtil;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;
import jp.com.lorrovia.jrfbilling.merchant.model.TransactionSearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryFragment extends BaseFragment implements IResponseCallback, IPaginationCallback {
    private static final String TAG = TransactionHistoryFragment.class.getSimpleName();
    private Button btnChangeSearchParameter;
    private TextView tvHistoryHeading;
    private View baseView;

    /**
     * Tab Select Flag
     */
    private boolean isSelected = false;
    private TabLayout tabLayout;

    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    private ArrayList<Transaction> mTransactions;
    private TransactionSearch search;
    private TextView tvPageOne;
    private TextView tvPageTwo;
    private TextView tvNumberOfRecords;
    private Button btnPrevious;
    private Button btnNext;
    private LinearLayoutManager manager;
    /**
     * Pagination Controller instance
     */
    private PaginationController mPaginationController;

    private Button billSettlement;
    private Button withdrawal;
    /**
     * Transaction Type
     */
    private int transactionType = 2;
    /**
     * Passed to invokeTransactionSearchListAPI; it is true only for an instance created with
     * arguments, and setDefaultSearch sets it back to false, so after a tab switch that instance
     * sends non-history requests.
     */
    private boolean isSearchHistory = false;
    private TransactionHistoryAdapter mTAdapter;
    public int transactionHistoryValue = 0;

    /**
     * Create New Instance of this Fragment
     *
     * @param search -- Search Parameter
     * @return new fragment holding the search parameter
     */
    public static TransactionHistoryFragment newInstance(TransactionSearch search) {
        // onCreate treats the mere presence of an arguments bundle as a history search, so only
        // this factory sets isSearchHistory to true.
        TransactionHistoryFragment fragment = new TransactionHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.BUNDLE_KEY_TRANSACTION_HISTORY, search);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the request, so initializeView and onResponse share one list instance.
        mTransactions = new ArrayList<>();
        if (getArguments() != null) {
            search = (TransactionSearch) getArguments().getSerializable(Constants.BUNDLE_KEY_TRANSACTION_HISTORY);
            isSearchHistory = true;
        } else {
            // transactionType starts at 2, so a fragment created without arguments lists bill
            // settlements.
            search = setDefaultSearch(transactionType);
        }
        // Invoke Search Result API
        APIManager.getInstance().invokeTransactionSearchListAPI(this, search, isSearchHistory);
        // The spinner started here is hidden in onResponse or onErrorResponse, whichever the
        // request ends with.
        showProgress();
    }

    /**
     * Set Default Value to Search Parameter
     *
     */
    private TransactionSearch setDefaultSearch(int transactionType) {
        // Assigns the field as well as returning it. It also sets isSearchHistory to false, so
        // every caller, including searchTransaction, leaves the fragment in non-history mode with
        // the dates from UtilityFunctions.getDate.
        search = new TransactionSearch();
        String startDate = UtilityFunctions.getDate(false);
        Log.i("StartDate: ", "" + startDate);
        search.setStartDate(startDate);
        String endDate = UtilityFunctions.getDate(true);
        Log.i("EndDate: ", "" + endDate);
        search.setEndDate(endDate);
        this.isSearchHistory = false;
        search.setType(transactionType);
        return search;
    }

    @Override
    public void onStart() {
        super.onStart();
        controlledToolbar(true);
        controlledBottomBar(true);
        controlledBackArrow(true);
        // Maps the listed type to a tab on every start. The isSelected flag keeps that programmatic
        // selection from issuing a second search.
        selectTab(search != null ? search.getType() : this.transactionType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already run, so search is set and setHistoryHeading can read its dates.
        View view = inflater.inflate(R.layout.fragment_transaction_history, container, false);
        initializeView(view);
        setHistoryHeading();
        setListeners();
        return view;
    }

    /**
     * Set Heading
     */
    private void setHistoryHeading() {
        if (search != null) {
            // The heading reads as history label, start date, "and" label, end date, separated by
            // single spaces; with no search it keeps the layout's text.
            tvHistoryHeading.setText(getString(R.string.text_label_bill_receive_history) + " " + search.getStartDate() + " "
                    + getString(R.string.label_text_and) + " " + search.getEndDate());
        }

    }

    /**
     * Initialize Views
     */
    private void initializeView(View view) {
        // Any exception is only printed, so the view is still returned, with the fields after the
        // failing step left unset.
        try {
            setTitleText(getString(R.string.text_label_transaction_history));

            tabLayout = view.findViewById(R.id.tabs);
            // A view rebuilt on return from the back stack starts unselected too, so the tab
            // selection of onStart sends no search.
            isSelected = false;
            // setListeners attaches the tab listener only after this, so selections made while the
            // tabs are added never reach it.
            addTab();

            btnChangeSearchParameter = view.findViewById(R.id.btn_change_search_parameter);
            tvHistoryHeading = view.findViewById(R.id.tv_history_heading);

            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setHasFixedSize(true);
            manager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(manager);
            mAdapter = new SearchAdapter(getActivity(), false);
            mRecyclerView.setAdapter(mAdapter);

            tvPageOne = view.findViewById(R.id.tv_page_one);
            tvPageTwo = view.findViewById(R.id.tv_page_two);
            tvNumberOfRecords = view.findViewById(R.id.tv_number_of_records);
            btnPrevious = view.findViewById(R.id.btn_previous);
            btnNext = view.findViewById(R.id.btn_next);
            billSettlement = view.findViewById(R.id.btn_bill_settlement_history);
            withdrawal = view.findViewById(R.id.btn_withdrawal_history);

            // The fragment is passed as the IPaginationCallback, which is how page slices reach
            // onPageChanged.
            mPaginationController = new PaginationController<Transaction>(getActivity(), this, btnPrevious, btnNext, tvPageOne,
                    tvPageTwo, tvNumberOfRecords);
            // The controller starts with the list of the last response: empty at first, so the page
            // controls show their default state until the response arrives.
            mPaginationController.addItems(mTransactions);
            mPaginationController.setDefault();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Search Transaction
     * @param type
     */
    private void searchTransaction(int type) {
        // The default search replaces both the type and the dates, so dates that came from the
        // arguments are dropped on a tab switch.
        search = setDefaultSearch(type);
        // A new pager for the new search, so the entries of the previous one are not kept.
        mTransactions.clear();
        // This controller receives no items until onResponse calls addItems with the refilled
        // list.
        mPaginationController = new PaginationController<Transaction>(getActivity(), this, btnPrevious, btnNext, tvPageOne,
                tvPageTwo, tvNumberOfRecords);
        APIManager.getInstance().invokeTransactionSearchListAPI(this, search, isSearchHistory);
        showProgress();
        // Refreshes the heading, since the dates in search were just replaced.
        setHistoryHeading();
    }

    /**
     * Add Bill Settlement and Withdrawal History Tab
     */
    private void addTab() {
        // Add order fixes the indexes: 0 is bill settlement and 1 is withdrawal, which selectTab
        // and the listener's switch both rely on.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.label_text_bill_settlement)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.label_text_withdrawal)));

    }

    /**
     * Select Tab According to selected Transaction Type.
     *
     * @param type - Selected Transaction Type
     */
    private void selectTab(int type) {
        // Type 2 maps to tab 0, type 4 to tab 1, and any other value falls back to tab 0; addTab
        // has already created both tabs, so getTabAt does not return null here.
        if (type == 2) {
            tabLayout.getTabAt(0).select();
        } else if (type == 4) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(0).select();
        }

        // Set after select(). For type 4, selecting tab 1 fires onTabSelected while the flag is
        // false, and the listener only sets it to true and returns. For type 2, tab 0 is already
        // selected, so TabLayout reports a reselection, which the listener ignores. Either way no
        // search runs, and later user taps do trigger searches.
        this.isSelected = true;
    }

    /**
     * Bind Listeners to all Views
     */
    private void setListeners() {
        tabLayout.addOnTabSelectedListener(listener);

        btnChangeSearchParameter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over this fragment's current search as the starting parameters.
                TransactionHistorySettingFragment fragment = TransactionHistorySettingFragment.newInstance(search);
                UtilityFunctions.changeFragment(getActivity(), fragment, true, false);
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

        billSettlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new fragment opens with isSearchHistory true.
                TransactionHistoryFragment fragment = TransactionHistoryFragment.newInstance(searchOfType(2));
                UtilityFunctions.changeFragment(getActivity(), fragment, true, false);
            }
        });

        withdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransactionHistoryFragment fragment = TransactionHistoryFragment.newInstance(searchOfType(4));
                UtilityFunctions.changeFragment(getActivity(), fragment, true, false);
            }
        });
    }

    /**
     * A copy of the search with the given type, so this fragment's own search keeps its type.
     */
    private TransactionSearch searchOfType(int type) {
        // Reads search directly, so it depends on onCreate having left a non-null search.
        TransactionSearch typeSearch = new TransactionSearch();
        typeSearch.setStartDate(search.getStartDate());
        typeSearch.setEndDate(search.getEndDate());
        typeSearch.setType(type);
        return typeSearch;
    }

    /**
     * Tab Selection Listener when Tab Selected
     */
    private TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Log.i("onTabSelected", "called");
            // The first selection that arrives while the flag is false is consumed without a
            // search; later ones reach the switch.
            if (!isSelected) {
                isSelected = true;
                return;
            }
            // Only positions 0 and 1 match a case; any other position runs no search.
            int position = tab.getPosition();
                    /* Position
                       0-Bill Settlement
                       1-Withdrawal
                       */
            switch (position) {
                case 0:
                    searchTransaction(2);
                    break;
                case 1:
                    searchTransaction(4);

                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    @Override
    public void onResponse(JSONObject response) {
        try {
            if (mTransactions == null) {
                mTransactions = new ArrayList<>();
            }
            // Expected shape: status "ok" (any case) and a transaction_list whose entries hold
            // either a bill_receipt or a withdraw object. Any other status, or a missing list,
            // adds nothing but still hides the progress.
            if (response != null && response.has("status") && response.getString("status").equalsIgnoreCase("ok")) {
                JSONArray jsonArray;
                //Bill Settlement --> transaction_list --> bill_receipt
                if (response.has("transaction_list")) {
                    jsonArray = response.getJSONArray("transaction_list");
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getJSONObject(i).has("bill_receipt")) {
                            jsonObject = jsonArray.getJSONObject(i).getJSONObject("bill_receipt");
                            Transaction transaction = new Transaction();
                            transaction.setTransactionId(jsonObject.getLong("transaction_id"));
                            transaction.setAmount(new BigDecimal(JsonUtil.getParseString(jsonObject, "bill_amount")));
                            transaction.setDateTime(jsonObject.getString("settlement_datetime"));
                            mTransactions.add(transaction);
                        } else {
                            // An entry without bill_receipt is read as a withdraw. If it has
                            // neither, getJSONObject throws JSONException, the catch below stops
                            // the loop, and addItems is skipped, so entries parsed so far stay
                            // only in mTransactions.
                            jsonObject = jsonArray.getJSONObject(i).getJSONObject("withdraw");
                            Transaction transaction = new Transaction();
                            transaction.setTransactionId(jsonObject.getLong("transaction_id"));
                            transaction.setAmount(new BigDecimal(JsonUtil.getParseString(jsonObject, "withdraw_amount")));
                            transaction.setDateTime(jsonObject.getString("withdraw_datetime"));
                            mTransactions.add(transaction);
                        }
                    }
                    // After a tab switch the list was cleared in searchTransaction, so the new
                    // controller gets only this response's entries.
                    mPaginationController.addItems(mTransactions);
                    mPaginationController.setDefault();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the JSON catch as well, so a malformed response still hides the progress.
        hideProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgress();
        ErrorHandler.showDialog(getActivity(), error);
    }

    @Override
    public <T> void onPageChanged(ArrayList<T> pageTransactionList) {
        // mAdapter is null until onCreateView, so pages delivered before then are dropped. The
        // unchecked cast matches the controller's Transaction type.
        if (mAdapter != null) {
            Log.i(TAG, "onPageChanged: " + pageTransactionList.size());
            mAdapter.addTransaction((ArrayList<Transaction>) pageTransactionList);
        }
    }
}
