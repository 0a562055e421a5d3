// Stand-in for the host platform's base-data control service, which cannot be had here: a change
// of managing org is recorded (standin.Calls); an entity's control view comes from the seeded
// control strategies (bd_bdctrlstrtgy), exchange rates from the seeded rates (bd_exrate); a rate seeded
// only the other way round is an indirect quote.
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Calls;

public class BaseDataServiceHelper {

    public static void managePermChange(String entityNumber, List<Long> dataIds, Long orgId) {
        Calls.record("BaseDataServiceHelper", "managePermChange", entityNumber, dataIds, orgId);
    }

    /** The org view (bos_org_viewschema) that controls the entity's base data; null when none is set. */
    public static DynamicObject getCtrlview(String entityNumber) {
        DynamicObject strategy = BusinessDataServiceHelper.loadSingle("bd_bdctrlstrtgy", "ctrlview", new QFilter[]{new QFilter("bdentity", "=", entityNumber)});
        return strategy == null ? null : strategy.getDynamicObject("ctrlview");
    }

    /** The rate from one currency to another in an exchange-rate table, the latest in effect on the date
     *  (any date when null); null when the table has none. */
    public static BigDecimal getExchangeRate(Long exchangeTableId, Long sourceCurrencyId, Long targetCurrencyId, Date date) {
        QFilter filter = new QFilter("exratetable", "=", exchangeTableId).and("sourcecurrency", "=", sourceCurrencyId)
                .and("targetcurrency", "=", targetCurrencyId);
        if (date != null) {
            filter.and("effectdate", "<=", date);
        }
        DynamicObject[] rates = BusinessDataServiceHelper.load("bd_exrate", "rate", filter.toArray(), "effectdate desc", 1);
        return rates.length == 0 ? null : rates[0].getBigDecimal("rate");
    }

    /** The rate from one currency to another (exchangeRate) and whether it is an indirect quote (quoteType: the
     *  rate seeded from the target to the source); empty when the table has neither. */
    public static Map<String, Object> getExchangeRateMap(long sourceCurrencyId, long targetCurrencyId, long exchangeTableId, Date date) {
        Map<String, Object> map = new HashMap<>();
        BigDecimal direct = getExchangeRate(exchangeTableId, sourceCurrencyId, targetCurrencyId, date);
        BigDecimal indirect = direct == null ? getExchangeRate(exchangeTableId, targetCurrencyId, sourceCurrencyId, date) : null;
        if (direct != null || indirect != null) {
            map.put("exchangeRate", direct != null ? direct : indirect);
            map.put("quoteType", direct == null);
        }
        return map;
    }
}
