package jp.com.lorrovia.jrfbilling.merchant.callback;

/**
 * Receives the date picked in DatePickerFragment, as "year/month/day".
 */
public interface IPickerCallback {

    void pickDateOrTime(String s);
}
