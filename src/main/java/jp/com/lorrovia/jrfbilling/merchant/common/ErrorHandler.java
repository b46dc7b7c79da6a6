/*
 * Turns failed Volley requests into user-facing text and shows that text in a full-screen dialog
 * that cannot be dismissed except through its button. A VolleyError goes through showDialog to
 * getErrorMessgae. That method checks for a connectivity failure first, then reads the response
 * body as JSON, and finally picks a message from a table keyed by the server's "code" or from a
 * table keyed by HTTP status. A second showDialog overload skips the lookup and displays a ready
 * string. Both dialogs send the user to EmployeeLoginFragment when the message contains either of
 * two specific texts. All members are static and keep no shared state, so calls may happen in any
 * order.
 */
package jp.com.lorrovia.jrfbilling.merchant.common;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.fragment.EmployeeLoginFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper; every method is static and reads only its arguments, so no instance is ever
 * needed.
 */
public class ErrorHandler {

    /**
     * Resolves a display message in this order: connectivity failure, then a parsed error body
     * with a code, then the body's message or status, then a generic unknown-error text. A null
     * error fails both instanceof checks and the null test below, so it ends in the unknown-error
     * branch instead of throwing. The result is never null.
     */
    public static String getErrorMessgae(Context context, VolleyError error) {
        String errorMessage = "";
        // This runs before the response is examined, so a connectivity failure always shows the
        // same text no matter what else the error carries. It uses the same string id that the
        // code table maps for ERROR_CODE_40011.
        if (isNetworkProblem(error)) {
            errorMessage = context.getString(R.string.error_message_error_code_40011);
        } else if (error != null && error.networkResponse != null) {
            int statusCode = error.networkResponse.statusCode;
            Log.i("StatusCode: ", "" + statusCode);

            try {
                // The raw body bytes are decoded with the platform default charset and must form a
                // JSON object. An HTML page, an empty body or a JSON array throws JSONException
                // and takes the status-only path in the catch.
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                // description starts as the generic unknown-error text and is replaced only when
                // the body has a "message" key. It is the fallback whenever neither table has an
                // entry.
                String errorCode, description = context.getString(R.string.error_message_unknown_error);
                if (jsonObject.has("message")) {
                    description = jsonObject.getString("message");
                    Log.i("Description: ", "" + description);
                }

                // A missing "code" key becomes the empty string rather than null. This keeps the
                // check below from dereferencing null and routes the body to the status table.
                if (jsonObject.has("code")) {
                    errorCode = jsonObject.getString("code");
                } else {
                    errorCode = "";
                }

                Log.i("ErrorCode: ", "" + errorCode);
                // With a non-empty code, the code table decides and the HTTP status is never
                // consulted. For example, a 400 body with a code equal to ERROR_CODE_20001 shows
                // the 20001 text, not the bad-request text.
                if (!errorCode.isEmpty() && errorCode != null) {
                    errorMessage += getErrorMessage(context, statusCode, errorCode, description);
                } else {
                    // Without a code, the status table decides. For example, a 404 with body
                    // {"message":"x"} shows the 40007 text, and a 409 with the same body shows
                    // "x", because 409 has no case.
                    errorMessage += getErrorMessage(context, statusCode, description);
                }
            } catch (JSONException e) {
                errorMessage += getErrorMessage(context, statusCode, "");
                Log.e("ErrorMessage", e.getMessage());
            }

        } else {
            errorMessage = context.getString(R.string.error_message_unknown_error);
        }

        // Every branch logs the final text once before returning. A caller that wants only the
        // string still produces this log entry.
        Log.e("ErrorMessage", errorMessage);
        return errorMessage;
    }

    /**
     * Status-only lookup used when the body lacks a code or is not JSON. It returns errorTile
     * unchanged for any status that has no case, including every 2xx, 3xx and most 4xx values.
     */
    private static String getErrorMessage(Context context, int statusCode, String errorTile) {
        String errorMessage = errorTile;
        // Several statuses reuse the ids of the 400xx code table. A plain 403, 404, 408, 500/502
        // or 503 therefore reads exactly like a body carrying code 40006, 40007, 40008, 40009 or
        // 40010.
        switch (statusCode) {
            case 400:
                errorMessage = context.getString(R.string.error_message_bad_request);
                break;
            case 401:
                errorMessage = context.getString(R.string.error_message_unauthorized);
                break;
            case 403:
                errorMessage = context.getString(R.string.error_message_error_code_40006);
                break;
            case 404:
                errorMessage = context.getString(R.string.error_message_error_code_40007);
                break;
            case 408:
                errorMessage = context.getString(R.string.error_message_error_code_40008);
                break;
            case 500:
                errorMessage = context.getString(R.string.error_message_error_code_40009);
                break;
            // 502 shares the 500 text, so users cannot tell the two apart from the message.
            case 502:
                errorMessage = context.getString(R.string.error_message_error_code_40009);
                break;
            case 503:
                errorMessage = context.getString(R.string.error_message_error_code_40010);
                break;
        }

        return errorMessage;
    }

