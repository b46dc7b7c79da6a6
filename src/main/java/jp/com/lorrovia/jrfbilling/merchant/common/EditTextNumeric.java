/*
 * Limits an EditText to a whole number no greater than a maximum, by installing an InputFilter
 * that checks the text as it would look after each edit.
 */
package jp.com.lorrovia.jrfbilling.merchant.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText for whole amounts: an edit that would leave anything but digits, or a value above the
 * maximum, is not taken.
 */
public class EditTextNumeric extends AppCompatEditText {

    public EditTextNumeric(Context context) {
        super(context);
    }

    public EditTextNumeric(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextNumeric(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxValue(Context context, final int max) {
        // setFilters replaces every filter already set, such as a length limit from the layout.
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The text after the edit is the part before dstart, then the new characters, then
                // the part after dend. For example, "12" with "3" typed at the end gives "123",
                // and "3" pasted over the "2" gives "13".
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // Empty text passes so the field can be cleared. Returning null keeps the edit and
                // "" drops it: with a maximum of 1000, typing "9" after "999" gives 9999, so the
                // edit is dropped.
                if (result.isEmpty() || (result.matches("[0-9]+") && Long.parseLong(result) <= max)) {
                    return null;
                }
                return "";
            }
        }});
    }
}
