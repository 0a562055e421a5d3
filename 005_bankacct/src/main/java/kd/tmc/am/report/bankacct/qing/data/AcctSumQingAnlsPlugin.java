/*
 * Builds a Qing analysis data source that lists bank accounts together with their financial
 * institution's category, name and location. getDataSet queries bd_accountbanks using filters that
 * initBankAcctFilter builds from paramMap, and queries bd_finorginfo using filters from
 * initFinOrgFilter. It joins the two on the account's bank.id and projects the keys that
 * getColumnItems declares. translateCellDisplay then turns stored codes into display names row by
 * row. It reads the extra finorgtype column for the bank-interface cell, and splits the packed
 * fintypeorbank string to pick which name to show.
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
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BankInterFaceEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.qing.data.AbstractQingAnlsDataPlugin;

public class AcctSumQingAnlsPlugin extends AbstractQingAnlsDataPlugin {

    /**
     * Each entry is {column key, caption loaded through ResManager, Qing field type number,
     * false}. Every key must match a column name in the DataSet that getDataSet returns.
     */
    @Override
    protected List<Object[]> getColumnItems() {
        List<Object[]> field = new LinkedList<>();
        field.add(new Object[]{"company.name", ResManager.loadKDString("申请公司", "AcctSumQingAnlsPlugin_0", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"openorg.name", ResManager.loadKDString("开户公司", "AcctSumQingAnlsPlugin_1", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"name", ResManager.loadKDString("银行账户名称", "AcctSumQingAnlsPlugin_2", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"bankaccountnumber", ResManager.loadKDString("银行账号", "AcctSumQingAnlsPlugin_3", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"fintypeorbank", ResManager.loadKDString("银行类别/金融机构", "AcctSumQingAnlsPlugin_4", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"finorginfo", ResManager.loadKDString("金融机构", "AcctSumQingAnlsPlugin_5", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"acctproperty", ResManager.loadKDString("账户用途", "AcctSumQingAnlsPlugin_6", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"acctstyle", ResManager.loadKDString("账户类型", "AcctSumQingAnlsPlugin_7", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"accttype", ResManager.loadKDString("账户性质", "AcctSumQingAnlsPlugin_8", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"acctstatus", ResManager.loadKDString("账户状态", "AcctSumQingAnlsPlugin_9", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"issetbankinterface", ResManager.loadKDString("银企接口", "AcctSumQingAnlsPlugin_10", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"country", ResManager.loadKDString("国家或地区", "AcctSumQingAnlsPlugin_11", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"province", ResManager.loadKDString("省份", "AcctSumQingAnlsPlugin_12", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"city", ResManager.loadKDString("城市", "AcctSumQingAnlsPlugin_13", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        return field;
    }

    @Override
    protected DataSet getDataSet(Map<String, Object> paramMap) {
        // The alias in "acctproperty.name acctproperty" makes the column come out under the key
        // acctproperty, which getColumnItems and the join's select both use. finorgtype is fetched
        // so translateCellDisplay can read it per row.
        String bankAcctSic = "name, bankaccountnumber,acctstatus, company.name, openorg.name, bank.id, acctproperty.name acctproperty, acctstyle, accttype, issetbankinterface, finorgtype";
        DataSet bankAcctSet = QueryServiceHelper.queryDataSet("BankAcctSum", "bd_accountbanks", bankAcctSic, initBankAcctFilter(paramMap), null);
        // Aliases give the joined columns the short keys finorginfo, country, province and city
        // expected by the column list. bank_cate.name and finorgtype.type feed the packed field
        // built next.
        String finOrgSic = "id, name finorginfo, country.name country, province.name province, city.name city," +
                "bank_cate.name,finorgtype.type";
        DataSet bankSet = QueryServiceHelper.queryDataSet("BankAcctSum", "bd_finorginfo", finOrgSic, initFinOrgFilter(paramMap), null);
        // Packs three values into one comma-joined string so one cell can carry them all. For
        // example, category "C", institution "F" and type "0" become "C,F,0", which
        // translateCellDisplay splits back apart.
        DataSet allBankSet = bankSet.addField("bank_cate.name||','||finorginfo||','||finorgtype.type", "fintypeorbank");
        // The account's bank.id is matched to the institution id, so each output row combines one
        // account with its institution's columns.
        return bankAcctSet.join(allBankSet).on("bank.id", "id")
                .select(new String[]{"name", "bankaccountnumber", "acctstatus", "company.name", "openorg.name",
                        "acctproperty", "acctstyle", "accttype", "issetbankinterface",
                        "finorginfo", "finorgtype", "country", "province", "city", "fintypeorbank"})
                .finish();
    }

    @Override
    protected Object translateCellDisplay(String field, Object value, Row rs) {
        switch (field) {
            case "acctstyle":
                value = AcctStyleEnum.getName((String) value);
                break;
            case "issetbankinterface":
                // If the row's finorgtype is not the BANK value, the stored flag is replaced by
                // false. Non-bank institutions therefore always show the false name, whatever the
                // account records.
                if (!FinOrgTypeEnum.BANK.getValue().equals(rs.getString("finorgtype")))
                    value = false;
                value = BankInterFaceEnum.getName((Boolean) value);
                break;
            case "accttype":
                value = AcctTypeEnum.getName((String) value);
                break;
            case "acctstatus":
                value = BankAcctStatusEnum.getName((String) value);
                break;
            case "fintypeorbank":
                // This reverses the packing done in getDataSet. For "C,F,0" the parts are [C, F,
                // 0]. If "0" equals the BANK value, the cell shows C (the category); otherwise it
                // shows F (the institution name).
                String[] finsplit = value.toString().split(",");
                if (finsplit[2].equals(FinOrgTypeEnum.BANK.getValue())) {
                    value = finsplit[0];
                } else {
                    value = finsplit[1];
                }
                break;
        }
        return value;
    }

    /**
     * Starts from the organisation filter produced by QingRptFilterParamHelper. Each optional
     * parameter below adds a condition by calling and on that same filter object. It returns a
     * one-element array.
     */
    private QFilter[] initBankAcctFilter(Map<String, Object> paramMap) {
        QFilter filter = QingRptFilterParamHelper.initOrgFilter(paramMap);
        //银企接口
        String isbeiinterface = (String) paramMap.get("isbeiinterface");
        // Boolean.valueOf yields true only for "true", ignoring case. Any other non-empty text
        // filters for accounts without the interface.
        if (!EmptyUtil.isEmpty(isbeiinterface)) {
            filter.and(new QFilter("issetbankinterface", "=", Boolean.valueOf(isbeiinterface)));
        }
        //账户用途
        List<Long> acctuseIds = new ArrayList<>();
        // acctuse is expected to be a JSONArray of objects, each with an id. If no ids are
        // collected, no condition is added, so all account uses pass.
        if (!EmptyUtil.isEmpty(paramMap.get("acctuse"))) {
            JSONArray acctuses = (JSONArray) paramMap.get("acctuse");
            for (Object acctuse : acctuses) {
                acctuseIds.add(((JSONObject) acctuse).getLong("id"));
            }
        }
        if (acctuseIds.size() > 0) {
            filter.and(new QFilter("acctproperty.id", "in", acctuseIds));
        }

        //账户状态
        List<Object> statusList = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get("status"))) {
            // status is a comma-separated string, and empty pieces are skipped. For example,
            // "a,,b" yields [a, b].
            String[] statuss = ((String) paramMap.get("status")).split(",");
            for (Object status : statuss) {
                if (!EmptyUtil.isEmpty(status)) {
                    statusList.add(status);
                }
            }
        }
        if (statusList != null && statusList.size() > 0) {
            filter.and(new QFilter("acctstatus", "in", statusList));
        }
        //开户时间范围
        if (EmptyUtil.isNotEmpty((String) paramMap.get("opendateranges_startdate"))
                && EmptyUtil.isNotEmpty((String) paramMap.get("opendateranges_enddate"))) {
            Date openStartDate = DateUtils.stringToDate((String) paramMap.get("opendateranges_startdate"), "yyyy-MM-dd");
            Date openEndDate = DateUtils.stringToDate((String) paramMap.get("opendateranges_enddate"), "yyyy-MM-dd");
            filter.and(new QFilter("opendate", ">=", openStartDate).and(new QFilter("opendate", "<=", openEndDate)));
        }
        //销户时间范围
        if (EmptyUtil.isNotEmpty((String) paramMap.get("closedateranges_startdate"))
                && EmptyUtil.isNotEmpty((String) paramMap.get("closedateranges_enddate"))) {
            Date closeStartDate = DateUtils.stringToDate((String) paramMap.get("closedateranges_startdate"), "yyyy-MM-dd");
            Date closeEndDate = DateUtils.stringToDate((String) paramMap.get("closedateranges_enddate"), "yyyy-MM-dd");
            filter.and(new QFilter("closedate", ">=", closeStartDate).and(new QFilter("closedate", "<=", closeEndDate)));
        }
        return new QFilter[]{filter};
    }

    /**
     * When isincludefinorg is true, no condition is built and null is returned, so every
     * bd_finorginfo row is queried and banktype and finorginfo are ignored. Otherwise rows are
     * limited to finorgtype.type "0", narrowed further by any bank category and institution ids.
     * Each id list is read from a JSONArray of objects with an id.
     */
    private QFilter[] initFinOrgFilter(Map<String, Object> paramMap) {
        boolean isincludefinorg = (boolean) paramMap.get("isincludefinorg");
        QFilter filter = null;
        if (!isincludefinorg) {
            filter = new QFilter("finorgtype.type", "=", "0");
        }
        List<Long> bankIds = new ArrayList<>();
        //银行类别
        if (!isincludefinorg && !EmptyUtil.isEmpty(paramMap.get("banktype"))) {
            JSONArray banks = (JSONArray) paramMap.get("banktype");
            for (Object bank : banks) {
                bankIds.add(((JSONObject) bank).getLong("id"));
            }
        }
        if (bankIds.size() > 0) {
            // If no condition exists yet, the new condition becomes the filter. Otherwise it is
            // added to the existing one with and.
            if (EmptyUtil.isEmpty(filter)) {
                filter = new QFilter("bank_cate.id", "in", bankIds);
            } else {
                filter.and(new QFilter("bank_cate.id", "in", bankIds));
            }
        }
        List<Long> finorgIds = new ArrayList<>();
        //金融机构
        if (!isincludefinorg && !EmptyUtil.isEmpty(paramMap.get("finorginfo"))) {
            JSONArray finorgs = (JSONArray) paramMap.get("finorginfo");
            for (Object finorginfo : finorgs) {
                finorgIds.add(((JSONObject) finorginfo).getLong("id"));
            }
        }
        if (finorgIds.size() > 0) {
            if (EmptyUtil.isEmpty(filter)) {
                filter = new QFilter("id", "in", finorgIds);
            } else {
                filter.and(new QFilter("id", "in", finorgIds));
            }
        }
        // A null result, rather than an empty array, is what queryDataSet receives when nothing
        // restricts the institutions.
        if (EmptyUtil.isEmpty(filter)) {
            return null;
        }
        return new QFilter[]{filter};
    }
}
