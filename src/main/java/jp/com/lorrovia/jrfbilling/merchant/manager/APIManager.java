/*
 * Sends the merchant billing app's requests to the remote billing service. Each public method
 * builds a JSON request body through JsonUtil and posts it to one fixed HTTPS endpoint through a
 * new JsonParser, which is handed the caller's IResponseCallback. Each call except the privacy and
 * terms call first reads the shared login state held by the AuthenticationManager singleton.
 * Merchant login needs a merchant stored there, and every other authenticated call needs a
 * merchant staff stored there, so that state must be set before these methods are called.
 * Exceptions are caught, logged and never rethrown to the caller.
 */
package jp.com.lorrovia.jrfbilling.merchant.manager;

import android.util.Log;

import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.jsonparser.JsonParser;
import jp.com.lorrovia.jrfbilling.merchant.jsonparser.JsonUtil;
import jp.com.lorrovia.jrfbilling.merchant.model.Merchant;
import jp.com.lorrovia.jrfbilling.merchant.model.MerchantStaff;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;
import jp.com.lorrovia.jrfbilling.merchant.model.TransactionSearch;

import org.json.JSONObject;

/**
 * Once Authentication credential is ready, provides all API calling manager
 *
 */
public class APIManager {

    /**
     * Singleton instance
     */
    private static APIManager mInstance;

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private APIManager() {
    }

    /**
     * get common instance of all APIs request
     *
     * @return APIManager instance
     */
    public static APIManager getInstance() {
        // The instance is created on the first call and returned again on later calls. The manager
        // keeps no per-request fields, and each request builds its own JsonParser, so one shared
        // instance serves all calls.
        if (mInstance == null) {
            mInstance = new APIManager();
        }
        return mInstance;
    }

    /*****************************************************************************************************
     ******************************    Marchant Login API Manager   **************************************
     *****************************************************************************************************/

