// Stand-in for the host platform's data set: a SELECT over the H2 database with its parameters and
// column names; each step wraps the SQL of the step before it.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class SqlDataSet implements DataSet {
    private final String sql;
    private final List<Object> params;
    private final List<String> names;

    public SqlDataSet(String sql, List<Object> params, List<String> names) {
        this.sql = sql;
        this.params = params;
        this.names = names;
    }

    public String getSql() {
        return sql;
    }

    public List<String> getNames() {
        return names;
    }

    @Override
    public Iterator<Row> iterator() {
        List<Row> rows = new ArrayList<>();
        for (Map<String, Object> values : Database.rows(sql, params.toArray())) {
            rows.add(new SqlRow(names, new ArrayList<>(values.values())));
        }
        return rows.iterator();
    }

    @Override
    public DataSet orderBy(String[] fields) {
        StringBuilder order = new StringBuilder();
        for (String field : fields) {
            String[] words = field.trim().split("\\s+");
            order.append(order.length() == 0 ? "" : ", ").append(Database.quote(words[0]))
                    .append(words.length > 1 ? " " + words[1] : "");
        }
        return new SqlDataSet("SELECT * FROM (" + sql + ") x ORDER BY " + order, params, names);
    }

    @Override
    public boolean isEmpty() {
        return !iterator().hasNext();
    }

    @Override
    public void close() {
    }

    /** One row: values by column name or index. */
    static final class SqlRow implements Row {
        private final List<String> names;
        private final List<Object> values;

        SqlRow(List<String> names, List<Object> values) {
            this.names = names;
            this.values = values;
        }

        @Override
        public Object get(String field) {
            int i = names.indexOf(field);
            if (i < 0) {
                throw new IllegalArgumentException("no field " + field + " in " + names);
            }
            return values.get(i);
        }

        @Override
        public Object get(int index) {
            return values.get(index);
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null ? null : v.toString();
        }

        @Override
        public Long getLong(String field) {
            Object v = get(field);
            return v == null ? null : ((Number) v).longValue();
        }

        @Override
        public Integer getInteger(String field) {
            Object v = get(field);
            return v == null ? null : ((Number) v).intValue();
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            Object v = get(field);
            return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
        }

        @Override
        public Boolean getBoolean(String field) {
            Object v = get(field);
            return v == null ? null : v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equals(v.toString());
        }

        @Override
        public Date getDate(String field) {
            return (Date) get(field);
        }
    }
}
