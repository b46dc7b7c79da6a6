/*
 * Supplies the two history pages to a ViewPager. Position 0 builds a list for type 2 and any other
 * position builds one for type 4, and the titles passed in label the pages in the same order.
 */
package jp.com.lorrovia.jrfbilling.merchant.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.com.lorrovia.jrfbilling.merchant.fragment.TransactionHistoryListFragment;

/**
 * Pages of the history screen: bill settlement (type 2) first, then withdrawal (type 4).
 */
public class TransactionHistoryAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public TransactionHistoryAdapter(FragmentManager fm, String billSettlementTitle, String withdrawalTitle) {
        // Only the visible page is resumed; the other page stays started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = new String[]{billSettlementTitle, withdrawalTitle};
    }

    @Override
    public Fragment getItem(int position) {
        return TransactionHistoryListFragment.newInstance(position == 0 ? 2 : 4);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
