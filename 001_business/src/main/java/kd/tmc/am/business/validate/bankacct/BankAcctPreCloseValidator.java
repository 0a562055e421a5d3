/*
 * Checks one bank account before a pre-close. A batch of more than one account is rejected with an
 * exception before any check runs. The single account must have normal status. If the company
 * parameter AM002 is on, it must have no saved close bill. Its company must match a create-org
 * option when one is set. No unaudited close bill or change apply bill may refer to it. The checks
 * after the batch check only add messages, so several can pile up on the account.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class BankAcctPreCloseValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>();
        selector.add("company");
        selector.add("finorgtype");
        selector.add("acctstatus");
        selector.add("bank");
        selector.add("bankaccountnumber");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // A batch of two or more aborts the whole operation with an AmException instead of adding
        // a message to each entity.
        if (null != dataEntities && dataEntities.length > 1) {
            throw new AmException(new BankAcctErrorCode().BATCH_OP_ERROR());
        }
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
            //检查账户状态
            String acctStatus = bankAcct.getString("acctstatus");
            if (!acctStatus.equals(BankAcctStatusEnum.NORMAL.getValue())) {
                addErrorMessage(data,
                        String.format(amBizResource.getUncloseacctStatuserror(), BankAcctStatusEnum.getName(acctStatus)));
            }
            //按流程销户时，检查是否已经存在暂存的销户单
            DynamicObject company = bankAcct.getDynamicObject("company");
            // The AM002 application parameter is looked up by the company's primary key. The cast
            // needs that key to be a Long, and company must be set on the account.
            boolean isCloseAcctByProcess = AmParameterHelper.getAppBoolParameter(
                    (Long) company.getPkValue(), TmcParamEnum.AM002.getValue());
            if (isCloseAcctByProcess) {
                // Only bills in saved status match here, and loadSingleFromCache returns at most
                // one of them. A saved bill also passes the not-audited filter further down, so
                // such an account gets both messages.
                QFilter[] filters = {new QFilter("accountbank", "=", bankAcct.getPkValue()),
                        new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue())};
                DynamicObject closeBill = BusinessDataServiceHelper.loadSingleFromCache("am_acctclosebill", filters);
                if (null != closeBill) {
                    addErrorMessage(data, amBizResource.getCloseacctExistbill());
                }
            }
            // The option value is compared with the company key turned into a string. For example,
            // option "100" matches company key 100L.
            String createOrg = getOption().getVariableValue("createorg");
            if (!StringUtils.isEmpty(createOrg)) {
                if (!Objects.equals(createOrg, String.valueOf(company.getPkValue()))) {
                    addErrorMessage(data, amBizResource.getUnAllowCloseAssign());
                }
            }
            // 是否存在未审核的销户单据，存在则不允许预销户
            QFilter acctCloseFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            acctCloseFilter.and(new QFilter("accountbank", "=", bankAcct.getPkValue()));
            boolean isExistAcctCloseBill = TmcDataServiceHelper.exists("am_acctclosebill", new QFilter[]{acctCloseFilter});
            if (isExistAcctCloseBill) {
                addErrorMessage(data, new BankAcctBizResource().getExistAcctCloseBill(bankAcct.getString("bankaccountnumber")));
            }
            // 是否存在未审核的变更申请单据，存在则不允许预销户
            QFilter acctChangeApplyFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            // The filter reaches into the entry rows of entryentity2. One unaudited change apply
            // bill with a row for this account is enough to block.
            acctChangeApplyFilter.and(new QFilter("entryentity2.e_accountbank", "=", bankAcct.getPkValue()));
            boolean isExitsChangeApplyBill = QueryServiceHelper.exists("am_changeapply", new QFilter[]{acctChangeApplyFilter});
            if (isExitsChangeApplyBill) {
                addErrorMessage(data, new BankAcctBizResource().getExistChangeApplyBill(bankAcct.getString("bankaccountnumber")));
            }
        }
    }
}
