/*
 * Shows a single-button landing screen for transaction history. The button opens
 * TransactionHistoryHolderFragment through UtilityFunctions.changeFragment. onStart sets the
 * toolbar, bottom bar and back-arrow state each time the fragment starts.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;

public class TransactionHistoryHomeFragment extends BaseFragment {
    private Button btnTransactionHistory;

    public TransactionHistoryHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeated on every start, so the bars are set again when this screen is shown after the
        // one it opened.
        controlledToolbar(true);
        controlledBottomBar(true);
        controlledBackArrow(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_history_home, container,false);
        // The view must be initialized first, because setListeners uses btnTransactionHistory,
        // which initializeView assigns.
        initializeView(view);
        setListeners();
        return view;
    }

    /**
     * Initialize View
     * @param view
     */
    private void initializeView(View view) {
        setTitleText(getString(R.string.text_label_transaction_history));
        btnTransactionHistory = view.findViewById(R.id.btn_transaction_history);

    }


    /**
     * Bind Listeners to all Views
     */
    private void setListeners() {

        btnTransactionHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityFunctions.changeFragment(getActivity(), TransactionHistoryHolderFragment.newInstance("", ""), true, false);
            }
        });

    }
}
