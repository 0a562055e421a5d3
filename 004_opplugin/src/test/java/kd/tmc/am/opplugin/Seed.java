/*
 * Static helpers that give the operation-plugin tests a known database and a short way to run and
 * inspect operations. base() empties every table in the public schema and then inserts the same
 * base rows. sql() and query() talk to the database directly, outside any operation. op() and
 * errors() run a platform operation by record ids and collect its messages. Tests call base()
 * before each case and then add rows of their own with sql().
 */
package kd.tmc.am.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;

/** Test data: an empty database with two companies, currencies, two banks and three accounts. */
public final class Seed {

    private Seed() {
    }

    /**
     * Runs the statements one at a time and in the order given; an exception from one statement
     * stops the rest.
     */
    public static void sql(String... statements) {
        for (String s : statements) {
            DB.execute(DBRouteConst.SYS, s);
        }
    }

    public static <T> T query(String sql, Class<T> type) {
        // Reads only the first column of the first row, converted to the requested type; returns
        // null when there is no row, and ignores any further rows.
        return DB.query(DBRouteConst.SYS, sql, rs -> rs.next() ? rs.getObject(1, type) : null);
    }

    /** Empties every table, then seeds the base data: accounts 10 (basic) and 11 at a bank, 12 at a settlement centre (inner account 700). */
    public static void base() {
        // Lists every base table in the public schema, so newly added tables are emptied too
        // without changing this list.
        List<String> tables = DB.query(DBRouteConst.SYS, "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_type = 'BASE TABLE'", rs -> {
            List<String> names = new ArrayList<>();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            return names;
        });
        for (String table : tables) {
            sql("TRUNCATE TABLE \"" + table + "\"");
        }
        // Sets up the request context; 100 is also the id of the head-office organisation inserted
        // below.
        RequestContext.create(1L, 100L);
        // The account rows come before the inner-account row, so the link from account 12 to inner
        // account 700 is set by the closing UPDATE. Account 11 has two currency rows (CNY and
        // USD); accounts 10 and 12 have one each.
        sql("INSERT INTO t_org_org (id, number, name, enable, fisbankroll, fisaccounting) VALUES (100, 'C01', 'Head office', '1', TRUE, TRUE), (200, 'C02', 'Branch', '1', TRUE, TRUE)",
                "INSERT INTO t_bd_currency (id, number, name) VALUES (1, 'CNY', 'Renminbi'), (2, 'USD', 'US dollar')",
                "INSERT INTO t_bd_country (id, number, name, twocountrycode) VALUES (1, '001', 'China', 'CN')",
                "INSERT INTO t_bd_admindivision (id, number, name) VALUES (1, 'SH', 'Shanghai')",
                "INSERT INTO t_bd_finorgtype (id, number, name, type) VALUES (1, 'BANK', 'Bank', '0'), (2, 'SC', 'Settlement centre', '1')",
                "INSERT INTO t_bd_finorginfo (id, number, name, finorgtype, union_number, country, province, city, org) VALUES (500, 'B500', 'City bank', 1, '102', 1, 1, 1, 0), (501, 'S501', 'Settlement centre', 2, '', 1, 1, 1, 200)",
                "INSERT INTO t_bd_accountbanks (id, number, bankaccountnumber, acctname, company, createorg, org, bank, finorgtype, acctstyle, accttype, acctstatus, defaultcurrency, opendate, acctclassify) VALUES "
                        + "(10, '6222010', '6222010', 'Main', 100, 100, 100, 500, '0', 'basic', 'in_out', 'normal', 1, '2026-01-05', ''), "
                        + "(11, '6222011', '6222011', 'Payroll', 100, 100, 100, 500, '0', 'normal', 'in_out', 'normal', 1, '2026-02-01', ''), "
                        + "(12, '6222012', '6222012', 'Inner', 100, 100, 100, 501, '1', 'normal', 'in_out', 'normal', 1, '2026-02-01', 'I')",
                "INSERT INTO t_bd_currencybank (pkid, fid, fbasedataid) VALUES (1, 10, 1), (2, 11, 1), (3, 11, 2), (4, 12, 1)",
                "INSERT INTO t_ifm_inneracct (id, number, name, acctstatus, finorg) VALUES (700, 'IA700', 'Inner 12', 'normal', 501)",
                "UPDATE t_bd_accountbanks SET inneracct = 700 WHERE id = 12");
    }

    /** Runs an operation on am_accountbank records as the host does; variables as name, value pairs. */
    public static OperationResult op(String opKey, String entity, Object[] ids, String... variables) {
        OperateOption option = OperateOption.create();
        // Variables are read as name, value pairs. With an odd count, the last read of variables[i
        // + 1] goes out of range.
        for (int i = 0; i < variables.length; i += 2) {
            option.setVariableValue(variables[i], variables[i + 1]);
        }
        // Executes by ids, so the operation loads the stored records; values changed only in
        // memory are not seen.
        return OperationServiceHelper.executeOperate(opKey, entity, ids, option);
    }

    /** The error messages of a result, joined. */
    public static String errors(OperationResult result) {
        StringBuilder sb = new StringBuilder();
        // Every error or validation message is followed by a newline. A result with no messages
        // gives an empty string, which also serves as the assertion text.
        result.getAllErrorOrValidateInfo().forEach(i -> sb.append(i.getMessage()).append('\n'));
        return sb.toString();
    }
}
