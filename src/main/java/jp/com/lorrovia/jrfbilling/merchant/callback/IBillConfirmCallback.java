package jp.com.lorrovia.jrfbilling.merchant.callback;

/**
 * Receives the status of a bill confirmation.
 */
public interface IBillConfirmCallback {

    void onConfirm(String status);
}
