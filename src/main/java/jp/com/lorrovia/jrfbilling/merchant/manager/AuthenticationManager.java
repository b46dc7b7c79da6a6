package jp.com.lorrovia.jrfbilling.merchant.manager;

import jp.com.lorrovia.jrfbilling.merchant.model.Merchant;
import jp.com.lorrovia.jrfbilling.merchant.model.MerchantStaff;

/**
 * Authentication Manager performs Authentication related
 * Manage all authentication tokens
 *
 */
public class AuthenticationManager {

    /**
     * Singleton instance
     */
    private static AuthenticationManager mInstance;
    /**
     * Auth Token received after successful Authentication
     */
    private String authToken;
    /**
     * Authenticated Merchant. (User login into an app)
     */
    private Merchant authMerchant;

    /**
     * Authenticated Merchant Staff.
     */
    private MerchantStaff authMerchantStaff;

    /**
     * Get instance of authentication manager object
     *
     * @return singleton of Authentication manager
     */
    public synchronized static AuthenticationManager getInstance() {
        // Synchronized, so concurrent first calls still create exactly one instance holding the
        // shared token and logged-in users.
        if (mInstance == null) {
            mInstance = new AuthenticationManager();
        }
        return mInstance;
    }

    /**
     * Get Auth Token
     *
     * @return auth token generated
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Set Auth Token generated after successful Auth
     *
     * @param authToken token received after Authentication successful
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Get authenticated merchant user
     *
     * @return authenticated merchant
     */
    public Merchant getAuthMerchant() {
        // APIManager sends the merchant login only while this is non-null.
        return authMerchant;
    }

    /**
     * Set Authenticated user
     *
     * @param authMerchant current merchant user
     */
    public void setAuthMerchant(Merchant authMerchant) {
        this.authMerchant = authMerchant;
    }

    /**
     * Null until setAuthMerchantStaff is called. While it is null, APIManager skips every
     * staff-scoped request without calling back.
     */
    public MerchantStaff getAuthMerchantStaff() {
        return authMerchantStaff;
    }

    /**
     * Passing null makes APIManager skip staff-scoped requests from then on.
     */
    public void setAuthMerchantStaff(MerchantStaff authMerchantStaff) {
        this.authMerchantStaff = authMerchantStaff;
    }
}
