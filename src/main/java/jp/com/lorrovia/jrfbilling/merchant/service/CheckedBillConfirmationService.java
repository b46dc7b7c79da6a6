package jp.com.lorrovia.jrfbilling.merchant.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Calendar;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IBillConfirmCallback;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.Constants;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckedBillConfirmationService extends JobService implements IBillConfirmCallback, IResponseCallback {

    /**
     * Static, so every instance of this service shares the count and it carries over between job
     * runs. It is cleared only by resetCounter or by reaching the retry limit.
     */
    private static int count = 0;

    private JobScheduler jobScheduler;
    private JobParameters jobParameters;
    private Transaction transaction;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i("onStartJob", "Called " + Calendar.getInstance().getTime());
        jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        this.jobParameters = params;
        transaction = getTransaction(params);
        new RepeatTask(this).execute();
        // Returning true keeps the job held while the API call runs on another thread, until a
        // callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("onStopJob", "Called");
        // With false, the system does not reschedule a job it stopped.
        return false;
    }

    //Constructs transaction item
    private Transaction getTransaction(JobParameters job) {
        // The transaction arrives as Gson JSON under "bundle_transaction". If the key is missing,
        // the JSON is null and Gson returns null.
        String json = job.getExtras().
                getString("bundle_transaction");
        Gson gson = new Gson();
        return gson.fromJson(json, Transaction.class);
    }

    //Schedules the next run: not before 10 sec, at the latest after 1000 sec
    private void constructJobs() {
        JobInfo.Builder builder = UtilityFunctions.getJobBuilder(transaction);
        builder.setMinimumLatency(10000L);
        builder.setOverrideDeadline(1000000L);
        jobScheduler.schedule(builder.build());
    }

    //Finishes the job for a retry
    private void finishedJob(JobParameters job, boolean needsReschedule) {
        //For Jobs > Checking Build version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, needsReschedule is ignored. The job finishes with reschedule true
            // and a new job is scheduled straight away with the delays from constructJobs.
            jobFinished(job, true);
            constructJobs();
        } else {
            jobFinished(job, needsReschedule);
        }
    }

    @Override
    public void onConfirm(String status) {

        Log.i("onConfirm:Service", "Called");

//        If the status is ok then the bill is paid, else the bill is unpaid or not found
//        and the Checked API is called again up to the retry limit
        count++;
        // The match is case-insensitive, and a null or empty status counts as not paid.
        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("ok")) {

            Log.i("onConfirm", "Called " + status);

            //To stop the job
            resetCounter();
            jobFinished(jobParameters, true);
            jobScheduler.cancelAll();

            sendStatus(true);

        } else {

            Log.i("onConfirm2", "Called " + count + status);

            // With TOTAL_RETRIES_COUNT set to N, the Nth not-paid result ends all jobs. Earlier
            // ones finish this run and schedule the next, as onErrorResponse does.
            if (count >= Constants.TOTAL_RETRIES_COUNT) {

                //Stop and report failure once the retry limit is reached
                count = 0;
                jobFinished(jobParameters, true);
                jobScheduler.cancelAll();

                sendStatus(false);

            } else {
                finishedJob(jobParameters, false);
            }

        }
    }

    //Sends a local broadcast with the job status
    private void sendStatus(boolean status) {
        Intent intent = new Intent("jobfinish");
        intent.putExtra("finished", status);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    //Sends a local broadcast with the job status and the API error message
    private void sendStatus(boolean status, String apiError) {
        Intent intent = new Intent("jobfinish");
        intent.putExtra("finished", status);
        intent.putExtra("get_api_error", apiError);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Only issues the API call. The result comes back through onResponse or onErrorResponse on
     * this service.
     */
    private class RepeatTask extends AsyncTask<Void, Void, Void> {

        private IResponseCallback responseCallback;

        public RepeatTask(IResponseCallback responseCallback) {
            this.responseCallback = responseCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            APIManager.getInstance().invokeTransactionConfirmAPI(responseCallback, transaction);
            return null;
        }
    }

    //Callback success method from IResponseCallback
    @Override
    public void onResponse(JSONObject response) {
        try {

            // Only an "ok" status acts here; a missing or any other status is ignored.
            if (response != null && response.has("status")) {

                String status = response.getString("status");

                if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("ok")) {

                    Log.i("onConfirm", "Called " + status);


                    //To stop the job
                    resetCounter();
                    jobFinished(jobParameters, true);
                    jobScheduler.cancelAll();

                    sendStatus(true);

                }
            }

        } catch (JSONException exception) {
            Log.e("JSONException: ", "" + exception);
            exception.printStackTrace();
        }
    }

    //Callback error method from IResponseCallback
    @Override
    public void onErrorResponse(VolleyError error) {

        //Recall when payment failed and need to resend the API
        count++;
        Log.i("onConfirm2", "Called " + count);

        //Payment Failed 40016
        String errorMessage = ErrorHandler.getErrorMessgae(this, error);

        // Only the error whose localized message equals the 40016 string is retried. Every other
        // error stops the job.
        if (errorMessage.equalsIgnoreCase(getString(R.string.error_message_error_code_40016))) {

            if (count >= Constants.TOTAL_RETRIES_COUNT) {

                //Stop and report failure once the retry limit is reached
                count = 0;
                jobFinished(jobParameters, true);
                jobScheduler.cancelAll();

                sendStatus(false);

            } else {
                // On Android N and later this also schedules the next run. Below N, the run
                // finishes without reschedule.
                finishedJob(jobParameters, false);
            }

        } else {
            //To stop the job
            jobFinished(jobParameters, true);
            jobScheduler.cancelAll();

            //Reset Count variable after job is stopped
            resetCounter();

            //Any other error stops the job and is reported with its message
            sendStatus(true, errorMessage);

        }
    }

    //Resets the retry counter, which is static and outlives the service
    public static void resetCounter() {
        count = 0;
    }

    public static int getCount() {
        return count;
    }
}
