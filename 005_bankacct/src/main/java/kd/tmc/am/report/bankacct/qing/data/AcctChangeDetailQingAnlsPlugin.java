/*
 * Supplies a Qing analysis report that lists bank account openings and closings within a date
 * range, one row per event. getColumnItems declares the columns. getDataSet builds one shared
 * filter from the request parameters, runs a query on bd_accountbanks for each selected change
 * type and unions the results. Each query aliases its date column to chagedate and adds the
 * literal columns changetype and viewbill, so its rows line up with the column keys and with the
 * other query for the union.
 */
package kd.tmc.am.report.bankacct.qing.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.qing.data.AbstractQingAnlsDataPlugin;

/**
 * 银行账户变动明细表插件
 */
public class AcctChangeDetailQingAnlsPlugin extends AbstractQingAnlsDataPlugin {

    /**
     * 获得字段列表
     */
    @Override
    protected List<Object[]> getColumnItems() {
        // Each entry holds the dataset field key, a localized caption, the Qing field type number
        // and a false flag. The keys must match the column names selected in getDataSet, including
        // the spelling chagedate.
        List<Object[]> field = new LinkedList<>();
        field.add(new Object[]{"company.name", ResManager.loadKDString("申请公司", "AcctChangeDetailQingAnlsPlugin_0", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"openorg.name",ResManager.loadKDString("开户公司", "AcctChangeDetailQingAnlsPlugin_1", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"changetype",ResManager.loadKDString("变动类型", "AcctChangeDetailQingAnlsPlugin_2", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"acctproperty.name",ResManager.loadKDString("账户用途", "AcctChangeDetailQingAnlsPlugin_3", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"bankaccountnumber",ResManager.loadKDString("银行账号", "AcctChangeDetailQingAnlsPlugin_4", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"name",ResManager.loadKDString("银行账户名称", "AcctChangeDetailQingAnlsPlugin_5", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"bank.name",ResManager.loadKDString("金融机构", "AcctChangeDetailQingAnlsPlugin_6", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"chagedate",ResManager.loadKDString("账户变动日期", "AcctChangeDetailQingAnlsPlugin_7", "tmc-am-report", new Object[0]), QingFieldType.Date.toNumber(), false});
        field.add(new Object[]{"viewbill", ResManager.loadKDString("查看单据", "AcctChangeDetailQingAnlsPlugin_8", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        return field;
    }

    /**
     * 获取数据
     */
    @Override
    protected DataSet getDataSet(Map<String, Object> paramMap) {
        // Both bounds are parsed with the yyyy-MM-dd pattern and are later used inclusively, so an
        // account opened or closed on the end date itself still appears.
        Date startdate = DateUtils
                .stringToDate((String) paramMap.get("dateranges_startdate"), "yyyy-MM-dd");
        Date endDate = DateUtils
                .stringToDate((String) paramMap.get("dateranges_enddate"), "yyyy-MM-dd");

        //是否统计非企业内账户
        boolean isincludefinorg = (boolean) paramMap.get("isincludefinorg");

        // The code below treats a null result as no company restriction.
        QFilter orgfilter = QingRptFilterParamHelper.initOrgFilter(paramMap);

        List<String> changeList = new ArrayList<>();
        //如果变动类型没有选，优先展示两种类型
        if (!EmptyUtil.isEmpty(paramMap.get("changetype"))) {
            // Splits the comma list and drops empty pieces, so a value such as open,,close yields
            // the two types open and close. Types other than these two select no query.
            String[] changetype = ((String) paramMap.get("changetype")).split(",");
            for (String change : changetype) {
                if (!EmptyUtil.isEmpty(change)) {
                    changeList.add(change);
                }
            }
        } else {
            changeList.add("open");
            changeList.add("close");
        }

        // Stays null when non-enterprise accounts are included. Otherwise it restricts to
        // institutions whose type is 0, and the conditions below are then added to it.
        QFilter filter = null;
        if (!isincludefinorg) {
            filter = new QFilter("bank.finorgtype.type", QCP.equals, "0");
        }

        List<Long> bankIds = new ArrayList<>();
        // The bank category and institution selections are read only when non-enterprise accounts
        // are excluded. With the flag set they are ignored entirely.
        if (!isincludefinorg) {
            if (!EmptyUtil.isEmpty(paramMap.get("banktype"))) {
                for (Object bank : (JSONArray) paramMap.get("banktype")) {
                    bankIds.add(((JSONObject) bank).getLong("id"));
                }
            }
        }
        // Category ids are ANDed onto the existing filter object, and that same object is shared
        // by both queries below.
        if (bankIds.size() > 0 && (null != filter)) {
            filter.and(new QFilter("bank.bank_cate.id", QCP.in, bankIds));
        }
        List<Long> finorgIds = new ArrayList();
        if (!isincludefinorg) {
            if (!EmptyUtil.isEmpty(paramMap.get("finorginfo"))) {
                for (Object finorginfo : (JSONArray) paramMap.get("finorginfo")) {
                    finorgIds.add(((JSONObject) finorginfo).getLong("id"));
                }
            }
        }
        if (finorgIds.size() > 0 && (null != filter)) {
            filter.and(new QFilter("bank.id", QCP.in, finorgIds));
        }

        //公司过滤数据
        if (orgfilter != null) {
            // The company condition joins the institution conditions when there are any, or
            // becomes the whole filter by itself.
            if (filter != null) {
                filter.and(orgfilter);
            } else {
                filter = orgfilter;
            }
        }

        //开户的数据集
        DataSet openDs = null;
        if (changeList.contains("open")) {

            // Without a shared filter only the two date bounds apply. With one, it is placed first
            // in the array and all three conditions must hold.
            QFilter[] addFilter = {new QFilter("opendate", QCP.large_equals, startdate),
                    new QFilter("opendate", QCP.less_equals, endDate)};
            if (filter != null) {
                addFilter = new QFilter[]{filter, new QFilter("opendate", QCP.large_equals, startdate),
                        new QFilter("opendate", QCP.less_equals, endDate)};
            }
            // The two quoted literals put a localized open label and an operation label on every
            // row. The date is exposed as chagedate so it unions with the closing query.
            openDs = QueryServiceHelper.queryDataSet("AcctChangeDetail", "bd_accountbanks",
                    "name, bankaccountnumber, company.name, openorg.name, acctproperty.name, bank.name, opendate as chagedate, "
                            + "'" + ResManager.loadKDString("开户", "AcctChangeDetailQingAnlsPlugin_11", "tmc-am-report", new Object[0]) + "'" + "changetype,"
                            + "'" + ResManager.loadKDString("操作", "AcctChangeDetailQingAnlsPlugin_12", "tmc-am-report", new Object[0]) + "'" + "viewbill",
                    addFilter, null);
        }

        DataSet closeDs = null;
        if (changeList.contains("close")) {
            // Mirrors the opening query on closedate, so an account both opened and closed within
            // the range produces two rows, one of each type.
            QFilter[] closeFilter = {new QFilter("closedate", QCP.large_equals, startdate),
                    new QFilter("closedate", QCP.less_equals, endDate)};
            if (filter != null) {
                closeFilter = new QFilter[]{filter, new QFilter("closedate", QCP.large_equals, startdate),
                        new QFilter("closedate", QCP.less_equals, endDate)};
            }
            closeDs = QueryServiceHelper.queryDataSet("AcctChangeDetail", "bd_accountbanks",
                    "name, bankaccountnumber, company.name, openorg.name, acctproperty.name, bank.name, closedate as chagedate," +
                            "'" + ResManager.loadKDString("销户", "AcctChangeDetailQingAnlsPlugin_13", "tmc-am-report", new Object[0]) + "'" + "changetype," +
                            "'" + ResManager.loadKDString("操作", "AcctChangeDetailQingAnlsPlugin_12", "tmc-am-report", new Object[0]) + "'" + "viewbill", closeFilter, null);
        }

        // Returns the union when both types were queried, the single dataset when only one was,
        // and null when the selected types include neither open nor close.
        DataSet ds = null;
        if (openDs == null) {
            if (closeDs != null) {
                ds = closeDs;
            }

        } else {
            if (closeDs != null) {
                ds = openDs.union(closeDs);
            } else {
                ds = openDs;
            }
        }
        return ds;
    }
}
