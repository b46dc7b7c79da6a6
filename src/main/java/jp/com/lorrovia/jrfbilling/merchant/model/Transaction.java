/*
 * Plain data holder with one ordering: compareTo compares transaction ids, so sorting a list of
 * transactions puts the lowest id first.
 */
package jp.com.lorrovia.jrfbilling.merchant.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A bill or a history entry. Passed between screens in a Bundle and to the confirmation job as
 * Gson JSON.
 */
public class Transaction implements Serializable, Comparable<Transaction> {
    private long transactionId;
    /**
     * May be null; SearchAdapter then shows 0.
     */
    private BigDecimal amount;
    private String transactionNote;
    private String dateTime;

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getTransactionNote() {
        return transactionNote;
    }

    public void setTransactionNote(String transactionNote) {
        this.transactionNote = transactionNote;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public int compareTo(Transaction other) {
        // Long.compare cannot overflow the way subtracting two longs could; for example, ids 5 and
        // 9 give a negative result.
        return Long.compare(transactionId, other.transactionId);
    }
}
