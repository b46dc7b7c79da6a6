/*
 * Hosts the merchant screens in one fragment container, with a toolbar that shows a login name and
 * a back arrow, and a four-tab bottom navigation bar. Fragments call its public show and hide
 * methods to change the toolbar and bottom bar around them. The fragment on screen is found by a
 * shared tag, and both tab selection and back handling branch on its type. While the QR-code
 * billing fragment is showing, tab taps and logout are handed to that fragment instead of swapping
 * screens.
 */
package jp.com.lorrovia.jrfbilling.merchant.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IBottombarPositionChangedController;
import jp.com.lorrovia.jrfbilling.merchant.common.Constants;
import jp.com.lorrovia.jrfbilling.merchant.common.SharedPrefSingleton;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.fragment.AdminFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.BaseFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeLoginFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeRegisterFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeSearchFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.InputBillingCompleteFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.InputBillingHomeFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.InputBillingQRCodeFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.MerchantStoreLoginFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.SettingsFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.SplashFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.TransactionHistoryFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.TransactionHistoryHomeFragment;

public class MainActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private BottomNavigationItemView[] mItemView;
    private TextView loginName;
    private ImageView ivArrow;
    private BottomNavigationView bottomBar;


    /**
     * Assigned only in changedPositions, by casting the current fragment when it is an
     * InputBillingQRCodeFragment.
     */
    private IBottombarPositionChangedController positionChangedController;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        initializedToolbar();
        initializedBottomNavBar();
        // Starts with an empty login name label until a fragment supplies a user.
        setTitleText("");

        // After a recreation the fragment manager restores the fragments it already had, so adding
        // the splash screen again would stack a second one under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SplashFragment(), Constants.CURRENT_FRAGMENT_TAG)
                    .commit();
        }
    }

    //********initialized view when create
    private void initializedToolbar(){
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The action bar's own title is hidden; the login name is shown in the separate login_name
        // view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");

        loginName = findViewById(R.id.login_name);

        ivArrow = findViewById(R.id.action_bar_back);
        // The toolbar arrow goes through onBackPressed, so it follows the same per-fragment back
        // rules as the system back button.
        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onBackPressed();
            }
        });
    }

    private void initializedBottomNavBar(){

        bottomBar = findViewById(R.id.navigation);
        bottomBar.setOnNavigationItemSelectedListener(bottomBarItemSelectedListener);
    }
    //****************** end initialized

    public void showToolbar(){
        // getSupportActionBar is null until setSupportActionBar has run in initializedToolbar.
        if(getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public void hideToolbar(){
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
    }

    public void showBackArrow(){
        ivArrow.setVisibility(View.VISIBLE);
    }

    public void hideBackArrow(){
        ivArrow.setVisibility(View.GONE);
    }

    public void showBottomBar(){
        if(bottomBar == null){
            return;
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void hideBottomBar(){
        if(bottomBar == null){
            return;
        }
        bottomBar.setVisibility(View.GONE);
    }

    // the show flag is ignored; the bottom bar is only redrawn
    public void setBottomBarItemAdminVisibility(boolean show) {

        if(bottomBar == null){
            return;
        }

        bottomBar.invalidate();
    }

    public void setTitleText(String loginUser){

        if(loginName != null) {
            // The string concatenation turns a null argument into the literal text "null" rather
            // than throwing.
            loginName.setText("" + loginUser);
        }
    }

    public void changedItemByPosition(int pos){
        Log.i("changedItemByPosition","called");
        if(bottomBar == null){
            return;
        }

        // pos is a menu index: 0 input billing, 1 transaction history, 2 administrator, 3
        // settings, matching the positions passed in the selection listener.
        bottomBar.getMenu().getItem(pos).setChecked(true);
    }

    //event click item on bottom navigation
    private BottomNavigationView.OnNavigationItemSelectedListener bottomBarItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            // Returning true marks the tapped item as selected; tapping the tab whose home
            // fragment is already current changes nothing. An unknown id returns false and leaves
            // the selection as it was.
            switch (item.getItemId()) {

                case R.id.input_billing:

                    if (!(getCurrentFragment() instanceof InputBillingHomeFragment)) {
                        changedPositions(new InputBillingHomeFragment(),0);
                    }
                    return true;

                case R.id.transaction_history:

                    if (!(getCurrentFragment() instanceof TransactionHistoryHomeFragment)) {
                        changedPositions(new TransactionHistoryHomeFragment(),1);
                    }
                    return true;

                case R.id.administrator:

                    if (!(getCurrentFragment() instanceof AdminFragment)) {
                        changedPositions(new AdminFragment(),2);
                    }
                    return true;

                case R.id.settings:
                    if (!(getCurrentFragment() instanceof SettingsFragment)) {
                        changedPositions(new SettingsFragment(),3);
                    }
                    return true;

            }

            return false;
        }
    };


    //that method check situation and correct position and change to next fragment
    private void changedPositions(Fragment fragmentPos,int pos){

        // During a QR-code transaction no fragment is swapped and fragmentPos is discarded; the
        // tab index is passed on instead. For example, tapping Settings calls
        // onBottomItemClicked(3) on the QR fragment.
        if(getCurrentFragment() instanceof InputBillingQRCodeFragment){

            positionChangedController = (IBottombarPositionChangedController)getCurrentFragment();
            positionChangedController.onBottomItemClicked(pos);
        }else{
            UtilityFunctions.changeFragment(this, fragmentPos, false, false);
        }

    }

    //*****************events for back
    @Override
    public void onBackPressed() {

        Fragment currentFragment = getCurrentFragment();

        // From employee login, back closes the app when merchant info is saved; otherwise the
        // saved info is cleared and the merchant store login is shown.
        if (currentFragment instanceof EmployeeLoginFragment) {

            if (SharedPrefSingleton.getInstance().isSaveMerchantInfo()) {
                finish();
            } else {
                SharedPrefSingleton.getInstance().removeSaveInfo();
                UtilityFunctions.changeFragment(this,new MerchantStoreLoginFragment(),false,false);
            }
        } else if (currentFragment instanceof MerchantStoreLoginFragment) {
            finish();
        } else if (currentFragment instanceof InputBillingHomeFragment || currentFragment instanceof TransactionHistoryHomeFragment || currentFragment instanceof AdminFragment || currentFragment instanceof SettingsFragment) {
            logout();
        } else {

            // Each child screen below returns to the home fragment of its own tab, not to whatever
            // screen came before it.
            if(currentFragment instanceof InputBillingCompleteFragment){
                ((BaseFragment) currentFragment).returnToMainMenu(new InputBillingHomeFragment());
                return;
            }

            if(currentFragment instanceof EmployeeSearchFragment){
                ((BaseFragment) currentFragment).returnToMainMenu(new AdminFragment());
                return;
            }

            if(currentFragment instanceof EmployeeRegisterFragment){
                ((BaseFragment) currentFragment).popFragment();
                return;
            }

            if(currentFragment instanceof TransactionHistoryFragment){
                ((BaseFragment) currentFragment).returnToMainMenu(new TransactionHistoryHomeFragment());
                return;
            }

            // Back during a QR-code transaction cancels it through the fragment rather than
            // leaving the screen.
            if(currentFragment instanceof InputBillingQRCodeFragment){
                ((InputBillingQRCodeFragment)currentFragment).cancelTransaction(false);
                return;
            }

            // For any other fragment, this cast assumes a tagged fragment exists and extends
            // BaseFragment. When popFragment returns false, the default back behaviour runs.
            if (!((BaseFragment) currentFragment).popFragment()) {

                super.onBackPressed();
            }

        }
    }

    public void logout() {
        Log.i("Logout","Called");
        // The QR-code fragment shows its own cancel dialog, tagged "log_out" with error message
        // 20011, in place of the generic logout confirmation.
        if (getCurrentFragment() instanceof InputBillingQRCodeFragment) {
            ((InputBillingQRCodeFragment) getCurrentFragment()).showCancelDialog("log_out",false, getString(R.string.error_message_error_code_20011));
            return;
        }
        // OK hands logout to UtilityFunctions.logout; Cancel only dismisses the dialog and stays
        // on the current screen.
        UtilityFunctions.getAlertBuilder(MainActivity.this, "", getString(R.string.loggout_confirm_message))
                .setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UtilityFunctions.logout(MainActivity.this);
                    }
                })
                .setNegativeButton(getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private Fragment getCurrentFragment() {
        // Only a fragment added under CURRENT_FRAGMENT_TAG is found; when none is, this returns
        // null and every instanceof check against it fails.
        return getSupportFragmentManager().findFragmentByTag(Constants.CURRENT_FRAGMENT_TAG);
    }
}
