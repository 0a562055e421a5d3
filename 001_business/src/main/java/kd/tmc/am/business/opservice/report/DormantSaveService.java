/*
 * Saves the dormant-account setting into the single-row table T_AM_DORMANTSET through SQL on the
 * SYS route. For each entity it builds the range value, then probes the table for an FID. If there
 * is none, a row with FID 1 is inserted; otherwise the trade count and range are overwritten. With
 * several entities, each writes in turn and the last one's values remain.
 */
package kd.tmc.am.business.opservice.report;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 休眠设置保存：交易笔数与日期范围存入 T_AM_DORMANTSET（一行设置），自定义范围存为 custom&开始毫秒&结束毫秒
 */
public class DormantSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("tradecount");
        selector.add("datarange");
        selector.add("startdate");
        selector.add("enddate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject setting : dataEntities) {
            String dataRange = setting.getString("datarange");
            // Example: with startdate at 1000 ms and enddate at 2000 ms, the stored value is
            // CUSTOM's value followed by "&1000&2000".
            if (RptDateRangeEnum.CUSTOM.getValue().equals(dataRange)) {
                // A custom range needs both dates. getTime on a null date throws
                // NullPointerException.
                Date start = setting.getDate("startdate");
                Date end = setting.getDate("enddate");
                dataRange = dataRange + "&" + start.getTime() + "&" + end.getTime();
            }
            // Reads the FID from the first result row, or null when the table is empty.
            Long fid = DB.query(DBRouteConst.SYS, "SELECT FID FROM T_AM_DORMANTSET", null, rs -> rs.next() ? rs.getLong(1) : null);
            if (fid == null) {
                TmcDataServiceHelper.execute(DBRouteConst.SYS, "INSERT INTO T_AM_DORMANTSET (FID,FTRADECOUNT,FDATARANGE) values (?,?,?)",
                        new Object[]{1L, setting.get("tradecount"), dataRange});
            } else {
                // Overwrites the trade count and range, leaving FID unchanged.
                TmcDataServiceHelper.execute(DBRouteConst.SYS, "UPDATE T_AM_DORMANTSET SET FTRADECOUNT = ?, FDATARANGE = ?",
                        new Object[]{setting.get("tradecount"), dataRange});
            }
        }
    }
}
