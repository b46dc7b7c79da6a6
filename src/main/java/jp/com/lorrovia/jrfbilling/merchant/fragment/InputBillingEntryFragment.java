/*
 * Lets merchant staff enter a billing amount and note, reserves a bill on the server, and turns
 * the reply into QR code text for the next screen. The confirm button or an editor action calls
 * requestToTransactionIdAndEncryptionKey, which validates the amount, builds the transaction
 * field, shows progress and starts ReserveBillTask with this fragment as callback. The reply
 * arrives in onResponse, which reads the transaction id and key and calls confirmQRCodeGeneration.
 * That method encrypts the quoted, ampersand-joined merchant info, appends the id and opens
 * InputBillingQRCodeFragment. The transaction field is shared state that a request must set before
 * onResponse or concatMerchantInfo read it.
 */
package jp.com.lorrovia.jrfbilling.merchant.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.com.lorrovia.jrfbilling.merchant.R;
import jp.com.lorrovia.jrfbilling.merchant.callback.IResponseCallback;
import jp.com.lorrovia.jrfbilling.merchant.common.CryptoLibary;
import jp.com.lorrovia.jrfbilling.merchant.common.EditTextNumeric;
import jp.com.lorrovia.jrfbilling.merchant.common.ErrorHandler;
import jp.com.lorrovia.jrfbilling.merchant.common.SharedPrefSingleton;
import jp.com.lorrovia.jrfbilling.merchant.common.UtilityFunctions;
import jp.com.lorrovia.jrfbilling.merchant.manager.APIManager;
import jp.com.lorrovia.jrfbilling.merchant.manager.AuthenticationManager;
import jp.com.lorrovia.jrfbilling.merchant.model.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

public class InputBillingEntryFragment extends BaseFragment implements IResponseCallback {
    /**
     * Billing cap handed to the amount field through setMaxValue in initializeView; it lies within
     * int range, which matters because the amount is checked with Integer.parseInt.
     */
    private final int MAXIMUM_BILLING_AMOUNT = 10000000;
    private static final String SYMBOL_AND = "&";
    private static final String DOUBLE_QUOTE = "\"";

    // Views
    private EditText etTransactionReason;
    private Button btnConfirm;
    private EditTextNumeric etTransactionAmount;

    /**
     * Created anew on each confirm and later read by onResponse and concatMerchantInfo, so those
     * must not run before a request has set it.
     */
    private Transaction transaction;
    private ReserveBillTask reserveBillTask;

    public static InputBillingEntryFragment newInstance() {
        return new InputBillingEntryFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        controlledToolbar(true);
        controlledBackArrow(true);
        controlledBottomBar(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_input_billing, container, false);
        initializeView(view);
        setOnClickedListener();
        return view;
    }

