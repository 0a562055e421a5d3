/*
 * Supplies a Qing analysis report that counts bank accounts per applying company, opening company
 * and account use: accounts open at the period start, opened in the period, closed in the period
 * and open at its end. getDataSet builds one shared filter, then runs three bd_accountbanks
 * queries. Each query puts a 1 in exactly one counter column and 0 in the others. The three
 * datasets are unioned, grouped by the three name columns and summed, and the end count is derived
 * from the sums.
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
 * 银行账户变动汇总表插件
 */
public class AcctChangeSumQingAnlsPlugin extends AbstractQingAnlsDataPlugin {

    /**
     * 获得字段列表
     */
    @Override
    protected List<Object[]> getColumnItems() {
        // Seven columns. The four counters use the Int type, and their keys must match the aliases
        // produced by getDataSet, including the derived endQty.
        List<Object[]> field = new LinkedList<>();
        field.add(new Object[]{"company.name", ResManager.loadKDString("申请公司", "AcctChangeSumQingAnlsPlugin_0", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"openorg.name",ResManager.loadKDString("开户公司", "AcctChangeSumQingAnlsPlugin_1", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"acctproperty.name",ResManager.loadKDString("账户用途", "AcctChangeSumQingAnlsPlugin_2", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"beginQty",ResManager.loadKDString("期初账户数", "AcctChangeSumQingAnlsPlugin_3", "tmc-am-report", new Object[0]), QingFieldType.Int.toNumber(), false});
        field.add(new Object[]{"addQty",ResManager.loadKDString("本期开户数", "AcctChangeSumQingAnlsPlugin_4", "tmc-am-report", new Object[0]),QingFieldType.Int.toNumber(), false});
        field.add(new Object[]{"closeQty",ResManager.loadKDString("本期销户数", "AcctChangeSumQingAnlsPlugin_5", "tmc-am-report", new Object[0]), QingFieldType.Int.toNumber(), false});
        field.add(new Object[]{"endQty",ResManager.loadKDString("期末账户数", "AcctChangeSumQingAnlsPlugin_6", "tmc-am-report", new Object[0]), QingFieldType.Int.toNumber(), false});
        return field;
    }

    /**
     * 获取数据
     */
    @Override
    protected DataSet getDataSet(Map<String, Object> paramMap) {
        // Parsed with the yyyy-MM-dd pattern. startdate bounds all three queries, while endDate
        // only caps the opening and closing queries.
        Date startdate = DateUtils
                .stringToDate((String) paramMap.get("dateranges_startdate"), "yyyy-MM-dd");
        Date endDate = DateUtils
                .stringToDate((String) paramMap.get("dateranges_enddate"), "yyyy-MM-dd");

        //是否统计非企业内账户
        boolean isincludefinorg = (boolean) paramMap.get("isincludefinorg");

        QFilter orgfilter = QingRptFilterParamHelper.initOrgFilter(paramMap);

        // Built as in the detail report. It requires institution type 0, plus optional bank
        // category and institution ids, only when non-enterprise accounts are excluded. The
        // company filter is then ANDed in, or used alone.
        QFilter filter = null;
        if (!isincludefinorg) {
            filter = new QFilter("bank.finorgtype.type", QCP.equals, "0");
        }

        List<Long> bankIds = new ArrayList<>();
        if (!isincludefinorg) {
            if (!EmptyUtil.isEmpty(paramMap.get("banktype"))) {
                for (Object bank : (JSONArray) paramMap.get("banktype")) {
                    bankIds.add(((JSONObject) bank).getLong("id"));
                }
            }
        }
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
            if (filter != null) {
                filter.and(orgfilter);
            } else {
                filter = orgfilter;
            }
        }
        //期初数据集
        QFilter notClosedFilter = new QFilter("closedate",QCP.large_equals, startdate);
        // An account counts as open at the period start if it has not closed before then, or has
        // no close date at all.
        notClosedFilter.or(QFilter.isNull("closedate"));
        // The open date must be strictly before startdate, so an account opened on startdate
        // counts as added rather than at the period start. An account closed on startdate still
        // counts in beginQty and also in closeQty.
        QFilter[] beginFilter = {notClosedFilter,
                new QFilter("opendate", QCP.less_than, startdate)};
        if (filter != null) {
            beginFilter = new QFilter[]{filter, notClosedFilter,
                    new QFilter("opendate", QCP.less_than, startdate)};
        }
        // Each row is one account with beginQty fixed at 1, so summing the column counts accounts
        // per group.
        DataSet beginDs = QueryServiceHelper.queryDataSet("BankAcctChange", "bd_accountbanks",
                "company.name, openorg.name, acctproperty.name, 1 beginQty, 0 addQty, 0 closeQty", beginFilter, null);

        //本期开户数据集
        QFilter[] addFilter = {new QFilter("opendate", QCP.large_equals, startdate),
                new QFilter("opendate", QCP.less_equals, endDate)};
        if (filter != null) {
            addFilter = new QFilter[]{filter, new QFilter("opendate", QCP.large_equals, startdate),
                    new QFilter("opendate", QCP.less_equals, endDate)};
        }
        // The opening range is inclusive at both ends. An account opened and closed inside the
        // period adds 1 to addQty and 1 to closeQty, netting zero in endQty.
        DataSet addDs = QueryServiceHelper.queryDataSet("BankAcctChange", "bd_accountbanks",
                "company.name, openorg.name, acctproperty.name, 0 beginQty, 1 addQty, 0 closeQty", addFilter, null);

        //本期销户数据集
        QFilter[] closeFilter = {new QFilter("closedate", QCP.large_equals, startdate),
                new QFilter("closedate", QCP.less_equals, endDate)};
        if (filter != null) {
            closeFilter = new QFilter[]{filter, new QFilter("closedate", QCP.large_equals, startdate),
                    new QFilter("closedate", QCP.less_equals, endDate)};
        }
        DataSet closeDs = QueryServiceHelper.queryDataSet("BankAcctChange", "bd_accountbanks",
                "company.name, openorg.name,  acctproperty.name, 0 beginQty, 0 addQty, 1 closeQty", closeFilter, null);

        // Union then groupBy keeps one row per company, opening company and account use present in
        // any of the three datasets. A group absent from one dataset gets 0 for that counter,
        // because only the zeros from the other rows are summed.
        DataSet ds = beginDs.union(addDs.union(closeDs))
                .groupBy(new String[]{"company.name", "openorg.name", "acctproperty.name"})
                .sum("beginQty")
                .sum("addQty")
                .sum("closeQty").finish();
        // For example, a group with beginQty 5, addQty 2 and closeQty 1 gets endQty 5 + 2 - 1 = 6.
        ds = ds.addField("beginQty + addQty - closeQty", "endQty");
        return ds;
    }
}
