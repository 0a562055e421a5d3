// Stand-in for the host platform's data set: a SELECT over the H2 database with its parameters and
// column names. Each step (select, filter, addField, updateField, groupBy, join, union, orderBy) is a
// new SELECT over the one before it, its expressions turned into SQL by Expr; a builder fills a
// temporary table. The rows are read when first asked for and handed out once; copy() reads them again.
// An added field of a name the set has already replaces that field's value.
// A step over a data set nested many SELECTs deep reads that one into a temporary table first: H2 takes
// ever longer to plan deeper nestings.
package standin;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algo.datatype.BooleanType;
import kd.bos.algo.datatype.IntegerType;
import kd.bos.algo.datatype.LongType;
import kd.bos.algo.datatype.StringType;
import kd.bos.algo.datatype.TimestampType;

public class SqlDataSet implements DataSet {
    /** The most subqueries a step nests over before it reads them into a temporary table. */
    private static final int DEEPEST = 6;
    private final String sql;
    private final List<Object> params;
    private final List<String> names;
    private RowMeta meta;
    private Iterator<Row> rows;

    public SqlDataSet(String sql, List<Object> params, List<String> names) {
        this.sql = sql;
        this.params = params;
        this.names = names;
    }

    // ---------------------------------------------------------------- rows

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return cursor().hasNext();
    }

    @Override
    public Row next() {
        return cursor().next();
    }

    private Iterator<Row> cursor() {
        if (rows == null) {
            rows = Database.query(sql, params.toArray(), rs -> {
                List<Row> list = new ArrayList<>();
                while (rs.next()) {
                    List<Object> values = new ArrayList<>(names.size());
                    for (int i = 1; i <= names.size(); i++) {
                        values.add(Database.value(rs.getObject(i)));
                    }
                    list.add(new SqlRow(names, values));
                }
                return list;
            }).iterator();
        }
        return rows;
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public DataSet copy() {
        SqlDataSet copy = new SqlDataSet(sql, params, names);
        copy.meta = meta;
        return copy;
    }

    /** The fields with the H2 types of their columns. */
    @Override
    public RowMeta getRowMeta() {
        if (meta == null) {
            try (PreparedStatement ps = Database.connection().prepareStatement(sql)) {
                ResultSetMetaData md = ps.getMetaData();
                Field[] fields = new Field[names.size()];
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = new Field(names.get(i), type(md.getColumnType(i + 1)));
                }
                meta = new RowMeta(fields);
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
            }
        }
        return meta;
    }

    private static DataType type(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
                return new LongType();
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return new IntegerType();
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return new BigDecimalType();
            case Types.TIMESTAMP:
            case Types.DATE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return new TimestampType();
            case Types.BOOLEAN:
                return new BooleanType();
            default:
                return new StringType();
        }
    }

    private static String sqlType(DataType type) {
        return type instanceof LongType ? "BIGINT" : type instanceof IntegerType ? "INT"
                : type instanceof BigDecimalType ? "DECIMAL(38,10)" : type instanceof TimestampType ? "TIMESTAMP"
                : type instanceof BooleanType ? "BOOLEAN" : "VARCHAR";
    }

    @Override
    public void close() {
        rows = null;
    }

    // ---------------------------------------------------------------- steps

    /** The field of that name (case aside), or null. */
    private String field(String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return n;
            }
        }
        return null;
    }

    /** The column of a field of this data set as the step after it names it (alias a), or null. */
    private String ref(String a, String name) {
        String f = field(name);
        return f == null ? null : a + "." + Database.quote(f);
    }

    /**
     * The SQL of an expression over fields (a field alone may be named as it is, keyword or not);
     * vars are the named variables of a filter, passed as parameters.
     */
    private String expr(String expr, Function<String, String> fields, Map<String, Object> vars, List<Object> params) {
        String alone = fields.apply(expr.trim());
        if (alone != null) {
            return alone;
        }
        return Expr.sql(expr, (name, prev) -> {
            String column = fields.apply(name);
            if (column == null && vars != null && vars.containsKey(name)) {
                params.add(vars.get(name));
                return "?";
            }
            if (column == null) {
                throw new IllegalArgumentException("no field " + name + " in " + names + ": " + expr);
            }
            return column;
        }, true);
    }

    private String expr(String expr) {
        return expr(expr, n -> ref("x", n), null, null);
    }

    private List<String> columns() {
        List<String> items = new ArrayList<>();
        for (String n : names) {
            items.add(ref("x", n));
        }
        return items;
    }

    /** This data set, or its rows in a temporary table when its SQL nests more than DEEPEST subqueries. */
    private SqlDataSet shallow() {
        if (sql.split("FROM \\(", -1).length - 1 <= DEEPEST) {
            return this;
        }
        Builder builder = new Builder(getRowMeta());
        for (Row row : copy()) {
            builder.append(row);
        }
        return (SqlDataSet) builder.build();
    }

    /** A SELECT of items (as names) over this data set, followed by rest with its parameters. */
    private SqlDataSet step(List<String> items, List<String> as, String rest, List<Object> restParams) {
        StringBuilder select = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            select.append(i == 0 ? "" : ", ").append(items.get(i)).append(" AS ").append(Database.quote(as.get(i)));
        }
        SqlDataSet source = shallow();
        List<Object> all = new ArrayList<>(source.params);
        all.addAll(restParams);
        return new SqlDataSet("SELECT " + select + " FROM (" + source.sql + ") x" + rest, all, as);
    }

    @Override
    public DataSet select(String fields) {
        return select(Expr.split(fields).toArray(new String[0]));
    }

    @Override
    public DataSet select(String[] fields) {
        List<String> items = new ArrayList<>();
        List<String> as = new ArrayList<>();
        for (String f : fields) {
            String[] item = Expr.item(f);
            if (item != null) {
                items.add(expr(item[0]));
                as.add(item[1]);
            }
        }
        return step(items, as, "", List.of());
    }

    @Override
    public DataSet filter(String expr) {
        return filter(expr, null);
    }

    @Override
    public DataSet filter(String expr, Map<String, Object> vars) {
        List<Object> p = new ArrayList<>();
        String condition = expr(expr, n -> ref("x", n), vars, p);
        return step(columns(), names, " WHERE " + condition, p);
    }

    @Override
    public DataSet where(String expr) {
        return filter(expr, null);
    }

    @Override
    public DataSet addField(String expr, String alias) {
        return addFields(new String[]{expr}, new String[]{alias});
    }

    @Override
    public DataSet addFields(String[] exprs, String[] aliases) {
        List<String> items = columns();
        List<String> as = new ArrayList<>(names);
        for (int i = 0; i < exprs.length; i++) {
            String f = field(aliases[i]);
            if (f != null) {
                items.set(names.indexOf(f), expr(exprs[i]));
                continue;
            }
            items.add(expr(exprs[i]));
            as.add(aliases[i]);
        }
        return step(items, as, "", List.of());
    }

    @Override
    public DataSet addNullField(String name) {
        List<String> items = columns();
        List<String> as = new ArrayList<>(names);
        items.add("CAST(NULL AS VARCHAR)");
        as.add(name);
        return step(items, as, "", List.of());
    }

    @Override
    public DataSet updateField(String field, String expr) {
        String f = field(field);
        if (f == null) {
            throw new IllegalArgumentException("no field " + field + " in " + names);
        }
        List<String> items = columns();
        items.set(names.indexOf(f), expr(expr));
        return step(items, names, "", List.of());
    }

    @Override
    public DataSet orderBy(String[] fields) {
        if (fields == null || fields.length == 0) {
            return copy();
        }
        StringBuilder order = new StringBuilder();
        for (String field : fields) {
            String f = field.trim();
            String lower = f.toLowerCase();
            String direction = lower.endsWith(" desc") ? " DESC" : lower.endsWith(" asc") ? " ASC" : "";
            f = f.substring(0, f.length() - direction.length()).trim();
            order.append(order.length() == 0 ? "" : ", ").append(expr(f)).append(direction);
        }
        return step(columns(), names, " ORDER BY " + order, List.of());
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new Group(fields);
    }

    @Override
    public JoinDataSet join(DataSet other) {
        return join(other, JoinType.INNER);
    }

    /** The two sides are read into temporary tables first: H2 plans a join over nested joins in exponential time. */
    @Override
    public JoinDataSet join(DataSet other, JoinType type) {
        return materialize(this).new Join(materialize((SqlDataSet) other), type);
    }

    private static SqlDataSet materialize(SqlDataSet ds) {
        Builder builder = new Builder(ds.getRowMeta());
        for (Row row : ds.copy()) {
            builder.append(row);
        }
        return (SqlDataSet) builder.build();
    }

    @Override
    public JoinDataSet leftJoin(DataSet other) {
        return join(other, JoinType.LEFT);
    }

    /** The rows of this data set, then those of the others, column by column in order. */
    @Override
    public DataSet union(DataSet... others) {
        SqlDataSet first = shallow();
        StringBuilder union = new StringBuilder("SELECT * FROM (" + first.sql + ") x");
        List<Object> all = new ArrayList<>(first.params);
        for (DataSet other : others) {
            SqlDataSet next = ((SqlDataSet) other).shallow();
            union.append(" UNION ALL SELECT * FROM (").append(next.sql).append(") x");
            all.addAll(next.params);
        }
        return new SqlDataSet(union.toString(), all, names);
    }

    /** A groupBy: its keys (none: the whole set is one group) and aggregates. */
    private final class Group implements GroupbyDataSet {
        private final List<String> items = new ArrayList<>();
        private final List<String> as = new ArrayList<>();
        private final String groupBy;

        Group(String[] fields) {
            StringBuilder keys = new StringBuilder();
            for (String f : fields == null ? new String[0] : fields) {
                items.add(expr(f));
                as.add(f.trim());
                keys.append(keys.length() == 0 ? " GROUP BY " : ", ").append(expr(f));
            }
            groupBy = keys.toString();
        }

        @Override
        public GroupbyDataSet count(String alias) {
            items.add("COUNT(*)");
            as.add(alias);
            return this;
        }

        @Override
        public GroupbyDataSet sum(String field) {
            return sum(field, field);
        }

        @Override
        public GroupbyDataSet sum(String field, String alias) {
            items.add("SUM(" + expr(field) + ")");
            as.add(alias);
            return this;
        }

        @Override
        public DataSet finish() {
            return step(items, as, groupBy, List.of());
        }
    }

    /** A join of this data set (alias l) with another (alias r) on pairs of fields. */
    private final class Join implements JoinDataSet {
        private final SqlDataSet right;
        private final JoinType type;
        private final StringBuilder on = new StringBuilder();
        private final List<String> items = new ArrayList<>();
        private final List<String> as = new ArrayList<>();

        Join(SqlDataSet right, JoinType type) {
            this.right = right;
            this.type = type;
        }

        @Override
        public JoinDataSet on(String leftField, String rightField) {
            on.append(on.length() == 0 ? "" : " AND ").append(expr(leftField, n -> ref("l", n), null, null))
                    .append(" = ").append(right.expr(rightField, n -> right.ref("r", n), null, null));
            return this;
        }

        private void add(String[] fields, Function<String, String> refs) {
            for (String f : fields) {
                String[] item = Expr.item(f);
                if (item != null) {
                    items.add(expr(item[0], refs, null, null));
                    as.add(item[1]);
                }
            }
        }

        @Override
        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            add(leftFields, n -> ref("l", n));
            add(rightFields, n -> right.ref("r", n));
            return this;
        }

        @Override
        public JoinDataSet select(String[] fields) {
            add(fields, n -> ref("l", n) != null ? ref("l", n) : right.ref("r", n));
            return this;
        }

        @Override
        public DataSet finish() {
            if (items.isEmpty()) {
                select(names.toArray(new String[0]), right.names.toArray(new String[0]));
            }
            StringBuilder select = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                select.append(i == 0 ? "" : ", ").append(items.get(i)).append(" AS ").append(Database.quote(as.get(i)));
            }
            SqlDataSet left = shallow();
            SqlDataSet r = right.shallow();
            List<Object> all = new ArrayList<>(left.params);
            all.addAll(r.params);
            return new SqlDataSet("SELECT " + select + " FROM (" + left.sql + ") l " + (type == JoinType.LEFT ? "LEFT " : "")
                    + "JOIN (" + r.sql + ") r ON " + on, all, as);
        }
    }

    /** A builder: a temporary table with a column per field of the row meta, read back in the order appended. */
    public static final class Builder implements DataSetBuilder {
        private static int tables;
        private final String table;
        private final List<String> names = new ArrayList<>();
        private final String insert;
        private int seq;

        public Builder(RowMeta meta) {
            table = "standin_dataset_" + (++tables);
            StringBuilder columns = new StringBuilder("\"standin_seq\" INT");
            for (Field f : meta.getFields()) {
                names.add(f.getName());
                columns.append(", ").append(Database.quote(f.getName())).append(' ').append(sqlType(f.getDataType()));
            }
            // transactional: made inside an open transaction, the table does not commit it
            Database.execute("CREATE LOCAL TEMPORARY TABLE " + table + " (" + columns + ") TRANSACTIONAL", null);
            insert = "INSERT INTO " + table + " VALUES (?" + ", ?".repeat(names.size()) + ")";
        }

        @Override
        public DataSetBuilder append(Object[] values) {
            Object[] row = new Object[names.size() + 1];
            row[0] = ++seq;
            System.arraycopy(values, 0, row, 1, Math.min(values.length, names.size()));
            Database.execute(insert, row);
            return this;
        }

        @Override
        public DataSetBuilder append(Row row) {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            return append(values);
        }

        @Override
        public DataSet build() {
            StringBuilder columns = new StringBuilder();
            for (String n : names) {
                columns.append(columns.length() == 0 ? "" : ", ").append(Database.quote(n));
            }
            return new SqlDataSet("SELECT " + columns + " FROM " + table + " ORDER BY \"standin_seq\"", new ArrayList<>(), names);
        }
    }

    /** One row: values by field name (case aside) or index. */
    static final class SqlRow implements Row {
        private final List<String> names;
        private final List<Object> values;

        SqlRow(List<String> names, List<Object> values) {
            this.names = names;
            this.values = values;
        }

        @Override
        public Object get(String field) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase(field)) {
                    return values.get(i);
                }
            }
            throw new IllegalArgumentException("no field " + field + " in " + names);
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
            return v == null ? null : v instanceof Number ? (Long) ((Number) v).longValue() : Long.valueOf(v.toString());
        }

        @Override
        public Integer getInteger(String field) {
            Object v = get(field);
            return v == null ? null : v instanceof Number ? (Integer) ((Number) v).intValue() : Integer.valueOf(v.toString());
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

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(names.get(i)).append('=').append(values.get(i));
            }
            return "[" + sb + "]";
        }
    }
}
