package jp.com.lorrovia.jrfbilling.merchant.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IPaginationCallback;

/**
 * Splits a list into pages of five. Two page labels act as a sliding window: after Next or
 * Previous, one label holds the current page number and the other its neighbour. Each page is
 * handed to the callback as a new list.
 */
public class PaginationController<T extends Comparable<T>> {
    private ArrayList<T> transactions;
    private Context context;
    /**
     * Zero-based index of the current page. The labels show this value plus one.
     */
    private int selectedPosition = 0;
    private IPaginationCallback mCallback;
    private ArrayList<Integer> numberOfPages;
    private Button btnPrevious, btnNext;
    private TextView tvPageOne, tvPageTwo, tvNumberOfRecords, tvNoDataFound;

    /**
     * Class Constructor
     *
     * @param context
     * @param handler
     */
    public PaginationController(Context context, IPaginationCallback handler) {
        this.context = context;
        this.mCallback = handler;
        this.transactions = new ArrayList<T>();
        this.numberOfPages = new ArrayList<>();
    }

    public PaginationController(Context context, IPaginationCallback handler,
                                Button btnPrevious, Button btnNext, TextView tvPageOne, TextView tvPageTwo) {
        this(context, handler);
        this.btnPrevious = btnPrevious;
        this.btnNext = btnNext;
        this.tvPageOne = tvPageOne;
        this.tvPageTwo = tvPageTwo;
    }

    /**
     * Only this constructor and the next one set tvNumberOfRecords. Every page load writes the
     * record message, so a controller built with a shorter constructor cannot load a page.
     */
    public PaginationController(Context context, IPaginationCallback handler,
                                Button btnPrevious, Button btnNext, TextView tvPageOne, TextView tvPageTwo,
                                TextView tvNumberOfRecords) {
        this(context, handler, btnPrevious, btnNext, tvPageOne, tvPageTwo);
        this.tvNumberOfRecords = tvNumberOfRecords;

    }

    public PaginationController(Context context, IPaginationCallback handler,
                                Button btnPrevious, Button btnNext, TextView tvPageOne, TextView tvPageTwo,
                                TextView tvNumberOfRecords, TextView tvNoDataFound) {
        this(context, handler, btnPrevious, btnNext, tvPageOne, tvPageTwo, tvNumberOfRecords);
        this.tvNoDataFound = tvNoDataFound;
    }

    /**
     * Add items in ArrayList<T>
     *
     * @param transactionList ArrayList<T>
     */
    public void addItems(ArrayList<T> transactionList) {
        // A null list is ignored. Items are appended, so repeated calls accumulate.
        if (transactions != null && transactionList != null) {
            transactions.addAll(transactionList);
        }

    }

    /**
     * This method is responsible for setting default pagination
     */
    public void setDefault() {
        // Must run before loadData, which finds the last page from the size of numberOfPages.
        // countPages appends without clearing, so this runs once, after the items are added.
        countPages(); // to add count pages in ArrayList
        mCallback.onPageChanged(loadData(0));  // to load default data

        //checking validation of pagination
        controlingPagination();
    }

    /**
     * Add Number Of Pages in ArrayList<T>, five records per page
     */
    private void countPages() {
        // Adds one entry per started block of five. 12 items give [1, 2, 3], 10 give [1, 2], and
        // none give an empty list.
        int counter = 0;
        for (int index = 0; index < transactions.size(); index += 5) {
            counter++;
            numberOfPages.add(counter);
        }
    }


    /**
     * This method is responsible for loading the data
     */
    private ArrayList<T> loadData(int position) {
        ArrayList<T> arrayList = null;
        // The first page is cut short when there are fewer than five items. An empty list yields
        // an empty page.
        if (position == 0) {
            if (transactions.size() >= 5) {
                arrayList = addTransaction(position, position + 5);
            } else {
                arrayList = addTransaction(position, transactions.size());
            }
        } else if (position == (numberOfPages.size() - 1)) { // last page
            arrayList = addTransaction(position * 5, transactions.size());
        } else {
            int firstIndex = position * 5;
            arrayList = addTransaction(firstIndex, firstIndex + 5);
        }
        return arrayList;
    }

    /**
     * This method is responsible to add new transactions to array list
     *
     * @param first First Index
     * @param last  Last Index
     */
    private ArrayList<T> addTransaction(int first, int last) {
        // Copied, so the list given to the callback does not share storage with the full list.
        ArrayList<T> tempTransactions = new ArrayList<T>(transactions.subList(first, last));
        setRecordMessage(first, last);
        return tempTransactions;
    }

    /**
     * This method is responsible to set number of records message
     *
     * @param first First Index
     * @param last  Last Index
     */
    private void setRecordMessage(int first, int last) {
        // first is a zero-based index and last is exclusive, so page one of 12 items reads
        // "Showing 1 to 5 of 12 entries", and an empty list "Showing 0 to 0 of 0 entries".
        tvNumberOfRecords.setText("Showing " + Math.min(first + 1, last) + " to " + last + " of " + transactions.size() + " entries");
    }

    /**
     * Method to make next button active
     */
    private void activeButtonNext() {
        btnNext.setClickable(true);
        btnNext.setTextColor(ContextCompat.getColor(context, R.color.blue));
    }

    /**
     * Method to make next button in active
     */
    private void inactiveButtonNext() {
        btnNext.setClickable(false);
        btnNext.setTextColor(ContextCompat.getColor(context, R.color.Gray));
    }

