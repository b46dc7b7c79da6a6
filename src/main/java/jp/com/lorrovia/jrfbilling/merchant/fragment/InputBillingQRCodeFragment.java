/*
 * Shows the bill's QR code and waits for background jobs to confirm or cancel the bill. The code
 * string and Transaction come from the arguments set by newInstance. onResume schedules a job
 * built from the transaction, and its outcome comes back as a local "jobfinish" broadcast, which
 * mCallback only receives between onStart and onStop. A finished result opens the completed
 * screen, and an unfinished one opens an auto-cancel dialog. Each cancel dialog stores a target in
 * cancelFlag and calls the cancel API on OK; an "ok" reply then stops all jobs, resets the service
 * counter and navigates by that flag.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.Constants;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.Util;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;
import jp.com.lorrovia.jrfbilling.merchant.manager.BarcodeManager;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;
import jp.com.lorrovia.jrfbilling.merchant.service.CheckedBillConfirmationService;

import org.json.JSONException;
import org.json.JSONObject;

public class InputBillingQRCodeFragment extends BaseFragment implements IResponseCallback {

    private String qrCode;
    /**
     * When the arguments lack it, this stays null and cancelTransaction shows no dialog.
     */
    private Transaction transaction;
    private Button btnCancel;
    private ImageView ivQRcode;
    private JobScheduler scheduler;
    /**
     * Starts true, so the first onResume schedules the job instead of popping. onResume sets it
     * false, onSaveInstanceState sets it back to true and onResponse flips it, so a later resume
     * with no saved state in between pops this screen.
     */
    private boolean isSavedInstanceState = true;
    /**
     * Picks the screen getScreenTransaction opens after a cancel succeeds. The default and
     * "cancel_transaction" match no named branch, so they fall through to the pop case.
     */
    private String cancelFlag = "cancel_transaction";


    public static InputBillingQRCodeFragment newInstance(String qrCode, Transaction transaction) {
        InputBillingQRCodeFragment inputBillingQRCodeFragment = new InputBillingQRCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("qr_code_text", qrCode);
        bundle.putSerializable("bundle_transaction", transaction);
        inputBillingQRCodeFragment.setArguments(bundle);
        return inputBillingQRCodeFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qrCode = getArguments().getString("qr_code_text");
            transaction = (Transaction) getArguments().getSerializable("bundle_transaction");
        }

        // The same scheduler is used by constructJobs to schedule and by onResponse and
        // gotoBillingCompleted to cancel every job the app has scheduled.
        scheduler = (JobScheduler) getActivity().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_billing_qr, container, false);
        initializeView(view);
        setOnClickedListener();
        return view;
    }

    private void initializeView(View view) {
        try {
            setTitleText(getString(R.string.text_label_input_billing));
            btnCancel = view.findViewById(R.id.btn_cancel);
            ivQRcode = view.findViewById(R.id.iv_qr_code);
            if (qrCode != null) {

                // The size is 500 passed through Util.dpToPixel and truncated to int. Any
                // exception is caught below and leaves the image empty.
                Bitmap bitmap = BarcodeManager.generateBarcode(qrCode, (int) Util.dpToPixel(500.0F, getContext()));
                ivQRcode.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClickedListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual cancel passes false, so declining its dialog only closes it and
                // schedules no new job.
                cancelTransaction(false);
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i("onStop>>>>>", "called");
        if (getActivity() != null) {
            // Pairs with the registration in onStart, so job results sent while the fragment is
            // stopped do not reach mCallback.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCallback);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        controlledToolbar(true);
        controlledBackArrow(true);
        controlledBottomBar(true);
        // Listen for the result of the bill confirmation job
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCallback,
                new IntentFilter("jobfinish"));
    }


    /**
     * With isAutoCancel true, declining the dialog schedules a fresh confirmation job.
     */
    public void cancelTransaction(boolean isAutoCancel) {

        if (transaction == null) return;
        showCancelDialog("cancel_transaction", isAutoCancel, getString(R.string.error_message_error_code_20011));

    }

    /**
     * On API 24 and later the job runs no sooner than 10 seconds and no later than 1,000,000 ms
     * (about 16.7 minutes). Older versions instead make it periodic every 10 seconds.
     */
    private void constructJobs() {
        Log.i("ConstructJobs", "called");
        JobInfo.Builder builder = UtilityFunctions.getJobBuilder(transaction);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMinimumLatency(10000);
            builder.setOverrideDeadline(1000000);
        } else {
            builder.setPeriodic(10000);
        }
        scheduler.schedule(builder.build());
    }


    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response != null && response.has("status") &&
                    response.getString("status").equalsIgnoreCase("ok")) {
                // After a normal resume this is false, so the flip makes it true and
                // getScreenTransaction pops the screen when cancelFlag names no other target.
                isSavedInstanceState = !isSavedInstanceState;
                scheduler.cancelAll();
                // The retry counter is reset, so the next onResume sees count 0 and schedules
                // anew.
                CheckedBillConfirmationService.resetCounter();
                getScreenTransaction();
            }
        } catch (JSONException e) {
            Log.e("JSONException: ", "" + e.getMessage());
            e.printStackTrace();
        }
        // Runs for every reply, including non-ok statuses and JSON errors, which leave the screen
        // where it is.
        hideProgress();
    }


    /**
     * Compares cancelFlag ignoring case. The main-menu target goes through returnToMainMenu, and
     * the four other named screens replace this fragment through changeFragment with both flags
     * false.
     */
    private void getScreenTransaction() {
        if (cancelFlag.equalsIgnoreCase("log_out")) {
            UtilityFunctions.logout(getActivity());

        } else if (cancelFlag.equalsIgnoreCase("return_main_menu")) {
            returnToMainMenu(new InputBillingHomeFragment());

        } else if (cancelFlag.equalsIgnoreCase("goto_input_billing")) {
            UtilityFunctions.changeFragment(getActivity(), new InputBillingHomeFragment(), false, false);

        } else if (cancelFlag.equalsIgnoreCase("goto_history")) {
            UtilityFunctions.changeFragment(getActivity(), new TransactionHistoryHomeFragment(), false, false);

        } else if (cancelFlag.equalsIgnoreCase("goto_admin")) {
            UtilityFunctions.changeFragment(getActivity(), new AdminFragment(), false, false);

        } else if (cancelFlag.equalsIgnoreCase("goto_settings")) {
            UtilityFunctions.changeFragment(getActivity(), new SettingsFragment(), false, false);

        } else if (isSavedInstanceState) {
            popFragment();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // False means the fragment resumed without onSaveInstanceState since the last resume, so
        // the screen is popped.
        if (!isSavedInstanceState) {
            popFragment();

        } else {

            int count = CheckedBillConfirmationService.getCount();
            // Schedules only when the service counter is 0 or has reached
            // Constants.TOTAL_RETRIES_COUNT; a count in between schedules nothing.
            if (count == 0 || count >= Constants.TOTAL_RETRIES_COUNT) {
                constructJobs();

            }
        }
        // Cleared after each resume, so only a pause that saved state lets the next resume
        // schedule again.
        isSavedInstanceState = false;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        isSavedInstanceState = true;
        super.onSaveInstanceState(outState);
    }


    public void showCancelDialog(String category) {
        if (getActivity() == null) return;

        cancelFlag = category;

        AlertDialog.Builder builder = UtilityFunctions.getAlertBuilder(getActivity(), "Warning", getString(R.string.error_message_error_code_20011));

        builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The reply comes back through onResponse or onErrorResponse, which also hide the
                // progress shown next.
                APIManager.getInstance().invokeReserveOrCancelBillAPI(InputBillingQRCodeFragment.this, transaction, true);
                showProgress();
            }
        }).setNegativeButton(getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used by cancelTransaction; this is the only variant whose decline can reschedule the job.
     */
    public void showCancelDialog(String category, final boolean isAutoCancel, String msg) {
        if (getActivity() == null) return;

        cancelFlag = category;

        AlertDialog.Builder builder = UtilityFunctions.getAlertBuilder(getActivity(), getString(R.string.confirm_title), msg);

        builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                APIManager.getInstance().invokeReserveOrCancelBillAPI(InputBillingQRCodeFragment.this, transaction, true);
                showProgress();
            }
        }).setNegativeButton(getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if (isAutoCancel)
                    constructJobs();

                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Declining calls changedItemByPosition with the given position, which onBottomItemClicked
     * always passes as 0.
     */
    public void showCancelDialog(String category, String msg, final int currentPosition) {
        if (getActivity() == null) return;

        cancelFlag = category;

        AlertDialog.Builder builder = UtilityFunctions.getAlertBuilder(getActivity(), getString(R.string.confirm_title), msg);

        builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                APIManager.getInstance().invokeReserveOrCancelBillAPI(InputBillingQRCodeFragment.this, transaction, true);
                showProgress();
            }
        }).setNegativeButton(getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                changedItemByPosition(currentPosition);

                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgress();
        // Progress is hidden before the activity check, so it is cleared even when the fragment
        // has detached.
        if (getActivity() == null) return;

        ErrorHandler.showDialog(getActivity(), error);
    }


    public BroadcastReceiver mCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            if (intent != null) {
                boolean status = intent.getBooleanExtra("finished", false);
                String error = intent.getStringExtra("get_api_error");
                Log.i("BroadcastReceiver: ", "" + status);
                // A true "finished" with a non-empty get_api_error shows that error. A true
                // "finished" alone means completion. A missing or false extra is treated as
                // failure and opens the auto-cancel dialog.
                if (status && !TextUtils.isEmpty(error)) {
                    ErrorHandler.showDialog(getActivity(), error);
                } else if (status) {
                    gotoBillingCompleted();
                } else {
                    cancelTransaction(true);
                }
            }
        }
    };

    public void gotoBillingCompleted() {
        InputBillingCompleteFragment mFragment = InputBillingCompleteFragment.newInstance(transaction);
        UtilityFunctions.changeFragment(getActivity(), mFragment, true, false);
        // After switching to the completion screen (first changeFragment flag true), every job the
        // app scheduled is cancelled.
        scheduler.cancelAll();
    }

    @Override
    public void onBottomItemClicked(int flag) {
        // Flags 0 to 3 each open the cancel dialog with a navigation target; any other flag does
        // nothing.
        switch (flag) {
            case 0: //goto input billing
                showCancelDialog("goto_input_billing", getString(R.string.error_message_error_code_20011), 0);
                break;
            case 1: //goto history
                showCancelDialog("goto_history", getString(R.string.error_message_error_code_20011), 0);
                break;
            case 2: // goto admin
                showCancelDialog("goto_admin", getString(R.string.error_message_error_code_20011), 0);
                break;
            case 3: //goto settings
                showCancelDialog("goto_settings", getString(R.string.error_message_error_code_20011), 0);
                break;
        }
    }
}
