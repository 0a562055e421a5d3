/*
 * Gathers the string keys used to read and write fields of a bank account record, plus the fixed
 * option values of its account style. Everything is a public static final String, so the class
 * holds no state and no logic, and callers reference keys here instead of repeating literals.
 */
package kd.tmc.am.common.model;

public class BankAccountModel {
    // privateInfo
    public final static String ACCTMANAGEAMT = "acctmanageamt";

    // company
    public final static String ISMULCURRENCY = "ismulcurrency";

    public final static String COMPANY = "company";

    // useinfo
    public final static String OPENORG = "openorg";

    public final static String USEORG = "useorg";

    // statusinfo
    public final static String ACCTSTATUS = "acctstatus";

    public final static String BANKACCOUNTNUMBER = "bankaccountnumber";

    public final static String CLOSEDATE = "closedate";

    public final static String CLOSEREASON = "closereason";

    /**
     * Separate key from CLOSEACCT further down; the two are distinct strings and not
     * interchangeable.
     */
    public final static String UNCLOSEACCT = "uncloseacct";

    // other
    public final static String BANKACCTID = "bankacctid";

    // extends
    public final static String BD_ACCOUNTBANKS = "bd_accountbanks";

    // statusinfo
    public final static String CLOSEACCT = "closeacct";

    public final static String ACCTTYPE="accttype";

    public final static String ACCTSTYLE="acctstyle";

    public final static String BANK = "bank";

    public final static String CURRENCY = "currency";

    /**
     * Kept apart from CURRENCY, so a record can carry both a currency field and a default currency
     * field under different keys.
     */
    public final static String DEFAULTCURRENCY = "defaultcurrency";

    public final static String MANAGECURRENCY = "managecurrency";

    public final static String MANAGER = "manager";

    public final static String CURRENCYNAME = "currencyname";

    public final static String NAME = "name";

    public final static String FINORGTYPE = "finorgtype";

    public final static String OPENDATE = "opendate";

    public final static String BAR_SHOWLOG = "bar_showlog";

    public final static String NUMBER = "number";

    /**
     * Flag key paired with ISDEFAULTPAY; the messages in BankAcctBizResource state that only one
     * account per fund organization may be the default receipt or payment account.
     */
    public final static String ISDEFAULTREC = "isdefaultrec";

    public final static String ISDEFAULTPAY = "isdefaultpay";

    //账户类型
    /**
     *基本存款账户
     */
    public final static String ACCOUNTSTYLE_BASICACCT = "basic";
    /**
     *一般存款账户
     */
    public final static String ACCOUNTSTYLE_NORMALYACCT = "normal";
    /**
     *临时存款账户
     */
    public final static String ACCOUNTSTYLE_TEMPACCT = "temp";

    /**
     *专用存款账户
     */
    public final static String ACCOUNTSTYLE_SPCLACCT = "spcl";

    /**
     * 外币存款账户
     */
    public final static String ACCOUNTSTYLE_CURRACCT = "fgn_curr";

    /***金融机构临时结算账户*/
    public final static String ACCOUNTSTYLE_FINACCT = "fng_fin";
}
