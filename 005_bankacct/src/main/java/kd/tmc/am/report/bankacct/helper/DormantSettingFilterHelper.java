/*
 * Reads the dormant/active setting (a trade count and a date range) from the first row of
 * T_AM_DORMANTSET and turns it into a filter map holding queryStartDate, queryEndDate and
 * tradenumber. When the table has no rows, a count of 5 and the range string "sixmonth" are used.
 * A custom range is stored as one string split on "&" whose second and third parts are millisecond
 * timestamps. Any other range goes to transRange2Date for the start date, and the end date is the
 * same next-day anchor that method counts back from.
 */
package kd.tmc.am.report.bankacct.helper;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * ClassName: DormantSettingFilterHelper <br/>
 * 功能：查询休眠活跃设置<br/>
 */
public class DormantSettingFilterHelper {
    /**
     * Keys of the intermediate map filled inside the query callback; the map this class returns
     * uses different keys.
     */
    public static final String  FTRADECOUNT_MAP = "FTRADECOUNT_MAP";
    public static final String  FDATARANGE_MAP = "FDATARANGE_MAP";

    public static Map<String, Object> dormantSettingFilter() {
        HashMap<String, Object> settingFilterMap = new HashMap<>();
        int tradenumber = 5;
        String datarange = "sixmonth";
        // The read runs inside its own new transaction, and try-with-resources closes the handle
        // before any date work starts.
        try (TXHandle txHandle = TX.requiresNew()){
            String selectStr = "SELECT FTRADECOUNT,FDATARANGE FROM T_AM_DORMANTSET";
            // 1.查询休眠活跃设置
            Map<String, String> info =  DB.query(DBRouteConst.SYS, selectStr, new Object[]{}, (ResultSet rs) -> {
                Map<String, String> settingInfo = new HashMap<>();
                // Only the first row is read; an empty table leaves the map empty, so the defaults
                // above are kept.
                if (rs.next()) {
                    settingInfo.put(FTRADECOUNT_MAP, rs.getString(1));
                    settingInfo.put(FDATARANGE_MAP, rs.getString(2));
                }
                return settingInfo;
            });
            if(info.size() != 0){
                // A null or non-numeric FTRADECOUNT makes parseInt throw a NumberFormatException
                // here.
                tradenumber = Integer.parseInt(info.get(FTRADECOUNT_MAP));
                datarange = info.get(FDATARANGE_MAP);
            }
        }
        Date queryStartDate = new Date();
        Date queryEndDate = new Date();
        // The check uses contains rather than equals, because a custom value carries its two
        // timestamps after "&".
        if(datarange.contains(RptDateRangeEnum.CUSTOM.getValue())){
            String[] data = datarange.split("&");
            // If the custom string does not split into exactly three parts, both dates stay at the
            // current moment.
            if(data.length == 3){
                queryStartDate = new Date(Long.parseLong(data[1]));
                queryEndDate = new Date(Long.parseLong(data[2])) ;
            }
        }else {
            queryStartDate = transRange2Date(datarange);
            // The end comes from DateUtils.getNextDay on the current date with 1, which is the
            // same anchor transRange2Date counts back from.
            queryEndDate = DateUtils.getNextDay(DateUtils.getCurrentDate(), 1);
        }

        settingFilterMap.put("queryStartDate", queryStartDate);
        settingFilterMap.put("queryEndDate", queryEndDate);
        settingFilterMap.put("tradenumber", tradenumber);
        return settingFilterMap;
    }

    /**
     * Starts at the anchor described above and subtracts months or years with Calendar,
     * normalising the result through DateUtils.getDataFormat. For the three-month value, the begin
     * date is the anchor minus three months. A value that matches no branch subtracts nothing, so
     * the begin date equals the end anchor.
     */
    public static Date transRange2Date(String datarange) {
        Date endDate = DateUtils.getNextDay(DateUtils.getCurrentDate(), 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        if (RptDateRangeEnum.ONEMONTH.getValue().equals(datarange)) {
            // Calendar.add clamps the day: an anchor on the 31st minus one month lands on the last
            // day of the previous month.
            calendar.add(Calendar.MONTH,-1);
        }else if (RptDateRangeEnum.THREEMONTH.getValue().equals(datarange)) {
            calendar.add(Calendar.MONTH,-3);
        } else if (RptDateRangeEnum.SIXMONTH.getValue().equals(datarange)) {
            calendar.add(Calendar.MONTH,-6);
        } else if (RptDateRangeEnum.NIGHTMONTH.getValue().equals(datarange)) {
            calendar.add(Calendar.MONTH,-9);
        } else if (RptDateRangeEnum.ONEYEAR.getValue().equals(datarange)) {
            calendar.add(Calendar.YEAR, -1);
        } else if (RptDateRangeEnum.TWOYEAR.getValue().equals(datarange)) {
            calendar.add(Calendar.YEAR, -2);
        } else if (RptDateRangeEnum.THREEYEAR.getValue().equals(datarange)) {
            calendar.add(Calendar.YEAR, -3);
        }
        Date beginDate = DateUtils.getDataFormat(calendar.getTime(), true);
        return beginDate;
    }
}
