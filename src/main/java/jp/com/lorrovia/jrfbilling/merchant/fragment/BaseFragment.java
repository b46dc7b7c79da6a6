/*
 * Gives every screen helpers that pass toolbar, back arrow, bottom bar, title and bottom item
 * changes to the hosting MainActivity, and progress display to UtilityFunctions. Each MainActivity
 * helper looks up the activity on each call and does nothing when the screen is detached or hosted
 * by another activity. The class also sets up keyboard hiding over a view tree and clears or pops
 * the back stack. The bottom bar callback is empty unless a screen overrides it.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.com.lorrovia.jrfbilling.merchant.activity.MainActivity;
import jp.com.lorrovia.jrfbilling.merchant.callback.IBottombarPositionChangedController;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;

/**
 * Base of every screen: hands the toolbar, back arrow, bottom bar and title on to MainActivity.
 */
public class BaseFragment extends Fragment implements IBottombarPositionChangedController {

    /**
     * Null before attach, after detach and under any activity other than MainActivity.
     */
    private MainActivity getMainActivity() {
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    public void controlledToolbar(boolean show) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        if (show) activity.showToolbar();
        else activity.hideToolbar();
    }

    public void controlledBackArrow(boolean show) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        if (show) activity.showBackArrow();
        else activity.hideBackArrow();
    }

    public void controlledBottomBar(boolean show) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        if (show) activity.showBottomBar();
        else activity.hideBottomBar();
    }

    public void setTitleText(String title) {
        MainActivity activity = getMainActivity();
        if (activity != null) activity.setTitleText(title);
    }

    public void changedItemByPosition(int position) {
        MainActivity activity = getMainActivity();
        if (activity != null) activity.changedItemByPosition(position);
    }

    public void showProgress() {
        UtilityFunctions.showProgressBar(getActivity());
    }

    public void hideProgress() {
        UtilityFunctions.stopProgressBar(getActivity());
    }

    /**
     * A touch on any view of the tree that is not an EditText hides the soft keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void hideSoftKeyboardByTouchingOutSideEditField(View view, final Activity activity) {
        if (view == null || activity == null) return;
        // An EditText gets no listener, so touching a field keeps the keyboard open.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work.
                    return false;
                }
            });
        }
        // Recurses into every child. It replaces any touch listener already set and misses views
        // added later, so call it once the tree is built.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideSoftKeyboardByTouchingOutSideEditField(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }

    /**
     * Clears the back stack, then shows the given screen.
     */
    public void returnToMainMenu(Fragment fragment) {
        // Kept before popping, since popping can detach this screen from its activity.
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // With a null name and POP_BACK_STACK_INCLUSIVE, every entry is popped.
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Runs on the back stack that was just emptied.
        UtilityFunctions.changeFragment(activity, fragment, false, false);
    }

    /**
     * Pops the back stack; false when it was empty.
     */
    public boolean popFragment() {
        if (getActivity() == null) return false;
        return getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Empty by default, so a screen that does not override it ignores bottom bar clicks here.
     */
    @Override
    public void onBottomItemClicked(int position) {
    }
}
