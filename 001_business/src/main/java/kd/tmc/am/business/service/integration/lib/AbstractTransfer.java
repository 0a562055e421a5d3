/*
 * Base for transfer steps that fill a target DynamicObject and save it. beforeTransfer must run
 * first, because persistent and isNewData read the targetObj and param fields it stores.
 * Subclasses also get helpers that parse date strings and read the zh_CN entry of a localized-text
 * map.
 */
package kd.tmc.am.business.service.integration.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public abstract class AbstractTransfer implements ITransfer{
    protected DynamicObject targetObj;
    protected Map<String, Object> param;

    public void beforeTransfer(DynamicObject targetObj, Map<String, Object> param) {
        this.targetObj = targetObj;
        this.param = param;
    }

    /**
     * Reports INSERT or UPDATE from isNewData, asked before the save (which marks the object as
     * from the database); isNewData reads the stored targetObj rather than the argument.
     */
    public SaveDataType persistent(DynamicObject targetObj, Map<String, Object> param) {
        boolean isNewData = isNewData();
        TmcDataServiceHelper.save(new DynamicObject[]{targetObj});
        return isNewData ? SaveDataType.INSERT : SaveDataType.UPDATE;
    }

    /**
     * Reads the field set by beforeTransfer, so calling it before beforeTransfer passes null to
     * the helper.
     */
    public boolean isNewData(){
        return !TmcDataServiceHelper.isFromDatabase(targetObj);
    }

    /**
     * Tries the full timestamp pattern first, then the date-only pattern. A value with only year,
     * month and day fails the first pattern and parses as midnight of that day. Null or
     * unparseable input yields null instead of an exception, and both formatters are created fresh
     * on each call.
     */
    protected Date strToDate(String dateString){
        if (dateString == null){
            return null;
        }
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return timestampFormat.parse(dateString);
        } catch (ParseException e) {
            try {
                return dateFormat.parse(dateString);
            } catch (ParseException e1) {
                // neither format matches
            }

        }
        return null;
    }

    /**
     * Returns null when the map has no zh_CN key.
     */
    protected String getValueZhCN(Map<String, String> value){
        return value.get("zh_CN");
    }
}
