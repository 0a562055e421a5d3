/*
 * Builds the restricted-funds report: query() reads approved records of business type "1" from
 * am_restrictedfundsmanager, then type "2" records whose srcbillno matches a bill found by the
 * first read, unions both, sums amounts per org, account, currency and date, converts them into
 * the report currency and can wrap the result in an org tree. The srcBillNos field carries state
 * between the two getRestrictedFundsData calls, so the type "1" read must run before the type "2"
 * filters are built. getQFilters turns the screen parameters into QFilter arrays, and getRate
 * supplies a 10-decimal rate per currency.
 */
package kd.tmc.am.report.bankacct.data;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * 受限资金报表数据类
 */

public class RestrictedFundsDataListPlugin extends AbstractTmcListDataPlugin {
    /**
     * Maps detail columns to tree columns (orgname stays orgname, orgid becomes rowid);
     * getTreeDataSet passes it to AcctDataListHelper as the tree base map.
     */
    private static final Map<String, String> V_TREE_BASE_COMPANY_MAP = new HashMap(3);
    /**
     * Select list for type "1" rows: %d is filled with the report currency id by String.format,
     * amount comes from unrestrictedamt, and reportcurrencyamt and date start as 0.00 and an empty
     * string and are overwritten later.
     */
    private static final String Add_SELECTEDFIELDS = "org.name orgname,org.id orgid,bankacct.id bankacct,bankacct.acctname acctname,bankacct.bank.id bank,bankacct.acctproperty.id acctproperty,bankacct.accttype accttype,bankacct.issetbankinterface issetbankinterface,bankacct.acctstyle acctstyle,currency.id currencyid,%d reportcurrency,unrestrictedamt amount,0.00 reportcurrencyamt,actualliftdate,'' date,billno";
    /**
     * Select list for type "2" rows, with amount from thistimeunblockamt and billno from
     * srcbillno; the extra columns differ from the type "1" list, but grouping in
     * getRestrictedFundsData keeps only the shared key columns plus amount, so both results can be
     * unioned.
     */
    private static final String Lift_SELECTEDFIELDS = "org.name orgname,org.id orgid,bankacct.id bankacct,bankacct.acctname acctname,bankacct.bank.id bank,bankacct.acctproperty.id acctproperty,bankacct.accttype accttype,bankacct.acctstyle acctstyle,currency.id currencyid,%d reportcurrency,thistimeunblockamt amount,0.00 reportcurrencyamt,actualliftdate,'' date,srcbillno billno";
    /**
     * Bill numbers of the type "1" rows from the latest read; written by getRestrictedFundsData
     * and passed to getQFilters for the type "2" read, so it holds per-instance state between the
     * two calls.
     */
    private List<String> srcBillNos = new ArrayList();

    static {
        V_TREE_BASE_COMPANY_MAP.put("orgname", "orgname");
        V_TREE_BASE_COMPANY_MAP.put("orgid", "rowid");
    }

