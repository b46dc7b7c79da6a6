/*
 * Shows a splash layout, then replaces itself with a login screen after a fixed delay. onResume
 * posts the delayed switch on a Handler and onPause removes it, so leaving before the delay drops
 * the pending switch and each return starts a new full wait. When the timer fires, a
 * saved-preference check chooses EmployeeLoginFragment if merchant info was saved and
 * MerchantStoreLoginFragment otherwise.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.common.SharedPrefSingleton;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;

public class SplashFragment extends BaseFragment {

    /**
     * Delay in milliseconds, passed to postDelayed in loadLogin.
     */
    private static final int SPLASH_SCREEN_TIMEOUT = 1500;

    private Handler handler;

    public SplashFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controlledToolbar(false);
        controlledBottomBar(false);
        // The no-argument Handler binds to the looper of the creating thread; onCreate runs on the
        // main thread, so the delayed runnable also runs there and may change fragments.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLogin();

    }

    /**
     * Show the login screen after the splash delay
     */
    private void loadLogin() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    setLoginFragment();
                }
            }, SPLASH_SCREEN_TIMEOUT);
        }
    }

    private void setLoginFragment() {
        BaseFragment loginFragment;
        // The preference is read when the timer fires, not when the splash was created, so a value
        // saved during the wait is seen.
        if(SharedPrefSingleton.getInstance().isSaveMerchantInfo()) {
            loginFragment = new EmployeeLoginFragment();
        } else {
            loginFragment = new MerchantStoreLoginFragment();
        }

        UtilityFunctions.changeFragment(getActivity(), loginFragment, false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message on this handler, which here is
        // only the splash timer, so no fragment change runs while paused.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
