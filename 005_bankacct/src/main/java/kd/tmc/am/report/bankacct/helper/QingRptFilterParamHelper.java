/*
 * Builds QFilter conditions for bank-account queries from a report filter map. initBankAcctFilter
 * starts from the org filter, or an always-true '1'='1' condition when no org is chosen, and ANDs
 * in the financial-institution filter. It then adds one AND condition for each filled parameter:
 * interface state, account purpose, status, multi-currency, and open and close dates. Multi-value
 * entries arrive either as DynamicObjectCollections, whose id values are collected, or as
 * comma-separated strings. Values within one entry combine by IN or OR, and separate entries
 * combine by AND.
 */
package kd.tmc.am.report.bankacct.helper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class QingRptFilterParamHelper {
    /**
     * Keys read from the parameter map; the date-range keys are written inline further down.
     */
    private static String filter_company_id = "filter_company_id";
    private static String filter_openorg = "filter_openorg";
    private static String filter_bankcare = "filter_bankcare";
    private static String filter_isincludefinorg = "filter_isincludefinorg";
    private static String filter_acctpurpose = "filter_acctpurpose";
    private static String filter_status = "filter_status";
    private static String filter_bank = "filter_bank";
    private static String filter_isbeiinterface = "filter_isbeiinterface";
    private static String filter_currency = "filter_currency";

    /**
     * Returns null when neither company IDs nor opening orgs are given; when both are given, both
     * IN conditions must hold. The company entry is cast directly to a List, while opening orgs
     * are read from a DynamicObjectCollection.
     */
    public static QFilter initOrgFilter(Map<String, Object> paramMap){
        List<Object> companyIds = new ArrayList<>();
        if(!EmptyUtil.isEmpty(paramMap.get(filter_company_id))){
            //组织
            companyIds = (List<Object>)paramMap.get(filter_company_id);
        }
        List<Object> orgIds = new ArrayList<>();
        if(!EmptyUtil.isEmpty(paramMap.get(filter_openorg))){
            DynamicObjectCollection openorgs = (DynamicObjectCollection)paramMap.get(filter_openorg);
            for(DynamicObject openorg : openorgs){
                orgIds.add(openorg.getLong("id"));
            }
        }
        QFilter ofilter = null;
        if(companyIds.size() > 0){
            ofilter = new QFilter("company.id", "in", companyIds);
        }
        if(orgIds.size() > 0){
            //开户组织
            if(ofilter != null){
                ofilter.and(new QFilter("openorg.id", "in", orgIds));
            }else {
                ofilter = new QFilter("openorg.id", "in", orgIds);
            }
        }
        return ofilter;
    }

    public static QFilter initFinOrgFilter(Map<String, Object> paramMap){
        // Unboxing throws NullPointerException if the map has no filter_isincludefinorg entry.
        boolean isincludefinorg = (Boolean)paramMap.get(filter_isincludefinorg);
        QFilter filter = null;
        if(!isincludefinorg){
            //金融机构类型为非第三方企业支付机构（包括银行和同业金融机构）
            filter = new QFilter("bank.finorgtype.type", "=", "0");
        }
        List<Long> bankIds = new ArrayList<>();
        if(!EmptyUtil.isEmpty(paramMap.get(filter_bankcare))){
            //银行类别
            for(DynamicObject bank : (DynamicObjectCollection)paramMap.get(filter_bankcare)){
                bankIds.add(bank.getLong("id"));
            }
        }
        // Example: with the include flag off and two categories chosen, the result is type = "0"
        // AND category IN (both). With the flag on and no categories or bank names, the method
        // returns null and adds no restriction.
        if(bankIds.size() > 0){
            QFilter qf = new QFilter("bank.bank_cate.id", "in", bankIds);
            //包含同业金融机构：银行类别勾选后，包含同业金融机构的默认勾选
            if(isincludefinorg){
                // or returns the combined filter, which is reassigned here so the category and
                // type tests stay grouped before being ANDed.
                qf = qf.or(new QFilter("bank.finorgtype.type", "!=", "0"));
            }
            if(EmptyUtil.isEmpty(filter)){
                filter = qf;
            }else {
                // The result of and is discarded here and in later calls, so these calls rely on
                // and adding the condition to the receiver itself.
                filter.and(qf);
            }
        }
        //银行名称
        List<Long> finorgIds = new ArrayList<>();
        if(!EmptyUtil.isEmpty(paramMap.get(filter_bank))){
            for(DynamicObject finorginfo : (DynamicObjectCollection)paramMap.get(filter_bank)){
                finorgIds.add(finorginfo.getLong("id"));
            }
        }
        //选中银行名称后，不影响选中其他同业金融机构
        if(!finorgIds.isEmpty()){
            if(EmptyUtil.isEmpty(filter)){
                filter = new QFilter("bank.id", "in", finorgIds);
            }else{
                filter.and(new QFilter("bank.id", "in", finorgIds));
            }
        }
        return filter;
    }

    public static QFilter[] initBankAcctFilter(Map<String, Object> paramMap){
        //组织及金融机构过滤
        QFilter filter = initOrgFilter(paramMap);
        if(filter == null){
            // Always-true placeholder so the later and calls have a non-null receiver.
            filter = new QFilter("'1'", "=", "1");
        }
        QFilter finorgFilter = initFinOrgFilter(paramMap);
        if(finorgFilter != null){
            filter = filter.and(finorgFilter);
        }

        //银企直连状态
        // --互联：银企直连维护的有效接口且银行状态为已连接
        // --未互联：银企直连维护的有效接口且银行状态为未连接
        // --未维护接口：不属于银企直连维护的接口
        String isbeiinterface = (String)paramMap.get(filter_isbeiinterface);
        if(!EmptyUtil.isEmpty(isbeiinterface)){
            // Each non-empty item is "NA" (clearing house) or a boolean string; Boolean.valueOf
            // yields true only for "true", ignoring case, so any other text selects accounts
            // without a set interface. Example: "true,NA" becomes (issetbankinterface = true AND
            // finorgtype != clearing house) OR finorgtype = clearing house.
            String[] split = isbeiinterface.split(",");
            List<QFilter> qfilters = new ArrayList<>();
            for(int i=0;i<split.length;i++){
                String item = split[i];
                if(EmptyUtil.isNotEmpty(item)){
                    //未维护接口 - 清算所不属于银企直连维护的接口
                    if("NA".equals(item)){
                        qfilters.add(new QFilter("finorgtype", "=", FinOrgTypeEnum.CLEARINGHOUSE.getValue()));
                    }else {
                        qfilters.add(new QFilter("issetbankinterface", "=", Boolean.valueOf(item)).and(new QFilter("finorgtype", "!=", FinOrgTypeEnum.CLEARINGHOUSE.getValue())));
                    }
                }
            }
            if(qfilters.size() > 0){
                // The remaining conditions are ORed onto the first one, then the group is ANDed
                // once.
                QFilter qf = qfilters.get(0);
                int len = qfilters.size();
                for(int i=1;i<len;i++){
                    qf.or(qfilters.get(i));
                }
                filter.and(qf);
            }
        }


        //账户用途
        List<Long> filter_acctpurposeIds = new ArrayList<>();
        if(!EmptyUtil.isEmpty(paramMap.get(filter_acctpurpose))){
            DynamicObjectCollection filter_acctpurposes = (DynamicObjectCollection)paramMap.get(filter_acctpurpose);
            for(DynamicObject acctpurpose : filter_acctpurposes){
                filter_acctpurposeIds.add(acctpurpose.getLong("id"));
            }
        }
        if(filter_acctpurposeIds.size() > 0){
            filter.and(new QFilter("acctproperty.id", "in", filter_acctpurposeIds));
        }

        //账户状态
        List<Object> statusList = new ArrayList<>();
        if(!EmptyUtil.isEmpty(paramMap.get(filter_status))){
            String statuss = (String)paramMap.get(filter_status);
            // Blank pieces from stray commas are dropped; if all pieces are blank, no status
            // condition is added.
            for (Object status : statuss.split(",")) {
                if(!EmptyUtil.isEmpty(status)){
                    statusList.add(status);
                }
            }
        }
        if(statusList != null && statusList.size() > 0){
            filter.and(new QFilter("acctstatus", "in", statusList));
        }

        //是否多币种
        String isMulCurrency = (String)paramMap.get(filter_currency);
        if(!EmptyUtil.isEmpty(isMulCurrency)){
            // Any text other than "true", ignoring case, filters for single-currency accounts.
            filter.and(new QFilter("ismulcurrency", "=",  Boolean.valueOf(isMulCurrency)));
        }

        // A single timestamp is shared by all rolling windows, so each window for open and close
        // dates ends at the same instant.
        Timestamp currentTime = DateUtils.getCurrentTime();
        //开户日期区间
        if(!EmptyUtil.isEmpty(paramMap.get("opendateranges"))){
            String openDate = (String)paramMap.get("opendateranges");
            // Month and quarter cover calendar periods around the current date; the other cases
            // are rolling windows ending at currentTime. Any key not listed adds no condition.
            switch (openDate){
                case "thismonth":
                    //本月
                    filter.and(new QFilter("opendate", ">=", DateUtils.getMinMonthDate(DateUtils.getCurrentDate())).and(new QFilter("opendate", "<=", DateUtils.getMaxMonthDate(DateUtils.getCurrentDate()))));
                    break;
                case "thisquarter":
                    //本季度
                    filter.and(new QFilter("opendate", ">=", DateUtils.getFirstSeasonDate(DateUtils.getCurrentDate())).and(new QFilter("opendate", "<=", DateUtils.getLastSeasonDate(DateUtils.getCurrentDate()))));
                    break;
                case "sixmonth":
                    //最近6个月
                    filter.and(new QFilter("opendate", ">=", DateUtils.getLastMonth(currentTime, 6)).and(new QFilter("opendate", "<=", currentTime)));
                    break;
                case "oneyear":
                    //最近一年
                    filter.and(new QFilter("opendate", ">=", DateUtils.getLastYear(currentTime, 1)).and(new QFilter("opendate", "<=", currentTime)));
                    break;
                case "twoyear":
                    //最近两年
                    filter.and(new QFilter("opendate", ">=", DateUtils.getLastYear(currentTime, 2)).and(new QFilter("opendate", "<=", currentTime)));
                    break;
            }
        }
        // Applied only when both ends are present, and ANDed with any preset range above, so a row
        // must satisfy both; both bounds are inclusive.
        if(!EmptyUtil.isEmpty(paramMap.get("opendateranges_startdate")) && !EmptyUtil.isEmpty(paramMap.get("opendateranges_enddate"))){
            //开户日期范围
            Date openStartDate = (Date)paramMap.get("opendateranges_startdate");
            Date openEndDate = (Date)paramMap.get("opendateranges_enddate");
            filter.and(new QFilter("opendate", ">=", openStartDate).and(new QFilter("opendate", "<=", openEndDate)));
        }

        //销户日期区间
        if(!EmptyUtil.isEmpty(paramMap.get("closedateranges"))){
            String closeDate = (String)paramMap.get("closedateranges");
            switch (closeDate){
                case "thismonth":
                    //本月
                    filter.and(new QFilter("closedate", ">=", DateUtils.getMinMonthDate(new Date())).and(new QFilter("closedate", "<=", DateUtils.getMaxMonthDate(new Date()))));
                    break;
                case "thisquarter":
                    //本季度
                    filter.and(new QFilter("closedate", ">=", DateUtils.getFirstSeasonDate(DateUtils.getCurrentDate())).and(new QFilter("closedate", "<=", DateUtils.getLastSeasonDate(DateUtils.getCurrentDate()))));
                    break;
                case "sixmonth":
                    //最近6个月
                    filter.and(new QFilter("closedate", ">=", DateUtils.getLastMonth(currentTime, 6)).and(new QFilter("closedate", "<=", currentTime)));
                    break;
                case "oneyear":
                    //最近一年
                    filter.and(new QFilter("closedate", ">=", DateUtils.getLastYear(currentTime, 1)).and(new QFilter("closedate", "<=", currentTime)));
                    break;
                case "twoyear":
                    //最近两年
                    filter.and(new QFilter("closedate", ">=", DateUtils.getLastYear(currentTime, 2)).and(new QFilter("closedate", "<=", currentTime)));
                    break;
            }
        }
        if(!EmptyUtil.isEmpty(paramMap.get("closedateranges_startdate")) && !EmptyUtil.isEmpty(paramMap.get("closedateranges_enddate"))){
            //销户日期范围
            Date closeStartDate = (Date)paramMap.get("closedateranges_startdate");
            Date closeEndDate = (Date)paramMap.get("closedateranges_enddate");
            filter.and(new QFilter("closedate", ">=", closeStartDate).and(new QFilter("closedate", "<=", closeEndDate)));
        }
        // The single combined filter is returned inside a one-element array.
        return new QFilter[]{filter};
    }
}
