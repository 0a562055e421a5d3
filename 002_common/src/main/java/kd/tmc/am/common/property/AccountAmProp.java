/*
 * Holds field keys used when applying for account changes, openings and bank-enterprise links,
 * such as the reasons given and the seal and date fields; it contains constants only.
 */
package kd.tmc.am.common.property;

/**
 * 企业银行账户管理系统属性模型
 */
public class AccountAmProp {

    // 申请变更相关字段
    public static final String NOOPERBEIREASON = "nooperbeireason";
    public static final String NOOPENLINEREASON = "noopenlinereason";

    // 变更、开户以及申请银企互联标识字段
    public static final String CLOSEDATEF = "closedatef";
    public static final String FINANCIALCHAPTER = "financialchapter";
    public static final String LEGALPERSON = "legalperson";
    public static final String COMMONSEAL = "commonseal";
}