    /**
     * Code-keyed lookup: each case replaces errorTile with the localized text from
     * context.getString, and a code that matches no case returns errorTile as given. Switching on
     * a String throws NullPointerException when errorCode is null, so outside callers must pass a
     * non-null code. The status argument plays no part in the choice.
     */
    public static String getErrorMessage(Context context, int statusCode, String errorCode, String errorTile) {
        String errorMessage = errorTile;
        // Case labels are ErrorCode constants, which must be compile-time String constants for
        // this switch to compile. Matching is exact and case-sensitive, with no trimming.
        switch (errorCode) {
            // Each branch pairs one constant with one resource id. A new server code needs both a
            // constant in ErrorCode and a case here; otherwise it shows the server's message or
            // the unknown-error text.
            case ErrorCode.ERROR_CODE_10014:
                errorMessage = context.getString(R.string.error_message_sufficient_code_10014);
                break;
            case ErrorCode.ERROR_CODE_20001:
                errorMessage = context.getString(R.string.error_message_error_code_20001);
                break;
            case ErrorCode.ERROR_CODE_20002:
                errorMessage = context.getString(R.string.error_message_error_code_20002);
                break;
            case ErrorCode.ERROR_CODE_20003:
                errorMessage = context.getString(R.string.error_message_error_code_20003);
                break;
            case ErrorCode.ERROR_CODE_20004:
                errorMessage = context.getString(R.string.error_message_error_code_20004);
                break;
            case ErrorCode.ERROR_CODE_20005:
                errorMessage = context.getString(R.string.error_message_error_code_20005);
                break;
            case ErrorCode.ERROR_CODE_20006:
                errorMessage = context.getString(R.string.error_message_error_code_20006);
                break;
            case ErrorCode.ERROR_CODE_20007:
                errorMessage = context.getString(R.string.error_message_error_code_20007);
                break;
            case ErrorCode.ERROR_CODE_20008:
                errorMessage = context.getString(R.string.error_message_error_code_20008);
                break;
            case ErrorCode.ERROR_CODE_20009:
                errorMessage = context.getString(R.string.error_message_error_code_20009);
                break;
            case ErrorCode.ERROR_CODE_20010:
                errorMessage = context.getString(R.string.error_message_error_code_20010);
                break;
            case ErrorCode.ERROR_CODE_20011:
                errorMessage = context.getString(R.string.error_message_error_code_20011);
                break;
            case ErrorCode.ERROR_CODE_20012:
                errorMessage = context.getString(R.string.error_message_error_code_20012);
                break;
            case ErrorCode.ERROR_CODE_30001:
                errorMessage = context.getString(R.string.error_message_error_code_30001);
                break;
            case ErrorCode.ERROR_CODE_30002:
                errorMessage = context.getString(R.string.error_message_error_code_30002);
                break;
            case ErrorCode.ERROR_CODE_30003:
                errorMessage = context.getString(R.string.error_message_error_code_30003);
                break;
            case ErrorCode.ERROR_CODE_30004:
                errorMessage = context.getString(R.string.error_message_error_code_30004);
                break;
            case ErrorCode.ERROR_CODE_30005:
                errorMessage = context.getString(R.string.error_message_error_code_30005);
                break;
            case ErrorCode.ERROR_CODE_30006:
                errorMessage = context.getString(R.string.error_message_error_code_30006);
                break;
            case ErrorCode.ERROR_CODE_30007:
                errorMessage = context.getString(R.string.error_message_error_code_30007);
                break;
            case ErrorCode.ERROR_CODE_30008:
                errorMessage = context.getString(R.string.error_message_error_code_30008);
                break;
            case ErrorCode.ERROR_CODE_30009:
                errorMessage = context.getString(R.string.error_message_error_code_30009);
                break;
            case ErrorCode.ERROR_CODE_30010:
                errorMessage = context.getString(R.string.error_message_error_code_30010);
                break;
            case ErrorCode.ERROR_CODE_30011:
                errorMessage = context.getString(R.string.error_message_error_code_30011);
                break;
            case ErrorCode.ERROR_CODE_30012:
                errorMessage = context.getString(R.string.error_message_error_code_30012);
                break;
            case ErrorCode.ERROR_CODE_30013:
                errorMessage = context.getString(R.string.error_message_error_code_30013);
                break;
            case ErrorCode.ERROR_CODE_30014:
                errorMessage = context.getString(R.string.error_message_error_code_30014);
                break;
            case ErrorCode.ERROR_CODE_30015:
                errorMessage = context.getString(R.string.error_message_error_code_30015);
                break;
            case ErrorCode.ERROR_CODE_30016:
                errorMessage = context.getString(R.string.error_message_error_code_30016);
                break;
            case ErrorCode.ERROR_CODE_30017:
                errorMessage = context.getString(R.string.error_message_error_code_30017);
                break;
            case ErrorCode.ERROR_CODE_30018:
                errorMessage = context.getString(R.string.error_message_error_code_30018);
                break;
            case ErrorCode.ERROR_CODE_30019:
                errorMessage = context.getString(R.string.error_message_error_code_30019);
                break;
            case ErrorCode.ERROR_CODE_30020:
                errorMessage = context.getString(R.string.error_message_error_code_30020);
                break;
            case ErrorCode.ERROR_CODE_30021:
                errorMessage = context.getString(R.string.error_message_error_code_30021);
                break;
            case ErrorCode.ERROR_CODE_30022:
                errorMessage = context.getString(R.string.error_message_error_code_30022);
                break;
            case ErrorCode.ERROR_CODE_30023:
                errorMessage = context.getString(R.string.error_message_error_code_30023);
                break;
            case ErrorCode.ERROR_CODE_30024:
                errorMessage = context.getString(R.string.error_message_error_code_30024);
                break;
            case ErrorCode.ERROR_CODE_30025:
                errorMessage = context.getString(R.string.error_message_error_code_30025);
                break;
            case ErrorCode.ERROR_CODE_30026:
                errorMessage = context.getString(R.string.error_message_error_code_30026);
                break;
            case ErrorCode.ERROR_CODE_30027:
                errorMessage = context.getString(R.string.error_message_error_code_30027);
                break;
            case ErrorCode.ERROR_CODE_30028:
                errorMessage = context.getString(R.string.error_message_error_code_30028);
                break;
            case ErrorCode.ERROR_CODE_30029:
                errorMessage = context.getString(R.string.error_message_error_code_30029);
                break;
            case ErrorCode.ERROR_CODE_30030:
                errorMessage = context.getString(R.string.error_message_error_code_30030);
                break;
            case ErrorCode.ERROR_CODE_30031:
                errorMessage = context.getString(R.string.error_message_error_code_30031);
                break;
            case ErrorCode.ERROR_CODE_30032:
                errorMessage = context.getString(R.string.error_message_error_code_30032);
                break;
            case ErrorCode.ERROR_CODE_30033:
                errorMessage = context.getString(R.string.error_message_error_code_30033);
                break;
            case ErrorCode.ERROR_CODE_30034:
                errorMessage = context.getString(R.string.error_message_error_code_30034);
                break;
            case ErrorCode.ERROR_CODE_30035:
                errorMessage = context.getString(R.string.error_message_error_code_30035);
                break;
            case ErrorCode.ERROR_CODE_30036:
                errorMessage = context.getString(R.string.error_message_error_code_30036);
                break;
            case ErrorCode.ERROR_CODE_30037:
                errorMessage = context.getString(R.string.error_message_error_code_30037);
                break;
            case ErrorCode.ERROR_CODE_30038:
                errorMessage = context.getString(R.string.error_message_error_code_30038);
                break;
            case ErrorCode.ERROR_CODE_30039:
                errorMessage = context.getString(R.string.error_message_error_code_30039);
                break;
            case ErrorCode.ERROR_CODE_30040:
                errorMessage = context.getString(R.string.error_message_error_code_30040);
                break;
            case ErrorCode.ERROR_CODE_30041:
                errorMessage = context.getString(R.string.error_message_error_code_30041);
                break;
            case ErrorCode.ERROR_CODE_30042:
                errorMessage = context.getString(R.string.error_message_error_code_30042);
                break;
            case ErrorCode.ERROR_CODE_30043:
                errorMessage = context.getString(R.string.error_message_error_code_30043);
                break;
            case ErrorCode.ERROR_CODE_30044:
                errorMessage = context.getString(R.string.error_message_error_code_30044);
                break;
            case ErrorCode.ERROR_CODE_30045:
                errorMessage = context.getString(R.string.error_message_error_code_30045);
                break;
            case ErrorCode.ERROR_CODE_30046:
                errorMessage = context.getString(R.string.error_message_error_code_30046);
                break;
            case ErrorCode.ERROR_CODE_30047:
                errorMessage = context.getString(R.string.error_message_error_code_30047);
                break;
            case ErrorCode.ERROR_CODE_30048:
                errorMessage = context.getString(R.string.error_message_error_code_30048);
                break;
            case ErrorCode.ERROR_CODE_30049:
                errorMessage = context.getString(R.string.error_message_error_code_30049);
                break;
            case ErrorCode.ERROR_CODE_40001:
                errorMessage = context.getString(R.string.error_message_error_code_40001);
                break;
            case ErrorCode.ERROR_CODE_40002:
                errorMessage = context.getString(R.string.error_message_error_code_40002);
                break;
            case ErrorCode.ERROR_CODE_40003:
                errorMessage = context.getString(R.string.error_message_error_code_40003);
                break;
            case ErrorCode.ERROR_CODE_40004:
                errorMessage = context.getString(R.string.error_message_error_code_40004);
                break;
            case ErrorCode.ERROR_CODE_40005:
                errorMessage = context.getString(R.string.error_message_error_code_40005);
                break;
            case ErrorCode.ERROR_CODE_40006:
                errorMessage = context.getString(R.string.error_message_error_code_40006);
                break;
            case ErrorCode.ERROR_CODE_40007:
                errorMessage = context.getString(R.string.error_message_error_code_40007);
                break;
            case ErrorCode.ERROR_CODE_40008:
                errorMessage = context.getString(R.string.error_message_error_code_40008);
                break;
            case ErrorCode.ERROR_CODE_40009:
                errorMessage = context.getString(R.string.error_message_error_code_40009);
                break;
            case ErrorCode.ERROR_CODE_40010:
                errorMessage = context.getString(R.string.error_message_error_code_40010);
                break;
            case ErrorCode.ERROR_CODE_40011:
                errorMessage = context.getString(R.string.error_message_error_code_40011);
                break;
            case ErrorCode.ERROR_CODE_40012:
                errorMessage = context.getString(R.string.error_message_error_code_40012);
                break;
            case ErrorCode.ERROR_CODE_40013:
                errorMessage = context.getString(R.string.error_message_error_code_40013);
                break;
            case ErrorCode.ERROR_CODE_40014:
                errorMessage = context.getString(R.string.error_message_error_code_40014);
                break;
            case ErrorCode.ERROR_CODE_40015:
                errorMessage = context.getString(R.string.error_message_error_code_40015);
                break;
            case ErrorCode.ERROR_CODE_40016:
                errorMessage = context.getString(R.string.error_message_error_code_40016);
                break;
            case ErrorCode.ERROR_CODE_40017:
                errorMessage = context.getString(R.string.error_message_error_code_40017);
                break;
            case ErrorCode.ERROR_CODE_40018:
                errorMessage = context.getString(R.string.error_message_error_code_40018);
                break;
            case ErrorCode.ERROR_CODE_40019:
                errorMessage = context.getString(R.string.error_message_error_code_40019);
                break;
            // This case uses a resource whose name differs from the error_message_error_code_
            // pattern followed by the others, so searches by that pattern will miss it.
            case ErrorCode.ERROR_CODE_40034:
                errorMessage = context.getString(R.string.error_message_transaction_expired_error_code_40034);
                break;
            case ErrorCode.ERROR_CODE_50013:
                errorMessage = context.getString(R.string.error_message_error_code_50013);
                break;
            case ErrorCode.ERROR_CODE_50014:
                errorMessage = context.getString(R.string.error_message_error_code_50014);
                break;
            case ErrorCode.ERROR_CODE_50015:
                errorMessage = context.getString(R.string.error_message_error_code_50015);
                break;
            case ErrorCode.ERROR_CODE_50043:
                errorMessage = context.getString(R.string.error_message_error_code_50043);
                break;
            case ErrorCode.ERROR_CODE_50044:
                errorMessage = context.getString(R.string.error_message_error_code_50044);
                break;
            case ErrorCode.ERROR_CODE_50049:
                errorMessage = context.getString(R.string.error_message_error_code_50049);
                break;
            case ErrorCode.ERROR_CODE_50050:
                errorMessage = context.getString(R.string.error_message_error_code_50050);
                break;
            case ErrorCode.ERROR_CODE_50060:
                errorMessage = context.getString(R.string.error_message_error_code_50060);
                break;
            case ErrorCode.ERROR_CODE_50061:
                errorMessage = context.getString(R.string.error_message_error_code_50061);
                break;
            case ErrorCode.ERROR_CODE_50062:
                errorMessage = context.getString(R.string.error_message_error_code_50062);
                break;
        }

        // errorTile comes back untouched when nothing matched. The getErrorMessgae path supplies
        // the server message or unknown-error text, so its callers never see an empty result from
        // this branch.
        return errorMessage;
    }

