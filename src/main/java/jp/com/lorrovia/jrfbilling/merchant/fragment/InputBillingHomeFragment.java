/*
 * Home screen of the billing flow, with a single button that opens the amount entry screen.
 * onCreateView inflates the layout, sets the title and attaches the click listener. onStart shows
 * the toolbar and bottom bar but hides the back arrow, unlike the entry and complete screens,
 * which show it.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;

public class InputBillingHomeFragment extends BaseFragment {

    private Button btnInputBilling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        controlledToolbar(true);
        controlledBottomBar(true);
        // Passed false here, while the entry and complete screens pass true.
        controlledBackArrow(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_billing_home, container, false);
        initializeView(view);
        setListeners();
        return view;
    }

    /**
     * Get and set initialize UI to View
     *
     * @param view
     */
    private void initializeView(View view) {
        setTitleText(getString(R.string.text_label_input_billing));
        // Must be found before setListeners runs, since that method attaches the listener to this
        // field.
        btnInputBilling = view.findViewById(R.id.btn_input_billing);
    }

    /**
     * set listeners event when click button.
     */
    private void setListeners() {

        //Listener button input
        btnInputBilling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new InputBillingEntryFragment instead of reusing an earlier
                // one.
                UtilityFunctions.changeFragment(getActivity(), new InputBillingEntryFragment(), true, false);
            }
        });
    }
}
