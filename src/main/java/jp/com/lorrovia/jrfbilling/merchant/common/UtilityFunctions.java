package jp.com.lorrovia.jrfbilling.merchant.common;

import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.activity.JrfApplication;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeLoginFragment;
import jp.com.lorrovia.jrfbilling.merchant.manager.AuthenticationManager;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;
import jp.com.lorrovia.jrfbilling.merchant.service.CheckedBillConfirmationService;

public class UtilityFunctions {
    /**
     * Only one dialog exists at a time. It keeps the activity it was created with until
     * stopProgressBar runs.
     */
    private static ProgressDialog progressDialog;

    /**
     * This method is responsible for changing fragments
     */
    public static void changeFragment(FragmentActivity activity, Fragment fragment, boolean isAddtoBackStack, boolean isVirtualKeyboardToKeep) {
        if (activity != null && fragment != null) {
            // The keyboard is hidden only when isVirtualKeyboardToKeep is false.
            if (!isVirtualKeyboardToKeep) {
                hideVirtualKeyboard(activity);
            }

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            if (isAddtoBackStack) {
                ft.addToBackStack(null);
            }
            ft.replace(R.id.container, fragment, Constants.CURRENT_FRAGMENT_TAG);
            // The commit is allowed after the activity has saved its state, but such a change can
            // be lost when the activity is restored.
            ft.commitAllowingStateLoss();
            // Runs the replace immediately, so the new fragment can be found by its tag as soon as
            // this method returns.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * This method is responsible to provide currency symbol
     *
     * @return Currency Symbol
     */
    public static String getCurrencySymbol(Locale locale) {
        // Currency.getInstance throws IllegalArgumentException for a locale with no country, such
        // as a language-only locale.
        if (locale == null)
            return "";
        else
            return Currency.getInstance(locale).getSymbol();
    }


    /**
     * Method to hide keyboard
     *
     * @ FragmentActivity context
     */
    public static void hideVirtualKeyboard(FragmentActivity context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow((context.getCurrentFocus() == null ? null :
                        context.getCurrentFocus().getWindowToken()),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Method to check if the string is empty or null
     *
     * @param text String value
     * @return true if string is not empty
     */
    public static boolean isStringNotEmpty(String text) {
        // Whitespace-only text counts as empty.
        return (text != null && TextUtils.getTrimmedLength(text) > 0);
    }

    /**
     * This method is responsible to convert date into specific format
     *
     * @param date   Date object
     * @param format Format ex: "yy-MM-dd HH:mm:ss"
     * @return String format date
     */
    public static String getFormatedDate(Date date, String format) {

        // A null date formats the current time. The pattern uses the default locale and time zone.
        if (date == null) {
            date = new Date();
        }
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }


    /**
     * Method to provide the date
     *
     * @param isTodayDate Today date
     * @return Date format
     */

    public static String getDate(boolean isTodayDate) {
        String pattern = "yyyy/MM/dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        if (isTodayDate) {
            // Setting the hour does not change the output, since the pattern has no time fields.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        } else {
            // Calendar clamps the day, so the 31st of a month becomes the last day of a 30-day
            // month three months earlier.
            calendar.add(Calendar.MONTH, -3);
        }
        return format.format(calendar.getTime());
    }

    /**
     * This method is responsible to validate email address
     */
    public static boolean isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*
        User id is an email address or a number without double byte characters
     */
    public static boolean isUserIdValid(String userId) {

        // A null id lands in the exception branch of the double-byte check and is rejected. Any
        // string of digits passes, whatever its length.
        if (isContainDoubleByteCharacter(userId)) {
            return false;
        } else if (!isEmailValid(userId)) {
            if (!isNumeric(userId))
                return false;
        }
        return true;
    }

    /*
        alphanumeric from 6 to 12 characters for employee password
    */
    public static boolean isPasswordValid(String password) {

        // Checks run in order: no double-byte characters, ASCII letters and digits only, then a
        // length of 6 to 12 inclusive. A null password is rejected by the first check.
        if (isContainDoubleByteCharacter(password)) {
            return false;
        } else if (!isAlphaNumeric(password)) {
            return false;
        } else if (password.length() <= 5 || password.length() >= 13) {
            return false;
        }
        return true;
    }

    /**
     * This method is responsible to provide device ID
     *
     * @param context Context
     * @return Device ID
     */
    public static String getDeviceId(Context context) {
        String deviceUniqueIdentifier = null;
        // From Android Q the IMEI is restricted, so ANDROID_ID is used. Below Q, getDeviceId needs
        // READ_PHONE_STATE and throws SecurityException without it. ANDROID_ID is the fallback
        // when it returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceUniqueIdentifier = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null) {
                deviceUniqueIdentifier = tm.getDeviceId();
            } else {
                deviceUniqueIdentifier = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        return deviceUniqueIdentifier;
    }

    /**
     * This method is responsible to tell whether string has double byte character
     *
     * @param value String
     * @return false if string doesn't have double byte character
     */
    public static boolean isContainDoubleByteCharacter(String value) {
        try {
            // Shift_JIS uses one byte for ASCII and two for other Japanese characters. "ab" gives
            // 2 bytes for 2 chars, while one kanji gives 2 bytes for 1 char. Any exception,
            // including one from a null value, counts as containing a double-byte character.
            int bytesLength = value.getBytes("SJIS").length;
            int valueLength = value.length();
            if (bytesLength > valueLength) {
                return true;
            }
        } catch (Exception exception) {
            return true;
        }
        return false;

    }

    /**
     * Method to check if the string is alphanumeric
     *
     * @param str the string to be checked
     * @return true if str contains only letters and digits
     */
    public static boolean isAlphaNumeric(String str) {
        // Accepts ASCII only, and the match must cover the whole string. An empty string fails and
        // null throws.
        String pattern = "[A-Za-z0-9]+";
        return str.matches(pattern);
    }

    /**
     * Method to check if the string is numeric
     *
     * @param str the string to be checked
     * @return true if str contains only digits
     */
    public static boolean isNumeric(String str) {
        // Follows the same rules as isAlphaNumeric, but for digits only.
        String pattern = "[0-9]+";
        return str.matches(pattern);
    }

    /**
     * Method to validate start date and end date
     *
     * @param startDate
     * @param endDate
     * @return true if start date is before or equal to end date
     */
    public static boolean isStartAndEndDateValid(String startDate, String endDate) {
        // Parsing is lenient and ignores trailing text, so a month of 13 rolls into the next year.
        // Equal dates pass, and unparseable input returns false.
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date date1 = sdformat.parse(startDate);
            Date date2 = sdformat.parse(endDate);
            if (date1.before(date2)) {
                return true;
            } else if (date1.equals(date2)) {
                return true;
            }
        } catch (ParseException pe) {
            Log.e("DateError: ", "" + pe.getMessage());
            pe.printStackTrace();
        }
        return false;
    }

    public static void showProgressBar(FragmentActivity activity) {
        try {
            // A second call while a dialog is showing does nothing.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(activity.getString(R.string.progress_title));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    public static void stopProgressBar(FragmentActivity activity) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            // Cleared, even when dismiss throws, so the next showProgressBar builds a new dialog.
            progressDialog = null;
        }
    }


    /**
     * Method to check if device has network connection
     *
     * @param context Context
     * @return true network is available
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /*
        Method to check and provide current locale of device being using
     */
    public Locale getCurrentLocale(Context context) {
        // Not static, unlike the rest of the class, so callers need an instance. From API 24 the
        // first locale in the user's list is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }


    /**
     * This method is responsible to provide Alert dialog builder
     */
    public static AlertDialog.Builder getAlertBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        // Back and outside touches do not close the dialog, so callers must add a button that
        // does.
        builder.setCancelable(false);
        return builder;
    }

    public static void setPlaceHolder(final View view, final String placeholderText) {
        // Replaces any focus listener already on the view. The hint is shown only while the view
        // has focus. The view must be an EditText, which AutoCompleteTextView is, or the cast
        // fails.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (view instanceof AutoCompleteTextView) {
                        ((AutoCompleteTextView) view).setHint(placeholderText);
                    } else
                        ((EditText) view).setHint(placeholderText);
                } else {
                    if (view instanceof AutoCompleteTextView) {
                        ((AutoCompleteTextView) view).setHint(null);
                    } else
                        ((EditText) view).setHint(null);
                }

            }
        });
    }


    /*
      This method is responsible to set input type for EditText
     */
    public static void setInputTypePassword(EditText editText) {
        editText.setTypeface(Typeface.DEFAULT);
        editText.setTransformationMethod(new PasswordTransformationMethod());
    }


    /**
     * This method is responsible to logout application
     */
    public static void logout(FragmentActivity activity) {
        if (activity == null)
            return;
        // The login screen is not added to the back stack, so Back cannot return to the screen
        // being left. The keyboard is not hidden here.
        UtilityFunctions.changeFragment(activity, new EmployeeLoginFragment(), false, true);

        // Delete Session Token
        AuthenticationManager.getInstance().setAuthToken("");
    }

    /*
        Method to get Job Builder
        @param transaction model is passed
        return JobInfo.Builder object
    */
    public static JobInfo.Builder getJobBuilder(Transaction transaction) {
        ComponentName componentName = new ComponentName(JrfApplication.getAppContext(), CheckedBillConfirmationService.class);
        // Uses the fixed job id 1, so scheduling another builder replaces any pending job with the
        // same id.
        JobInfo.Builder builder = new JobInfo.Builder(1, componentName);

        //Pass transaction object to service
        PersistableBundle bundle = new PersistableBundle();
        // Extras must fit in a PersistableBundle, which takes strings but not arbitrary objects,
        // so the transaction is passed as JSON.
        bundle.putString("bundle_transaction", getTransactionJsonString(transaction));
        builder.setExtras(bundle);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        return builder;
    }


    public static String getTransactionJsonString(Transaction transaction) {
        Gson gson = new Gson();
        return gson.toJson(transaction);
    }
}
