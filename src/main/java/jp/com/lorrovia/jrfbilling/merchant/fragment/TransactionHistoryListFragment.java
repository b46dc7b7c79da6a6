/*
 * Shows a paged list of bill-receipt and withdrawal transactions for a date range. onCreate builds
 * the search: a default one for the requested type, or one passed in through
 * newInstance(TransactionSearch). It then starts the list request with this fragment as the
 * response callback and shows the progress indicator. onResponse parses the returned
 * transaction_list into mTransactions and hands the whole list to the PaginationController. The
 * controller calls back onPageChanged with the items to show, and the SearchAdapter displays them.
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

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.adapter.SearchAdapter;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TransactionHistoryListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TransactionHistoryListFragment extends BaseFragment implements IResponseCallback, IPaginationCallback {

    private static final String ARG_TRANSACTION_TYPE = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = TransactionHistoryFragment.class.getSimpleName();
    private String mParam1;
    private String mParam2;
    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    /**
     * Every transaction parsed from a response is appended here, and this class never clears it,
     * so the controller always receives the whole accumulated list rather than only the latest
     * batch.
     */
    private ArrayList<Transaction> mTransactions;
    private LinearLayoutManager manager;
    private View baseView;
    private boolean isSelected = false;
    private Button billSettlement;
    private Button withdrawal;
    /**
     * Type 2 is the fallback when no ARG_TRANSACTION_TYPE argument is given. onCreate uses the same
     * default.
     */
    private int transactionType = 2;
    /**
     * True only when onCreate found a caller-supplied TransactionSearch in the arguments; it is
     * passed to the list API together with the search.
     */
    private boolean isSearchHistory = false;
    private TextView tvNumberOfRecords;
    private Button btnNext;
    private Button btnPrevious;
    private TextView tvPageOne;
    private TextView tvPageTwo;
    public int transactionHistoryValue = 0;
    /**
     * The search currently listed; it also supplies the heading dates and is handed to the
     * settings screen when the user changes parameters.
     */
    private TransactionSearch search;
    private Button btnChangeSearchParameter;
    private TextView tvHistoryHeading;

    /**
     * Created in initializeView with this fragment as its IPaginationCallback, so page changes
     * arrive in onPageChanged.
     */
    private PaginationController mPaginationController;

    public TransactionHistoryListFragment() {
    }

    /**
     * onCreate lists this caller-built search instead of the default one and marks the request as
     * a search history; no type is stored, so the default type only affects the default search
     * that gets replaced.
     */
    public static TransactionHistoryListFragment newInstance(TransactionSearch search) {
        TransactionHistoryListFragment fragment = new TransactionHistoryListFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.BUNDLE_KEY_TRANSACTION_HISTORY, search);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment for one transaction type. onCreate reads this value back under
     * ARG_TRANSACTION_TYPE.
     */
    public static TransactionHistoryListFragment newInstance(int type) {
        TransactionHistoryListFragment fragment = new TransactionHistoryListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TRANSACTION_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTransactions = new ArrayList<>();
        if (getArguments() != null) {
            // Falls back to 2 when the bundle lacks the key, matching the field initializer.
            transactionType = getArguments().getInt(ARG_TRANSACTION_TYPE, 2);
        }

        // setDefaultSearch also assigns the search field and clears isSearchHistory, so it must
        // run before the given-search check below, which may set both again.
        search = setDefaultSearch(transactionType);
        // A search given to newInstance(TransactionSearch) is listed in place of the default one.
        TransactionSearch givenSearch = getArguments() != null
                ? (TransactionSearch) getArguments().getSerializable(Constants.BUNDLE_KEY_TRANSACTION_HISTORY) : null;
        if (givenSearch != null) {
            search = givenSearch;
            isSearchHistory = true;
        }
        // The request starts before the view exists; its result comes back through onResponse or
        // onErrorResponse, and each of them hides the progress shown next.
        APIManager.getInstance()
                .invokeTransactionSearchListAPI(TransactionHistoryListFragment.this, search, isSearchHistory);
        showProgress();
    }

    /**
     * Builds a search running from UtilityFunctions.getDate(false) to getDate(true) for the given
     * type, and besides returning it, overwrites the search field and resets isSearchHistory.
     */
    private TransactionSearch setDefaultSearch(int type) {

        search = new TransactionSearch();
        String startDate = UtilityFunctions.getDate(false);
        Log.i("StartDate: ", "" + startDate);
        search.setStartDate(startDate);
        String endDate = UtilityFunctions.getDate(true);
        Log.i("EndDate: ", "" + endDate);
        search.setEndDate(endDate);
        isSearchHistory = false;
        search.setType(type);

        return search;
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
        View view = inflater.inflate(R.layout.fragment_transaction_history_list, container, false);
        // initializeView must find the views before setHistoryHeading and setListeners use them.
        initializeView(view);
        setHistoryHeading();
        setListeners();

        return view;
    }

    /**
     * Reads as the history label, start date, the "and" label and end date, joined by single
     * spaces; nothing is set when search is null.
     */
    private void setHistoryHeading() {
        if (search != null) {
            tvHistoryHeading.setText(getString(R.string.text_label_bill_receive_history) + " " + search.getStartDate() + " " +
                    getString(R.string.label_text_and) + " " + search.getEndDate());
        }
    }

    /**
     * Any exception is only printed, which leaves later fields null if a lookup fails. The
     * controller is given the current mTransactions and set to its default state, the same pair of
     * calls onResponse makes.
     */
    private void initializeView(View view) {
        try {
            setTitleText(getString(R.string.text_label_transaction_history));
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

            mPaginationController = new
                    PaginationController<>(getActivity(), this, btnPrevious, btnNext, tvPageOne, tvPageTwo, tvNumberOfRecords);
            mPaginationController.addItems(mTransactions);
            mPaginationController.setDefault();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // Opens the settings screen with the current search, so its fields start from the dates
        // listed here.
        btnChangeSearchParameter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionHistorySettingFragment fragment = TransactionHistorySettingFragment.newInstance(search);
                UtilityFunctions.changeFragment(getActivity(), fragment, true, false);

            }
        });

        // The page labels and arrow buttons only forward to the controller, which keeps the page
        // position.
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
            if (mTransactions == null) {
                mTransactions = new ArrayList<>();
            }
            if (response != null) {
                if (response.has("status")) {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        if (response.has("transaction_list")) {

                            //Status is ok and transaction_list is coming properly.

                            JSONArray transactionListArray = response.getJSONArray("transaction_list");

                            for (int i = 0; i < transactionListArray.length(); i++) {
                                JSONObject objectAtI;
                                Transaction transaction;
                                // An entry holding bill_receipt supplies bill_amount and
                                // settlement_datetime; any other entry is read as a withdraw
                                // object, so an entry with neither key throws JSONException.
                                if (transactionListArray.getJSONObject(i).has("bill_receipt")) {
                                    objectAtI = transactionListArray.getJSONObject(i).getJSONObject("bill_receipt");
                                    transaction = new Transaction();
                                    transaction.setTransactionId(objectAtI.getLong("transaction_id"));
                                    // The amount string becomes a BigDecimal, so a value such as
                                    // "1200.50" keeps its exact decimal digits.
                                    transaction.setAmount(new BigDecimal(JsonUtil.getParseString(objectAtI, "bill_amount")));
                                    transaction.setDateTime(objectAtI.getString("settlement_datetime"));
                                    mTransactions.add(transaction);
                                } else {
                                    objectAtI = transactionListArray.getJSONObject(i).getJSONObject("withdraw");
                                    transaction = new Transaction();
                                    transaction.setTransactionId(objectAtI.getLong("transaction_id"));
                                    transaction.setAmount(new BigDecimal(JsonUtil.getParseString(objectAtI, "withdraw_amount")));
                                    transaction.setDateTime(objectAtI.getString("withdraw_datetime"));
                                    mTransactions.add(transaction);
                                }
                            }
                            // The full accumulated list is passed each time, followed by
                            // setDefault.
                            mPaginationController.addItems(mTransactions);
                            mPaginationController.setDefault();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed after the try block, so the indicator is hidden for JSON errors and ignored
        // statuses alike.
        hideProgress();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgress();
        ErrorHandler.showDialog(getActivity(), error);
    }

    @Override
    public <T> void onPageChanged(ArrayList<T> list) {

        if (mAdapter != null) {
            Log.i(TAG, "onPageChanged: " + list.size());
            mAdapter.addTransaction((ArrayList<Transaction>) list);
        }
    }
}
