/*
 * Builds a bank account summary report that counts accounts per company and lays those counts over
 * the organization structure. query() calls createFinalDataSet, which joins organization tree rows
 * to per-company account counts, then passes the result through a processor that builds the org
 * tree and appends a sum row. createAcctDataSet stores the QFilter array built from the query
 * parameters in the filter field. getColumns and addStatDimensionData read that field, so they
 * depend on a query having run first. getColumns fills column groups by the codes in the
 * filter_stat filter item, using acctproperty_, acctstyle_, accttype_ and bankinterface_ field
 * keys.
 */
package kd.tmc.am.report.bankacct.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.calc.IReportDataSetProcessor;
import kd.tmc.am.report.bankacct.calc.ReportDataCalc;
import kd.tmc.am.report.bankacct.calc.process.OrgTreeBuildProcess;
import kd.tmc.am.report.bankacct.calc.process.OrgTreeCallback;
import kd.tmc.am.report.bankacct.calc.process.SumRowProcess;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

// 非代码生成报表插件继承 AbstractTmcListDataPlugin
public class AcctSumDataListPluginTest extends AbstractTmcListDataPlugin {

    /**
     * Null until createAcctDataSet assigns it; getColumns and addStatDimensionData read it, so
     * they see whatever filter the latest query built.
     */
    private QFilter[] filter = null;

    /**
     * Gets its result by building the joined dataset first, then registering tree building and sum
     * row processes on one processor and running them over it.
     */
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        // 1. 创建数据集
        DataSet originDataSet = createFinalDataSet(queryParam);

        // 3. 数据处理
        IReportDataSetProcessor mainProcessor = IReportDataSetProcessor.getInstance();

        // (1) 构建组织树 ----- 构建组织树建议放在所有数据处理的首位
        boolean needTree = true;
        // A null view id makes OrgTreeBuildProcess get no view, while createOrgDataSet falls back
        // to the view numbered "08"; needTree is always true here, so the tree is always built.
        Long companyViewId = null;
        if (needTree) {
            OrgTreeBuildProcess orgTreeBuildProcess = new OrgTreeBuildProcess(companyViewId, new OrgTreeCallback() {
                // 数据循环前的回调
                @Override
                public void before(List<ReportDataCalc> dataList) {
                    // Group rows start at 0 so their stat ends up as the sum of their children
                    // only, not their own join count plus the children.
                    for (ReportDataCalc data : dataList) {
                        if ("1".equals(data.get("isgroupnode"))) {
                            // Example: a group node with children whose stat is 3 and 5 starts at
                            // 0 and, after visitChildData runs for both, holds 8.
                            data.set("stat", 0);
                        }
                    }
                }

                // 子数据加到父数据时的回调，将子数据的数量合计到父数据的数量字段
                @Override
                public void visitChildData(ReportDataCalc pData, ReportDataCalc data) {
                    // Root rows have no parent, so there is nothing to add to.
                    if (pData == null) {
                        return;
                    }
                    // Both values are unboxed in the addition, so a row whose stat is null throws
                    // NullPointerException here.
                    Integer pCnt = pData.get("stat");
                    Integer cCnt = data.get("stat");
                    pData.set("stat", pCnt + cCnt);
                }
            });

            // Registered before SumRowProcess so that, following the earlier comment, tree
            // building comes first among the data processing steps.
            mainProcessor.registerProcess(orgTreeBuildProcess);
        }

        // (2) 合计行
        mainProcessor.registerProcess(new SumRowProcess());

