// Replacement for the kd.tmc.fbp framework's fee-detail keys: the fee-detail entry of a business
// bill and the fee-detail records generated from it (entity fbp_feedetail).
package kd.tmc.fbp.common.property;

import java.util.List;

public class FeeDetailEntryProp {
    /** The business bill's fee-detail entry and the fields of its rows. */
    public static final String FEEDETAIL = "feedetail";
    public static final String FEETYPE = "feetype";
    public static final String FEEAMT = "feeamt";
    public static final String FEECURRENCY = "feecurrency";
    public static final String FEEISSETTLE = "feeissettle";
    public static final String FEESOURCE = "feesource";
    public static final String FEESCHEME = "feescheme";
    public static final String FEERATE = "feerate";
    /** The business bills whose fee-detail rows carry an exchange rate to the bill's currency. */
    public static final List<String> FEENUMER_LIST = List.of("am_holdgoodsinfos");

    /** The fee-detail records: the bill they come from, their status and whether they are settled. */
    public static final String ENTITY = "fbp_feedetail";
    public static final String SRCBILLTYPE = "srcbilltype";
    public static final String SRCBILLID = "srcbillid";
    public static final String BILLSTATUS = "billstatus";
    public static final String ORG = "org";
    public static final String ISSETTLED = "issettled";
}
