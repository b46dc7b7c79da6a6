/*
 * Lets the user choose a start and end date and then opens the transaction history for that range.
 * onCreate reads the incoming TransactionSearch, and onCreateView finds the views, copies its
 * dates into the two fields and wires the listeners. Tapping a date field opens a
 * DatePickerFragment that reports back through pickDateOrTime, and the isStart flag set by that
 * tap decides which field receives the date. The search button validates the range and, if it
 * passes, opens TransactionHistoryFragment with a new search that keeps the incoming type.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IPickerCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.model.TransactionSearch;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TransactionHistorySettingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TransactionHistorySettingFragment extends BaseFragment implements IPickerCallback {

    private EditText etStarDate;
    private EditText etEndDate;
    private Button btnTransactionHistory;
    /**
     * The search passed to newInstance; its dates fill the fields, and attemptSearch copies its
     * type, so it needs this to be non-null.
     */
    private TransactionSearch mSearch;
    /**
     * Set by whichever date field was tapped last, so a picker result goes to that field.
     */
    private boolean isStart=false;

    public TransactionHistorySettingFragment() {
        // Required empty public constructor
    }

    /**
     * Stored under "transaction_search", the key onCreate reads back.
     */
    public static TransactionHistorySettingFragment newInstance(TransactionSearch search) {
        TransactionHistorySettingFragment fragment = new TransactionHistorySettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("transaction_search",search);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            mSearch = (TransactionSearch) getArguments().getSerializable("transaction_search");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        controlledToolbar(true);
        controlledBottomBar(true);
        controlledBackArrow(true);
    }

    private void setDefaultValue(){
        if(mSearch!=null){
            etStarDate.setText(mSearch.getStartDate());
            etEndDate.setText(mSearch.getEndDate());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_transaction_history_setting, container, false);
        initializeView(view);
        // Must run after initializeView because it writes into the fields found there; with no
        // search, the fields stay empty and show their placeholders.
        setDefaultValue();
        setOnClickedListener();
        return view;
    }

    private void initializeView(View view) {
        try {
            setTitleText(getString(R.string.label_text_history_parameters));
            hideSoftKeyboardByTouchingOutSideEditField(view.findViewById(R.id.parent),getActivity());
            etStarDate= view.findViewById(R.id.et_start_date);
            etEndDate = view.findViewById(R.id.et_end_date);
            btnTransactionHistory= view.findViewById(R.id.btn_transaction_history);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setOnClickedListener() {

        btnTransactionHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSearch();
            }
        });

        etStarDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStart=true;
                // The picker is seeded with the field's current text and reports the chosen value
                // to pickDateOrTime on this fragment.
                DatePickerFragment fragment=DatePickerFragment.newInstance(TransactionHistorySettingFragment.this, etStarDate.getText().toString());
                fragment.show(getActivity().getSupportFragmentManager(),"DatePicker");
            }
        });

        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStart=false;
                DatePickerFragment fragment=DatePickerFragment.newInstance(TransactionHistorySettingFragment.this,etEndDate.getText().toString());
                fragment.show(getActivity().getSupportFragmentManager(),"DatePicker");
            }
        });
        // The placeholder texts come from string resources and are applied after the listeners are
        // set.
        UtilityFunctions.setPlaceHolder(etStarDate,getString(R.string.error_message_error_code_30010));
        UtilityFunctions.setPlaceHolder(etEndDate,getString(R.string.error_message_error_code_30012));
    }

    /**
     * Errors on both fields are cleared first. If UtilityFunctions.isStartAndEndDateValid rejects
     * the pair, only a dialog is shown and the screen stays. Otherwise a fresh search with the
     * typed dates and mSearch's type opens the history screen through changeFragment, with the
     * same flags the list screen uses.
     */
    private void attemptSearch(){
        // Reset errors.
        etStarDate.setError(null);
        etEndDate.setError(null);

        // get input values
        String startDate = etStarDate.getText().toString();
        String endDate = etEndDate.getText().toString();

        if(!UtilityFunctions.isStartAndEndDateValid(startDate, endDate)){
            Log.e("StartDateView",""+getString(R.string.error_message_error_code_30014));
            ErrorHandler.showDialog(getActivity(),getActivity().getString(R.string.error_message_error_code_30014));
        }else {
            Log.i("StartDate",""+startDate);
            Log.i("EndDate",""+endDate);

            TransactionSearch search=new TransactionSearch();
            search.setStartDate(startDate);
            search.setEndDate(endDate);
            search.setType(mSearch.getType());

            TransactionHistoryFragment fragment = TransactionHistoryFragment.newInstance(search);
            UtilityFunctions.changeFragment(getActivity(),fragment,true, false);
        }
    }

    @Override
    public void pickDateOrTime(String s) {
        if(isStart){
            etStarDate.setText(s);
        }else {
            etEndDate.setText(s);
        }
    }
}
