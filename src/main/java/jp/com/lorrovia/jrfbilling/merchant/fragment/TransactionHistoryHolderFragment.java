/*
 * Shows the transaction history screen. It sets the title, places a ViewPager with
 * TransactionHistoryAdapter's two pages under tabs, and shows the toolbar, bottom bar and back
 * arrow on each start.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.adapter.TransactionHistoryAdapter;

/**
 * Transaction history with two tabs, bill settlement and withdrawal, each listing the default
 * search of its type.
 */
public class TransactionHistoryHolderFragment extends BaseFragment {

    /**
     * The two texts its caller passes carry nothing the screen uses.
     */
    public static TransactionHistoryHolderFragment newInstance(String param1, String param2) {
        // Both arguments are ignored and no Bundle is set.
        return new TransactionHistoryHolderFragment();
    }

    @Override
    public void onStart() {
        // Repeated on each start, so bars hidden by another screen are shown again when returning
        // here.
        super.onStart();
        controlledToolbar(true);
        controlledBottomBar(true);
        controlledBackArrow(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_history_holder, container, false);
        setTitleText(getString(R.string.text_label_transaction_history));
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // The child manager ties the page fragments to this screen, so they are removed with it
        // and not left in the activity's manager.
        viewPager.setAdapter(new TransactionHistoryAdapter(getChildFragmentManager(),
                getString(R.string.label_text_bill_settlement), getString(R.string.label_text_withdrawal)));
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Makes one tab per page, labelled from getPageTitle, and keeps tab and page selection in
        // step.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
