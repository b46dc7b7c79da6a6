/*
 * Keeps merchant login details in one private SharedPreferences file through a single lazily
 * created instance. The constructor opens the file through the application context, so that
 * context must exist before the first getInstance call. It also keeps one Editor that every write
 * reuses. saveMerchantInfo writes the id, terminal id and login flag, and the getters read them
 * back with null or false defaults. removeSaveInfo empties the file.
 */
package jp.com.lorrovia.jrfbilling.merchant.common;

import android.content.Context;
import android.content.SharedPreferences;

import jp.com.lorrovia.jrfbilling.merchant.activity.JrfApplication;

public class SharedPrefSingleton {
    private SharedPreferences sharedPreferences;
    private final String PREFERENCE_NAME = "jrfblling_preference";
    private final String MERCHANT_ID = "jrf_merchant_id";
    private final String MERCHANT_NAME = "jrf_merchant_name";
    private final String MERCHANT_PASSWORD = "jrf_merchant_password";
    private final String IS_MERCHANT_LOGIN = "is_merchant_login";
    private final String TERMINAL_ID = "device_id";
    private final String JRF_TOKEN = "jrf_auth_token";
    /**
     * Created once and shared by every write, so its pending edits persist between method calls
     * until commit.
     */
    private SharedPreferences.Editor editor;
    private static SharedPrefSingleton mInstance;

    private SharedPrefSingleton() {
        sharedPreferences = JrfApplication.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Synchronized so two threads calling it at once cannot both see null and build separate
     * instances.
     */
    public static synchronized SharedPrefSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new SharedPrefSingleton();
        }
        return mInstance;
    }

    public void saveMerchantInfo(String merchant_id, String merchant_password,
            String deviceId, boolean isMerchantLogin) {
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        editor.putString(MERCHANT_ID, merchant_id);
        // The password key is removed rather than written, so each save drops any value stored
        // under it earlier.
        editor.remove(MERCHANT_PASSWORD);
        editor.putString(TERMINAL_ID, deviceId);
        editor.putBoolean(IS_MERCHANT_LOGIN, isMerchantLogin);
        // commit writes to disk before returning, which blocks the calling thread.
        editor.commit();
    }

    public String getMerchantId() {
        return sharedPreferences.getString(MERCHANT_ID, null);
    }

    public String getTerminalId() {
        return sharedPreferences.getString(TERMINAL_ID, null);
    }

    public boolean isSaveMerchantInfo() {
        return sharedPreferences.getBoolean(IS_MERCHANT_LOGIN, false);
    }

    public void removeSaveInfo() {
        if (editor != null) {
            // Clears every key in this preference file, so after the commit the getters return
            // null and false.
            editor.clear();
            editor.commit();
        }
    }
}
