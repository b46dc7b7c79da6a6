/*
 * Date picker dialog that opens on a date given as a "year/month/day" string, or on today's date,
 * and passes the chosen date back to an IPickerCallback in the same "year/month/day" form. Callers
 * obtain instances through newInstance, which stores the callback and optional start date in
 * static fields shared by every instance. As a result, the most recent newInstance call decides
 * where results go.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import jp.com.lorrovia.jrfbilling.merchant.callback.IPickerCallback;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Static, so the field is shared by all instances and replaced by each newInstance call.
     */
    private static IPickerCallback mPicker;

    /**
     * Only the two-argument newInstance sets this, so the one-argument form leaves whatever date
     * an earlier call stored.
     */
    private static String mSelectedDate;

    public static DatePickerFragment newInstance(IPickerCallback pickerCallback) {
        DatePickerFragment dateFragment = new DatePickerFragment();
        mPicker = pickerCallback;
        return dateFragment;
    }

    public static DatePickerFragment newInstance(IPickerCallback pickerCallback, String selectedDate) {
        DatePickerFragment dateFragment = new DatePickerFragment();
        mPicker = pickerCallback;
        mSelectedDate = selectedDate;
        return dateFragment;
    }

    /**
     * Set SelectedDate to Picker
     *
     * @param calendar
     */
    private void setSelectedDate(Calendar calendar) {
        try {
            if(calendar == null){
                return;
            }
            if ( mSelectedDate != null) {
                String[] date = mSelectedDate.split("/");
                if(date.length == 3){
                    // Calendar months start at 0, so a month part of 3 becomes 2. A string that
                    // does not split into exactly three parts keeps today's date. A non-numeric
                    // part throws before set is reached, so the calendar also stays on today.
                    calendar.set(Integer.parseInt(date[0]),
                            Integer.parseInt(date[1]) - 1,
                            Integer.parseInt(date[2]));
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        setSelectedDate(c);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // M = 23
        {
          return new DatePickerDialog(getActivity(), this, year, month, day);
        }else{
            // From API 23 the dialog is built with the Material light alert theme; older versions
            // use the constructor without a theme.
            return new DatePickerDialog(getActivity(),android.R.style.Theme_Material_Light_Dialog_Alert, this, year, month, day);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months start at 0, hence month + 1. Month and day are not zero-padded, so the
        // third month's fifth day ends in "/3/5", the same shape setSelectedDate splits on "/".
        String currentDateString = year + "/" + (month + 1) + "/" + day;
        mPicker.pickDateOrTime(currentDateString);
    }
}