    public DataSet query(ReportQueryParam param,Object o) throws Throwable {

        //1、获取界面传入的过滤条件
        //2、获取增加的受限数据
        //3、获取解除的受限数据
        //4、合并
        DataSet bizDs = null;

        // Screen filter values keyed by names such as filter_date, filter_querytype and
        // filter_reportcurrency, used by every helper below.
        Map<String, Object> paramMap = this.transQueryParam(param);

        //获取 新增 的受限数据
        QFilter[] filters = getQFilters(paramMap,"1",null);
        // Must run before the next getQFilters call, because it refills srcBillNos.
        DataSet addFundsData = getRestrictedFundsData(paramMap,filters,Add_SELECTEDFIELDS,"1");

        //获取 解除 的受限数据
        filters = getQFilters(paramMap,"2",srcBillNos);
        // The srcBillNos condition limits type "2" rows to those whose source bill was among the
        // type "1" rows selected under the same screen filters.
        DataSet liftFundsData = getRestrictedFundsData(paramMap,filters,Lift_SELECTEDFIELDS,"2");

        // 合并新增与解除的受限数据
        DataSet result = addFundsData.union(liftFundsData);

        // Regrouping after the union merges rows of both types that share a key, so rows with
        // amounts 300 and 200 for the same org, account, currency and date become one row of 500.
        bizDs = result.groupBy(new String[]{"orgid", "orgname", "bankacct","acctname","bank","acctproperty","currencyid","date","reportcurrency","accttype","acctstyle","reportcurrencyamt"}).sum("amount", "amount").finish();

        //统计货币转换
        // The report-currency amount is derived as amount times the rate of the row's currency,
        // applied as a float inside the expression. For example, 1000 with rate 0.1428571429 gives
        // about 142.857.
        String reportAmt = "amount";
        // One row per distinct currency in the result; each pass wraps the expression built so
        // far, so two currencies give "case when currencyid = 2 then amount*r2 else case when
        // currencyid = 1 then amount*r1 else amount end end".
        for (Row row : bizDs.copy().groupBy(new String[]{"currencyid"}).finish()) {
            BigDecimal rate = getRate(paramMap, row.getLong("currencyid"));
            reportAmt = "case when currencyid = " + row.getLong("currencyid") + " then amount*" + rate.floatValue() + " else " + reportAmt + " end";
        }
        // All currencies are converted by one updateField; with no rows, reportAmt stays "amount"
        // and the column just copies amount.
        bizDs = bizDs.updateField("reportcurrencyamt", reportAmt);


        // "org" builds the tree from the user's authorized bank orgs, "orgview" from the chosen
        // company view, and any other query type returns the flat rows.
        if("org".equals(paramMap.get("filter_querytype"))){
            List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am","am_restrictedfundsrpt", "47150e89000000ac");
            bizDs = getTreeDataSet(bizDs,null,orgIdList,paramMap);
        }else if("orgview".equals(paramMap.get("filter_querytype"))){
            DynamicObject compview = (DynamicObject) paramMap.get("filter_compview");
            // 0 stands for "no company view" when none is selected.
            Long companyViewId = 0L;
            if (compview != null) {
                companyViewId = (Long) compview.getPkValue();
            }
            bizDs = getTreeDataSet(bizDs,companyViewId,null,paramMap);
        }

        // Final order is by org, then by bank within each org.
        bizDs = bizDs.orderBy(new String[]{"orgid", "bank"});
        return bizDs;
    }

    /**
     * Adds org hierarchy rows to the detail data through AcctDataListHelper and totals them, with
     * reportcurrencyamt as the only statistic field.
     */
    private DataSet getTreeDataSet(DataSet dataSet,Long companyViewId, List<Long> orgIdList,Map<String, Object> paramMap) {

        DataSet bizDs = dataSet.copy();

        Date restrictedDate = (Date) paramMap.get("filter_date");
        // filter_date is required here, because SimpleDateFormat.format fails on a null date.
        String strRestrictedDate = new SimpleDateFormat("yyyy-MM-dd").format(restrictedDate);

        long reportCurrencyId = 0;
        DynamicObject reportCurrencyDy = (DynamicObject) paramMap.get("filter_reportcurrency");
        if (reportCurrencyDy != null) {
            reportCurrencyId = Long.parseLong(reportCurrencyDy.getPkValue().toString());
        }

        //除去排序的字段，都是需要汇总的字段
        List<String> statList = new ArrayList<>();
        statList.add("reportcurrencyamt");
        Map<String, String> vTreeBaseMap = V_TREE_BASE_COMPANY_MAP;
        //取统计字段和汇总条件的类型转换结果
        Map<String, String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList, vTreeBaseMap);

        // The report date is given as a quoted literal so the helper can set it as a string on the
        // rows it creates.
        vbizBaseMap.put("date","'" + strRestrictedDate + "'");

        // 报表币种
        vbizBaseMap.put("reportcurrency", String.valueOf(reportCurrencyId));