    /**
     * Either Volley type counts as a connectivity failure. Any other subtype, and null, returns
     * false.
     */
    private static boolean isNetworkProblem(VolleyError error) {
        return (error instanceof NetworkError || error instanceof NoConnectionError);
    }

    /**
     * A null context returns silently and shows nothing. The context must be usable for building a
     * dialog. It must also be a FragmentActivity, because the button handler casts it before
     * navigating.
     */
    public static void showDialog(Context context, VolleyError error) {
        if (context == null) {
            return;
        }

        // The text is resolved once, before the dialog is built. The same final string is shown
        // and later tested in the click handler.
        final String errorMsg = getErrorMessgae(context, error);
        Log.i("Error-MSG:", " " + errorMsg);
        // Inflating with a null parent means the layout's root view gets no parent layout params.
        // The size is therefore forced through the window attributes below.
        View v1 = LayoutInflater.from(context).inflate(R.layout.error_pop_up, null);
        TextView tv = v1.findViewById(R.id.tv_show_error);
        TextView ok = v1.findViewById(R.id.btn_error_ok);
        // create() builds the dialog and its window without showing it. This lets the window
        // attributes be changed before show().
        final Dialog mErrorDialog = new AlertDialog.Builder(context).setView(v1).create();
        // The current window attributes are copied first so that only the width and height change
        // and every other window setting is kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mErrorDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        tv.setText(errorMsg);
        // Back presses and outside touches cannot close the dialog, so the OK button is the only
        // way out. The login redirect below therefore runs whenever the message matches.
        mErrorDialog.setCancelable(false);
        // The attributes are applied before show() so that the dialog first appears at full width
        // and height.
        mErrorDialog.getWindow().setAttributes(lp);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match uses text containment on the resolved message, not the error code. Any
                // message that includes either localized text triggers the redirect, including a
                // server "message" field that quotes it.
                if (errorMsg.contains(context.getString(R.string.error_message_error_code_40003)) || errorMsg.contains(context.getString(R.string.error_message_error_code_40014))) {
                    EmployeeLoginFragment employeeLoginFragment = new EmployeeLoginFragment();
                    // The context is cast to FragmentActivity here; passing any other Context type
                    // throws ClassCastException at click time, not when the dialog is shown.
                    UtilityFunctions.changeFragment((FragmentActivity) context, employeeLoginFragment, false, false);
                }

                // The dialog is dismissed on every click, after the optional fragment change,
                // whether or not the redirect ran.
                mErrorDialog.dismiss();
            }
        });
        // show() is the last step, so the text, cancel policy, size and click handler are all in
        // place before the dialog appears.
        mErrorDialog.show();
    }

    /**
     * Same dialog as the VolleyError overload, but it displays a caller-supplied string. A null
     * context or a null message returns without showing anything, which the other overload cannot
     * hit because its text is never null.
     */
    public static void showDialog(final Context context, final String errorMsg) {
        if (context == null || errorMsg == null) {
            return;
        }

        Log.i("Error-MSG:", " " + errorMsg);
        View v1 = LayoutInflater.from(context).inflate(R.layout.error_pop_up, null);
        TextView tv = v1.findViewById(R.id.tv_show_error);
        TextView ok = v1.findViewById(R.id.btn_error_ok);
        final Dialog mErrorDialog = new AlertDialog.Builder(context).setView(v1).create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mErrorDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        tv.setText(errorMsg);
        mErrorDialog.setCancelable(false);
        mErrorDialog.getWindow().setAttributes(lp);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redirect rule shared with the other overload. A caller string that merely
                // contains either localized text also sends the user to the employee login screen.
                if (errorMsg.contains(context.getString(R.string.error_message_error_code_40003)) || errorMsg.contains(context.getString(R.string.error_message_error_code_40014))) {
                    EmployeeLoginFragment employeeLoginFragment = new EmployeeLoginFragment();
                    // The context must be a FragmentActivity here too, or the click throws
                    // ClassCastException.
                    UtilityFunctions.changeFragment((FragmentActivity) context, employeeLoginFragment, false, false);
                }

                mErrorDialog.dismiss();
            }
        });
        // Nothing is returned and no reference to the dialog is kept. Callers cannot close it
        // themselves; only the OK button does.
        mErrorDialog.show();
    }
}
