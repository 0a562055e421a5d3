// Replacement for the kd.tmc.fbp framework's database routes.
package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

public class DBRouteConst {
    public static final DBRoute SYS = new DBRoute("sys");
}
