/*
 * One-off data fix that loads bank accounts whose acctname is null or a single space and copies
 * the opening organization's name into each blank acctname. It then saves the whole loaded array
 * in its own transaction. The outcome is returned as an RpcResult serialized to JSON, left at its
 * defaults on success or when nothing matches.
 */
package kd.tmc.am.business.upgrade;

import com.alibaba.fastjson.JSON;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.constant.RpcResult;
import kd.tmc.fbp.common.constant.RpcResultStatusCode;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @description: 更新账户户名空值数据为对应账户的开户组织名称
 */
public class AcctNameUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(AcctNameUpgradeService.class);

    public String upgrade() {
        RpcResult result = new RpcResult();
        QFilter acctNameFilter = new QFilter("acctname", "is null", null).or(new QFilter("acctname", "=", ' '));
        DynamicObject[] bankaccounts = TmcDataServiceHelper.load("am_accountbank", "acctname, openorg", acctNameFilter.toArray());
        if (bankaccounts == null || bankaccounts.length == 0) {
            return JSON.toJSONString(result);
        }
        for (DynamicObject bankaccount : bankaccounts) {
            String acctName = bankaccount.getString("acctname");
            DynamicObject openOrg = bankaccount.getDynamicObject("openorg");
            // Accounts without an openorg keep their blank name, but they are still part of the
            // array saved below.
            if (StringUtils.isBlank(acctName) && !Objects.isNull(openOrg)) {
                // 如果账号名称为空，设置为开户组织名称
                bankaccount.set("acctname", openOrg.get("name"));
            }
        }
        // requiresNew runs the save in a separate transaction. On failure the error status and
        // message go into the result and the transaction is marked for rollback, so no exception
        // reaches the caller.
        try (TXHandle txHandle = TX.requiresNew("AcctNameUpgradeService.upgrade.save")) {
            try {
                SaveServiceHelper.save(bankaccounts);
            } catch (Exception ex) {
                result.setStatusCode(RpcResultStatusCode.ERROR);
                result.setMessage(ex.getMessage());
                LOGGER.error(ex);
                txHandle.markRollback();
            }
        }
        return JSON.toJSONString(result);
    }
}
