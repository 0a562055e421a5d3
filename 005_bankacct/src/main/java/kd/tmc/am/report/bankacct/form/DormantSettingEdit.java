/*
 * Keeps the dormant-account settings, a trade count and a date range, in the T_AM_DORMANTSET table
 * and shows them in a dialog. Before binding, it makes sure a row exists, inserting one with id 1
 * from the form's current values when the table has none. It then loads the first row's values
 * into the model, decoding a custom range into start and end dates, and fills any still-empty date
 * with the current date. A successful btnok closes the dialog.
 */
package kd.tmc.am.report.bankacct.form;

import java.sql.ResultSet;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 现金-银行账户-银行休眠设置单据插件
 *
 */
public class DormantSettingEdit extends AbstractFormPlugin {

    /**
     * Page-cache key for the settings row id; it is put only after this form inserts the row, so
     * otherwise the existence check runs on every bind.
     */
    public static final String DORMANTSET_FID_CACHE = "DORMANTSET_FID_CACHE";

    /**
     * Map keys for the two columns read back from the settings row.
     */
    public static final String FTRADECOUNT_MAP = "FTRADECOUNT_MAP";
    public static final String FDATARANGE_MAP = "FDATARANGE_MAP";



    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        //页面表单id存于缓存
        String dormantsetFid = this.getPageCache().get(DORMANTSET_FID_CACHE);

        //若为空则为新表单，查询是否已存储数据，若无则新增
        if (EmptyUtil.isEmpty(dormantsetFid)) {
            try (TXHandle txHandle = TX.requiresNew()) {
                String selectIdStr = "SELECT  FID FROM T_AM_DORMANTSET ";
                // The handler keeps the FID of the last row returned, or 0 when the table is
                // empty.
                Long fid = DB.query(DBRouteConst.SYS, selectIdStr, null, new ResultSetHandler<Long>() {
                    @Override
                    public Long handle(ResultSet resultSet) throws Exception {
                        Long fid = 0L;
                        while (resultSet.next()) {
                            fid = resultSet.getLong(1);
                        }
                        return fid;
                    }
                });
                // An empty table is treated as FID 0 and gets a row with the fixed id 1.
                if (EmptyUtil.isEmpty(fid) || (fid == 0L)) {
                    fid = 1L;//默认新增一条数据
                    Object datarange = this.getModel().getValue("datarange");
                    String date="";
                    if(RptDateRangeEnum.CUSTOM.getValue().equals(datarange)){
                        Date start = (Date) this.getModel().getValue("startdate");
                        Date end = (Date) this.getModel().getValue("enddate");
                        // A custom range is stored as the custom value, "&", start epoch millis,
                        // "&", end epoch millis. For example, start 1000 and end 2000 give
                        // "<custom>&1000&2000". Any other non-null range is stored as its plain
                        // value.
                        date = date.concat(RptDateRangeEnum.CUSTOM.getValue()).concat("&").concat(String.valueOf(start.getTime()).concat("&").concat(String.valueOf(end.getTime())));
                    }else if(datarange!=null){
                        date = datarange.toString();
                    }
                    Object tradecount = this.getModel().getValue("tradecount");
                    String insertStr = "INSERT INTO T_AM_DORMANTSET  (FID,FTRADECOUNT,FDATARANGE) values (?,?,?)";
                    TmcDataServiceHelper.execute(DBRouteConst.SYS,insertStr,new Object[]{fid,tradecount,date});
                    this.getPageCache().put(DORMANTSET_FID_CACHE, String.valueOf(fid));
                }
            }
        }

        try (TXHandle txHandle = TX.requiresNew()) {
            //查询已保存的休眠设置信息
            String selectStr = "SELECT FTRADECOUNT,FDATARANGE FROM T_AM_DORMANTSET";
            Map<String, String> info  = DB.query(DBRouteConst.SYS, selectStr, new Object[] {}, rs -> {
                Map<String, String> settingInfo = new HashMap<>();
                // Only the first row is read; further rows are ignored.
                if (rs.next()) {
                    settingInfo.put(FTRADECOUNT_MAP,rs.getString(1));
                    settingInfo.put(FDATARANGE_MAP,rs.getString(2));
                }
                return settingInfo;
            });
            String count = info.get(FTRADECOUNT_MAP);
            // A missing or empty trade count is shown as 0.
            this.getModel().setValue("tradecount",EmptyUtil.isEmpty(count)?0:Long.parseLong(count));

            String dataRange = info.get(FDATARANGE_MAP);
            // Matched with contains, not equals. Only a split into exactly three parts restores
            // the dates and keeps just the first part as the range; otherwise the whole stored
            // string is set as the range.
            if(dataRange.contains(RptDateRangeEnum.CUSTOM.getValue())){
               String[] data = dataRange.split("&");
               if(data.length==3){
                   dataRange = data[0];
                   this.getModel().setValue("startdate", new Date(Long.parseLong(data[1])));
                   this.getModel().setValue("enddate", new Date(Long.parseLong(data[2])));
               }
            }
            this.getModel().setValue("datarange", dataRange);
        }

        Date startDate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        // Runs after loading, so saved custom dates win and the current date is only a fallback
        // for empty pickers.
        if(startDate==null){
            this.getModel().setValue("startdate", new Date());
        }
        if(endDate==null){
            this.getModel().setValue("enddate", new Date());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        // Closes only on a successful btnok; a failed save keeps the dialog open for correction.
        if ("btnok".equals(operateKey) && opResult.isSuccess()) {
            getView().close();
        }
    }
}
