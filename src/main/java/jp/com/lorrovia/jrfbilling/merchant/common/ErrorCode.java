/*
 * Defines five-digit error codes as public string constants. Each is named ERROR_CODE_ followed by
 * its own value. The codes are grouped by leading digit into the 1, 2, 3, 4 and 5 series, with a
 * blank line between groups. The class holds no state and no methods.
 */
package jp.com.lorrovia.jrfbilling.merchant.common;

/**
 * Each field is a static final String set from a literal, so it is a compile-time constant that
 * the compiler copies into every class that reads it. A changed value only reaches callers once
 * those callers are recompiled as well. Values are strings, so comparisons should use equals: ==
 * can succeed for literals interned from the same constant but fail for a code built at runtime.
 */
public class ErrorCode {
    /**
     * The only code in the 10000 series.
     */
    public static final String ERROR_CODE_10014 = "10014";

    /**
     * An unbroken run of twelve codes, 20001 through 20012.
     */
    public static final String ERROR_CODE_20001 = "20001";
    public static final String ERROR_CODE_20002 = "20002";
    public static final String ERROR_CODE_20003 = "20003";
    public static final String ERROR_CODE_20004 = "20004";
    public static final String ERROR_CODE_20005 = "20005";
    public static final String ERROR_CODE_20006 = "20006";
    public static final String ERROR_CODE_20007 = "20007";
    public static final String ERROR_CODE_20008 = "20008";
    public static final String ERROR_CODE_20009 = "20009";
    public static final String ERROR_CODE_20010 = "20010";
    public static final String ERROR_CODE_20011 = "20011";
    public static final String ERROR_CODE_20012 = "20012";

    /**
     * An unbroken run of 49 codes, 30001 through 30049. A new code in this series would continue
     * at 30050 without clashing.
     */
    public static final String ERROR_CODE_30001 = "30001";
    public static final String ERROR_CODE_30002 = "30002";
    public static final String ERROR_CODE_30003 = "30003";
    public static final String ERROR_CODE_30004 = "30004";
    public static final String ERROR_CODE_30005 = "30005";
    public static final String ERROR_CODE_30006 = "30006";
    public static final String ERROR_CODE_30007 = "30007";
    public static final String ERROR_CODE_30008 = "30008";
    public static final String ERROR_CODE_30009 = "30009";
    public static final String ERROR_CODE_30010 = "30010";
    public static final String ERROR_CODE_30011 = "30011";
    public static final String ERROR_CODE_30012 = "30012";
    public static final String ERROR_CODE_30013 = "30013";
    public static final String ERROR_CODE_30014 = "30014";
    public static final String ERROR_CODE_30015 = "30015";
    public static final String ERROR_CODE_30016 = "30016";
    public static final String ERROR_CODE_30017 = "30017";
    public static final String ERROR_CODE_30018 = "30018";
    public static final String ERROR_CODE_30019 = "30019";
    public static final String ERROR_CODE_30020 = "30020";
    public static final String ERROR_CODE_30021 = "30021";
    public static final String ERROR_CODE_30022 = "30022";
    public static final String ERROR_CODE_30023 = "30023";
    public static final String ERROR_CODE_30024 = "30024";
    public static final String ERROR_CODE_30025 = "30025";
    public static final String ERROR_CODE_30026 = "30026";
    public static final String ERROR_CODE_30027 = "30027";
    public static final String ERROR_CODE_30028 = "30028";
    public static final String ERROR_CODE_30029 = "30029";
    public static final String ERROR_CODE_30030 = "30030";
    public static final String ERROR_CODE_30031 = "30031";
    public static final String ERROR_CODE_30032 = "30032";
    public static final String ERROR_CODE_30033 = "30033";
    public static final String ERROR_CODE_30034 = "30034";
    public static final String ERROR_CODE_30035 = "30035";
    public static final String ERROR_CODE_30036 = "30036";
    public static final String ERROR_CODE_30037 = "30037";
    public static final String ERROR_CODE_30038 = "30038";
    public static final String ERROR_CODE_30039 = "30039";
    public static final String ERROR_CODE_30040 = "30040";
    public static final String ERROR_CODE_30041 = "30041";
    public static final String ERROR_CODE_30042 = "30042";
    public static final String ERROR_CODE_30043 = "30043";
    public static final String ERROR_CODE_30044 = "30044";
    public static final String ERROR_CODE_30045 = "30045";
    public static final String ERROR_CODE_30046 = "30046";
    public static final String ERROR_CODE_30047 = "30047";
    public static final String ERROR_CODE_30048 = "30048";
    public static final String ERROR_CODE_30049 = "30049";

    /**
     * Codes 40001 through 40019 run without gaps. The last entry of the group, 40034, stands apart
     * from that run.
     */
    public static final String ERROR_CODE_40001 = "40001";
    public static final String ERROR_CODE_40002 = "40002";
    public static final String ERROR_CODE_40003 = "40003";
    public static final String ERROR_CODE_40004 = "40004";
    public static final String ERROR_CODE_40005 = "40005";
    public static final String ERROR_CODE_40006 = "40006";
    public static final String ERROR_CODE_40007 = "40007";
    public static final String ERROR_CODE_40008 = "40008";
    public static final String ERROR_CODE_40009 = "40009";
    public static final String ERROR_CODE_40010 = "40010";
    public static final String ERROR_CODE_40011 = "40011";
    public static final String ERROR_CODE_40012 = "40012";
    public static final String ERROR_CODE_40013 = "40013";
    public static final String ERROR_CODE_40014 = "40014";
    public static final String ERROR_CODE_40015 = "40015";
    public static final String ERROR_CODE_40016 = "40016";
    public static final String ERROR_CODE_40017 = "40017";
    public static final String ERROR_CODE_40018 = "40018";
    public static final String ERROR_CODE_40019 = "40019";
    /**
     * Out of sequence with the run above it. The numbers between 40019 and 40034 are not defined
     * here.
     */
    public static final String ERROR_CODE_40034 = "40034";

    /**
     * The 50000 series is sparse, with eleven codes in short runs: 50013 to 50016, 50043 and
     * 50044, 50049 and 50050, and 50060 to 50062.
     */
    public static final String ERROR_CODE_50013 = "50013";
    public static final String ERROR_CODE_50014 = "50014";
    public static final String ERROR_CODE_50015 = "50015";
    public static final String ERROR_CODE_50016 = "50016";
    public static final String ERROR_CODE_50043 = "50043";
    public static final String ERROR_CODE_50044 = "50044";
    public static final String ERROR_CODE_50049 = "50049";
    public static final String ERROR_CODE_50050 = "50050";
    public static final String ERROR_CODE_50060 = "50060";
    public static final String ERROR_CODE_50061 = "50061";
    public static final String ERROR_CODE_50062 = "50062";
}