        return mainProcessor.process(originDataSet);
    }
    /**
     * Restricts the organization tree to the orgs the current user may see for this report, then
     * attaches the account counts to the matching org rows.
     */
    private DataSet createFinalDataSet(ReportQueryParam queryParam) {
        // 获取当前用户有权限的组织
        Long companyViewId = null;
        // Permission lookup for the current user in the "am" app on the am_acctsummaryrpt form;
        // the returned ids limit the org tree in createOrgDataSet.
        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),"am", "am_acctsummaryrpt", "47150e89000000ac");

        // 1. 创建基础的组织树数据集
        DataSet orgDateSet = createOrgDataSet(companyViewId, orgIdList);

        // 2. 创建一个 不带 级别的 业务数据集
        DataSet bizDsBase = createAcctDataSet(queryParam);

        // 组织树的数据集 和业务数据集关联
        String[] leftSelector = Arrays.asList(orgDateSet.getRowMeta().getFields()).stream()
                .map(Field::getAlias).toArray(String[]::new);
        // Every alias from both sides is selected so the joined rows keep all org tree columns and
        // all count columns.
        String[] rightSelector = Arrays.asList(bizDsBase.getRowMeta().getFields()).stream()
                .map(Field::getAlias).toArray(String[]::new);

        // Matches each org row to the count rows whose companyid equals the org's rowid; a company
        // with several bank categories yields one joined row per category.
        return orgDateSet.join(bizDsBase).
                on("rowid", "companyid").
                select(leftSelector, rightSelector).
                finish();
    }

    /**
     *      避免出现银企接口字段与数据不对应，而导致查询不到数据
     */
    private DataSet validationColumn(DataSet ds) {
        // Collects the current field names so any bank interface column that is missing can be
        // added without dropping the existing ones.
        Field[] fields = ds.getRowMeta().getFields();
        Set<String> fieldSet = new HashSet<>(fields.length);
        for (Field field : fields) {
            fieldSet.add(field.getName());
        }
        // HashSet order is not stable, but select only needs the names, not their order.
        String selectFields = String.join(",", fieldSet.toArray(new String[0]));

        // 缺少的银企接口字段补 0
        if (!fieldSet.contains("bankinterface_true")) {
            // Adds the missing column as a constant 0, so later selects or sums that name it still
            // find a value.
            ds = ds.copy().select(selectFields + ",0 as bankinterface_true");
            // Appends the new name so the second select below keeps the column just added.
            // Example: fields a,b with both columns missing become "a,b,0 as bankinterface_true",
            // then "a,b,bankinterface_true,0 as bankinterface_false".
            selectFields += ",bankinterface_true";
        }
        if (!fieldSet.contains("bankinterface_false")) {
            ds = ds.copy().select(selectFields + ",0 as bankinterface_false");
        }
        return ds;
    }

    /**
     * Counts accounts per company and bank category with a group-by over bd_accountbanks rows and
     * returns one row per group with the count in stat.
     */
    protected DataSet queryData_ByCompany(QFilter[] filter) {
        // 按公司维度统计银行账户数量，并获取一些字段信息
        // 2.1 查询基础银行账户信息
        String bankAcctSic = "company.id companyid,finorgtype,company.number number,company.name company, case when finorgtype='0' then bank.bank_cate.name else bank.name end as bank_cate, 0 sumlevel";
        // bank_cate takes the bank category name when finorgtype is '0' and the bank's own name
        // otherwise; sumlevel is a constant 0 carried for later sum processing.
        DataSet bankAcctSet = QueryServiceHelper.queryDataSet("BankAcctSum", "bd_accountbanks", bankAcctSic, filter, null);

        // 2.2 按公司、银行分类分组统计账户数量
        List<String> bankAcctgb = Arrays.asList(new String[]{"number", "company", "finorgtype", "bank_cate","companyid","sumlevel"});
        String stat = "stat";
        // Each grouped row counts at least one account, so the stat > 0 filter keeps every group
        // that the group-by produces.
        DataSet bizDs = bankAcctSet.groupBy(bankAcctgb.toArray(new String[0])).count(stat).finish().where(stat + " > 0");
        return bizDs;
    }



    /**
     * 查询基础银行账户信息,用于生成报表动态列字段
     */
    protected DataSet queryBankAcctStatField(QFilter[] filter) {
        // Sorted by acctproperty.number so getColumns fills its LinkedHashMap, and so the purpose
        // columns, in that order.
        String bankAcctSic = "acctproperty.id, acctproperty.number, acctproperty.name, acctstyle, accttype";
        return QueryServiceHelper.queryDataSet("BankAcct", "bd_accountbanks", bankAcctSic, filter, "acctproperty.number");
    }

    /**
     * 为账户数量构建各个统计维度下的列数据集
     * @param bizDs 存账户数量的原数据集
     * @param groupField    分组维度对应的字段
     */
    private DataSet addStatDimensionData(DataSet bizDs, String[] groupField) {
        // A null dataset is returned as is, so callers get null back rather than an exception.
        if (bizDs == null) {
            return bizDs;
        }
        // 2.1 根据不同的数据维度查询，获取各个维度下的账户数量
        String sicFields = "0 as sumlevel,finorgtype,company.name company, openorg.name openorg,bank.city.id cityid, case when finorgtype='0' then bank.bank_cate.name else bank.name end as bank_cate,bank.name finorginfo, bank.country.name country, bank.province.name province, bank.city.name city, acctproperty.id, acctproperty.number, acctstyle, accttype, issetbankinterface";
        // Queries with the filter field, not a parameter, so it uses the filter the latest
        // createAcctDataSet built.
        DataSet dsOther = QueryServiceHelper.queryDataSet("BankAcct", "bd_accountbanks", sicFields, filter, null);

        ReportQueryParam param = getQueryParam();
        // filter_stat holds comma-separated codes. Example: "group_acctstyle,group_bankinterface"
        // runs the loop twice and merges two sets of columns.
        String stats = (String) param.getFilter().getFilterItem("filter_stat").getValue();
        List<String> sumList = new ArrayList<>(0);
        for (String stat : stats.split(",")) {
            String dimField = null, beginChangeField = null;
            // Purpose columns are keyed by acctproperty.id with the prefix acctproperty_, matching
            // the keys createAcctPurposeColumn builds.
            if ("group_acctpurpose".equals(stat)) {
                dimField = "acctproperty.id";
                beginChangeField = "acctproperty_";
            } else if ("group_acctstyle".equals(stat)) {
                dimField = "acctstyle";
            } else if ("group_accttype".equals(stat)) {
                dimField = "accttype";
            } else if ("group_bankinterface".equals(stat)) {
                dimField = "issetbankinterface";
                beginChangeField = "bankinterface_";
            }
            // Without an explicit prefix the dimension name is used, e.g. acctstyle gives
            // "acctstyle_". An unknown code leaves dimField null, and string concatenation then
            // gives "null_".
            if (EmptyUtil.isEmpty(beginChangeField)) {
                beginChangeField = dimField + "_";
            }
            // 2.2 dsOther进行行转列
            DataSet ds = initStatdimensionDataSet(dsOther, groupField, dimField);
            // Turns the per-dimension rows into columns (row to column) keyed by the group fields,
            // with names starting with the prefix.
            ds = ChangeRowToColDataSet(ds, dimField, String.join(",", groupField), beginChangeField);

            // 2.3 合并结果
            if (ds == null) {
                // Returns at once, keeping the columns merged by earlier iterations but skipping
                // any later stats and the sum row step.
                return bizDs;
            }
            // Rebuilds the field list by name. Columns carrying the prefix are the pivoted counts,
            // and they are remembered so the sum row can total them.
            Field[] fields = ds.getRowMeta().getFields();
            StringBuilder sb = new StringBuilder();
            for (Field field : fields) {
                String fieldName = field.getName();
                sb.append(fieldName).append(',');
                if (fieldName.startsWith(beginChangeField)) {
                    sumList.add(fieldName);
                }
            }

            // Drops the trailing comma left by the loop.
            String substring = sb.substring(0, sb.length() - 1);
            ds = ds.select(substring);
            // Joins the new count columns onto the running dataset by the same group fields on
            // both sides.
            bizDs = mergeDataSet(bizDs, ds, groupField, groupField);
        }
        groupField[groupField.length - 1] = sumField;
        // 合计行
        if (sumList.size() > 0 && Arrays.asList(new String[]{"company", "openorg"}).contains((String) param.getFilter().getFilterItem("statdim").getValue())) {
            bizDs = AcctDataListHelper.getSumDataSet(bizDs, sumList,false,this);
        }
        return bizDs;
    }

    /**
     * 按 groupField 与 dimGroupField 分组，获取指定维度的统计个数数量
     * @return 只包含 groupField dimGroupField 及 count
     */
    private DataSet initStatdimensionDataSet(DataSet  ds, String[] groupField, String dimGroupField) {
        // Works on a copy so dsOther can be grouped again on the next pass of the caller's loop.
        DataSet temp = ds.copy();
        List<String> groupFieldList = new ArrayList<>();
        Collections.addAll(groupFieldList, groupField);
        groupFieldList.add(dimGroupField);
        // Example: groupField {company} with dimension acctstyle yields columns company, acctstyle
        // and count, one row per pair that occurs.
        return temp.groupBy(groupFieldList.toArray(new String[groupFieldList.size()])).count("count").finish();
    }

    /**
     * 创建统计维度字段列
     */
    public List<AbstractReportColumn> getColumns(
            List<AbstractReportColumn> columns) {
        // 1 收集账户属性
        Map<String, String> acctPurposeSet = new LinkedHashMap<>();
        Set<String> acctStyleSet = new HashSet<>();
        Set<String> acctTypeSet = new HashSet<>();

        // Uses the filter field, so the columns reflect the accounts matched by the latest query.
        DataSet ds = queryBankAcctStatField(filter);
        while (ds.hasNext()) {
            Row row = ds.next();
            // Blank values are skipped so no column gets an empty key. Purpose names keep query
            // order, and styles and types go into HashSets whose order is not fixed.
            if (EmptyUtil.isNoEmpty(row.get("acctproperty.id"))) {
                acctPurposeSet.put(row.getString("acctproperty.id"), row.getString("acctproperty.name"));
            }
            if (EmptyUtil.isNoEmpty(row.get("acctstyle"))) {
                acctStyleSet.add(row.getString("acctstyle"));
            }
            if (EmptyUtil.isNoEmpty(row.get("accttype"))) {
                acctTypeSet.add(row.getString("accttype"));
            }
        }
        // Closed once read, since only the collected values are needed.
        ds.close();
        ReportQueryParam param = getQueryParam();
        String stats = (String) param.getFilter().getFilterItem("filter_stat").getValue();
        // Each code fills its own column group; codes that match none are ignored.
        for (String stat : stats.split(",")) {
            if ("group_acctpurpose".equals(stat)) {
                createAcctPurposeColumn(acctPurposeSet, columns);
            } else if ("group_acctstyle".equals(stat)) {
                createAcctStyleColumn(acctStyleSet, columns);
            } else if ("group_accttype".equals(stat)) {
                createAcctTypeColumn(acctTypeSet, columns);
            } else if ("group_bankinterface".equals(stat)) {
                createBankInterfaceColumn(columns);
            }
        }
        return columns;
    }

    /**
     * 账户用途列
     */
    private List<AbstractReportColumn> createAcctPurposeColumn(Map<String, String> acctPurposeSet, List<AbstractReportColumn> columns) {
        // Guards against adding two columns with the same field key.
        Set<String> fieldSet = new HashSet<>();//防止出现重名问题
        for (AbstractReportColumn column : columns) {
            // 2 将创建的列对象填充到 AbstractReportColumn 中的列集合中，即可作为报表动态列返回给客户端
            if (column instanceof ReportColumnGroup && column.getCaption().getLocaleValue().equals(ResManager.loadKDString("账户用途", "AcctSumDataListPlugin_0", "tmc-am-report", new Object[0]))) {
                ((ReportColumnGroup) column).getChildren().clear();
                for (Map.Entry<String, String> entry : acctPurposeSet.entrySet()) {
                    String number = entry.getKey();
                    // The map key is the account property id, so the field key matches the
                    // acctproperty_ columns pivoted on acctproperty.id.
                    String key = "acctproperty_" + number;
                    String value = entry.getValue();
                    if (EmptyUtil.isNoEmpty(number) && fieldSet.add(key)) {
                        ReportColumn col = new ReportColumn();
                        col.setFieldKey(key);
                        col.setFieldType("integer");
                        col.setZeroShow(true);
                        col.setCaption(new LocaleString(value));
                        ((ReportColumnGroup) column).getChildren().add(col);
                    }
                }
                // With only one child, the group shows that child's caption instead of the generic
                // group title.
                if (((ReportColumnGroup) column).getChildren().size() == 1) {
                    column.setCaption(((ReportColumnGroup) column).getChildren().get(0).getCaption());
                }
                // Only the first group with this caption is filled.
                break;
            }
        }
        return columns;
    }

    /**
     * 账户类型列
     */
    private List<AbstractReportColumn> createAcctStyleColumn(Set<String> acctStyleSet, List<AbstractReportColumn> columns) {
        Set<String> fieldSet = new HashSet<>();//防止出现重名问题
        for (AbstractReportColumn column : columns) {
            // 2 将创建的列对象填充到 AbstractReportColumn 中的列集合中，即可作为报表动态列返回给客户端
            if (column instanceof ReportColumnGroup && ((ReportColumnGroup) column).getCaption().getLocaleValue().equals(ResManager.loadKDString("账户类型", "AcctSumDataListPlugin_1", "tmc-am-report", new Object[0]))) {
                ((ReportColumnGroup) column).getChildren().clear();
                for (String number : acctStyleSet) {
                    String key = "acctstyle_" + number;
                    if (EmptyUtil.isNoEmpty(number) && fieldSet.add(key)) {
                        ReportColumn col = new ReportColumn();
                        col.setFieldKey(key);
                        col.setFieldType("integer");
                        col.setZeroShow(true);
                        // Captions come from AcctStyleEnum, while the field key keeps the raw
                        // stored code.
                        col.setCaption(new LocaleString(AcctStyleEnum.getName(number)));
                        ((ReportColumnGroup) column).getChildren().add(col);
                    }
                }
                if (((ReportColumnGroup) column).getChildren().size() == 1) {
                    column.setCaption(((ReportColumnGroup) column).getChildren().get(0).getCaption());
                }
                break;
            }
        }
        return columns;
    }

    /**
     * 账户性质列
     */
    private List<AbstractReportColumn> createAcctTypeColumn(Set<String> acctTypeSet, List<AbstractReportColumn> columns) {
        Set<String> fieldSet = new HashSet<>();//防止出现重名问题
        for (AbstractReportColumn column : columns) {
            // 2 将创建的列对象填充到 AbstractReportColumn 中的列集合中，即可作为报表动态列返回给客户端
            if (column instanceof ReportColumnGroup && column.getCaption().getLocaleValue().equals(ResManager.loadKDString("账户性质", "AcctSumDataListPlugin_2", "tmc-am-report", new Object[0]))) {
                ((ReportColumnGroup) column).getChildren().clear();
                // Same steps for account type codes, with captions from AcctTypeEnum.
                for (String number : acctTypeSet) {
                    String key = "accttype_" + number;
                    if (EmptyUtil.isNoEmpty(number) && fieldSet.add(key)) {
                        ReportColumn col = new ReportColumn();
                        col.setFieldKey(key);
                        col.setFieldType("integer");
                        col.setZeroShow(true);
                        col.setCaption(new LocaleString(AcctTypeEnum.getName(number)));
                        ((ReportColumnGroup) column).getChildren().add(col);
                    }
                }
                if (((ReportColumnGroup) column).getChildren().size() == 1) {
                    column.setCaption(((ReportColumnGroup) column).getChildren().get(0).getCaption());
                }
                break;
            }
        }
        return columns;
    }

    /**
     * 银企接口列
     */
    private List<AbstractReportColumn> createBankInterfaceColumn(List<AbstractReportColumn> columns) {
         // The three children are fixed, not data driven. This group is not cleared and the loop
         // does not break, so each call adds three children to every matching group.
         for (AbstractReportColumn column : columns) {
            // 2 将创建的列对象填充到 AbstractReportColumn 中的列集合中，即可作为报表动态列返回给客户端
            if (column instanceof ReportColumnGroup && ((ReportColumnGroup) column).getCaption().getLocaleValue().equals(ResManager.loadKDString("银企接口", "AcctSumDataListPlugin_3", "tmc-am-report", new Object[0]))) {
                ReportColumn col = new ReportColumn();
                col.setFieldKey("bankinterface_true");
                col.setFieldType("integer");
                col.setCaption(new LocaleString(ResManager.loadKDString("开通", "AcctSumDataListPlugin_4", "tmc-am-report", new Object[0])));
                col.setZeroShow(true);

                ((ReportColumnGroup) column).getChildren().add(col);
                ReportColumn notOpenedCol = new ReportColumn();
                notOpenedCol.setFieldKey("bankinterface_false");
                notOpenedCol.setFieldType("integer");
                notOpenedCol.setCaption(new LocaleString(ResManager.loadKDString("未开通", "AcctSumDataListPlugin_5", "tmc-am-report", new Object[0])));
                notOpenedCol.setZeroShow(true);
                ((ReportColumnGroup) column).getChildren().add(notOpenedCol);

                ReportColumn rateCol = new ReportColumn();
                rateCol.setCaption(new LocaleString(ResManager.loadKDString("开通率（%）", "AcctSumDataListPlugin_6", "tmc-am-report", new Object[0])));
                rateCol.setFieldType("integer");
                rateCol.setZeroShow(true);
                // Added as an integer column after the open and not-open counts.
                rateCol.setFieldKey("bankinterface_rate");

                ((ReportColumnGroup) column).getChildren().add(rateCol);
            }
        }

        return columns;
    }

    /**
     * 生成基本组织树，这一步一般所有报表通用逻辑
     * 到最后只需要 需要报表显示的公司 rowid 字段值
     */

    private DataSet createOrgDataSet(Long companyViewId, List<Long> orgIdList) {
        // Limits org structure rows to tree type "08". A given view id selects that view;
        // otherwise view number "08" is used, and orgs are limited to the authorized list when it
        // is non-empty.
        QFilter tQFilter = new QFilter("view.treetype", "=", "08");
        if (companyViewId != null) {
            tQFilter.and("view.id", "=", companyViewId);
        } else {
            tQFilter.and("view.number", "=", "08");
            if (orgIdList != null && !orgIdList.isEmpty()) {
                tQFilter.and(new QFilter("org", "in", orgIdList));
            }
        }
        // isgroupnode is '1' for non-leaf orgs; the tree callback in query reads it to reset group
        // counts.
        String selectFields = "org rowid,org.name orgname,parent.id pid,parent.number pnumber,"
                + "( case when isleaf='1' then '0' else '1' end ) isgroupnode"
                + ",longnumber,level,sortcode";
        // Sorted by sortcode so the tree rows come back in display order.
        DataSet orgDataSet = QueryServiceHelper.queryDataSet("tree-org","bos_org_structure", selectFields, tQFilter.toArray(), "sortcode");
        return orgDataSet;

    }

    /**
     * 生成业务数据集
     */

    private  DataSet createAcctDataSet(ReportQueryParam queryParam) {
        // Converts the report query parameters into a map, builds the account filter from it and
        // keeps the filter for getColumns.
        Map<String, Object> paramMap = transQueryParam(queryParam);
        this.filter = QingRptFilterParamHelper.initBankAcctFilter(paramMap);

        String[] groupField = null;
        String[] orderByField = null;
        // Only the per-company counts are returned; the stat dimension columns are not merged at
        // this step.
        DataSet bizDs = queryData_ByCompany(this.filter);
        return bizDs;
    }
}
