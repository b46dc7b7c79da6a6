/*
 * Robolectric tests that drive the app through its screens against the billing API stub. They
 * cover the administrator balance and its error, staff registration with its field checks, staff
 * search with paging, selection and editing, staff details, the privacy and terms pages with
 * logout, and the barcode scanner intent. Each test signs in, opens a bottom bar tab and acts on
 * views. It then checks both the screen and the data the stub has stored. The helpers staffList
 * and page hold the waits that later steps rely on.
 */
package jp.com.lorrovia.jrfbilling.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import billingapi.BillingApiStub;
import jp.com.lorrovia.jrfbilling.merchant.fragment.AdminFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeDetailsViewFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeLoginFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeRegisterFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeSearchFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.PrivacyAndTermsFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.SettingsFragment;
import jp.com.lorrovia.jrfbilling.merchant.manager.AuthenticationManager;
import jp.com.lorrovia.jrfbilling.merchant.manager.BarcodeManager;

/** Balance, staff registration, staff search and edit, staff details, settings, scanner. */
public class AdminAndSettingsTest extends AppTestBase {

    /**
     * Selecting by id fires the bottom bar's listener as a tap would; waitFor then holds the test
     * until that screen is shown.
     */
    private void openTab(int item, Class<? extends androidx.fragment.app.Fragment> screen) {
        ((BottomNavigationView) view(R.id.navigation)).setSelectedItemId(item);
        waitFor(screen);
    }

