/*
 * Checks that AcctNameUpgradeService.upgrade reports SUCCESS and fills blank account names from
 * the opening org. A NULL name and a single-space name both become the org's name, and a name
 * already set is kept. An account whose openorg is 0 has no matching org, so its name stays NULL.
 */
package kd.tmc.am.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.tmc.fbp.common.constant.DBRouteConst;

class AcctNameUpgradeServiceTest {

    private static String name(long id) {
        // Returns "missing" when no row matches, which keeps an absent row apart from a NULL name.
        return DB.query(DBRouteConst.SYS, "SELECT acctname FROM t_bd_accountbanks WHERE id = " + id, rs -> rs.next() ? rs.getString(1) : "missing");
    }

    @Test
    void upgradeFillsNullAndSpaceNamesFromTheOpeningOrgAndKeepsTheOthers() {
        DB.execute(DBRouteConst.SYS, "INSERT INTO t_org_org (id, number, name) VALUES (900, 'U900', 'Opening org')");
        DB.execute(DBRouteConst.SYS, "INSERT INTO t_bd_accountbanks (id, number, openorg, acctname) VALUES "
                + "(901, 'U901', 900, NULL), (902, 'U902', 900, ' '), (903, 'U903', 900, 'Own name'), (904, 'U904', 0, NULL)");
        assertEquals("{\"statusCode\":\"SUCCESS\"}", new AcctNameUpgradeService().upgrade());
        assertEquals("Opening org", name(901));
        assertEquals("Opening org", name(902));
        assertEquals("Own name", name(903));
        assertEquals(null, name(904));
    }
}
