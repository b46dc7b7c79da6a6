/*
 * Tests the transaction history list, its paging and its search against ids computed from the
 * stub's own data. entries rebuilds the expected ids for a type and date range, newest first, from
 * settled bills for type 2 or from withdrawals for any other type. The tests compare those ids
 * with the first row of a page and their count with the "Showing a to b of n entries" label.
 * openHistory logs in, opens history through the bottom navigation and waits until both child
 * pages are loaded: page 0 holds receipts and page 1 holds withdrawals. pick sets search dates
 * through the DatePicker dialog.
 */
package jp.com.lorrovia.jrfbilling.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import billingapi.BillingApiStub;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.fragment.TransactionHistoryFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.TransactionHistoryHolderFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.TransactionHistoryHomeFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.TransactionHistoryListFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.TransactionHistorySettingFragment;
import jp.com.lorrovia.jrfbilling.merchant.model.TransactionSearch;

/** Transaction history and its search. */
public class HistoryTest extends AppTestBase {

    /** The stand-in's entries of a type (2 receipts, 4 withdrawals) dated from..to, newest first. */
    private List<Long> entries(int type, LocalDate from, LocalDate to) {
        // Pairs of time and transaction id, read under the stub's lock and filtered and sorted
        // after it is released.
        List<Object[]> found = new ArrayList<>();
        synchronized (stub) {
            if (type == 2) {
                for (BillingApiStub.Bill b : stub.bills.values()) {
                    if ("settled".equals(b.status)) found.add(new Object[]{b.settledAt, b.transactionId});
                }
            } else {
                for (BillingApiStub.Withdrawal w : stub.withdrawals) found.add(new Object[]{w.datetime, w.transactionId});
            }
        }
        // The range includes both ends: an entry dated on the from day is kept, while one dated
        // the day before is dropped.
        found.removeIf(e -> ((LocalDateTime) e[0]).toLocalDate().isBefore(from) || ((LocalDateTime) e[0]).toLocalDate().isAfter(to));
        // Sorted newest first, the same order as the listed rows, so index 0 is the expected first
        // row and index 5 the first row of page two.
        found.sort(Comparator.comparing((Object[] e) -> (LocalDateTime) e[0]).reversed());
        List<Long> ids = new ArrayList<>();
        for (Object[] e : found) ids.add((Long) e[1]);
        return ids;
    }

    private static String records(View page) {
        return ((TextView) page.findViewById(R.id.tv_number_of_records)).getText().toString();
    }

