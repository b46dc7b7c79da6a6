/*
 * Base class for Robolectric UI tests of the merchant app. Before each test it nulls the app's
 * static singletons, starts BillingApiStub with port argument 0 and the seed file stubs/seed.json,
 * and publishes the server's base URL in the jrf.api.server system property; after each test it
 * removes the property and stops the server. Subclasses call launch or loginAs to drive
 * MainActivity from the splash through merchant and staff login, then act through the view helpers
 * and the dialog helpers. Replies arrive on the main looper, so helpers either idle it once or
 * poll with idleUntil, which fails the test after ten seconds.
 */
package jp.com.lorrovia.jrfbilling.merchant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import billingapi.BillingApiStub;
import jp.com.lorrovia.jrfbilling.merchant.activity.MainActivity;
import jp.com.lorrovia.jrfbilling.merchant.common.Constants;
import jp.com.lorrovia.jrfbilling.merchant.common.SharedPrefSingleton;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeLoginFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.InputBillingHomeFragment;
import jp.com.lorrovia.jrfbilling.merchant.jsonparser.VolleySingleton;
import jp.com.lorrovia.jrfbilling.merchant.manager.AuthenticationManager;
import jp.com.lorrovia.jrfbilling.merchant.service.CheckedBillConfirmationService;

/**
 * Starts the app as the launcher would, against the API server stand-in of stubs/ started
 * in-process and pointed at with the jrf.api.server setting. The app's singletons outlive a test in
 * Robolectric's sandbox, so they are cleared first, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    /**
     * Server for the current test; subclasses read and change its bills and withdrawals to seed
     * cases and check results.
     */
    protected BillingApiStub stub;
    /**
     * Set only by launch, so view, text and current fail with a NullPointerException if called
     * before it.
     */
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startStubAndClearProcess() throws Exception {
        // Nulled so state from a previous test, such as the auth token or preferences, does not
        // carry over into this one.
        clearStatic(AuthenticationManager.class, "mInstance");
        clearStatic(SharedPrefSingleton.class, "mInstance");
        // Also static, so a progress dialog left over from an earlier test is dropped.
        clearStatic(UtilityFunctions.class, "progressDialog");
        // The old Volley instance is kept just long enough to stop its request queue, so its
        // dispatcher threads stop delivering replies from the previous test's server.
        Object volley = clearStatic(VolleySingleton.class, "mInstance");
        if (volley != null) {
            Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            ((com.android.volley.RequestQueue) queue.get(volley)).stop();
        }
        // The static retry count of the confirmation service is asserted on by tests, so it must
        // start from zero each time.
        CheckedBillConfirmationService.resetCounter();
        stub = BillingApiStub.start(0, Paths.get("stubs/seed.json"));
        // Must be set before launch, because the app is pointed at the server through this
        // property.
        System.setProperty("jrf.api.server", stub.baseUrl());
        // A fixed ANDROID_ID gives every test the same terminal identifier.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-terminal-1");
    }

    @After
    public void stopStub() {
        // The property is removed even if stopping the server then throws, so a later test cannot
        // reach a stopped server.
        System.clearProperty("jrf.api.server");
        stub.stop();
    }

    /**
     * Reads a private static field by reflection, nulls it and returns the old value so the caller
     * can shut that value down. A renamed field makes setup throw NoSuchFieldException.
     */
    private static Object clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /** Launches MainActivity and lets the splash pass. */
    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume. idleFor then advances the
        // main looper's clock by two seconds, running posts delayed up to then, which the splash
        // needs in order to move on.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentByTag(Constants.CURRENT_FRAGMENT_TAG);
    }

    /** Runs the main looper (Volley delivers there) until done holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier done) {
        // The deadline uses wall-clock time because replies come from server and Volley threads;
        // the short sleep gives those threads time to post to the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever was posted after the final check, so the assert sees the
        // settled state and reports "timed out" only if the condition still fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    protected void waitFor(Class<? extends Fragment> screen) {
        idleUntil(() -> screen.isInstance(current()));
    }

    /**
     * The generic return lets callers assign without a cast; a view of the wrong type throws
     * ClassCastException at the assignment.
     */
    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        // One idle runs only what the click posted at once; results that need a server reply must
        // still be awaited with waitFor or idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String string(int id) {
        return activity.getString(id);
    }

    /**
     * Fixed merchant credentials; the method returns only once the staff login screen is current.
     */
    protected void merchantLogin() {
        type(R.id.marchant_id, "MERCHANT01");
        type(R.id.marchant_password, "merch123");
        click(R.id.btn_marchant_sign_in);
        waitFor(EmployeeLoginFragment.class);
    }

    /** From the start to the input billing home, as the given staff member. */
    protected void loginAs(String staffId, String password) {
        launch();
        merchantLogin();
        type(R.id.email, staffId);
        type(R.id.password, password);
        click(R.id.btn_employee_sign_in);
        waitFor(InputBillingHomeFragment.class);
    }

    /** The newest alert dialog still showing (confirmations and the error / success pop-ups). */
    protected static AlertDialog shownAlert() {
        // Walks from the newest shown dialog back, skipping dismissed ones and non-alert dialogs.
        // It returns null when none is showing, so alertMessage, press and popupError then throw a
        // NullPointerException.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    protected static String alertMessage() {
        // Only alerts with a plain message fill android.R.id.message; the error pop-up keeps its
        // text in its own view, read by popupError.
        return ((TextView) shownAlert().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void press(int whichButton) {
        shownAlert().getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void pressOk() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Text of the error pop-up that is showing. */
    protected static String popupError() {
        return ((TextView) shownAlert().findViewById(R.id.tv_show_error)).getText().toString();
    }

    protected static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    protected static RecyclerView.ViewHolder row(View parent, int position) {
        // A layout pass in place binds the rows of the page now shown.
        RecyclerView list = parent.findViewById(R.id.recycler_view);
        // The list is measured at exactly its current size and laid out in place, so the rows of
        // the shown page are bound; a position not on that page yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position);
    }
}
