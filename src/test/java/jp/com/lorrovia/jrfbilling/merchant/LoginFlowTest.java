/*
 * Runs the app's login flow under Robolectric and asserts which fragment is current after
 * start-up, merchant sign-in, staff sign-in and the back key. The tests rely on state inherited
 * from AppTestBase: activity, controller, and stub, whose currentToken and lock are used here.
 * Whether cb_save_marchant_info was ticked before merchant sign-in decides two outcomes: a
 * relaunch opening staff login directly, and back on staff login finishing the activity instead of
 * returning to merchant login with the merchant id cleared. Tests that touch staff fields first
 * call merchantLogin after launch, or call loginAs.
 */
package jp.com.lorrovia.jrfbilling.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.com.lorrovia.jrfbilling.merchant.common.SharedPrefSingleton;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeLoginFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.MerchantStoreLoginFragment;
import jp.com.lorrovia.jrfbilling.merchant.manager.AuthenticationManager;

/** Start, merchant store login, staff login, the back key's rules. */
public class LoginFlowTest extends AppTestBase {

    @Test
    public void splashGivesWayToMerchantStoreLogin() {
        launch();
        // With nothing saved, start-up ends on merchant store login with its sign-in button
        // visible.
        assertTrue(current() instanceof MerchantStoreLoginFragment);
        assertEquals(View.VISIBLE, view(R.id.btn_marchant_sign_in).getVisibility());
    }

    @Test
    public void splashGivesWayToStaffLoginOnceMerchantInfoIsSaved() {
        launch();
        type(R.id.marchant_id, "MERCHANT01");
        type(R.id.marchant_password, "merch123");
        click(R.id.cb_save_marchant_info);
        click(R.id.btn_marchant_sign_in);
        waitFor(EmployeeLoginFragment.class);

        activity = null;
        launch();
        assertTrue(current() instanceof EmployeeLoginFragment);
    }

    @Test
    public void merchantLoginChecksFieldsAndShowsServerError() {
        launch();
        type(R.id.marchant_id, "");
        click(R.id.btn_marchant_sign_in);
        // An empty merchant id is caught on the field with error 20001, and getAuthMerchant
        // staying null shows that no merchant was signed in.
        assertEquals(string(R.string.error_message_error_code_20001), ((android.widget.EditText) view(R.id.marchant_id)).getError().toString());
        assertNull("nothing is sent", AuthenticationManager.getInstance().getAuthMerchant());

        type(R.id.marchant_id, "MERCHANT01");
        type(R.id.marchant_password, "wrong123");
        click(R.id.btn_marchant_sign_in);
        // The server's reply arrives asynchronously, so the test waits for the error text to
        // appear; 40001 is the code BillingApiStub gives for a wrong merchant password.
        idleUntil(() -> !text(R.id.tv_error_message).isEmpty());
        assertEquals(string(R.string.error_message_error_code_40001), text(R.id.tv_error_message));
        assertTrue(current() instanceof MerchantStoreLoginFragment);

        // The reply to a sign-in reaches a screen that is gone (the activity is recreated) without a crash.
        type(R.id.marchant_password, "merch123");
        // BillingApiStub.serve runs each handler while holding the stub's own lock, so holding
        // that lock here delays the reply until the activity has been recreated and the screen
        // that sent the request is gone.
        synchronized (stub) {
            click(R.id.btn_marchant_sign_in);
            activity = controller.recreate().get();
        }
        idleUntil(() -> !progressShowing());
        merchantLogin();
    }

    @Test
    public void staffLoginOpensInputBillingHome() {
        loginAs("owner01", "owner123");
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, view(R.id.navigation).getVisibility());
        assertEquals(string(R.string.text_label_input_billing), text(R.id.login_name));
        // The token the app keeps must be the one the stub issued at this staff login.
        assertEquals(stub.currentToken(), AuthenticationManager.getInstance().getAuthToken());
    }

    @Test
    public void staffLoginChecksIdAndShowsServerError() {
        launch();
        merchantLogin();
        type(R.id.email, "ab-1");
        type(R.id.password, "staff123");
        click(R.id.btn_employee_sign_in);
        // The hyphen makes this id fail with error 30009 on the field; the wrong password below
        // then gets code 40002 from the stub.
        assertEquals(string(R.string.error_message_error_code_30009), ((android.widget.EditText) view(R.id.email)).getError().toString());

        type(R.id.email, "staff01");
        type(R.id.password, "wrong123");
        click(R.id.btn_employee_sign_in);
        idleUntil(() -> !text(R.id.tv_error_message).isEmpty());
        assertEquals(string(R.string.error_message_error_code_40002), text(R.id.tv_error_message));
        assertTrue(current() instanceof EmployeeLoginFragment);
    }

    @Test
    public void backOnATabHomeAsksToLogOut() {
        loginAs("staff01", "staff123");
        activity.onBackPressed();
        assertEquals(string(R.string.loggout_confirm_message), alertMessage());
        pressOk();
        assertTrue(current() instanceof EmployeeLoginFragment);
        // Logging out leaves the token as an empty string, not null.
        assertEquals("", AuthenticationManager.getInstance().getAuthToken());
    }

    @Test
    public void backOnStaffLoginClearsUnsavedMerchantInfo() {
        launch();
        merchantLogin();
        activity.onBackPressed();
        assertTrue(current() instanceof MerchantStoreLoginFragment);
        assertNull(SharedPrefSingleton.getInstance().getMerchantId());
    }

    @Test
    public void backOnStaffLoginFinishesWhenMerchantInfoIsSaved() {
        launch();
        click(R.id.cb_save_marchant_info);
        merchantLogin();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
