/*
 * Tests the billing flow from bill entry to its completion, cancel and session expiry, driving the
 * real screens against the stub server. Robolectric runs no scheduled jobs, so runPendingJob
 * asserts that exactly one confirmation job is pending, builds CheckedBillConfirmationService and
 * calls onStartJob with JobParameters built by reflection from that JobInfo. Tests move a bill to
 * paid or cancelled directly on the stub under its lock, then check the bill status, the service's
 * static retry count, the pending jobs and the screen shown.
 */
package jp.com.lorrovia.jrfbilling.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.PersistableBundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.util.List;

import billingapi.BillingApiStub;
import jp.com.lorrovia.jrfbilling.merchant.common.Constants;
import jp.com.lorrovia.jrfbilling.merchant.common.CryptoLibary;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeLoginFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.InputBillingCompleteFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.InputBillingEntryFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.InputBillingHomeFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.InputBillingQRCodeFragment;
import jp.com.lorrovia.jrfbilling.merchant.fragment.TransactionHistoryHomeFragment;
import jp.com.lorrovia.jrfbilling.merchant.manager.AuthenticationManager;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;
import jp.com.lorrovia.jrfbilling.merchant.service.CheckedBillConfirmationService;

/** Bill entry, payment confirmation, cancel, session expiry, back on billing complete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingFlowTest extends AppTestBase {

    private void openEntry() {
        click(R.id.btn_input_billing);
        waitFor(InputBillingEntryFragment.class);
    }

    /** Bills 1500 for "Lunch" and waits for the QR screen. */
    private void showQr() {
        // The amount and reason here are the ones later asserted on the QR and billing complete
        // screens.
        openEntry();
        type(R.id.et_transaction_amount, "1500");
        type(R.id.et_transaction_reason, "Lunch");
        click(R.id.btn_generate_qr_code);
        waitFor(InputBillingQRCodeFragment.class);
    }

    private JobScheduler scheduler() {
        return (JobScheduler) activity.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Plays JobScheduler's part: runs the pending confirmation job once, until it has finished. */
    private void runPendingJob() throws Exception {
        // More than one pending job, or a job for another service, fails the test at once.
        List<JobInfo> jobs = scheduler().getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(CheckedBillConfirmationService.class.getName(), jobs.get(0).getService().getClassName());
        // The count is read before the run so the wait below can tell that this run has finished.
        int before = CheckedBillConfirmationService.getCount();
        CheckedBillConfirmationService service = Robolectric.setupService(CheckedBillConfirmationService.class);
        service.onStartJob(parameters(jobs.get(0)));
        // Waits for any of three outcomes: the retry count changed (unpaid, so 0 becomes 1), the
        // QR screen was left (paid), or an alert appeared (error or retry limit).
        idleUntil(() -> CheckedBillConfirmationService.getCount() != before
                || !(current() instanceof InputBillingQRCodeFragment) || shownAlert() != null);
    }

    /**
     * JobParameters has no public constructor, so the first declared one taking a
     * PersistableBundle is called with arguments filled by type: the job's extras, its id for each
     * int, 0 for each long and false for each boolean. Any other parameter type gets null. If no
     * such constructor exists, the test fails with an AssertionError.
     */
    static JobParameters parameters(JobInfo job) throws Exception {
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (!java.util.Arrays.asList(types).contains(PersistableBundle.class)) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == PersistableBundle.class) args[i] = job.getExtras();
                else if (types[i] == int.class) args[i] = job.getId();
                else if (types[i] == long.class) args[i] = 0L;
                else if (types[i] == boolean.class) args[i] = false;
            }
            constructor.setAccessible(true);
            return (JobParameters) constructor.newInstance(args);
        }
        throw new AssertionError("no JobParameters constructor");
    }

    private void markPaid(long transactionId) {
        // The bill is changed while holding the stub's lock, as the other direct changes to stub
        // data in these tests do.
        synchronized (stub) {
            stub.bill(transactionId).paid = true;
        }
    }

    @Test
    public void billEntryShowsQrCodeOfCiphertextAndTransactionId() throws Exception {
        loginAs("owner01", "owner123");
        showQr();
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        BillingApiStub.Bill bill = stub.lastBill();
        assertEquals("reserved", bill.status);
        // compareTo is used rather than equals so that 1500 and 1500.00 count as the same amount.
        assertEquals(0, bill.amount.compareTo(new java.math.BigDecimal(1500)));
        // Quoted merchant id, staff id, store name, amount and reason, joined with &, which is the
        // plain text the QR is expected to encrypt with the bill's key.
        String plain = "\"MERCHANT01\"&\"owner01\"&\"Sample Store\"&\"1500\"&\"Lunch\"";
        assertEquals(new CryptoLibary().encryptSimple(plain, bill.encryptKey, "QRCODE_KEY_PLACEHOLDER") + "," + bill.transactionId, text);
    }

    @Test
    public void billEntryRefusesEmptyZeroAndTooLargeAmounts() {
        loginAs("staff01", "staff123");
        openEntry();
        EditText amount = view(R.id.et_transaction_amount);
        // Both an empty amount and zero set error 20004 on the field and keep the entry screen.
        for (String value : new String[]{"", "0"}) {
            type(R.id.et_transaction_amount, value);
            click(R.id.btn_generate_qr_code);
            assertEquals(string(R.string.error_message_error_code_20004), amount.getError().toString());
            assertTrue(current() instanceof InputBillingEntryFragment);
        }
        // Appending a digit to 10000000 leaves the text unchanged, and setting 10000001 leaves it
        // empty, so 10000000 is the largest amount the field keeps.
        type(R.id.et_transaction_amount, "10000000");
        amount.getText().append("0");
        assertEquals("10000000", amount.getText().toString());
        type(R.id.et_transaction_amount, "10000001");
        assertEquals("", amount.getText().toString());
    }

    @Test
    public void paymentConfirmationWaitsForPaymentThenCompletesBilling() throws Exception {
        loginAs("staff01", "staff123");
        showQr();
        runPendingJob();
        assertEquals("unpaid: counted", 1, CheckedBillConfirmationService.getCount());
        assertTrue(current() instanceof InputBillingQRCodeFragment);

        long id = stub.lastBill().transactionId;
        markPaid(id);
        runPendingJob();
        waitFor(InputBillingCompleteFragment.class);
        assertEquals("1500", text(R.id.tv_transaction_amount));
        assertEquals("Lunch", text(R.id.tv_transaction_reason));
        assertEquals("settled", stub.bill(id).status);
        assertEquals(0, CheckedBillConfirmationService.getCount());
        assertTrue(scheduler().getAllPendingJobs().isEmpty());

        click(R.id.btn_main_menu);
        assertTrue(current() instanceof InputBillingHomeFragment);
    }

    @Test
    public void confirmStatusReschedulesWhileUnpaidAndClearsTheCountWhenPaid() throws Exception {
        CheckedBillConfirmationService service = Robolectric.setupService(CheckedBillConfirmationService.class);
        JobScheduler scheduler = (JobScheduler) service.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        service.onStartJob(parameters(UtilityFunctions.getJobBuilder(new Transaction()).setMinimumLatency(10000).build()));
        service.onConfirm("ng");
        assertEquals(1, CheckedBillConfirmationService.getCount());
        assertEquals("the next run is scheduled", 1, scheduler.getAllPendingJobs().size());
        service.onConfirm("ok");
        assertEquals(0, CheckedBillConfirmationService.getCount());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void paymentConfirmationGivesUpAfterTheRetryLimitAndAsksToCancel() throws Exception {
        loginAs("staff01", "staff123");
        showQr();
        // Runs one short of the limit, each run adding one to the count; if the limit were 3, runs
        // 1 and 2 would leave counts 1 and 2. The next run gives up, resets the count, schedules
        // nothing and asks to cancel with message 20011.
        for (int i = 1; i < Constants.TOTAL_RETRIES_COUNT; i++) {
            runPendingJob();
            assertEquals(i, CheckedBillConfirmationService.getCount());
        }
        assertTrue(shownAlert() == null);
        runPendingJob();
        assertEquals(0, CheckedBillConfirmationService.getCount());
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
        idleUntil(() -> shownAlert() != null);
        assertEquals(string(R.string.error_message_error_code_20011), alertMessage());
    }

    @Test
    public void paymentConfirmationStopsOnAnyOtherErrorAndShowsIt() throws Exception {
        loginAs("staff01", "staff123");
        showQr();
        // A cancelled bill makes the confirmation fail with error 40013; no retry is scheduled and
        // the QR screen stays.
        synchronized (stub) {
            stub.lastBill().status = "cancelled";
        }
        runPendingJob();
        assertEquals(string(R.string.error_message_error_code_40013), popupError());
        assertEquals(0, CheckedBillConfirmationService.getCount());
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
        assertTrue(current() instanceof InputBillingQRCodeFragment);
    }

    @Test
    public void backOnBillingCompleteReturnsToInputBillingHome() throws Exception {
        loginAs("staff01", "staff123");
        showQr();
        markPaid(stub.lastBill().transactionId);
        runPendingJob();
        waitFor(InputBillingCompleteFragment.class);
        // Back from billing complete lands on input billing home, and a second back asks to log
        // out, which shows home is then the bottom of the back stack.
        activity.onBackPressed();
        assertTrue(current() instanceof InputBillingHomeFragment);
        activity.onBackPressed();
        assertEquals("the back stack was cleared", string(R.string.loggout_confirm_message), alertMessage());
    }

    @Test
    public void cancelDialogCancelsTheBillAndGoesWhereItsActionLeads() throws Exception {
        loginAs("staff01", "staff123");

        showQr();
        click(R.id.btn_cancel);
        assertEquals(string(R.string.error_message_error_code_20011), alertMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(current() instanceof InputBillingQRCodeFragment);
        assertEquals("reserved", stub.lastBill().status);
        // A refused cancel reply keeps the screen; the cancel that then goes through leaves it.
        ((InputBillingQRCodeFragment) current()).onResponse(new JSONObject("{\"status\":\"ng\"}"));
        click(R.id.btn_cancel);
        pressOk();
        waitFor(InputBillingEntryFragment.class);
        assertEquals("cancelled", stub.lastBill().status);

        // A new bill is generated from the entry screen, so each later status check is about the
        // bill made here.
        click(R.id.btn_generate_qr_code);
        waitFor(InputBillingQRCodeFragment.class);
        activity.onBackPressed();
        pressOk();
        waitFor(InputBillingEntryFragment.class);
        assertEquals("cancelled", stub.lastBill().status);

        click(R.id.btn_generate_qr_code);
        waitFor(InputBillingQRCodeFragment.class);
        BottomNavigationView bar = view(R.id.navigation);
        bar.setSelectedItemId(R.id.transaction_history);
        pressOk();
        waitFor(TransactionHistoryHomeFragment.class);
        assertEquals("cancelled", stub.lastBill().status);

        bar.setSelectedItemId(R.id.input_billing);
        showQr();
        activity.logout();
        pressOk();
        waitFor(EmployeeLoginFragment.class);
        assertEquals("cancelled", stub.lastBill().status);
        assertEquals("", AuthenticationManager.getInstance().getAuthToken());
    }

    @Test
    public void staleSessionShowsErrorAndReturnsToStaffLogin() {
        loginAs("staff01", "staff123");
        AuthenticationManager.getInstance().setAuthToken("stale-token");
        openEntry();
        type(R.id.et_transaction_amount, "1500");
        click(R.id.btn_generate_qr_code);
        idleUntil(() -> shownAlert() != null);
        assertEquals(string(R.string.error_message_error_code_40003), popupError());
        shownAlert().findViewById(R.id.btn_error_ok).performClick();
        assertTrue(current() instanceof EmployeeLoginFragment);
        assertFalse(progressShowing());
    }
}