    private static int shown(View page) {
        // Counts the adapter's items, which are the rows of the page now shown, not the total
        // number of entries.
        return ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static String label(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String rowId(View page, int position) {
        return ((TextView) row(page, position).itemView.findViewById(R.id.tv_row_transaction_id)).getText().toString();
    }

    private List<Fragment> openHistory() {
        loginAs("staff01", "staff123");
        ((BottomNavigationView) view(R.id.navigation)).setSelectedItemId(R.id.transaction_history);
        waitFor(TransactionHistoryHomeFragment.class);
        click(R.id.btn_transaction_history);
        waitFor(TransactionHistoryHolderFragment.class);
        // The child fragments are read once; the wait then needs both pages present, the progress
        // dialog gone and rows on each page.
        List<Fragment> pages = current().getChildFragmentManager().getFragments();
        idleUntil(() -> pages.size() == 2 && !progressShowing() && shown(pages.get(0).getView()) > 0
                && shown(pages.get(1).getView()) > 0);
        return pages;
    }

    @Test
    public void historyListsEachTypeOfTheLastThreeMonthsFiveAPage() {
        List<Fragment> pages = openHistory();
        LocalDate today = LocalDate.now();
        List<Long> receipts = entries(2, today.minusMonths(3), today);
        List<Long> withdrawals = entries(4, today.minusMonths(3), today);
        assertTrue(receipts.size() > 10 && withdrawals.size() > 10);

        View bills = pages.get(0).getView();
        assertEquals(5, shown(bills));
        assertEquals("Showing 1 to 5 of " + receipts.size() + " entries", records(bills));
        assertEquals(String.valueOf(receipts.get(0)), rowId(bills, 0));
        bills.findViewById(R.id.btn_next).performClick();
        assertEquals("Showing 6 to 10 of " + receipts.size() + " entries", records(bills));
        assertEquals(String.valueOf(receipts.get(5)), rowId(bills, 0));
        bills.findViewById(R.id.btn_next).performClick();
        assertEquals("Showing 11 to " + receipts.size() + " of " + receipts.size() + " entries", records(bills));
        assertEquals("2", label(bills, R.id.tv_page_one));
        assertEquals("3", label(bills, R.id.tv_page_two));
        bills.findViewById(R.id.btn_previous).performClick();
        assertEquals("Showing 6 to 10 of " + receipts.size() + " entries", records(bills));

        View withdrawn = pages.get(1).getView();
        assertEquals("Showing 1 to 5 of " + withdrawals.size() + " entries", records(withdrawn));
        assertEquals(String.valueOf(withdrawals.get(0)), rowId(withdrawn, 0));
        TabLayout tabs = view(R.id.tab_layout);
        assertEquals(string(R.string.label_text_withdrawal), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void historyListMadeWithASearchListsThatSearch() {
        loginAs("staff01", "staff123");
        LocalDate today = LocalDate.now();
        TransactionSearch search = new TransactionSearch();
        // Dates are written as yyyy/MM/dd by replacing the dashes of ISO dates; type 4 selects
        // withdrawals of the last twenty days.
        search.setStartDate(today.minusDays(20).toString().replace('-', '/'));
        search.setEndDate(today.toString().replace('-', '/'));
        search.setType(4);
        // Opens a list fragment built straight from the search, bypassing the settings screen, and
        // checks its total and its first row.
        UtilityFunctions.changeFragment(activity, TransactionHistoryListFragment.newInstance(search), true, false);
        List<Long> withdrawals = entries(4, today.minusDays(20), today);
        idleUntil(() -> !progressShowing() && shown(current().getView()) > 0);
        assertTrue(records(current().getView()).endsWith(" of " + withdrawals.size() + " entries"));
        assertEquals(String.valueOf(withdrawals.get(0)), rowId(current().getView(), 0));
    }

    private void pick(int field, LocalDate date) {
        click(field);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DatePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so a March date is
        // passed as month 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the picker fragment is removed, so the chosen date has been written to the
        // field.
        idleUntil(() -> !picker.isAdded());
    }

    @Test
    public void searchListsOnlyTheChosenRangeAndTypeSwitchesKeepListsApart() {
        List<Fragment> pages = openHistory();
        pages.get(0).getView().findViewById(R.id.btn_change_search_parameter).performClick();
        waitFor(TransactionHistorySettingFragment.class);
        LocalDate today = LocalDate.now();
        assertEquals(today.minusMonths(3).toString().replace('-', '/'), text(R.id.et_start_date));
        assertEquals(today.toString().replace('-', '/'), text(R.id.et_end_date));

        LocalDate from = today.minusDays(20);
        pick(R.id.et_start_date, today.plusDays(1));
        // A picked date is shown without zero padding, for example 2/5 rather than 02/05, unlike
        // the defaults checked above.
        assertEquals(today.plusDays(1).getYear() + "/" + today.plusDays(1).getMonthValue() + "/" + today.plusDays(1).getDayOfMonth(),
                text(R.id.et_start_date));
        click(R.id.btn_transaction_history);
        assertEquals(string(R.string.error_message_error_code_30014), popupError());
        shownAlert().findViewById(R.id.btn_error_ok).performClick();
        assertTrue(current() instanceof TransactionHistorySettingFragment);

        pick(R.id.et_start_date, from);
        click(R.id.btn_transaction_history);
        waitFor(TransactionHistoryFragment.class);
        List<Long> receipts = entries(2, from, today);
        idleUntil(() -> records(current().getView()).endsWith(" of " + receipts.size() + " entries"));
        assertEquals(0, ((TabLayout) view(R.id.tabs)).getSelectedTabPosition());
        assertNotNull(text(R.id.tv_history_heading));

        click(R.id.btn_withdrawal_history);
        List<Long> withdrawals = entries(4, from, today);
        idleUntil(() -> current() instanceof TransactionHistoryFragment && !progressShowing()
                && records(current().getView()).endsWith(" of " + withdrawals.size() + " entries"));
        assertEquals("the tab matches the listed type", 1, ((TabLayout) view(R.id.tabs)).getSelectedTabPosition());
        assertEquals(String.valueOf(withdrawals.get(0)), rowId(current().getView(), 0));

        // Back from the search settings, the list, its range and its tab are as they were.
        click(R.id.btn_change_search_parameter);
        waitFor(TransactionHistorySettingFragment.class);
        activity.onBackPressed();
        waitFor(TransactionHistoryFragment.class);
        idleUntil(() -> !progressShowing());
        assertEquals(1, ((TabLayout) view(R.id.tabs)).getSelectedTabPosition());
        assertTrue(records(current().getView()).endsWith(" of " + withdrawals.size() + " entries"));
        assertEquals(String.valueOf(withdrawals.get(0)), rowId(current().getView(), 0));

        ((TabLayout) view(R.id.tabs)).getTabAt(0).select();
        // After tab 0 is selected, the first page is expected to count the receipts of the last
        // three months rather than those of the twenty-day search.
        List<Long> lastThreeMonths = entries(2, today.minusMonths(3), today);
        idleUntil(() -> !progressShowing());
        assertEquals("only the new search's entries", "Showing 1 to 5 of " + lastThreeMonths.size() + " entries",
                records(current().getView()));
    }
}
