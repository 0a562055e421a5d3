/*
 * Handles submission of close bills. process sets each bill's account to CLOSING and saves all of
 * them in one batch. afterProcess then finds the internal accounts referenced by those accounts
 * and sets each one to closing through the "save" operation.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.common.enums.InnerAcctStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * description 关闭单提交
 */
public class BankAcctCloseSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("acctstatus");
        selector.add("bankaccountnumber");
        selector.add("inneracct");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> bankAccts = new ArrayList<>(dataEntities.length);
        for (DynamicObject closeBill : dataEntities) {
            DynamicObject bankAcct = closeBill.getDynamicObject("accountbank");
            // Reloads using the reference's own entity type, so the reloaded account has the same
            // fields as that type.
            bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), bankAcct.getDynamicObjectType());
            // 关闭中
            bankAcct.set("acctstatus", BankAcctStatusEnum.CLOSING.getValue());
            bankAccts.add(bankAcct);
        }
        // One save call for the whole batch of accounts.
        SaveServiceHelper.save(bankAccts.toArray(new DynamicObject[0]));
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        // Reads inneracct from the bill's account reference, not from the reloaded copy, which is
        // why the selector requests inneracct. Bills without an internal account are dropped.
        Set<DynamicObject> innerAccounts = Arrays.stream(dataEntities)
                .map(d -> d.getDynamicObject("accountbank").getDynamicObject("inneracct"))
                .filter(Objects::nonNull).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(innerAccounts)) {
            // Keys are made distinct before loading, so an internal account shared by several
            // bills is loaded and saved once.
            DynamicObject[] innerAccountsAllFields = BusinessDataServiceHelper.load(
                    innerAccounts.stream().map(i -> i.getPkValue()).filter(Objects::nonNull).distinct().toArray(),
                    EntityMetadataCache.getDataEntityType("ifm_inneracct"));
            for (DynamicObject innerAccount : innerAccountsAllFields) {
                // Uses the internal-account status enum, not the bank-account enum used in
                // process.
                innerAccount.set("acctstatus", InnerAcctStatusEnum.CLOSING.getValue());
            }
            // A default option is used here, so the save runs without the no-validation variable.
            TmcOperateServiceHelper.execOperate("save", "ifm_inneracct",
                    innerAccountsAllFields, OperateOption.create());
        }
    }
}