    /**
     * Method to make Previous button active
     */
    private void activeButtonPrevious() {
        btnPrevious.setClickable(true);
        btnPrevious.setTextColor(ContextCompat.getColor(context, R.color.blue));

    }

    /**
     * Method to make Previous button in active
     */
    private void inactiveButtonPrevious() {
        btnPrevious.setClickable(false);
        btnPrevious.setTextColor(ContextCompat.getColor(context, R.color.Gray));
    }

    /**
     * Method to make page two button active
     */
    private void activePageTwo() {
        tvPageTwo.setBackground(ContextCompat.getDrawable(context, R.drawable.button_active_boarder));
        tvPageTwo.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Method to make page two button in active
     */
    private void inactivePageTwo() {
        tvPageTwo.setBackground(ContextCompat.getDrawable(context, R.drawable.button_inactive_boarder));
        tvPageTwo.setTextColor(ContextCompat.getColor(context, R.color.Gray));
    }

    /**
     * Method to make page one button active
     */
    private void activePageOne() {
        tvPageOne.setBackground(ContextCompat.getDrawable(context, R.drawable.button_active_boarder));
        tvPageOne.setTextColor(ContextCompat.getColor(context, R.color.white));

    }

    /**
     * Method to make page one button in active
     */
    private void inactivePageOne() {
        tvPageOne.setBackground(ContextCompat.getDrawable(context, R.drawable.button_inactive_boarder));
        tvPageOne.setTextColor(ContextCompat.getColor(context, R.color.Gray));
    }

    /**
     * This method is responsible to hide pagination if pages are less than two
     */
    private void controlingPagination() {
        // With no items, both page labels are hidden and both buttons are disabled.
        if (transactions == null || transactions.size() <= 0) {
            tvPageOne.setVisibility(View.GONE);
            tvPageTwo.setVisibility(View.GONE);
            inactiveButtonNext();
            inactiveButtonPrevious();
            return;
        }

        if (numberOfPages == null || numberOfPages.size() <= 0) {
            return;
        }
        // A single page keeps only page one visible and leaves every control inactive.
        if (numberOfPages.size() == 1) {
            tvPageOne.setVisibility(View.VISIBLE);
            tvPageTwo.setVisibility(View.GONE);
            tvPageOne.setClickable(false);
            inactivePageOne();
            inactiveButtonNext();
            inactiveButtonPrevious();
            return;
        } else {
            tvPageOne.setVisibility(View.VISIBLE);
            tvPageTwo.setVisibility(View.VISIBLE);
            activeButtonNext();
            inactiveButtonPrevious();
        }
    }

    /**
     * This method is responsible when page one clicked
     */
    public void pageOneClicked() {
        try {
            // The position comes from the label text, not from a stored index, so the label must
            // always hold a page number. Any other text leaves the position unchanged and loads
            // nothing.
            selectedPosition = (Integer.parseInt(tvPageOne.getText().toString()) - 1);
            activePageOne();
            inactivePageTwo();
            // Previous is enabled only when this label shows a page after the first.
            if (numberOfPages.size() > 2 && selectedPosition > 0) {
                activeButtonNext();
                activeButtonPrevious();
            } else {
                activeButtonNext();
                inactiveButtonPrevious();
            }
            // load data
            mCallback.onPageChanged(loadData(selectedPosition));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is responsible when page two clicked
     */
    public void pageTwoClicked() {
        try {
            selectedPosition = (Integer.parseInt(tvPageTwo.getText().toString()) - 1);
            inactivePageOne();
            activePageTwo();
            // Next is disabled when this label holds the last page.
            if (numberOfPages.size() == 2 || (selectedPosition == (numberOfPages.size() - 1))) {
                inactiveButtonNext();
                activeButtonPrevious();
            } else {
                activeButtonNext();
                activeButtonPrevious();
            }
            // load data
            mCallback.onPageChanged(loadData(selectedPosition));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * This method is responsible when btn Next Clicked
     */
    public void btnNextClicked() {
        // Already on the last page: only the buttons are refreshed and no data is loaded.
        if (selectedPosition + 1 >= numberOfPages.size()) {
            inactiveButtonNext();
            activeButtonPrevious();
        } else {
            activeButtonNext();
            activeButtonPrevious();
            mCallback.onPageChanged(loadData(++selectedPosition)); //load next page
            // setting pagings
            activePageTwo();
            // The window moves forward so page two shows the new current page. Going from index 1
            // to 2 turns the labels "1, 2" into "2, 3".
            tvPageTwo.setText("" + (selectedPosition + 1));
            inactivePageOne();
            tvPageOne.setText("" + selectedPosition);
            if (selectedPosition + 1 == numberOfPages.size()) {
                inactiveButtonNext();
                activeButtonPrevious();
            }
        }
    }

    /**
     * This method is responsible when btn Previous clicked
     */
    public void btnPreviousClicked() {
        // Already on the first page: only the buttons are refreshed and no data is loaded.
        if (selectedPosition <= 0) {
            activeButtonNext();
            inactiveButtonPrevious();
        } else {
            activeButtonNext();
            activeButtonPrevious();
            mCallback.onPageChanged(loadData(--selectedPosition));  //load previous page
            // setting pagings
            activePageOne();
            // The window moves back so page one shows the current page. Going from index 3 to 2
            // leaves the labels reading "3, 4", so often only the highlight moves.
            tvPageOne.setText("" + (selectedPosition + 1));
            inactivePageTwo();
            tvPageTwo.setText("" + (selectedPosition + 2));
            if (selectedPosition == 0) {
                activeButtonNext();
                inactiveButtonPrevious();
            }
        }
    }
}
