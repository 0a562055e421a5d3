// Replacement for the kd.tmc.fbp framework's base of the report data plug-ins: the filter as a map
// and the data set steps the reports share (sums rolled up a rowid/pid tree, tree nodes without data
// dropped, a dimension's values pivoted into columns, a join on several keys, subtotal and total
// rows). The field sumField (sumlevel) tells the rows apart: 0 a detail row, 1 a subtotal, 2 the total.
package kd.tmc.fbp.report.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;

public abstract class AbstractTmcListDataPlugin extends AbstractReportListDataPlugin {

    /** The field of a row's summary level: 0 detail, 1 subtotal, 2 total. */
    protected String sumField = "sumlevel";

    /** Every filter item's value by its name. */
    public Map<String, Object> transQueryParam(ReportQueryParam param) {
        Map<String, Object> map = new HashMap<>();
        for (FilterItemInfo item : param.getFilter().getFilterItems()) {
            map.put(item.getPropName(), item.getValue());
        }
        return map;
    }

    /**
     * Each row's sum fields become its own values plus those of every row below it in the tree (pid
     * is the rowid of the row above); the other fields (otherFields, and the tree's) stay as they are.
     */
    public DataSet getSumDataSetByLevel(DataSet all, List<String> sumFields, String otherFields) {
        Field[] fields = all.getRowMeta().getFields();
        List<String> names = new ArrayList<>();
        Arrays.stream(fields).forEach(f -> names.add(f.getName()));
        List<Object[]> rows = new ArrayList<>();
        Map<String, Integer> byRowId = new HashMap<>();
        for (Row row : all) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            byRowId.put(String.valueOf(row.get("rowid")), rows.size());
            rows.add(values);
        }
        int pid = names.indexOf("pid");
        BigDecimal[][] sums = new BigDecimal[rows.size()][sumFields.size()];
        for (BigDecimal[] s : sums) {
            Arrays.fill(s, BigDecimal.ZERO);
        }
        for (int i = 0; i < rows.size(); i++) {
            Set<Integer> seen = new HashSet<>();
            for (Integer at = i; at != null && seen.add(at); at = byRowId.get(String.valueOf(rows.get(at)[pid]))) {
                for (int k = 0; k < sumFields.size(); k++) {
                    Object own = rows.get(i)[names.indexOf(sumFields.get(k))];
                    sums[at][k] = own == null ? sums[at][k] : sums[at][k].add(new BigDecimal(own.toString()));
                }
            }
        }
        DataSetBuilder builder = Algo.create(getClass().getSimpleName()).createDataSetBuilder(all.getRowMeta());
        for (int i = 0; i < rows.size(); i++) {
            Object[] values = rows.get(i);
            for (int k = 0; k < sumFields.size(); k++) {
                values[names.indexOf(sumFields.get(k))] = sums[i][k];
            }
            builder.append(values);
        }
        return builder.build();
    }

    /** The rows with a sum field that is not 0. */
    public DataSet removeNoDataTreeDs(DataSet ds, List<String> sumFields) {
        List<String> conditions = new ArrayList<>();
        sumFields.forEach(f -> conditions.add(f + " <> 0"));
        return ds.filter(String.join(" or ", conditions));
    }

    /**
     * One row a group of the group fields, with a column prefix + value for each value of dimField
     * holding the sum of the field "count" of the group's rows of that value; null when dimField has
     * no value.
     */
    public DataSet ChangeRowToColDataSet(DataSet ds, String dimField, String groupFields, String prefix) {
        Set<Object> values = new LinkedHashSet<>();
        for (Row row : ds.copy()) {
            if (row.get(dimField) != null) {
                values.add(row.get(dimField));
            }
        }
        if (values.isEmpty()) {
            return null;
        }
        List<String> exprs = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (Object value : values) {
            String literal = value instanceof Number || value instanceof Boolean ? value.toString() : "'" + value.toString().replace("'", "''") + "'";
            exprs.add("case when " + dimField + " = " + literal + " then count else 0 end");
            columns.add(prefix + value);
        }
        GroupbyDataSet group = ds.addFields(exprs.toArray(new String[0]), columns.toArray(new String[0])).groupBy(groupFields.split(","));
        columns.forEach(group::sum);
        return group.finish();
    }

    /** The left rows (a left join on the pairs of keys) with the right fields the left has not. */
    public DataSet mergeDataSet(DataSet left, DataSet right, String[] leftKeys, String[] rightKeys) {
        JoinDataSet join = left.join(right, JoinType.LEFT);
        for (int i = 0; i < leftKeys.length; i++) {
            join.on(leftKeys[i], rightKeys[i]);
        }
        List<String> leftFields = new ArrayList<>();
        Arrays.stream(left.getRowMeta().getFields()).forEach(f -> leftFields.add(f.getName()));
        List<String> rightFields = new ArrayList<>();
        Arrays.stream(right.getRowMeta().getFields()).filter(f -> !leftFields.contains(f.getName())).forEach(f -> rightFields.add(f.getName()));
        return join.select(leftFields.toArray(new String[0]), rightFields.toArray(new String[0])).finish();
    }

    /** One subtotal row (sumlevel 1, "小计" in captionField) a group of the detail rows, with their sums. */
    public DataSet addSubTotalDataSet(DataSet ds, List<String> groupFields, List<String> sumFields, String captionField) {
        return totals(ds, groupFields, sumFields, captionField, ResManager.loadKDString("小计", "AbstractTmcListDataPlugin_0", "tmc-fbp-report"), 1);
    }

    /** The total row (sumlevel 2, "合计" in captionField) of the detail rows' sums. */
    public DataSet addAllTotalDataSet(DataSet ds, List<String> sumFields, String captionField) {
        return totals(ds, new ArrayList<>(), sumFields, captionField, ResManager.loadKDString("合计", "AbstractTmcListDataPlugin_1", "tmc-fbp-report"), 2);
    }

    /** Rows of the detail rows' sums by the group fields, in the data set's fields (the others null). */
    private DataSet totals(DataSet ds, List<String> groupFields, List<String> sumFields, String captionField, String caption, int level) {
        GroupbyDataSet group = ds.copy().filter(sumField + " = 0").groupBy(groupFields.toArray(new String[0]));
        sumFields.forEach(group::sum);
        List<String> items = new ArrayList<>();
        for (Field f : ds.getRowMeta().getFields()) {
            String name = f.getName();
            items.add(groupFields.contains(name) || sumFields.contains(name) ? name
                    : name.equals(captionField) ? "'" + caption + "' as " + name
                    : name.equals(sumField) ? level + " as " + name : "null as " + name);
        }
        return group.finish().select(items.toArray(new String[0]));
    }
}
