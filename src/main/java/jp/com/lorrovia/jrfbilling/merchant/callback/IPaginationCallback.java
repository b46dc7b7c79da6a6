package jp.com.lorrovia.jrfbilling.merchant.callback;

import java.util.ArrayList;

/**
 * Receives each page that PaginationController loads.
 */
public interface IPaginationCallback {

    <T> void onPageChanged(ArrayList<T> list);
}
