/*
 * Shows the amount and note of a finished billing transaction and offers a button back to the home
 * screen. newInstance stores the Transaction as a Serializable in the fragment arguments under
 * "bundle_transaction". onCreate reads it back into the field. onCreateView, which the fragment
 * lifecycle runs after onCreate, then fills the two text views from that field and attaches the
 * button listener.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;

public class InputBillingCompleteFragment extends BaseFragment {
    private Button btnMainMenu;
    private TextView tvTransactionAmount;
    private TextView tvTransactionReason;

    private Transaction transaction;

    /**
     * Instantiate InputBillingCompleteFragment with the completed transaction
     */
    public static InputBillingCompleteFragment newInstance(Transaction transaction) {
        InputBillingCompleteFragment fragment = new InputBillingCompleteFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate, or the transaction comes back null and
        // both text views stay unfilled.
        args.putSerializable("bundle_transaction", transaction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get transaction from arguments
        if (getArguments() != null) {
            // With no arguments the field stays null and initializeView leaves both text views
            // unfilled.
            transaction = (Transaction) getArguments().getSerializable("bundle_transaction");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the toolbar, back arrow and bottom bar are switched on again
        // each time this screen comes back to the foreground.
        controlledToolbar(true);
        controlledBackArrow(true);
        controlledBottomBar(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_billing_complete, container, false);
        initializeView(view);
        setOnClickedListener();
        return view;
    }

    /**
     * Initialize all the view of screen and set data for view
     *
     * @param view
     */
    private void initializeView(View view) {
        try {
            setTitleText(getString(R.string.label_text_billing_completed));

            tvTransactionReason = view.findViewById(R.id.tv_transaction_reason);
            tvTransactionAmount = view.findViewById(R.id.tv_transaction_amount);
            btnMainMenu = view.findViewById(R.id.btn_main_menu);

            // The lookups above run even without a transaction, so the button still exists for the
            // listener attached after this method returns.
            if (transaction != null) {
                //set transaction information to view
                tvTransactionReason.setText(transaction.getTransactionNote());
                Log.i("TransactionReason: ", "" + transaction.getTransactionNote());
                // A null amount shows "0"; toPlainString keeps a value such as 1E+3 shown as
                // "1000" rather than in exponent form.
                tvTransactionAmount.setText(transaction.getAmount() != null ? transaction.getAmount().toPlainString() : "0");
                Log.i("TransactionAmount: ", "" + transaction.getAmount());
            }

        } catch (Exception e) {
            // Any failure while setting up views is only printed, and onCreateView still returns
            // the view as far as it was filled.
            e.printStackTrace();
        }
    }

    /**
     * Handle click action of button event
     */
    private void setOnClickedListener() {
        //Click main menu button
        btnMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands returnToMainMenu a newly created InputBillingHomeFragment as the screen to
                // show.
                returnToMainMenu(new InputBillingHomeFragment());
            }
        });
    }
}
