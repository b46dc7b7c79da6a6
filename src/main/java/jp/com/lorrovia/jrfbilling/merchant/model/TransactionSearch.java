package jp.com.lorrovia.jrfbilling.merchant.model;

import java.io.Serializable;

/**
 * Search parameters of the transaction history: dates as yyyy/MM/dd, type 2 for bill settlement
 * and 4 for withdrawal.
 */
public class TransactionSearch implements Serializable {
    private String startDate;
    private String endDate;
    private int type;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
