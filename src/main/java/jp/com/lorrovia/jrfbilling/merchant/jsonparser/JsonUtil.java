/*
 * Builds the JSON bodies for the merchant API calls and reads typed values from JSON replies. Each
 * builder combines its arguments with values read at call time from SharedPrefSingleton (merchant
 * and terminal ids) and AuthenticationManager (token and logged-in staff). The merchant login is
 * the only builder that reads neither. So the other bodies carry whatever those stores hold when
 * they are built. A builder that hits a JSONException logs it and still returns the object filled
 * so far. The getParse helpers return an empty or zero default in place of a missing key or a null
 * object.
 */
package jp.com.lorrovia.jrfbilling.merchant.jsonparser;

import android.util.Log;

import jp.com.lorrovia.jrfbilling.merchant.common.SharedPrefSingleton;
import jp.com.lorrovia.jrfbilling.merchant.manager.AuthenticationManager;
import jp.com.lorrovia.jrfbilling.merchant.model.Merchant;
import jp.com.lorrovia.jrfbilling.merchant.model.MerchantStaff;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;
import jp.com.lorrovia.jrfbilling.merchant.model.TransactionSearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless: every member is static and no field is kept.
 */
public class JsonUtil {


    /**
     * Merchant Login JSON Request Parser
     *
     * @param mMerchant the credential for api request
     * @return JSONObject
     */
    public static JSONObject getMerchantLoginJsonObject(Merchant mMerchant) {
        Log.i("MerchantLoginJsonObject", "Called");
        // JSONObject.put with a null value removes the key instead of storing null, so a null
        // merchant id, password or terminal id is simply left out of the body.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("merchant_id", mMerchant.getMerchantId());
            Log.i("merchant_id", mMerchant.getMerchantId());
            jsonRequest.put("password", mMerchant.getMerchantPassword());
            Log.i("password", "********");
            jsonRequest.put("terminal_id", mMerchant.getTerminalId());
            Log.i("terminal_id", mMerchant.getTerminalId());
        } catch (JSONException e) {
            // put stops at the failing key, so the returned object lacks that key and all keys
            // after it.
            Log.e("MerLoginJObject-ERROR:",""+e.getMessage());
            e.printStackTrace();
        }
        // Only the keys are logged, as the body holds the password
        Log.i("RequestBody: ",""+jsonRequest.names());
        return jsonRequest;
    }

    /**
     * Merchant Staff Login JSON Request Parser
     *
     * @param mMerchantStaffAuthentication the credential for api request
     * @return JSONObject
     */
    public static JSONObject getMerchantStaffLoginJsonObject(MerchantStaff mMerchantStaffAuthentication) {
        Log.i("MerStaffLoginJsonObject", "Called");
        JSONObject jsonRequest = new JSONObject();
        try {

            // Merchant and terminal ids come from SharedPrefSingleton rather than the staff
            // argument, so they must be stored there before this body is built.
            jsonRequest.put("merchant_id", SharedPrefSingleton.getInstance().getMerchantId());
            Log.i("merchant_id", SharedPrefSingleton.getInstance().getMerchantId());
            jsonRequest.put("merchant_staff_id", mMerchantStaffAuthentication.getStaffId());
            Log.i("merchant_staff_id", mMerchantStaffAuthentication.getStaffId());
            jsonRequest.put("password", mMerchantStaffAuthentication.getStaffPassword());
            Log.i("password", "********");
            jsonRequest.put("terminal_id",SharedPrefSingleton.getInstance().getTerminalId());
            Log.i("terminal_id", SharedPrefSingleton.getInstance().getTerminalId());
        } catch (JSONException e) {
            Log.e("MerLoginJObject-ERROR:",""+e.getMessage());
            e.printStackTrace();
        }

        // Only the keys are logged, as the body holds the password
        Log.i("RequestBody: ",""+jsonRequest.names());
        return jsonRequest;
    }

    /**
     * To get Merchant Staff information
     *
     * @param staffID from user input
     * @return JSONObject for Post request
     */
    public static JSONObject getMerchantStaffInfoJsonObject(String staffID) {
        Log.i("MerStaffInfoJsonObject", "Called");
        JSONObject jsonRequest = new  JSONObject();
        try {

            jsonRequest.put("merchant_id", SharedPrefSingleton.getInstance().getMerchantId());
            // The staff id comes from the caller, while merchant id and token come from the shared
            // stores; this body has no terminal_id.
            jsonRequest.put("merchant_staff_id",staffID );
            jsonRequest.put("token", AuthenticationManager.getInstance().getAuthToken());

        } catch (JSONException e) {
            Log.e("MerSInfoJObject-ERROR:",""+e.getMessage());
            e.printStackTrace();
        }

        Log.i("RequestBody: ",""+jsonRequest.names());
        return jsonRequest;
    }

    /**
     * To get Reserve or cancel Transaction JSON Request Parser
     *
     * @param transaction  the transaction to reserve or cancel
     * @param isCancelBill true to send the transaction id, false to send the amount
     * @return JSONObject
     */
    public static JSONObject getReserveOrCancelBillJsonObject(Transaction transaction, boolean isCancelBill) {
        Log.i("ResCancelBillJsonObject", "Called");
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("merchant_id", SharedPrefSingleton.getInstance().getMerchantId());
            Log.i("MSI: ", " " + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
            // The staff id is that of the logged-in staff from AuthenticationManager, not one
            // taken from the transaction.
            jsonRequest.put("merchant_staff_id", AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
            jsonRequest.put("transaction_reason", transaction.getTransactionNote());

            // Cancelling a bill sends the transaction id, reserving one sends only the amount
            if (!isCancelBill)
                jsonRequest.put("amount",  transaction.getAmount());
            else
                jsonRequest.put("transaction_id",transaction.getTransactionId());
            jsonRequest.put("token",AuthenticationManager.getInstance().getAuthToken());
            jsonRequest.put("terminal_id", SharedPrefSingleton.getInstance().getTerminalId());
        } catch (JSONException e) {
            Log.e("ResCBillJObject-ERROR:",""+e.getMessage());
            e.printStackTrace();
        }
        Log.i("RequestBody: ",""+jsonRequest.names());

        return jsonRequest;
    }

    /**
     * To get the Confirm and Reject bill JSON Request Parser
     *
     * @param transaction the transaction to confirm
     * @return JSONObject
     */
    public static JSONObject getBillConfirmationJsonObject(Transaction transaction) {
        Log.i("ConfirmBillJsonObject", "Called");
        JSONObject jsonObject = new JSONObject();
        try {

            // Unlike the reserve body, this one always sends both amount and transaction_id.
            jsonObject.put("merchant_id", SharedPrefSingleton.getInstance().getMerchantId());
            Log.i("MerchantID: ", " " + SharedPrefSingleton.getInstance().getMerchantId());
            jsonObject.put("merchant_staff_id", AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
            Log.i("MerchantStaffID: ", " " + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
            jsonObject.put("amount", transaction.getAmount());
            Log.i("Amount: ", " " + transaction.getAmount());
            jsonObject.put("token", AuthenticationManager.getInstance().getAuthToken());
            Log.i("Token: ", " " + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
            jsonObject.put("transaction_id", transaction.getTransactionId());
            Log.i("TransactionID: ", " " + transaction.getTransactionId());
            jsonObject.put("terminal_id", SharedPrefSingleton.getInstance().getTerminalId());
            Log.i("TerminalId: ", " " + SharedPrefSingleton.getInstance().getTerminalId());
        } catch (JSONException e) {
            Log.e("ConBillJObject-ERROR:",""+e.getMessage());
            e.printStackTrace();
        }
        Log.i("RequestBody: ",""+jsonObject.names());
        return jsonObject;
    }

    /**
     * To get Merchant Staff Registration JSON Request Parser
     *
     * @param registerStaff    for getting the Staff Information
     * @param isRegisterStaff for Check either register or update staff
     * @return JSONObject
     */
    public static JSONObject getMerchantStaffRegistrationJsonObject(MerchantStaff registerStaff, boolean isRegisterStaff) {
        Log.i("MerStaffRegJsonObject", "Called");
        JSONObject jsonObjectRequest = new JSONObject();
        try {

            // Top-level keys identify the logged-in staff making the change; the staff being added
            // or edited goes in the nested object below.
            jsonObjectRequest.put("merchant_id", SharedPrefSingleton.getInstance().getMerchantId());
            jsonObjectRequest.put("token", AuthenticationManager.getInstance().getAuthToken());
            jsonObjectRequest.put("login_merchant_staff_id", AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());

            // Filled before being attached to the request, and its put calls share the same try
            // block, so a failure here also leaves out the whole "staff" key.
            JSONObject jsonObjectStaff = new JSONObject();
            jsonObjectStaff.put("merchant_staff_id", registerStaff.getStaffId());
            jsonObjectStaff.put("staff_first_name", registerStaff.getStaffFirstName());
            jsonObjectStaff.put("staff_family_name", registerStaff.getStaffFamilyName());
            jsonObjectStaff.put("staff_password", registerStaff.getStaffPassword());
            jsonObjectStaff.put("owners_flag", registerStaff.getOwnerFlag());
            jsonObjectStaff.put("administrator_flag", registerStaff.getAdministratorFlag());

            // Worked count with no null values: registering puts 7 keys in the staff object, and
            // an update adds delete_flag for 8.
            if (!isRegisterStaff)
                jsonObjectStaff.put("delete_flag", registerStaff.getDeleteFlag());

            // Here terminal_id sits inside the nested staff object, not at the top level as in the
            // other bodies.
            jsonObjectStaff.put("terminal_id", SharedPrefSingleton.getInstance().getTerminalId());

            jsonObjectRequest.put("staff", jsonObjectStaff);

        } catch (JSONException e) {
            Log.e("MStaffRegJObject-ERROR:",""+e.getMessage());
            e.printStackTrace();
        }

        Log.i("RequestBody: ",""+jsonObjectRequest.names());
        return jsonObjectRequest;
    }

    /**
     * To get Merchant Staff List
     *
     * @return JSONObject
     */
    public static JSONObject getMerchantStaffListJsonObject() {
        Log.i("MerStaffListJsonObject", "Called");
        JSONObject jsonRequest = new JSONObject();
        try {
            // Same four identity keys as the balance request below: merchant, logged-in staff,
            // token and terminal.
            jsonRequest.put("merchant_id", SharedPrefSingleton.getInstance().getMerchantId());
            jsonRequest.put("merchant_staff_id", AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
            jsonRequest.put("token",AuthenticationManager.getInstance().getAuthToken());
            jsonRequest.put("terminal_id",SharedPrefSingleton.getInstance().getTerminalId());

        } catch (JSONException e) {
            Log.e("MerSListJObject-ERROR:",""+e.getMessage());
            e.printStackTrace();
        }
        Log.i("RequestBody: ",""+jsonRequest.names());
        return jsonRequest;
    }

    /**
     * To get the Transaction Search List JSON Request Parser
     *
     * @param mTransactionSearch Search Transaction List by using Date.
     * @param isDetail not used
     *
     * @return JSONObject
     */
    public static JSONObject getTransactionSearchListJsonObject(TransactionSearch mTransactionSearch,boolean isDetail) {
        Log.i("TranListJsonObject", "Called");
        JSONObject jsonRequest = new JSONObject();
        try {

            // This body sends no staff id or terminal id; only merchant, token, search type and
            // the date range.
            jsonRequest.put("merchant_id", SharedPrefSingleton.getInstance().getMerchantId());
            jsonRequest.put("token", AuthenticationManager.getInstance().getAuthToken());
            jsonRequest.put("type", mTransactionSearch.getType());
            jsonRequest.put("start_date", mTransactionSearch.getStartDate());
            jsonRequest.put("end_date", mTransactionSearch.getEndDate());

        } catch (JSONException e) {
            Log.e("TranListJObject-ERROR:",""+e.getMessage());
            e.printStackTrace();
        }
        Log.i("RequestBody: ",""+jsonRequest.names());
        return jsonRequest;
    }

    /**
     * To get Merchant Balance Info
     *
     * @return JSONObject
     */
    public static JSONObject getMerchantBalanceInfoJsonObject() {
        Log.i("BalanceInfoJsonObject", "Called");
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("merchant_id", SharedPrefSingleton.getInstance().getMerchantId());
            jsonRequest.put("merchant_staff_id", AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
            jsonRequest.put("token",AuthenticationManager.getInstance().getAuthToken());
            jsonRequest.put("terminal_id",SharedPrefSingleton.getInstance().getTerminalId());
        } catch (JSONException e) {
            Log.e("BalInfJsonObject-ERROR:",""+e.getMessage());
            e.printStackTrace();
        }
        Log.i("RequestBody: ",""+jsonRequest.names());
        return jsonRequest;
    }

    //==============================================================================================
    // Value lookups: return the value for key, or a default when it is absent
    //==============================================================================================
    public static String getParseString(JSONObject jData, String key) throws JSONException {
        // A key that is present but holds a value the getter can't convert makes it throw
        // JSONException, which reaches the caller; a null object or missing key gives "".
        if (jData != null && jData.has(key))
            return jData.getString(key);
        else
            return "";
    }

    public static double getParseDouble(JSONObject jData, String key) throws JSONException {
        // A missing key gives 0, which callers can't tell apart from a stored 0.
        if (jData != null && jData.has(key))
            return jData.getDouble(key);
        else
            return 0;
    }

    public static int getParseInt(JSONObject jData, String key) throws JSONException {
        // getInt converts numeric strings, so a stored "12" gives 12; a missing key gives 0.
        if (jData != null && jData.has(key))
            return jData.getInt(key);
        else
            return 0;
    }

    public static long getParseLong(JSONObject jData, String key) throws JSONException {
        // Same defaulting as the int lookup, using getLong for the conversion.
        if (jData != null && jData.has(key))
            return jData.getLong(key);
        else
            return 0;
    }

    public static JSONArray getParseJsonArray(JSONObject jData, String key) throws JSONException {
        // Unlike the scalar lookups, a missing key gives null, so callers must check the result
        // before iterating.
        if (jData != null && jData.has(key))
            return jData.getJSONArray(key);
        else
            return null;
    }

    public static JSONObject getParseJsonObject(JSONObject jData, String key) throws JSONException {
        // A missing key gives null, the same as a null jData.
        if (jData != null && jData.has(key))
            return jData.getJSONObject(key);
        else
            return null;
    }
}
