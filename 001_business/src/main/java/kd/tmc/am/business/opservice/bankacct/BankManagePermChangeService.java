/*
 * Finds bank accounts whose company differs from the one stored in the database and reports them
 * to BaseDataServiceHelper.managePermChange, grouped by their new company. process loads the
 * stored company for each incoming id, and filterChangeCompany builds the list of changed ids.
 * process then groups those ids in input order and makes one call per company.
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class BankManagePermChangeService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {
        // 从数据库中取出最新的管控信息
        List<Object> ids = Arrays.stream(dynamicObjects).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // Loads only the company field of the stored rows from am_accountbank.
        DynamicObject[] bankAccountsFromDB = BusinessDataServiceHelper.load("am_accountbank", "company",
                new QFilter("id", "in", ids).toArray());
        // 取出管控范围有变更的银行账户ids
        List<Long> changeCompanyIds = filterChangeCompany(dynamicObjects, bankAccountsFromDB);
        if (!CollectionUtils.isEmpty(changeCompanyIds)) {
            // The entity name is taken from the first entity. Each changed id moves to the company
            // of its own account, with one call per company.
            Map<Long, List<Long>> changeIdsByCompany = new LinkedHashMap<>();
            for (DynamicObject bankAcct : dynamicObjects) {
                if (changeCompanyIds.contains(bankAcct.getPkValue())) {
                    // Groups by the company on the incoming record, not the stored one. For
                    // example, ids 1 and 2 both moved to company 9 give one call with [1, 2] and
                    // 9.
                    changeIdsByCompany.computeIfAbsent((Long) bankAcct.getDynamicObject("company").getPkValue(),
                            k -> new ArrayList<>()).add((Long) bankAcct.getPkValue());
                }
            }
            changeIdsByCompany.forEach((companyId, changeIds) -> BaseDataServiceHelper.managePermChange(
                    dynamicObjects[0].getDataEntityType().getName(), changeIds, companyId));
        }
    }


    private List<Long> filterChangeCompany(DynamicObject[] dynamicObjects, DynamicObject[] bankAccountsFromDB) {
        List<Long> ids = new ArrayList<>();
        // Maps each stored id to its stored company id.
        Map<Long, Long> companyMap = new HashMap<>(bankAccountsFromDB.length);
        for (DynamicObject bankAccountFromDB : bankAccountsFromDB) {
            companyMap.put((Long) bankAccountFromDB.getPkValue(),
                    (Long) bankAccountFromDB.getDynamicObject("company").getPkValue());
        }
        for (DynamicObject bankAcct : dynamicObjects) {
            // An id with no stored row yields null here, so it counts as changed whenever the
            // incoming record has a company.
            Long companyId = companyMap.get(bankAcct.getPkValue());
            if (!Objects.equals(companyId, bankAcct.getDynamicObject("company").getPkValue())) {
                ids.add((Long) bankAcct.getPkValue());
            }
        }
        return ids;
    }
}