        //加上分类字段构建新的数据集
        bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "orgid", statList, vTreeBaseMap, vbizBaseMap, companyViewId, orgIdList);
        // Totals reportcurrencyamt over the tree built above, passing this plugin to the helper.
        bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);
        return bizDs;
    }



    /**
     * Reads one business type with the given filters and select list, then sums amount per report
     * key, scales it by the statistical unit and stamps the report date on every row.
     */
    private DataSet getRestrictedFundsData(Map<String, Object> paramMap,QFilter[] filters,String vSelectFields,String type){

        //报表币种
        long reportCurrencyId = 0;
        DynamicObject reportCurrencyDy = (DynamicObject) paramMap.get("filter_reportcurrency");
        if (reportCurrencyDy != null) {
            reportCurrencyId = Long.parseLong(reportCurrencyDy.getPkValue().toString());
        }

        //受限日期
        Date restrictedDate = (Date) paramMap.get("filter_date");
        // Same yyyy-MM-dd format as getTreeDataSet, so rows from both places carry matching date
        // strings.
        String strRestrictedDate = new SimpleDateFormat("yyyy-MM-dd").format(restrictedDate);

        //获取金额单位
        String calUnits = (String) paramMap.get("filter_statisticalunits");

        //报表币种写入查询字段
        String selectFields = String.format(vSelectFields,reportCurrencyId);

        // Reads the detail records, with %d in the select list already replaced by the report
        // currency id.
        DataSet detailDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "am_restrictedfundsmanager", selectFields, filters, null);

        // Grouping works on this copy, while the original is read for bill numbers.
        DataSet copy = detailDataSet.copy();
        //记录新增单据编号，供查询解除数据使用
        if(type.equalsIgnoreCase("1")){
            // Only the type "1" read records bill numbers, replacing the list from any earlier
            // call.
            srcBillNos = getBillNos(detailDataSet);
        }

        //合并字段
        DataSet bizDs = copy.groupBy(new String[]{"orgid", "orgname", "bankacct","acctname","bank","acctproperty","currencyid","date","reportcurrency","accttype","acctstyle","reportcurrencyamt"}).sum("amount", "amount").finish();
        // Amount is divided inside the expression by filter_statisticalunits, so 50000 with unit
        // 10000 becomes 5; the currency conversion in query() then works on this scaled amount.
        bizDs = bizDs.updateField("amount", "amount/" + calUnits).updateField("date","'" + strRestrictedDate + "'");

        return bizDs;
    }

    /**
     * Loads the AM app parameters of each org to choose a balance source, collects the bank ids of
     * each org from bankInfoDs, asks the cash service for journal balances of the collected banks,
     * and unions rows carrying those balances into copy.
     */
    private void addAllRestrictedData(DataSet copy,DataSet bankInfoDs,List<Long> orgIds,Map<String, Object> paramMap){
        AppParam appParam = new AppParam();
        appParam.setAppId(TmcAppEnum.AM.getId());
        Map<String, Map<String,Object>> orgParamMap = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParam, orgIds);
        List<Long> beiList = new ArrayList<>();
        List<Long> casList = new ArrayList<>();

        for(Map.Entry<String, Map<String,Object>> orgParam : orgParamMap.entrySet()){
            // The parameter key is the org id as text, spliced straight into the filter
            // expressions below.
            String orgId = orgParam.getKey().toString();
            Map<String,Object> sysParam = orgParam.getValue();
            String type = sysParam.get("acctallrestrictedgetdata").toString();
            //银企联
            if(type.equalsIgnoreCase("bei")){
                DataSet bankCopy = bankInfoDs.copy();
                // Grouping by bank keeps one row per distinct bank of the org that has the bank
                // interface flag set; banks without it go to casList below.
                DataSet bankIdDs = bankCopy.filter("orgid = " + orgId + "" +
                                                            " and issetbankinterface = true")
                                                .groupBy(new String[]{"bank"})
                                                .finish();
                List<Long> bankIdLs = getBankIds(bankIdDs);
                beiList.addAll(bankIdLs);

                DataSet casBankCopy = bankInfoDs.copy();
                bankIdDs = casBankCopy.filter("orgid = " + orgId + "" +
                                                        " and issetbankinterface = false")
                                .groupBy(new String[]{"bank"})
                                .finish();
                bankIdLs = getBankIds(bankIdDs);
                casList.addAll(bankIdLs);
            }else{
                //出纳
                DataSet bankCopy = bankInfoDs.copy();
                // For other parameter values every bank of the org goes to casList, whatever its
                // interface flag.
                DataSet bankIdDs = bankCopy.filter("orgid = " + orgId + "")
                                            .groupBy(new String[]{"bank"})
                                            .finish();
                List<Long> bankIdLs = getBankIds(bankIdDs);
                casList.addAll(bankIdLs);
            }
        }

        if(beiList.size() > 0){

        }

        if(casList.size() > 0){
            Date endDate = (Date) paramMap.get("filter_date");
            DynamicObjectCollection currencyDo = (DynamicObjectCollection) paramMap.get("filter_currency");
            List<Long> currencyId = new ArrayList<>();
            if (currencyDo != null) {
                // Without a currency selection an empty list is passed to the service.
                currencyId = currencyDo.stream().map(y -> Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            }

            Set<Long> orgIdSet = new HashSet<>(orgIds);

            // The result keys are treated as bank ids and the values as balances, as the
            // expression in the loop below shows.
            Map<String, BigDecimal> result = (Map) DispatchServiceHelper.invokeBizService(
                                                                                    "fi",
                                                                                    "cas",
                                                                                    "BalanceCountService",
                                                                                    "getJournalBalanceBatch",
                                                                                    new Object[]{
                                                                                            orgIdSet,
                                                                                            casList,
                                                                                            currencyId,
                                                                                            endDate
                                                                                    });

            //出纳余额
            if(result != null){
                // Filtering a snapshot taken before the loop means rows unioned by earlier entries
                // are not matched again by later ones.
                DataSet copyTemp = copy.copy();
                for(Map.Entry<String, BigDecimal> mapEntry : result.entrySet()){
                    // Picks rows for the returned bank that have the interface flag set and amount
                    // 0, and the next step sets their amount to the balance.
                    String expr = "issetbankinterface = true and amount = 0 and bank = " + mapEntry.getKey() + "";
                    DataSet newRow = copyTemp.filter(expr)
                            .updateField("amount",mapEntry.getValue().toString());
                    copy = copy.union(newRow);
                }
            }
        }

    }


    /**
     * Gets a 10-decimal rate from a currency to the report currency, using the chosen exchange
     * rate table and the report date; a missing report currency or table is passed as 0.
     */
    private BigDecimal getRate(Map<String, Object> paramMap, long origCurrencyId){
        long reportCurrencyId = 0;
        DynamicObject reportCurrencyDy = (DynamicObject) paramMap.get("filter_reportcurrency");
        if (reportCurrencyDy != null) {
            reportCurrencyId = Long.parseLong(reportCurrencyDy.getPkValue().toString());
        }

        Long exrateTableId = 0L;
        DynamicObject exrateTable = (DynamicObject) paramMap.get("filter_exratetable");
        if (exrateTable != null) {
            exrateTableId = Long.parseLong(exrateTable.getPkValue().toString());
        }


        Date restrictedDate = (Date) paramMap.get("filter_date");

        Map<String, Object> exchangeRateByRules = BaseDataServiceHelper.getExchangeRateMap(origCurrencyId, reportCurrencyId, exrateTableId, restrictedDate);
        // Fallback of 1 keeps amounts unchanged when the lookup returns no rate.
        BigDecimal exchangeRate = BigDecimal.ONE.setScale(10);
        boolean quoteType = false;
        if (exchangeRateByRules.get("exchangeRate") != null) {
            exchangeRate = (BigDecimal)exchangeRateByRules.get("exchangeRate");
        }

        if (exchangeRateByRules.get("quoteType") != null) {
            quoteType = (Boolean)exchangeRateByRules.get("quoteType");
        }

        BigDecimal rate;
        // With quoteType true the rate is inverted and rounded up, so 8 becomes 0.1250000000;
        // otherwise 6.5 becomes 6.5000000000.
        if (quoteType) {
            rate = BigDecimal.ONE.divide(exchangeRate, 10, BigDecimal.ROUND_UP);
        } else {
            rate = exchangeRate.setScale(10, BigDecimal.ROUND_UP);
        }

        return rate;
    }



    /**
     * Builds the query filters for one business type from the screen values; each optional
     * condition is added only when its value is given, and the array's filters apply together.
     */
    private QFilter[] getQFilters(Map<String, Object> paramMap,String type,List<String> srcBillNos){
        //对参数进行过滤
        ArrayList<QFilter> filterList = new ArrayList<>();

        //数据为审核状态
        QFilter baseQfilter = new QFilter("billstatus", "=", "C");
        // type is "1" or "2", the business type that query() reads first and second.
        baseQfilter.and("businesstype","=",type);
        filterList.add(baseQfilter);
        //查询方式
        String queryType = (String) paramMap.get("filter_querytype");
        // This assumes filter_querytype is non-null. For orgview, the orgs are taken from the
        // selected company view, those the user is authorized for. With no view selected, no org
        // filter is added.
        if (queryType.equalsIgnoreCase("orgview")) {
            DynamicObject compview = (DynamicObject) paramMap.get("filter_compview");
            if(compview != null){
                String companyViewNum = compview.getString("number");
                List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
                QFilter qFilter = new QFilter("org.id", "in", allOrgIds);
                qFilter.and(new QFilter("org.id", "in", TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am","am_restrictedfundsrpt", "47150e89000000ac")));
                filterList.add(qFilter);
            }
        }else{
            //组织
            List<Object> companyIds = (List<Object>) paramMap.get("filter_company_id");
            // The selected companies and the user's authorized orgs are added as separate
            // conditions, so a row must satisfy both.
            if(companyIds != null && companyIds.size() > 0){
                QFilter qFilter = new QFilter("org.id","in",companyIds);
                filterList.add(qFilter);
            }
            List<Long> authorizedOrgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am","am_restrictedfundsrpt", "47150e89000000ac");
            if(authorizedOrgIdList.size() > 0){
                QFilter qFilter = new QFilter("org.id","in",authorizedOrgIdList);
                filterList.add(qFilter);
            }else{
                // With no authorized org an org.id = 0 condition is used instead of dropping the
                // org restriction.
                QFilter qFilter = new QFilter("org.id","=",0);
                filterList.add(qFilter);
            }
        }

        //银行
        DynamicObjectCollection bankDc = (DynamicObjectCollection) paramMap.get("filter_bank");
        if(bankDc != null && bankDc.size() > 0){
            List<Long> bankIdList = bankDc.stream().map(y-> Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            QFilter qFilter = new QFilter("bankacct.bank.id","in",bankIdList);
            filterList.add(qFilter);
        }

        //银行账户
        DynamicObjectCollection bankAcctDc = (DynamicObjectCollection) paramMap.get("filter_mulbankacct");
        if(bankAcctDc != null && bankAcctDc.size() > 0){
            List<Long> bankAcctIdList = bankAcctDc.stream().map(y-> Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            QFilter qFilter = new QFilter("bankacct.id","in",bankAcctIdList);
            filterList.add(qFilter);
        }

        //币种
        DynamicObjectCollection currencyDo = (DynamicObjectCollection) paramMap.get("filter_currency");
        // Only null is checked here, so an empty currency selection still adds an in-filter.
        if (currencyDo != null) {
            List<Long> currencyId = currencyDo.stream().map(y->Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            QFilter qFilter = new QFilter("currency.id","in",currencyId);
            filterList.add(qFilter);
        }

        //受限日期
        Date restrictedDate = (Date) paramMap.get("filter_date");
        if(restrictedDate != null){
            // Type "1" keeps records restricted on or before the report date, and type "2" keeps
            // records lifted after it.
            if(type.equalsIgnoreCase("1")){
                QFilter qFilter = new QFilter("restricteddate", "<=", DateUtils.getDataFormat(restrictedDate,false));
                filterList.add(qFilter);
            }else if(type.equalsIgnoreCase("2")){
                QFilter qFilter = new QFilter("liftdate", ">", DateUtils.getDataFormat(restrictedDate,false));
                filterList.add(qFilter);
            }
        }

        //账户类型
        String acctstyle = paramMap.get("filter_acctstyle") == null ? "" : paramMap.get("filter_acctstyle").toString();
        if(!acctstyle.isEmpty()){
            // The first character is dropped before splitting, so ",1,2," becomes "1,2," and
            // splits into "1" and "2", since split drops the trailing empty piece.
            String[] split = acctstyle.substring(1, acctstyle.length()).split(",");
            QFilter qFilter = new QFilter("bankacct.acctstyle", "in", split);
            filterList.add(qFilter);
        }

        //账户分类
        String accttype = paramMap.get("filter_accttype") == null ? "" : paramMap.get("filter_accttype").toString();
        if(!accttype.isEmpty()){
            String[] split = accttype.substring(1, accttype.length()).split(",");
            QFilter qFilter = new QFilter("bankacct.accttype", "in", split);
            filterList.add(qFilter);
        }

        //账户性质
        DynamicObjectCollection acctPropertyDc = (DynamicObjectCollection) paramMap.get("filter_acctproperty");
        if(acctPropertyDc != null && acctPropertyDc.size() > 0){
            List<Long> acctPropertyIdList = acctPropertyDc.stream().map(y-> Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            QFilter qFilter = new QFilter("bankacct.acctproperty.id","in",acctPropertyIdList);
            filterList.add(qFilter);
        }

        //解除时有用
        if(type.equalsIgnoreCase("2")){
            // Uses the srcBillNos argument, not the field; query() passes the list filled by the
            // type "1" read.
            QFilter qFilter = new QFilter("srcbillno", "in", srcBillNos);
            filterList.add(qFilter);
        }


        QFilter[] filters = filterList.toArray(new QFilter[]{});

        return filters;
    }



    /**
     * Builds journal filters on accountbank.id, on the selected currencies and on bookdate,
     * bounded below by getDataFormat of the report date with true and above by the same date with
     * false.
     */
    private QFilter[] getBankJournalQFilters(Map<String, Object> paramMap,List<Long> ids){
        //对参数进行过滤
        ArrayList<QFilter> filterList = new ArrayList<>();

        //账号
        QFilter baseFilter = new QFilter("accountbank.id", "in", ids);
        filterList.add(baseFilter);

        //币种
        DynamicObjectCollection currencyDo = (DynamicObjectCollection) paramMap.get("filter_currency");
        if (currencyDo != null) {
            List<Long> currencyId = currencyDo.stream().map(y->Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            QFilter qFilter = new QFilter("currency.id","in",currencyId);
            filterList.add(qFilter);
        }

        //日期
        Date restrictedDate = (Date) paramMap.get("filter_date");
        if(restrictedDate != null){
            QFilter bookDateEndFilter = new QFilter("bookdate", "<=", DateUtils.getDataFormat(restrictedDate,false));
            QFilter bookDateStartFilter = new QFilter("bookdate", ">=", DateUtils.getDataFormat(restrictedDate,true));
            bookDateEndFilter.and(bookDateStartFilter);
            filterList.add(bookDateEndFilter);
        }


        QFilter[] filters = filterList.toArray(new QFilter[]{});

        return filters;
    }



    /**
     * Reads billno from each row of a copy, keeping row order and duplicates.
     */
    private List<String> getBillNos(DataSet fundsData){
        DataSet copy = fundsData.copy();
        List<String> srcBillNos = new ArrayList();
        Iterator<Row> iterator = copy.iterator();
        while(iterator.hasNext()) {
            Row row = iterator.next();
            srcBillNos.add(row.getString("billno"));
        }

        return srcBillNos;
    }




    /**
     * Reads the bank column of each row of a copy as a long, keeping duplicates.
     */
    private List<Long> getBankIds(DataSet fundsData){
        DataSet copy = fundsData.copy();
        List<Long> bankIds = new ArrayList();
        Iterator<Row> iterator = copy.iterator();
        while(iterator.hasNext()) {
            Row row = iterator.next();
            bankIds.add(row.getLong("bank"));
        }

        return bankIds;
    }




    /**
     * Reads the orgid column of each row of a copy as a long, keeping duplicates.
     */
    private List<Long> getOrgIdList(DataSet fundsData){
        DataSet copy = fundsData.copy();
        List<Long> orgIds = new ArrayList();
        Iterator<Row> iterator = copy.iterator();
        while(iterator.hasNext()) {
            Row row = iterator.next();
            orgIds.add(row.getLong("orgid"));
        }

        return orgIds;
    }

}
