/*
 * Holds one merchant staff member's id, names, password and three integer flags, plus the merchant
 * name, as a plain serializable bean. Callers fill it through the setters and read it back through
 * the getters. getStaffFullName is the only derived value: it joins the two name fields into one
 * display string.
 */
package jp.com.lorrovia.jrfbilling.merchant.model;

import java.io.Serializable;

/**
 * Implements Serializable, so every field, the password included, is written out with a serialized
 * instance.
 */
public class MerchantStaff implements Serializable {
    private String merchantName;

    private String staffId;
    private String staffFirstName;
    private String staffFamilyName;
    private String staffPassword;

    /**
     * The flags are plain ints; the code attaches no fixed values or checks to them.
     */
    private int deleteFlag;
    private int ownerFlag;
    private int administratorFlag;

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffFirstName() {
        return staffFirstName;
    }

    public void setStaffFirstName(String staffFirstName) {
        this.staffFirstName = staffFirstName;
    }

    public String getStaffFamilyName() {
        return staffFamilyName;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setStaffFamilyName(String staffFamilyName) {
        this.staffFamilyName = staffFamilyName;
    }

    public String getStaffPassword() {
        return staffPassword;
    }

    public void setStaffPassword(String staffPassword) {
        this.staffPassword = staffPassword;
    }

    public int getOwnerFlag() {
        return ownerFlag;
    }

    public void setOwnerFlag(int ownerFlag) {
        this.ownerFlag = ownerFlag;
    }

    public int getAdministratorFlag() {
        return administratorFlag;
    }

    public void setAdministratorFlag(int administratorFlag) {
        this.administratorFlag = administratorFlag;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * A null name part becomes empty, but the separating space is always kept: first "Taro" with a
     * null family name gives "Taro ", and two nulls give " ".
     */
    public String getStaffFullName() {
        return new StringBuilder()
                .append(staffFirstName == null ? "" : staffFirstName)
                .append(" ")
                .append(staffFamilyName == null ? "" : staffFamilyName)
                .toString();
    }
}
