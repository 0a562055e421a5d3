// Stand-in for the host platform's ORM: entity types built from the metadata, and load, query,
// save and delete of records on the H2 database, with QFilter and select paths turned into SQL
// (dotted basedata, multi-basedata and entry paths become joins).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;

public final class Orm {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private Orm() {
    }

    // ---------------------------------------------------------------- types

    public static synchronized MainEntityType type(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            Meta.Entity meta = Meta.get(entity);
            type = new MainEntityType(entity, meta.app);
            TYPES.put(entity, type);
            fill(type, meta.fields);
        }
        return type;
    }

    private static void fill(DynamicObjectType type, Map<String, Meta.Field> fields) {
        type.registerPrimaryKey(new LongProp("id"));
        for (Meta.Field f : fields.values()) {
            DynamicProperty p = property(type.getName(), f);
            if (f.defaultValue != null) {
                ((DynamicSimpleProperty) p).setDefaultValue(p.convert(f.defaultValue));
            }
            if (f.caption != null) {
                p.setDisplayName(new LocaleString(f.caption));
            }
            if (f.items != null) {
                List<ValueMapItem> items = new ArrayList<>();
                f.items.forEach((value, caption) -> items.add(new ValueMapItem(null, value, new LocaleString(caption))));
                ((ComboProp) p).setComboItems(items);
            }
            type.registerProperty(p);
        }
    }

    private static DynamicProperty property(String owner, Meta.Field f) {
        switch (f.type) {
            case "basedata":
                return new BasedataProp(f.name, f.ref);
            case "itemclass":
                return new ItemClassProp(f.name, f.typeField);
            case "mulbasedata":
                DynamicObjectType row = new DynamicObjectType(owner + "." + f.name);
                row.registerPrimaryKey(new LongProp("pkid"));
                row.registerProperty(new BasedataProp("fbasedataid", f.ref));
                return new MulBasedataProp(f.name, row, f.ref);
            case "entry":
                DynamicObjectType entry = new DynamicObjectType(f.name);
                fill(entry, f.fields);
                entry.registerProperty(new IntegerProp("seq"));
                return new EntryProp(f.name, entry);
            case "combo":
            case "mulcombo":
                return "combo".equals(f.type) ? new ComboProp(f.name) : new MulComboProp(f.name);
            case "boolean":
                return new BooleanProp(f.name);
            case "amount":
            case "decimal":
                return new AmountProp(f.name);
            case "integer":
                return new IntegerProp(f.name);
            case "long":
                return new LongProp(f.name);
            case "date":
            case "datetime":
                return new DateProp(f.name);
            case "multilang":
                return new MuliLangTextProp(f.name);
            default:
                return new TextProp(f.name);
        }
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(type(entity));
    }

    // ---------------------------------------------------------------- load

    public static DynamicObject loadSingle(String entity, Object pk) {
        Meta.Entity meta = Meta.get(entity);
        List<Map<String, Object>> rows = Database.rows("SELECT * FROM " + q(meta.table) + " WHERE \"id\" = ?", pk);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject obj = new DynamicObject(type(entity));
        read(obj, meta.fields, rows.get(0));
        obj.setFromDatabase(true);
        return obj;
    }

    public static DynamicObject[] load(String entity, Object[] pks) {
        List<DynamicObject> list = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = loadSingle(entity, pk);
            if (obj != null) {
                list.add(obj);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int top) {
        return load(entity, ids(entity, filters, orderBy, top).toArray());
    }

    private static void read(DynamicObject obj, Map<String, Meta.Field> fields, Map<String, Object> row) {
        obj.set("id", row.get("id"));
        if (row.containsKey("seq")) {
            obj.set("seq", row.get("seq"));
        }
        Object id = row.get("id");
        for (Meta.Field f : fields.values()) {
            if (f.isEntry()) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(f.name);
                for (Map<String, Object> r : Database.rows("SELECT * FROM " + q(f.table) + " WHERE \"fid\" = ? ORDER BY \"seq\", \"id\"", id)) {
                    read(rows.addNew(), f.fields, r);
                }
            } else if (f.isMulBasedata()) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(f.name);
                for (Map<String, Object> r : Database.rows("SELECT * FROM " + q(f.table) + " WHERE \"fid\" = ? ORDER BY \"pkid\"", id)) {
                    DynamicObject item = rows.addNew();
                    item.set("pkid", r.get("pkid"));
                    item.set("fbasedataid", r.get("fbasedataid"));
                }
            } else {
                Object v = row.get(f.name);
                obj.set(f.name, v == null ? ((DynamicProperty) obj.getDataEntityType().getProperty(f.name)).createDefault(obj) : v);
            }
        }
    }

    public static List<Object> ids(String entity, QFilter[] filters, String orderBy, int top) {
        Sql sql = new Sql(Meta.get(entity));
        String where = sql.where(filters);
        String order = sql.orderBy(orderBy);
        String text = "SELECT t0.\"id\" FROM " + sql.from() + " WHERE " + where + (order.isEmpty() ? "" : " ORDER BY " + order);
        LinkedHashSet<Object> ids = new LinkedHashSet<>();
        for (Map<String, Object> row : Database.rows(text, sql.params.toArray())) {
            ids.add(row.get("id"));
            if (top > 0 && ids.size() >= top) {
                break;
            }
        }
        return new ArrayList<>(ids);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        Sql sql = new Sql(Meta.get(entity));
        String where = sql.where(filters);
        return !Database.rows("SELECT 1 FROM " + sql.from() + " WHERE " + where + " LIMIT 1", sql.params.toArray()).isEmpty();
    }

    // ---------------------------------------------------------------- query

    /** The rows of a plain select: one property per selected path, named as written or by its alias. */
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        Sql sql = new Sql(Meta.get(entity));
        List<String> names = new ArrayList<>();
        String columns = sql.select(select, names);
        String where = sql.where(filters);
        String order = sql.orderBy(orderBy);
        String text = "SELECT " + columns + " FROM " + sql.from() + " WHERE " + where
                + (order.isEmpty() ? "" : " ORDER BY " + order) + (top > 0 ? " LIMIT " + top : "");
        DynamicObjectType type = new DynamicObjectType(entity);
        for (String name : names) {
            type.registerProperty(new DynamicSimpleProperty(name, Object.class, null));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Map<String, Object> row : Database.rows(text, sql.params.toArray())) {
            DynamicObject obj = result.addNew();
            int i = 0;
            for (Object v : row.values()) {
                obj.set(names.get(i++), v);
            }
        }
        return result;
    }

    /** The SQL of a plain select, with its parameters and the names of its columns. */
    public static String selectSql(String entity, String select, QFilter[] filters, String orderBy, int top,
                                   List<Object> params, List<String> names) {
        Sql sql = new Sql(Meta.get(entity));
        String columns = sql.select(select, names);
        String where = sql.where(filters);
        String order = sql.orderBy(orderBy);
        params.addAll(sql.params);
        return "SELECT " + columns + " FROM " + sql.from() + " WHERE " + where
                + (order.isEmpty() ? "" : " ORDER BY " + order) + (top > 0 ? " LIMIT " + top : "");
    }

    // ---------------------------------------------------------------- save and delete

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            Meta.Entity meta = Meta.get(obj.getDataEntityType().getName());
            Object id = obj.getPkValue();
            boolean exists = id != null && ((Number) id).longValue() != 0
                    && !Database.rows("SELECT 1 FROM " + q(meta.table) + " WHERE \"id\" = ?", id).isEmpty();
            write(obj, meta.table, meta.fields, null, 0, exists);
            obj.setFromDatabase(true);
        }
        return objects;
    }

    private static void write(DynamicObject obj, String table, Map<String, Meta.Field> fields, Object parentId, int seq, boolean exists) {
        if (obj.getLong("id") == 0) {
            obj.set("id", Database.nextId());
        }
        Object id = obj.getPkValue();
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (parentId != null) {
            columns.add("fid");
            values.add(parentId);
            columns.add("seq");
            values.add(seq);
            obj.set("seq", seq);
        }
        for (Meta.Field f : fields.values()) {
            if (f.isEntry() || f.isMulBasedata()) {
                continue;
            }
            columns.add(f.name);
            Object v = obj.getDataEntityType().getProperty(f.name).getValue(obj);
            values.add(f.isBasedata() ? (v == null ? 0L : ((DynamicObject) v).getPkValue()) : v);
        }
        StringBuilder sql = new StringBuilder();
        if (exists) {
            sql.append("UPDATE ").append(q(table)).append(" SET ");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(q(columns.get(i))).append(" = ?");
            }
            sql.append(" WHERE \"id\" = ?");
        } else {
            sql.append("INSERT INTO ").append(q(table)).append(" (\"id\"");
            for (String c : columns) {
                sql.append(", ").append(q(c));
            }
            sql.append(") VALUES (?").append(", ?".repeat(columns.size())).append(")");
        }
        if (exists) {
            values.add(id);
        } else {
            values.add(0, id);
        }
        Database.execute(sql.toString(), values.toArray());
        for (Meta.Field f : fields.values()) {
            if (f.isEntry()) {
                deleteRows(f, id);
                int n = 1;
                for (DynamicObject row : obj.getDynamicObjectCollection(f.name)) {
                    write(row, f.table, f.fields, id, n++, false);
                }
            } else if (f.isMulBasedata()) {
                Database.execute("DELETE FROM " + q(f.table) + " WHERE \"fid\" = ?", new Object[]{id});
                for (DynamicObject row : obj.getDynamicObjectCollection(f.name)) {
                    if (row.getLong("pkid") == 0) {
                        row.set("pkid", Database.nextId());
                    }
                    DynamicObject base = row.getDynamicObject("fbasedataid");
                    Database.execute("INSERT INTO " + q(f.table) + " (\"pkid\", \"fid\", \"fbasedataid\") VALUES (?, ?, ?)",
                            new Object[]{row.getPkValue(), id, base == null ? 0L : base.getPkValue()});
                }
            }
        }
    }

    /** Deletes the rows of an entry (and their own entries) under one parent id. */
    private static void deleteRows(Meta.Field entry, Object parentId) {
        for (Meta.Field f : entry.fields.values()) {
            if (f.isEntry() || f.isMulBasedata()) {
                for (Map<String, Object> r : Database.rows("SELECT \"id\" FROM " + q(entry.table) + " WHERE \"fid\" = ?", parentId)) {
                    if (f.isEntry()) {
                        deleteRows(f, r.get("id"));
                    } else {
                        Database.execute("DELETE FROM " + q(f.table) + " WHERE \"fid\" = ?", new Object[]{r.get("id")});
                    }
                }
            }
        }
        Database.execute("DELETE FROM " + q(entry.table) + " WHERE \"fid\" = ?", new Object[]{parentId});
    }

    public static int delete(String entity, QFilter[] filters) {
        Meta.Entity meta = Meta.get(entity);
        List<Object> ids = ids(entity, filters, null, 0);
        for (Object id : ids) {
            for (Meta.Field f : meta.fields.values()) {
                if (f.isEntry()) {
                    deleteRows(f, id);
                } else if (f.isMulBasedata()) {
                    Database.execute("DELETE FROM " + q(f.table) + " WHERE \"fid\" = ?", new Object[]{id});
                }
            }
            Database.execute("DELETE FROM " + q(meta.table) + " WHERE \"id\" = ?", new Object[]{id});
        }
        return ids.size();
    }

    static String q(String name) {
        return Database.quote(name);
    }

    // ---------------------------------------------------------------- SQL

    /** One statement under construction: the joins its paths need and its parameters. */
    static final class Sql {
        private final Meta.Entity root;
        private final StringBuilder joins = new StringBuilder();
        private final Map<String, String> aliases = new HashMap<>();
        final List<Object> params = new ArrayList<>();
        /** The field type of the last plain column that column() gave. */
        private String type;

        Sql(Meta.Entity root) {
            this.root = root;
        }

        String from() {
            return q(root.table) + " t0" + joins;
        }

        private String join(String key, String table, String on) {
            return aliases.computeIfAbsent(key, k -> {
                String alias = "t" + (aliases.size() + 1);
                joins.append(" LEFT JOIN ").append(q(table)).append(' ').append(alias).append(" ON ")
                        .append(String.format(on, alias));
                return alias;
            });
        }

        /** The column of a path such as company.name, entryentity.e_accountbank or currency.fbasedataid.id. */
        String column(String path) {
            type = null;
            String[] segs = path.trim().split("\\.");
            String alias = "t0";
            String prefix = "";
            Map<String, Meta.Field> fields = root.fields;
            for (int i = 0; i < segs.length; i++) {
                String s = segs[i];
                boolean last = i == segs.length - 1;
                if ("id".equals(s) || "seq".equals(s) && !fields.containsKey(s)) {
                    return alias + "." + q(s);
                }
                Meta.Field f = fields.get(s);
                if (f == null && i == 0) {
                    // an entry field named without its entry
                    for (Meta.Field e : root.fields.values()) {
                        if (e.isEntry() && e.fields.containsKey(s)) {
                            alias = join(e.name, e.table, "%s.\"fid\" = t0.\"id\"");
                            prefix = e.name;
                            fields = e.fields;
                            f = fields.get(s);
                            break;
                        }
                    }
                }
                if (f == null) {
                    throw new IllegalArgumentException("entity " + root.number + " has no field " + path);
                }
                String key = prefix.isEmpty() ? s : prefix + "." + s;
                String from = alias;
                if (f.isEntry()) {
                    alias = join(key, f.table, "%s.\"fid\" = " + from + ".\"id\"");
                    if (last) {
                        return alias + ".\"id\"";
                    }
                    fields = f.fields;
                } else if (f.isMulBasedata()) {
                    String m = join(key, f.table, "%s.\"fid\" = " + from + ".\"id\"");
                    if (!last && "fbasedataid".equals(segs[i + 1])) {
                        i++;
                        last = i == segs.length - 1;
                    }
                    if (last || "id".equals(segs[i + 1]) && i + 1 == segs.length - 1) {
                        return m + ".\"fbasedataid\"";
                    }
                    alias = join(key + ".fbasedataid", Meta.get(f.ref).table, "%s.\"id\" = " + m + ".\"fbasedataid\"");
                    fields = Meta.get(f.ref).fields;
                } else if (f.isBasedata()) {
                    if (last || "id".equals(segs[i + 1]) && i + 1 == segs.length - 1) {
                        return alias + "." + q(s);
                    }
                    alias = join(key, Meta.get(f.ref).table, "%s.\"id\" = " + from + "." + q(s));
                    fields = Meta.get(f.ref).fields;
                } else {
                    if (!last) {
                        throw new IllegalArgumentException("entity " + root.number + ": " + s + " is not a reference in " + path);
                    }
                    type = f.type;
                    return alias + "." + q(s);
                }
                prefix = key;
            }
            throw new IllegalArgumentException("entity " + root.number + ": no column in " + path);
        }

        String where(QFilter[] filters) {
            List<String> parts = new ArrayList<>();
            if (filters != null) {
                for (QFilter f : filters) {
                    if (f != null) {
                        parts.add("(" + condition(f) + ")");
                    }
                }
            }
            return parts.isEmpty() ? "1=1" : String.join(" AND ", parts);
        }

        private String condition(QFilter f) {
            String sql = single(f.getProperty(), f.getCP(), f.getValue());
            for (QFilter.QFilterNest nest : f.getNests()) {
                sql = "(" + sql + ") " + nest.getOp() + " (" + condition(nest.getFilter()) + ")";
            }
            return sql;
        }

        private String single(String property, String cp, Object value) {
            String column = property.matches("[0-9]+|'[^']*'") ? property : column(property);
            String op = cp.trim().toLowerCase();
            switch (op) {
                case "is null":
                case "is not null":
                    return column + " " + op.toUpperCase();
                case "in":
                case "not in":
                    Collection<?> values = value instanceof Collection ? (Collection<?>) value
                            : value instanceof Object[] ? Arrays.asList((Object[]) value)
                            : value != null && value.getClass().isArray() ? primitives(value)
                            : java.util.Collections.singletonList(value);
                    if (values.isEmpty()) {
                        return "in".equals(op) ? "1=0" : "1=1";
                    }
                    params.addAll(values);
                    return column + ("in".equals(op) ? " IN (" : " NOT IN (") + "?, ".repeat(values.size() - 1) + "?)";
                case "like":
                case "not like":
                case "=":
                case "!=":
                case "<>":
                case ">":
                case "<":
                case ">=":
                case "<=":
                    params.add(value);
                    return column + " " + ("!=".equals(op) ? "<>" : op.toUpperCase()) + " ?";
                default:
                    throw new IllegalArgumentException("unsupported compare type " + cp);
            }
        }

        private static List<Object> primitives(Object array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(array); i++) {
                list.add(java.lang.reflect.Array.get(array, i));
            }
            return list;
        }

        /**
         * The columns of select items "expression [as] alias": paths in an expression become joined
         * columns; a boolean field as a case result reads '1'/'0', as the host's database stores it;
         * a multi-basedata field as a whole reads its record's id (the key of its rows' table).
         */
        String select(String select, List<String> names) {
            StringBuilder sb = new StringBuilder();
            for (String item : Expr.split(select)) {
                String[] e = Expr.item(item);
                if (e == null) {
                    continue;
                }
                String sql = Expr.sql(e[0], (path, prev) -> {
                    if (root.fields.containsKey(path) && root.fields.get(path).isMulBasedata()) {
                        return "t0.\"id\"";
                    }
                    String c = column(path);
                    return "boolean".equals(type) && ("then".equals(prev) || "else".equals(prev))
                            ? "CASE WHEN " + c + " THEN '1' ELSE '0' END" : c;
                }, false);
                sb.append(sb.length() == 0 ? "" : ", ").append(sql).append(" AS ").append(q(e[1]));
                names.add(e[1]);
            }
            return sb.toString();
        }

        String orderBy(String orderBy) {
            if (orderBy == null || orderBy.isBlank()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (String item : orderBy.split(",")) {
                String[] words = item.trim().split("\\s+");
                sb.append(sb.length() == 0 ? "" : ", ").append(column(words[0]));
                if (words.length > 1) {
                    sb.append(' ').append(words[1].toUpperCase());
                }
            }
            return sb.toString();
        }
    }
}
