/*
 * Checks bank accounts before a freeze and adds an error message for each rule an account breaks.
 * The rules are: a create-org option is set and differs from the account's create org; the account
 * is an inner account; its status is not normal; or an unaudited close bill or change apply bill
 * refers to it. No check returns early, so one account can collect several messages. Each account
 * costs two existence queries. getSelector adds the fields that validate reads.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.enums.AcctClassifyEnum;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankAcctFreezeValidator extends AbstractTmcBizOppValidator {


    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("acctstatus");
        selector.add("acctclassify");
        selector.add("bankaccountnumber");
        selector.add("createorg");
        return selector;
    }


    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        AmBizResource resource = new AmBizResource();
        // The option is read once for the whole batch. When it is empty or missing, the create-org
        // check is skipped for every account.
        String createOrg = getOption().getVariableValue("createOrg");
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();
            // Both sides are compared as strings, the option value against the id of the create
            // org. The account's createorg must therefore be loaded whenever the option is set.
            if (!EmptyUtil.isEmpty(createOrg) && !createOrg.equals(bankAcct.getDynamicObject("createorg").getString("id"))) {
                addErrorMessage(extendedDataEntity, resource.getUnAllowFreezeAssign());
            }
            // 验证内部账户
            if (Objects.equals(bankAcct.get("acctclassify"), AcctClassifyEnum.INNER_ACCOUNT.getValue())) {
                addErrorMessage(extendedDataEntity, resource.getUnAllowFreeze());
            }
            String acctStatus = bankAcct.getString("acctstatus");
            //检查账户状态
            if (!acctStatus.equals(BankAcctStatusEnum.NORMAL.getValue())) {
                // The message names the current status through BankAcctStatusEnum.getName, so an
                // account that is already frozen is told its present status.
                addErrorMessage(extendedDataEntity,
                        String.format(resource.getFreezeAcctStatusError(), BankAcctStatusEnum.getName(acctStatus)));
            }
            // 是否存在未审核的销户单据，存在则不允许冻结
            QFilter acctCloseFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            acctCloseFilter.and(new QFilter("accountbank", "=", bankAcct.getPkValue()));
            boolean isExistAcctCloseBill = TmcDataServiceHelper.exists("am_acctclosebill", new QFilter[]{acctCloseFilter});
            if (isExistAcctCloseBill) {
                addErrorMessage(extendedDataEntity, new BankAcctBizResource().getExistAcctCloseBill(bankAcct.getString("bankaccountnumber")));
            }
            // 是否存在未审核的变更申请单据，存在则不允许冻结
            QFilter acctChangeApplyFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            // Change apply bills link accounts through rows of entryentity2. A single matching row
            // in any unaudited bill is enough to block the freeze.
            acctChangeApplyFilter.and(new QFilter("entryentity2.e_accountbank", "=", bankAcct.getPkValue()));
            boolean isExitsChangeApplyBill = QueryServiceHelper.exists("am_changeapply", new QFilter[]{acctChangeApplyFilter});
            if (isExitsChangeApplyBill) {
                addErrorMessage(extendedDataEntity, new BankAcctBizResource().getExistChangeApplyBill(bankAcct.getString("bankaccountnumber")));
            }
        }
    }
}
