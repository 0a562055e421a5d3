/*
 * Names the fields of the bank account change application bill as string constants: HEAD_ keys for
 * the header, E_ keys for the rows of entryentity, and a second entry collection used for the
 * close write-back. The entry holds before and after values both as stored data and as display
 * names, and E_BASEDATATYPE tells whether the changed value is plain text or a base data
 * reference. The class cannot be instantiated.
 */
package kd.tmc.am.common.property;

/**
 * 银行账户变更申请单（am_changeapply）属性模型
 * 
 */
public class ChangeApplyProp {

    // 变更申请单 单据表头字段(am_changeapply)
    /**
     * 账户信息(accountbank)：基础资料(bd_accountbanks)
     */
    public static final String HEAD_ACCOUNTBANK = "accountbank";
    /**
     * 申请日期(applydate)：日期
     */
    public static final String HEAD_APPLYDATE = "applydate";

    /**
     * 变更生效日期(auditdate)：日期
     */
    public static final String HEAD_AUDIT_DATE = "auditdate";

    /**
     * 申请人(applyuser)：基础资料(bd_user)
     */
    public static final String HEAD_APPLYUSER = "applyuser";

    /**
     * 单据状态(billstatus)
     */
    public static final String HEAD_BILL_STATUS = "billstatus";

    // 变更申请单 单据分录字段(am_changeapplyentry)
    public static final String ENTRYENTITY =  "entryentity";
    
    /**
     * 单据分录实体编码 变更字段（e_changefield）：银行账户银行字段 (CH_USERBANKPOC)
     */
    public static final String E_CHANGEFIELD = "e_changefield";

    /**
     * 变更前字段（e_beforechange）：文本/基础资料
     */
    public static final String E_BEFORECHANGE = "e_beforechange";
    
    /**
     * 增加展示字段，基础资料显示使用
     */
    public static final String E_BEFORECHANGENAME = "e_beforechangename";

    /**
     * 变更后字段(e_afterchange)：文本/基础资料
     */
    public static final String E_AFTERCHANGE = "e_afterchange";

    /**
     * 增加展示字段，基础资料显示使用
     */
    public static final String E_AFTERCHANGENAME = "e_afterchangename";

    /**
     * 变更原因(e_reason)：文本
     */
    public static final String E_REASON = "e_reason";

    /**
     * 分录变更基础资料类型(e_basedatatype)：本地化（'-'：非基础资料；'0'：结算类型；'1'：币别）
     */
    public static final String E_BASEDATATYPE = "e_basedatatype";

    /**
     * 分录变更基础资料值(e_basedata)：文本
     */
    public static final String E_BASEDATA = "e_basedata";

    /**
     * Entry field key for a currency, declared without the doc comment its neighbours carry.
     */
    public static final String E_CURRENCY = "e_currency";

    /**
     * 分录字段：变更结算类型数据（字段（e_settlementtype）：CH_SETTLEMENTTYPE(setteltype)）
     */
    public static final String E_SETTLEMENTTYPE = "e_settlementtype";
    
    /**
     * 分录实体编码 变更字段名称(e_changefieldname)：银行账户下拉列表 (CH_FAAPPCHCLOSEBANKPOC)
     */
    public static final String E_CHANGEFIELDNAME = "e_changefieldname";

    /**
     * 注销反写银行变更单分录实体编码
     */
    public static final String ENTRYENTITY2 =  "entryentity2";

    /**
     * Declared right after ENTRYENTITY2 and keyed with the same e_ prefix as the first entry's
     * fields.
     */
    public static final String E_ACCOUNTBANK = "e_accountbank";

    /**
     * Private so the class serves only as a holder of static keys.
     */
    private ChangeApplyProp() {
    }
}