    /**
     * Merchant Login API
     *
     * @param responseCallback - Success or Fail response callback
     */
    public void invokeMarchantLoginAPI(IResponseCallback responseCallback, Merchant merchant) {
        Log.i("MerchantLoginAPI", "Called");
        try {
            // The login request is sent only when AuthenticationManager already holds a merchant.
            // Otherwise the method returns without posting, and the callback is never passed on,
            // so a caller waiting on it will not hear back from this call.
            if (AuthenticationManager.getInstance().getAuthMerchant() != null) {

                // getMerchantId is called only after the null check above, so this log line cannot
                // fail because the merchant is missing.
                Log.i("Merchant_Id:", "" + AuthenticationManager.getInstance().getAuthMerchant().getMerchantId());
                Log.i("URL: ", "" + "https://billing.example/jrf_billing/api/merchant/login.html");

                // Prepare JSON Object request for authentication
                JSONObject jsonObject = JsonUtil.getMerchantLoginJsonObject(merchant);
                // A new JsonParser is created for every call and given only this call's callback,
                // so no parser or callback object is shared between requests made through this
                // manager.
                JsonParser jsonParser = new JsonParser(responseCallback);
                // Each method repeats its endpoint as a string literal rather than reading a
                // shared base address. Moving the service to another host means editing every URL
                // in this class, including the ones only used in log lines.
                jsonParser.postMethod("https://billing.example/jrf_billing/api/merchant/login.html", jsonObject);

            }

        } catch (Exception e) {
            // Any exception raised while building the body or starting the post ends up here. It
            // is logged and swallowed, so on this path the callback may never be invoked and the
            // caller gets no error.
            Log.e("AuthIngoAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }


    /*****************************************************************************************************
     ******************************    Merchant Balance API  Manager  ********************************
     *****************************************************************************************************/

    /**
     * Merchant Staff Balance Info API
     *
     * @param responseCallback - Success or Fail response callback
     */
    public void invokeMerchantBalanceAPI(IResponseCallback responseCallback) {
        Log.i("MerchantBalanceAPI", "Called");
        try {
            // From here on the gate is an authenticated merchant staff rather than a merchant. A
            // merchant stored alone is not enough for the balance, staff, transaction, bill or
            // registration calls.
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff());
                Log.i("URL: ", "" + "https://billing.example/jrf_billing/api/merchant/balance.html");

                // Prepare JSON Object request for Merchant Balance Info API
                JSONObject jsonObject = JsonUtil.getMerchantBalanceInfoJsonObject();
                JsonParser jsonParser = new JsonParser(responseCallback);
                jsonParser.postMethod("https://billing.example/jrf_billing/api/merchant/balance.html", jsonObject);

            }

        } catch (Exception e) {
            Log.e("BalanceAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }

    }

    /*****************************************************************************************************
     ******************************    Merchant Staff Login API Manager   *********************************
     *****************************************************************************************************/

    /**
     * Merchant Staff Login API
     *
     * @param responseCallback - Success or Fail response callback
     */
    public void invokeMarchantStaffLoginAPI(IResponseCallback responseCallback, MerchantStaff merchantStaff) {
        Log.i("MerchantStaffLoginAPI", "Called");
        try {
            // Staff login itself requires a staff entry already stored in AuthenticationManager.
            // With none stored, nothing is posted, even though a MerchantStaff was passed in to
            // build the body.
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                // getStaffId is dereferenced only after the null check, so this log cannot fail
                // when no staff is stored.
                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
                Log.i("URL: ", "" + "https://billing.example/jrf_billing/api/merchant/staff/login.html");

                // Prepare JSON Object request for Merchant Staff Login API
                JSONObject jsonObject = JsonUtil.getMerchantStaffLoginJsonObject(merchantStaff);
                JsonParser jsonParser = new JsonParser(responseCallback);
                jsonParser.postMethod("https://billing.example/jrf_billing/api/merchant/staff/login.html", jsonObject);
            }

        } catch (Exception e) {
            Log.e("MStaffLoginAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }


    /*****************************************************************************************************
     ******************************    Merchant Staff List API Manager    ********************************
     *****************************************************************************************************/

    /**
     * Load search staff list
     *
     * @param responseCallback
     * @param staffNameOrCode  - search keyword
     */
    public void invokeMarchantStaffListAPI(IResponseCallback responseCallback, String staffNameOrCode) {
        // This keyword search overload passes staffNameOrCode to JsonUtil to build the body. The
        // overload below posts to the same list endpoint but with a body that carries no keyword.
        Log.i("MerchantStaffLoginAPI", "Called");
        try {
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
                Log.i("URL: ", "" + "https://billing.example/jrf_billing/api/merchant/staff/list.html");

                // Prepare JSON Object request for Merchant Staff List API
                JSONObject jsonObject = JsonUtil.getMerchantStaffInfoJsonObject(staffNameOrCode);
                JsonParser jsonParser = new JsonParser(responseCallback);
                jsonParser.postMethod("https://billing.example/jrf_billing/api/merchant/staff/list.html", jsonObject);

            }

        } catch (Exception e) {
            Log.e("MStaffLoginAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same gate, parser handling and endpoint as the keyword search above. The only difference is
     * that the body comes from getMerchantStaffListJsonObject, with no search term from the
     * caller.
     */
    public void invokeMarchantStaffListAPI(IResponseCallback responseCallback) {
        Log.i("MerchantStaffLoginAPI", "Called");
        try {
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
                Log.i("URL: ", "" + "https://billing.example/jrf_billing/api/merchant/staff/list.html");

                // Prepare JSON Object request for Merchant Staff List API
                JSONObject jsonObject = JsonUtil.getMerchantStaffListJsonObject();
                JsonParser jsonParser = new JsonParser(responseCallback);
                jsonParser.postMethod("https://billing.example/jrf_billing/api/merchant/staff/list.html", jsonObject);

            }

        } catch (Exception e) {
            Log.e("MStaffLoginAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /*****************************************************************************************************
     ******************************    Merchant Transaction Search API Manager    ********************************
     *****************************************************************************************************/

    /**
     * Search List of transaction list with the help of TransactionSearch parameter
     *
     * @param responseCallback
     * @param transactionSearch -Transaction Search parameter
     */
    public void invokeTransactionSearchListAPI(IResponseCallback responseCallback, TransactionSearch transactionSearch, boolean isPullDownRefresh) {
        // isPullDownRefresh never changes the URL. It only reaches JsonUtil together with
        // transactionSearch, so any difference between a refresh and a normal search is in the
        // request body.
        Log.i("TranListAPI", "Called");
        try {
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
                Log.i("URL: ", "" + "https://billing.example/jrf_billing/api/transactions/list.html");

                // Prepare JSON Object request for Merchant Transaction Search API
                JSONObject jsonObject = JsonUtil.getTransactionSearchListJsonObject(transactionSearch, isPullDownRefresh);
                JsonParser jsonParser = new JsonParser(responseCallback);
                jsonParser.postMethod("https://billing.example/jrf_billing/api/transactions/list.html", jsonObject);

            }

        } catch (Exception e) {
            Log.e("TranListAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /*****************************************************************************************************
     ******************************    Bill Reserve/Cancel Reserve  API Manager    ***************************
     *****************************************************************************************************/

    /**
     * Bill Reserve or Cancel  API
     *
     * @param responseCallback - Success or Fail response callback
     * @param billInfo         -Bill Amount Information
     * @param isCancel         - is cancel Reserve or not Input
     *                         true  : Cancel Reserve
     *                         false : Reserve Bill
     */
    public void invokeReserveOrCancelBillAPI(IResponseCallback responseCallback, Transaction billInfo, boolean isCancel) {
        Log.i("MerchantStaffLoginAPI", "Called");
        try {
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
                // One method serves two actions. With isCancel true the request goes to the cancel
                // endpoint, and with false it goes to the reserve endpoint. The same flag is also
                // passed to JsonUtil below, so both the URL and the body follow one choice.
                String apiURL = isCancel ? "https://billing.example/jrf_billing/api/bill/transaction/cancel.html" : "https://billing.example/jrf_billing/api/bill/transaction/reserve.html";
                Log.i("URL: ", "" + apiURL);
                JSONObject jsonObject = JsonUtil.getReserveOrCancelBillJsonObject(billInfo, isCancel);
                JsonParser jsonParser = new JsonParser(responseCallback);
                // postMethod receives whichever URL the flag selected above, so the parser itself
                // never sees the flag.
                jsonParser.postMethod(apiURL, jsonObject);

            }

        } catch (Exception e) {
            Log.e("MStaffLoginAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /*****************************************************************************************************
     ******************************    Bill Reserve API Manager    ***************************************
     *****************************************************************************************************/

    /**
     * Bill Reserve API
     *
     * @param responseCallback - Success or Fail response callback
     * @param reqBillInfo      - Bill Amount Information, JSON Object Request Body
     */
    public void invokeReserveBillAPI(IResponseCallback responseCallback, Transaction reqBillInfo) {
        Log.i("MerchantStaffLoginAPI", "Called");
        try {
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
                Log.i("URL: ", "" + "https://billing.example/jrf_billing/api/bill/transaction/reserve.html");
                // Fixing the flag to false makes this method send the same body to the same
                // reserve URL as invokeReserveOrCancelBillAPI called with isCancel false.
                boolean isCancel = false;
                JSONObject jsonObject = JsonUtil.getReserveOrCancelBillJsonObject(reqBillInfo, isCancel);
                JsonParser jsonParser = new JsonParser(responseCallback);
                jsonParser.postMethod("https://billing.example/jrf_billing/api/bill/transaction/reserve.html", jsonObject);

            }

        } catch (Exception e) {
            Log.e("MStaffLoginAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /*****************************************************************************************************
     ******************************    Bill Confirm  API Manager    **************************************
     *****************************************************************************************************/

    /**
     * Bill Confirmation API
     *
     * @param responseCallback - Success or Fail response callback
     * @param reqBillInfo      - Bill Amount Information, JSON Object Request Body
     */
    public void invokeTransactionConfirmAPI(IResponseCallback responseCallback, Transaction reqBillInfo) {
        Log.i("MerchantStaffLoginAPI", "Called");
        try {
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
                Log.i("URL: ", "" + "https://billing.example/jrf_billing/api/bill/transaction/confirm.html");

                // Confirmation takes the same Transaction type as reserve and cancel, but builds
                // its body with getBillConfirmationJsonObject rather than the reserve/cancel
                // builder.
                JSONObject jsonObject = JsonUtil.getBillConfirmationJsonObject(reqBillInfo);
                JsonParser jsonParser = new JsonParser(responseCallback);
                jsonParser.postMethod("https://billing.example/jrf_billing/api/bill/transaction/confirm.html", jsonObject);

            }

        } catch (Exception e) {
            Log.e("MStaffLoginAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This confirm variant hands the response back as a return value instead of through a
     * callback. The staff check, body builder and URL are the same as in the callback version
     * above.
     */
    public JSONObject invokeTransactionConfirmAPI( Transaction reqBillInfo) {
        Log.i("MerchantStaffLoginAPI", "Called");
        // This stays null, and is returned as null, when no staff is authenticated or when any
        // exception is caught. Callers must check for null before reading the response, because
        // the two cases cannot be told apart from the result.
        JSONObject jsonResponse = null;
        try {
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
                Log.i("URL: ", "" + "https://billing.example/jrf_billing/api/bill/transaction/confirm.html");

                JSONObject jsonObject = JsonUtil.getBillConfirmationJsonObject(reqBillInfo);
                // The static requestFutureJSONRespons is called here instead of a JsonParser
                // instance, and whatever it returns becomes this method's result unchanged.
                jsonResponse = JsonParser.requestFutureJSONRespons( "https://billing.example/jrf_billing/api/bill/transaction/confirm.html", jsonObject);

            }

        } catch (Exception e) {
            Log.e("MStaffLoginAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
        return jsonResponse;
    }


    /*****************************************************************************************************
     ******************************    Staff Employee  Register and Edit API Manager    **************************************
     *****************************************************************************************************/

    /**
     * Register new staff or edit existing staff
     *
     * @param responseCallback - Success or Fail response callback
     * @param mStaffInfo       - Merchant Staff Information
     * @param isRegister       isRegiser - true : Regiser new Staff API
     *                         false : Edit Existing Staff API
     */
    public void invokeEmployeeRegistrationAndEditAPI(IResponseCallback responseCallback, MerchantStaff mStaffInfo, boolean isRegister) {
        Log.i("MerchantStaffRegAPI", "Called");
        try {
            if (AuthenticationManager.getInstance().getAuthMerchantStaff() != null) {

                Log.i("Merchant_Staff_Id:", "" + AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId());
                // isRegister true selects the register endpoint and false the edit endpoint. The
                // same flag goes to JsonUtil, so one body builder serves both new and existing
                // staff.
                String apiURL = isRegister ? "https://billing.example/jrf_billing/api/merchant/staff/register.html" : "https://billing.example/jrf_billing/api/merchant/staff/edit.html";
                Log.i("URL: ", "" + apiURL);

                JSONObject jsonObject = JsonUtil.getMerchantStaffRegistrationJsonObject(mStaffInfo, isRegister);
                JsonParser jsonParser = new JsonParser(responseCallback);
                jsonParser.postMethod(apiURL, jsonObject);

            }

        } catch (Exception e) {
            Log.e("MStaffRegAPI-Error: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /*****************************************************************************************************
     ******************************    Privacy Policy  and Term Condition  API Manager    **************************************
     *****************************************************************************************************/

    /**
     * Obain Privacy Policy and Term and Condition
     *
     * @param responseCallback   - Success or Fail response callback
     * @param isPrivacyPolicyURL - isPrivacyPolicyURL - true : get Privacy policy URL
     *                           false : get Term and Condition URL
     */
    public void invokePrivacyAndTermsAPI(IResponseCallback responseCallback, boolean isPrivacyPolicyURL) {
        Log.i("PrivacyAndTermsAPI", "Called");
        try {
            // This method has no AuthenticationManager check, so it can run before any merchant or
            // staff is stored. True selects the privacy policy URL and false the terms and
            // conditions URL.
            String apiURL = isPrivacyPolicyURL ? "https://billing.example/jrf_billing/api/merchant/privacypolicy.html" : "https://billing.example/jrf_billing/api/merchant/terms/conditions.html";
            Log.i("URL: ", "" + apiURL);

            JsonParser jsonParser = new JsonParser(responseCallback);
            // The URL-only postMethod overload is used because this class builds no JSON body for
            // these two endpoints.
            jsonParser.postMethod(apiURL);

        } catch (Exception e) {
            Log.e("FPasswordAPI-Error:", " " + e.getMessage());
            e.printStackTrace();
        }
    }

}
