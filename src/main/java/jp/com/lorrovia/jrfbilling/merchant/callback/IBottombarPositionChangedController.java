package jp.com.lorrovia.jrfbilling.merchant.callback;

/**
 * Lets the shown screen decide how to leave when a bottom bar item is clicked.
 */
public interface IBottombarPositionChangedController {

    void onBottomItemClicked(int position);
}
