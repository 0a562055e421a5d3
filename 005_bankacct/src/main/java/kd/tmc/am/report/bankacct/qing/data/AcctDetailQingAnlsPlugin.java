/*
 * Builds the bank account detail dataset for a Qing analysis report. getColumnItems declares the
 * output columns, and getDataSet queries bd_accountbanks using the fields from getSelectFields and
 * the filters that initAcctDetailFilter derives from the report parameter map. getDataSet also
 * adds two comma-joined composite columns. translateCellDisplay turns raw cell values into display
 * text: it splits those composite columns, maps enum codes to names and looks up currency names,
 * caching each lookup in currMap.
 */
package kd.tmc.am.report.bankacct.qing.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BooleanEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.qing.data.AbstractQingAnlsDataPlugin;

/**
 * 银行账户明细
 *
 */
public class AcctDetailQingAnlsPlugin extends AbstractQingAnlsDataPlugin {
    /**
     * Cache from a raw currency cell value to its display text, so each distinct value hits the
     * database once; nothing in this class clears it, so it lives as long as the plugin instance.
     */
    private HashMap<Object,Object>currMap=new HashMap<>();

    @Override
    protected List<Object[]> getColumnItems() {
        // Each entry is {field key, localized caption, Qing field type number, Boolean flag}; only
        // the two id columns carry TRUE.
        List<Object[]> field = new LinkedList<>();
        field.add(new Object[]{"company.id", ResManager.loadKDString("申请公司ID", "AcctDetailQingAnlsPlugin_0", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.TRUE});
        field.add(new Object[]{"company.name", ResManager.loadKDString("申请公司", "AcctDetailQingAnlsPlugin_1", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        // This column and setbankinterface are not stored fields; getDataSet computes them and
        // translateCellDisplay decodes them.
        field.add(new Object[]{"fintypeorbank", ResManager.loadKDString("银行类别/金融机构", "AcctDetailQingAnlsPlugin_2", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"bank.name", ResManager.loadKDString("金融机构", "AcctDetailQingAnlsPlugin_3", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"openorg.id", ResManager.loadKDString("开户公司ID", "AcctDetailQingAnlsPlugin_4", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.TRUE});
        field.add(new Object[]{"openorg.name", ResManager.loadKDString("开户公司", "AcctDetailQingAnlsPlugin_5", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"bankaccountnumber", ResManager.loadKDString("银行账号", "AcctDetailQingAnlsPlugin_6", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"name", ResManager.loadKDString("银行账户名称", "AcctDetailQingAnlsPlugin_7", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"acctproperty.name", ResManager.loadKDString("账户用途", "AcctDetailQingAnlsPlugin_8", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"setbankinterface", ResManager.loadKDString("开通银企接口", "AcctDetailQingAnlsPlugin_9", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"currency", ResManager.loadKDString("币别", "AcctDetailQingAnlsPlugin_10", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"defaultcurrency.name", ResManager.loadKDString("默认币别", "AcctDetailQingAnlsPlugin_11", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"acctstyle", ResManager.loadKDString("账户类型", "AcctDetailQingAnlsPlugin_12", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"accttype", ResManager.loadKDString("账户性质", "AcctDetailQingAnlsPlugin_13", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"opendate", ResManager.loadKDString("账户开户日期", "AcctDetailQingAnlsPlugin_14", "tmc-am-report"), QingFieldType.Date.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"closedate", ResManager.loadKDString("账户销户日期", "AcctDetailQingAnlsPlugin_15", "tmc-am-report"), QingFieldType.Date.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"acctstatus", ResManager.loadKDString("账户状态", "AcctDetailQingAnlsPlugin_16", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"manager.name", ResManager.loadKDString("账户管理人", "AcctDetailQingAnlsPlugin_17", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        field.add(new Object[]{"bank.city.name", ResManager.loadKDString("城市", "AcctDetailQingAnlsPlugin_18", "tmc-am-report"), QingFieldType.String.toNumber(), Boolean.FALSE});
        return field;
    }

    @Override
    protected DataSet getDataSet(Map<String, Object> paramMap) {
        // No order-by is passed, so row order is whatever the query returns.
        DataSet dataSet = QueryServiceHelper.queryDataSet("BankAcctDetail", "bd_accountbanks", getSelectFields(), initAcctDetailFilter(paramMap), null);
        // fintypeorbank joins bank category name, bank name and finorgtype, e.g. category "C",
        // bank "B", type "t" gives "C,B,t". setbankinterface joins a '1'/'0' interface flag with
        // finorgtype, e.g. "1,t".
        DataSet allDataSet = dataSet.addField("bank.bank_cate.name||','||bank.name||','||finorgtype", "fintypeorbank")
                .addField("case when issetbankinterface then '1'  else '0' end||','||finorgtype", "setbankinterface");
        return allDataSet;
    }

    protected String getSelectFields() {
        // finorgtype, issetbankinterface, bank.name and bank.bank_cate.name must stay selected
        // because the addField expressions in getDataSet read them; currency is selected raw and
        // named later in translateCellDisplay.
        String selectFields = "company.id,company.name,openorg.id,openorg.name,bank.name,bankaccountnumber,finorgtype,bank,name,acctproperty.name,bank.bank_cate.id,issetbankinterface,currency," +
                "defaultcurrency.name,acctstyle,accttype,opendate,closedate,acctstatus,manager.name,bank.bank_cate.name,bank.city.name";

        return selectFields;
    }

    @Override
    protected Object translateCellDisplay(String field, Object value, Row rs) {
        // Fields not listed below are returned unchanged.
        switch (field) {
            case "acctstatus": {
                // The enum getName calls turn the stored status, type and style codes into display
                // names.
                value = BankAcctStatusEnum.getName((String) value);
            }
            break;
            case "accttype": {
                value = AcctTypeEnum.getName((String) value);
            }
            break;
            case "acctstyle": {
                value = AcctStyleEnum.getName((String) value);
            }
            break;

            case "currency": {
                // On a cache hit the cached text replaces the value and the break leaves the
                // switch before any query runs.
                Object key=value;
                if (currMap.containsKey(key)){
                    value=currMap.get(key);
                    break;
                }
                // Looks up zh_CN names of every currency linked to this id in t_bd_currencybank,
                // one row per currency, on the SYS route; the cell value is bound as the only
                // parameter.
                String sql = "select fname from  t_bd_currency_l where fid in (select fbasedataid from t_bd_currencybank where fid=?) and flocaleid ='zh_CN';";
                List<String> name = DB.query(DBRouteConst.SYS, sql, new Object[]{value}, new ResultSetHandler<List<String>>() {

                    @Override
                    public List<String> handle(ResultSet resultSet) throws Exception {
                        List<String> name = new ArrayList<>(10);
                        while (resultSet.next()) {
                            name.add(resultSet.getString(1));
                        }
                        return name;
                    }
                });
                String sname = "";
                StringBuilder snameBuilder = new StringBuilder();
                // Names are joined with a trailing comma, e.g. "A","B" become "A,B,", and the
                // comma is cut below to give "A,B".
                for (int i = 0; i < name.size(); i++) {
                    snameBuilder.append(name.get(i)).append(',');
                }
                sname = snameBuilder.toString();
                // With no rows the string stays empty, so value keeps the raw key and that raw key
                // is what gets cached.
                if (sname.endsWith(",")) {
                    value = sname.substring(0, sname.length() - 1);
                }
                // Caches the result under the original key, whether it is the name list or the
                // unchanged raw value.
                currMap.put(key,value);
            }
            break;
            case "setbankinterface": {
                // Index 0 is the interface flag and index 1 the finorgtype, as built in
                // getDataSet.
                String[] interfacesplit = value.toString().split(",");
                // A clearinghouse type wins over the flag, so "1,<clearinghouse>" still shows
                // "NA"; other types show the localized false or true name.
                if (interfacesplit[1].equals(FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                    value = "NA";
                } else if ("0".equals(interfacesplit[0])) {
                    value = BooleanEnum.FALSE.getName();
                } else if ("1".equals(interfacesplit[0])) {
                    value = BooleanEnum.TRUE.getName();
                }
            }
            break;
            case "fintypeorbank": {
                // Parts are category name, bank name and finorgtype; a bank type shows the
                // category, e.g. "C,B,<bank>" gives "C", and any other type shows the institution
                // name "B".
                String[] finsplit = value.toString().split(",");
                if (finsplit[2].equals(FinOrgTypeEnum.BANK.getValue())) {
                    value = finsplit[0];
                } else {
                    value = finsplit[1];
                }


            }
            break;
            default:
                break;
        }
        return value;
    }


    /**
     * Returns a fixed ten-slot filter array; slots for conditions the parameters do not request
     * are left null.
     */
    private QFilter[] initAcctDetailFilter(Map<String, Object> paramMap) {
        // 组织财务组织filter
        QFilter orgfilter = QingRptFilterParamHelper.initOrgFilter(paramMap);
        // 银行类型filter
        List<Long> banktypeIds = new ArrayList<>();
        // banktype is read as a JSONArray of objects, each contributing its "id" as a Long.
        if (!EmptyUtil.isEmpty(paramMap.get("banktype"))) {
            JSONArray banktypes = (JSONArray) paramMap.get("banktype");
            for (Object banktype : banktypes) {
                JSONObject banktypejo = (JSONObject) banktype;
                banktypeIds.add(banktypejo.getLong("id"));
            }
        }
        QFilter banktypefilter = null;
        if (banktypeIds.size() > 0) {
            banktypefilter = new QFilter("bank.bank_cate.id", "in", banktypeIds);
        }
        // 是否包含金融机构filter
        boolean isincludefinorg = (Boolean) paramMap.get("isincludefinorg");
        // The unboxing just above requires isincludefinorg to be present in paramMap as a Boolean.
        QFilter finorgtypefilter = null;
        // Excluding financial institutions keeps only accounts whose finorgtype equals the bank
        // value.
        if (!isincludefinorg) {
            finorgtypefilter = new QFilter("finorgtype", "=", FinOrgTypeEnum.BANK.getValue());

        }
        // 账户用途filter
        List<Long> acctuseIds = new ArrayList<>();
        // acctuse has the same shape as banktype and filters on acctproperty.id.
        if (!EmptyUtil.isEmpty(paramMap.get("acctuse"))) {
            JSONArray acctuses = (JSONArray) paramMap.get("acctuse");
            for (Object acctuse : acctuses) {
                JSONObject acctusejo = (JSONObject) acctuse;
                acctuseIds.add(acctusejo.getLong("id"));
            }
        }
        QFilter acctusefilter = null;
        if (acctuseIds.size() > 0) {
            acctusefilter = new QFilter("acctproperty.id", "in", acctuseIds);
        }
        // 账户状态filter
        List<Object> statusList = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get("status"))) {
            // status is a comma-separated string of status codes; empty tokens such as those from
            // "a,,b" are dropped.
            String[] statuss = ((String) paramMap.get("status")).split(",");
            for (Object status : statuss) {
                if (!EmptyUtil.isEmpty(status)) {
                    statusList.add(status);
                }
            }
        }
        // Unlike the other conditions, the status filter is always created, even when statusList
        // is empty.
        QFilter statusfilter = new QFilter("acctstatus", "in", statusList);
        // 金融机构filter
        List<Long> bankIds = new ArrayList<>();
        // bank is a JSONArray of institution objects whose ids filter on bank.id.
        if (!EmptyUtil.isEmpty(paramMap.get("bank"))) {
            JSONArray banks = (JSONArray) paramMap.get("bank");
            for (Object bank : banks) {
                JSONObject bankjo = (JSONObject) bank;
                bankIds.add(bankjo.getLong("id"));
            }
        }
        QFilter bankfilter = null;

        if (bankIds.size() > 0) {
            bankfilter = new QFilter("bank.id", "in", bankIds);
        }
        // 是否已开通银企直联接口filter
        QFilter isbeiinterfacefilter = null;
        String isbeiinterface = (String) paramMap.get("isbeiinterface");

        // Only the TRUE and FALSE values of BooleanEnum add a condition; any other value leaves
        // isbeiinterfacefilter null.
        if (BooleanEnum.TRUE.getValue().equals(isbeiinterface)) {

            isbeiinterfacefilter = new QFilter("issetbankinterface", "=", true);
        }
        if (BooleanEnum.FALSE.getValue().equals(isbeiinterface)) {
            // The FALSE case also drops rows whose finorgtype is "1".
            isbeiinterfacefilter = new QFilter("issetbankinterface", "=", false).and("finorgtype", "!=", "1");

        }
        // 账户是否多币别filter
        QFilter currtypefilter = null;
        String currtype = (String) paramMap.get("currtype");
        // currtype "singlecurr" or "multicurr" selects on ismulcurrency; any other value adds no
        // condition.
        if ("singlecurr".equals(currtype)) {
            currtypefilter = new QFilter("ismulcurrency", "=", false);

        }
        if ("multicurr".equals(currtype)) {
            currtypefilter = new QFilter("ismulcurrency", "=", true);
        }
        // 开户日期filter
        QFilter opentimefilter = null;
        // Both start and end must be non-empty; with only one bound no open-date condition is
        // applied.
        if (EmptyUtil.isNotEmpty((String) paramMap.get("opendateranges_startdate")) && EmptyUtil.isNotEmpty((String) paramMap.get("opendateranges_enddate"))) {
            Date openStartDate = DateUtils.stringToDate((String) paramMap.get("opendateranges_startdate"), "yyyy-MM-dd");
            Date openEndDate = DateUtils.stringToDate((String) paramMap.get("opendateranges_enddate"), "yyyy-MM-dd");
            // Both bounds are inclusive and parsed with the yyyy-MM-dd pattern.
            opentimefilter = new QFilter("opendate", ">=", openStartDate).and(new QFilter("opendate", "<=", openEndDate));
        }
        // 关户日期filter
        QFilter closetimefilter = null;
        // The close-date range follows the same rule, needing both bounds before any condition is
        // built.
        if (EmptyUtil.isNotEmpty((String) paramMap.get("closedateranges_startdate")) &&
                EmptyUtil.isNotEmpty((String) paramMap.get("closedateranges_enddate"))) {
            Date closeStartDate = DateUtils.stringToDate((String) paramMap.get("closedateranges_startdate"), "yyyy-MM-dd");
            Date closeEndDate = DateUtils.stringToDate((String) paramMap.get("closedateranges_enddate"), "yyyy-MM-dd");
            closetimefilter = new QFilter("closedate", ">=", closeStartDate).and(new QFilter("closedate", "<=", closeEndDate));
        }

        // Collects all conditions, including the null slots, in a fixed order for getDataSet.
        QFilter[] acctdetailfilter = {orgfilter, banktypefilter, finorgtypefilter, acctusefilter,
                statusfilter, bankfilter, isbeiinterfacefilter, currtypefilter, opentimefilter, closetimefilter};
        return acctdetailfilter;
    }

    @Override
    protected String getEntityName() {
        // Uses the name of the current model's data entity type rather than a fixed entity key.
        return getModel().getDataEntityType().getName();
    }
}
