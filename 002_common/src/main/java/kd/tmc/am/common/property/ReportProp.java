/*
 * Defines the keys of report filter fields, their option values and two report control keys, all
 * as string constants. Some keys are derived from a base key by suffix, so renaming the base
 * changes them too.
 */
package kd.tmc.am.common.property;

public class ReportProp {

    public final static String FILTER_DATE_RANGES = "filter_dateranges";

    /**
     * Built by concatenation: FILTER_DATE_RANGES plus "_startdate" gives
     * "filter_dateranges_startdate", and the end key below gives "filter_dateranges_enddate".
     */
    public final static String FILTER_DATE_RANGES_START_DATE = FILTER_DATE_RANGES + "_startdate";
    public final static String FILTER_DATE_RANGES_END_DATE = FILTER_DATE_RANGES + "_enddate";

    // 查询类型
    public final static String FILTER_QUERY_TYPE = "filter_querytype";
    // 组织班次
    public final static String FILTER_QUERY_TYPE_ORG = "org";
    // 组织视图
    public final static String FILTER_QUERY_TYPE_ORG_VIEW = "orgview";

    // 统计维度
    public final static String FILTER_STAT_DIM = "filter_statdim";
    // 法人主体
    public final static String FILTER_STAT_DIM_COMPANY = "company";
    // 开户组织
    public final static String FILTER_STAT_DIM_OPENORG = "openorg";

    // 变更类型
    public final static String FILTER_CHANGE_TYPE = "filter_changetype";
    /**
     * Option values for FILTER_CHANGE_TYPE; the four are distinct lowercase strings.
     */
    public final static String FILTER_CHANGE_TYPE_OPEN = "open";
    public final static String FILTER_CHANGE_TYPE_CLOSE = "close";
    public final static String FILTER_CHANGE_TYPE_CHANGE = "change";
    public final static String FILTER_CHANGE_TYPE_FREEZE = "freeze";

    public final static String FILTER_COMPANY = "filter_company";
    /**
     * Evaluates to "filter_company_id", following the same suffix pattern as the date range keys.
     */
    public final static String FILTER_COMPANY_ID = FILTER_COMPANY + "_id";
    public final static String FILTER_OPEN_ORG = "filter_openorg";
    // 统计单位
    public final static String FILTER_STAT = "filter_stat";

    //组织视图ID
    public final static String FILTER_COMPANY_VIEW = "filter_compview";

    /**
     * Control keys rather than filter fields: one for the report list and one for the filter
     * panel.
     */
    public final static String CONTROL_REPORT_LIST_AP = "reportlistap";
    public final static String CONTROL_REPORT_FILTER_AP = "reportfilterap";

    /** 统计数据来源 **/
    public final static String FILTER_DATA_SOURCES = "filter_data_sources";

    /**
     * 流向
     */
    public final static String FILTER_FLOW = "filter_flow";

    /**
     * 币种
     */
    public final static String FILTER_CURRENCIES = "filter_currencies";
    /** 统计信息 **/
    // 汇率表
    public final static String FILTER_RATE_TABLE = "filter_rate_table";

    /** 展示信息 **/
    // 报表币别
    public final static String FILTER_REPORT_CURRENCY = "filter_report_currency";

    /**
     * A separate key from FILTER_STAT above; the two strings differ and refer to different fields.
     */
    public final static String FILTER_STATISTICALUNITS = "filter_statisticalunits";

}
