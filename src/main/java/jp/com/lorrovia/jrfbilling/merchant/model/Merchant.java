/*
 * Plain mutable holder for three text values with no checks; each value is null until its setter
 * is called.
 */
package jp.com.lorrovia.jrfbilling.merchant.model;

/**
 * Merchant credentials sent with the merchant store login.
 */
public class Merchant {
    private String merchantId;
    private String merchantPassword;
    private String terminalId;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantPassword() {
        return merchantPassword;
    }

    public void setMerchantPassword(String merchantPassword) {
        this.merchantPassword = merchantPassword;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
}