    /**
     * The error text set on the field, or null when it has none.
     */
    private String error(int id) {
        CharSequence error = ((EditText) view(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void administratorTabShowsTheBalance() {
        loginAs("owner01", "owner123");
        openTab(R.id.administrator, AdminFragment.class);
        idleUntil(() -> text(R.id.merchant_balance_show).startsWith("JPY"));
        // toBigInteger drops the fraction, so a balance of 1234.56 is expected as "JPY 1234".
        assertEquals("JPY " + stub.balance().toBigInteger(), text(R.id.merchant_balance_show));
        assertFalse(progressShowing());
    }

    @Test
    public void balanceErrorClosesProgressAndShowsTheError() {
        loginAs("owner01", "owner123");
        // Replacing the token makes the balance request fail; the popup must show error 40003 and
        // the progress must be gone.
        AuthenticationManager.getInstance().setAuthToken("stale-token");
        openTab(R.id.administrator, AdminFragment.class);
        idleUntil(() -> shownAlert() != null);
        assertEquals(string(R.string.error_message_error_code_40003), popupError());
        assertFalse(progressShowing());
    }

    @Test
    public void registerChecksEachFieldThenRegistersAndReturnsToMenu() {
        loginAs("owner01", "owner123");
        openTab(R.id.administrator, AdminFragment.class);
        click(R.id.btn_employee_register);
        waitFor(EmployeeRegisterFragment.class);

        // Submitting the empty form marks all four required fields at once, each with its own
        // message.
        click(R.id.btn_employee_register);
        assertEquals(string(R.string.error_message_enter_first_name), error(R.id.et_first_name));
        assertEquals(string(R.string.error_message_enter_family_name), error(R.id.et_family_name));
        assertEquals(string(R.string.error_message_error_code_30008), error(R.id.et__emp_id));
        assertEquals(string(R.string.error_message_error_code_30001), error(R.id.et_password));

        type(R.id.et_first_name, "Jiro");
        type(R.id.et_family_name, "Sato");
        type(R.id.et__emp_id, "staff-2");
        type(R.id.et_password, "12345");
        // Values of the wrong form give a second code each: 30009 for the id and 30002 for the
        // password.
        click(R.id.btn_employee_register);
        assertEquals(string(R.string.error_message_error_code_30009), error(R.id.et__emp_id));
        assertEquals(string(R.string.error_message_error_code_30002), error(R.id.et_password));

        type(R.id.et__emp_id, "staff02");
        type(R.id.et_password, "pass1234");
        type(R.id.et_confirm_password, "pass9999");
        // Passwords that differ set an error on the confirmation field; assertNull shows that
        // nothing reached the stub.
        click(R.id.btn_employee_register);
        assertEquals(string(R.string.error_message_error_code_30041), error(R.id.et_confirm_password));
        assertNull(stub.staff("staff02"));

        type(R.id.et_confirm_password, "pass1234");
        click(R.id.btn_employee_register);
        // On success the form is locked, the message is shown and the password is stored as typed.
        idleUntil(() -> view(R.id.tv_employee_registration).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.label_text_employee_registration_successful), text(R.id.tv_employee_registration));
        assertFalse(view(R.id.et_first_name).isEnabled());
        assertEquals("pass1234", stub.staff("staff02").password);

        // The same button now reads as return to main menu and goes back to AdminFragment.
        assertEquals(string(R.string.text_return_main_menu), text(R.id.btn_employee_register));
        click(R.id.btn_employee_register);
        assertTrue(current() instanceof AdminFragment);

        // The reply to a registration reaches a screen that is gone (the activity is recreated) without a crash.
        click(R.id.btn_employee_register);
        waitFor(EmployeeRegisterFragment.class);
        type(R.id.et_first_name, "Saburo");
        type(R.id.et_family_name, "Sato");
        type(R.id.et__emp_id, "staff03");
        type(R.id.et_password, "pass1234");
        type(R.id.et_confirm_password, "pass1234");
        // Holding the stub's monitor across the click and the recreate makes any stub code that
        // synchronizes on it wait until the new activity exists. The reply then arrives for the
        // destroyed screen.
        synchronized (stub) {
            click(R.id.btn_employee_register);
            activity = controller.recreate().get();
        }
        // Passes once the staff is stored and no progress is left showing.
        idleUntil(() -> stub.staff("staff03") != null && !progressShowing());
    }

    /**
     * Waits until the count line is final: it ends in " entries", does not end in " of 0 entries",
     * and no progress is showing, so rows exist.
     */
    private View staffList() {
        openTab(R.id.administrator, AdminFragment.class);
        click(R.id.btn_employee_search_edit);
        waitFor(EmployeeSearchFragment.class);
        idleUntil(() -> text(R.id.tv_number_of_records).endsWith(" entries") && !progressShowing()
                && !text(R.id.tv_number_of_records).endsWith(" of 0 entries"));
        return current().getView();
    }

    private void select(View list, int position) {
        // A click on the row's item view selects the row, as a tap would.
        row(list, position).itemView.performClick();
    }

    @Test
    public void staffSearchPagesSelectsAndEditsKeepingThePassword() {
        synchronized (stub) {
            // staff03 to staff07 plus the two accounts the tests sign in with make seven, so the
            // first page holds five of them.
            for (int i = 3; i <= 7; i++) {
                BillingApiStub.Staff s = new BillingApiStub.Staff();
                s.id = "staff0" + i;
                s.password = "pass1234";
                s.firstName = "First" + i;
                s.familyName = "Family" + i;
                stub.staffMembers.put(s.id, s);
            }
        }
        loginAs("owner01", "owner123");
        View list = staffList();
        assertEquals("Showing 1 to 5 of 7 entries", text(R.id.tv_number_of_records));

        // No row is selected yet, so editing is refused with 20010.
        click(R.id.btn_employee_edit);
        assertEquals(string(R.string.error_message_error_code_20010), popupError());
        shownAlert().findViewById(R.id.btn_error_ok).performClick();

        // Row 0 is the owner, whose flags cannot be edited.
        select(list, 0);
        click(R.id.btn_employee_edit);
        waitFor(EmployeeRegisterFragment.class);
        assertEquals("owner01", text(R.id.et__emp_id));
        assertFalse("an owner's flags are locked", view(R.id.cb_administrator_flag).isEnabled());
        assertFalse(view(R.id.cb_delete_flag).isEnabled());
        activity.onBackPressed();
        waitFor(EmployeeSearchFragment.class);

        // The view is looked up again, since going back can recreate it.
        list = current().getView();
        // Row 1 is staff01: its id is locked but both flags may change.
        select(list, 1);
        click(R.id.btn_employee_edit);
        waitFor(EmployeeRegisterFragment.class);
        assertFalse("the id is locked", view(R.id.et__emp_id).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.cb_delete_flag).getVisibility());
        assertTrue(view(R.id.cb_administrator_flag).isEnabled());
        type(R.id.et_first_name, "Taro2");
        click(R.id.btn_employee_register);
        idleUntil(() -> shownAlert() != null);
        assertEquals(string(R.string.label_text_employee_edit_successful),
                ((TextView) shownAlert().findViewById(R.id.tv_message)).getText().toString());
        // Editing only the first name leaves the stored password as it was.
        assertEquals("staff123", stub.staff("staff01").password);
        assertEquals("Taro2", stub.staff("staff01").firstName);

        shownAlert().findViewById(R.id.btn_ok).performClick();
        waitFor(EmployeeSearchFragment.class);
        View reloaded = current().getView();
        // The reloaded row shows the first and family names joined by a space.
        idleUntil(() -> ((TextView) reloaded.findViewById(R.id.tv_number_of_records)).getText().toString().endsWith(" of 7 entries"));
        assertEquals("Taro2 Suzuki", ((TextView) row(reloaded, 1).itemView.findViewById(R.id.tv_row_staff_name)).getText().toString());

        // New employee opens registration with the id field editable and the registration title.
        click(R.id.btn_new_employee);
        waitFor(EmployeeRegisterFragment.class);
        assertTrue(view(R.id.et__emp_id).isEnabled());
        assertEquals(string(R.string.label_text_employee_registration), text(R.id.login_name));
    }

    @Test
    public void staffRowOpensItsDetails() {
        loginAs("owner01", "owner123");
        View list = staffList();
        // The button inside row 1 opens staff01's details, with the admin flag shown as no.
        row(list, 1).itemView.findViewById(R.id.btn_row_details).performClick();
        waitFor(EmployeeDetailsViewFragment.class);
        assertEquals("Taro", text(R.id.tv_first_name));
        assertEquals("Suzuki", text(R.id.tv_family_name));
        assertEquals("staff01", text(R.id.tv_staff_id));
        assertEquals(string(R.string.label_text_no), text(R.id.tv_admin));
    }

    /**
     * Opens a settings row and waits for the WebView to get HTML. It then goes back and returns
     * the screen title and that HTML joined by "|".
     */
    private String page(int row) {
        click(row);
        waitFor(PrivacyAndTermsFragment.class);
        WebView web = view(R.id.web_view);
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String title = text(R.id.login_name);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        activity.onBackPressed();
        waitFor(SettingsFragment.class);
        return title + "|" + html;
    }

    @Test
    public void settingsShowPrivacyAndTermsAndLogOutAfterAsking() {
        loginAs("staff01", "staff123");
        openTab(R.id.settings, SettingsFragment.class);
        String privacy = page(R.id.layout_privacy_policy);
        // The prefix checks the title and that an HTML document was loaded; contains checks which
        // document it is.
        assertTrue(privacy, privacy.startsWith(string(R.string.label_text_privacy_policy) + "|<html"));
        assertTrue(privacy, privacy.contains("Privacy Policy"));
        String terms = page(R.id.layout_terms_condition);
        assertTrue(terms, terms.startsWith(string(R.string.label_text_terms_amp_conditions) + "|<html"));
        assertTrue(terms, terms.contains("Terms and Conditions"));

        click(R.id.btn_log_out);
        assertEquals(string(R.string.loggout_confirm_message), alertMessage());
        // Cancelling keeps the settings screen; confirming opens the login screen and empties the
        // stored token.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(current() instanceof SettingsFragment);
        click(R.id.btn_log_out);
        pressOk();
        assertTrue(current() instanceof EmployeeLoginFragment);
        assertEquals("", AuthenticationManager.getInstance().getAuthToken());
    }

    @Test
    public void scannerStartsTheCaptureActivity() {
        launch();
        // Only the intent is checked: its target class and its scan action.
        BarcodeManager.ScanBarcode(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", started.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", started.getAction());
    }
}
