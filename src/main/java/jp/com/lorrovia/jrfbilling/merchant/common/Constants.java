package jp.com.lorrovia.jrfbilling.merchant.common;

public class Constants {
    /**
     * The single tag under which the shown screen is added to the container.
     */
    public static final String CURRENT_FRAGMENT_TAG = "current_fragment";

    public static final String BUNDLE_KEY_TRANSACTION_HISTORY = "bundle_transaction_history";

    /**
     * Number of unpaid confirmation results after which the confirmation job stops.
     */
    public static final int TOTAL_RETRIES_COUNT = 25;
}