    /**
     * Initialize all the view of screen and set data for view
     *
     * @param view
     */
    private void initializeView(View view) {
        try {
            setTitleText(getString(R.string.text_label_input_billing));
            // Attaches the hide-keyboard handling to the layout's parent view, so a touch outside
            // the edit fields closes the soft keyboard.
            hideSoftKeyboardByTouchingOutSideEditField(view.findViewById(R.id.parent), getActivity());
            etTransactionReason = view.findViewById(R.id.et_transaction_reason);
            etTransactionAmount = view.findViewById(R.id.et_transaction_amount);
            etTransactionAmount.setMaxValue(getActivity(), MAXIMUM_BILLING_AMOUNT);
            btnConfirm = view.findViewById(R.id.btn_generate_qr_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle click action of button event
     */

    private void setOnClickedListener() {
        //Click confirm button
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestToTransactionIdAndEncryptionKey();
            }
        });
        etTransactionAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts both the custom confirm action id and IME_NULL, which an Enter key press
                // reports. Returning true marks the event consumed, while any other action returns
                // false and is left to default handling.
                if (actionId == R.id.confirm || actionId == EditorInfo.IME_NULL) {
                    requestToTransactionIdAndEncryptionKey();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Toggle Confirm Button
     *
     * @param enabled clickable and able or disable button
     */
    private void toggleConfirmButton(boolean enabled) {
        btnConfirm.setClickable(enabled);
        btnConfirm.setEnabled(enabled);
    }

    /**
     * Start request to Transaction ID a Encryption Key
     */
    private void requestToTransactionIdAndEncryptionKey() {
        try {
            String amount = etTransactionAmount.getText().toString();
            String reason = etTransactionReason.getText().toString();

            //validate amount
            if (TextUtils.isEmpty(amount) || Integer.parseInt(amount) <= 0) {
                etTransactionAmount.setError(getContext().getString(R.string.error_message_error_code_20004));
                Log.e("TransactionAmmount: ", "" + getContext().getString(R.string.error_message_error_code_20004));
                etTransactionAmount.requestFocus();
                return;
            }

            //validate amount contain 2byte character
            if (UtilityFunctions.isContainDoubleByteCharacter(amount)) {
                etTransactionAmount.setError(getContext().getString(R.string.error_message_error_code_20005));
                Log.e("TransactionAmmount: ", "" + getContext().getString(R.string.error_message_error_code_20005));
                etTransactionAmount.requestFocus();
                return;
            }


            //request encryption key and transaction id
            transaction = new Transaction();
            // BigDecimal keeps the entered digits exactly; "1500" becomes 1500 and is printed back
            // as "1500" by toPlainString in concatMerchantInfo.
            transaction.setAmount(new BigDecimal(amount));
            transaction.setTransactionNote(reason);

            // Progress stays shown until the finally block in onResponse or onErrorResponse hides
            // it.
            showProgress();
            // Argument order must match ReserveBillTask: the transaction first, then this fragment
            // as the callback.
            new ReserveBillTask().execute(transaction, this).get();

        } catch (Exception e) {
            // Any failure in validation or in starting the task, including a non-numeric amount,
            // is only logged.
            Log.e("JSONException: ", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Concat all merchant and other parameter
     *
     * @return String: concat merchant information
     */
    private String concatMerchantInfo() {
        // Each value is wrapped in double quotes and joined with "&" in a fixed order: merchant
        // id, staff id, merchant name, amount, note. For merchant "M1", staff "S9", name "Shop",
        // amount 1500 and note "Lunch" the result is "M1"&"S9"&"Shop"&"1500"&"Lunch".
        StringBuilder concatParamBuilder = new StringBuilder();
        //concat merchant id
        concatParamBuilder.append(DOUBLE_QUOTE).append(SharedPrefSingleton.getInstance().getMerchantId()).append(DOUBLE_QUOTE);
        concatParamBuilder.append(SYMBOL_AND);
        //concat staff id
        concatParamBuilder.append(DOUBLE_QUOTE).append(AuthenticationManager.getInstance().getAuthMerchantStaff().getStaffId()).append(DOUBLE_QUOTE);
        concatParamBuilder.append(SYMBOL_AND);
        //concat merchant name
        concatParamBuilder.append(DOUBLE_QUOTE).append(AuthenticationManager.getInstance().getAuthMerchantStaff().getMerchantName()).append(DOUBLE_QUOTE);
        concatParamBuilder.append(SYMBOL_AND);
        //concat transaction amount
        concatParamBuilder.append(DOUBLE_QUOTE).append(transaction.getAmount() != null ? transaction.getAmount().toPlainString() : "0").append(DOUBLE_QUOTE);
        concatParamBuilder.append(SYMBOL_AND);
        //concat transaction reason
        concatParamBuilder.append(DOUBLE_QUOTE).append(transaction.getTransactionNote()).append(DOUBLE_QUOTE);
        Log.i("ConcatParams: ", concatParamBuilder.toString());
        return concatParamBuilder.toString();
    }

    /**
     * Encrypt concat merchant information and generate QR Code
     *
     * @param encryptKey
     * @param billId
     */
    private void confirmQRCodeGeneration(String encryptKey, long billId) {
        try {
            CryptoLibary cryptoLibary = new CryptoLibary();
            // The key comes from the server reply for this bill; the third argument is the same
            // fixed string on every call.
            String encryptedText = cryptoLibary.encryptSimple(concatMerchantInfo(), encryptKey, "QRCODE_KEY_PLACEHOLDER");
            Log.i("EncryptedText: ", "" + encryptedText);
            // Appends the bill id in clear text after the encrypted part, so the id stays readable
            // without the key.
            String qrCodeText = getTACCode(encryptedText, billId);
            Log.i("QRCodeText: ", "" + qrCodeText);

            // Passes on the same transaction, which now carries the server transaction id,
            // together with the QR code text.
            InputBillingQRCodeFragment inputBillingQRCodeFragment = InputBillingQRCodeFragment.newInstance(qrCodeText, transaction);
            UtilityFunctions.changeFragment(getActivity(), inputBillingQRCodeFragment, true, false);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the encrypted text and the id with a comma: encrypted text "X" and id 42 give "X,42".
     */
    private String getTACCode(String encryptedText, long transactionId) {
        StringBuilder builder = new StringBuilder();
        builder.append(encryptedText);
        builder.append(",");
        builder.append(transactionId);
        return builder.toString();
    }

    /**
     * process when receive response from API..
     *
     * @param jsonObject
     */
    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // Only a reply whose "status" equals "ok", ignoring case, goes on; a null reply or any
            // other status just reaches the finally block, which hides the progress without a
            // message.
            if (jsonObject != null && jsonObject.has("status")
                    && jsonObject.getString("status").equalsIgnoreCase("ok")) {

                JSONObject billObject = jsonObject.getJSONObject("bill");
                // If "transaction_id" is missing the id stays 0, the transaction keeps its earlier
                // id, and 0 is appended to the QR text.
                long transactionId = 0;
                if (billObject.has("transaction_id")) {
                    transactionId = billObject.getLong("transaction_id");
                    transaction.setTransactionId(transactionId);
                }
                // If "encrypt_key" is missing the key stays empty and is still passed to the
                // encryption call.
                String encryptKey = "";
                if (billObject.has("encrypt_key")) {
                    encryptKey = billObject.getString("encrypt_key");
                }

                confirmQRCodeGeneration(encryptKey, transactionId);
            }


        } catch (JSONException e) {
            Log.e("JSONException: ", "" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Hides the progress after success, a non-ok status or a JSON parse error alike.
            hideProgress();
        }
    }

    /**
     * process error when receive response from API..
     *
     * @param error
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the progress before ErrorHandler shows the error dialog for the failed request.
        hideProgress();
        ErrorHandler.showDialog(getActivity(), error);
    }

    /**
     * Request bill reservation in background.
     */
    private class ReserveBillTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            Transaction transaction = (Transaction) params[0];
            IResponseCallback callback = (IResponseCallback) params[1];

            // Results come back through the callback, that is, through this fragment's onResponse
            // or onErrorResponse.
            APIManager.getInstance().invokeReserveBillAPI(callback, transaction);
            return null;
        }
    }
}
