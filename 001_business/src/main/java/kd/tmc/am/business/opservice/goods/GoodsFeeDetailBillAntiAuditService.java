/*
 * Returns fee details to the saved status on anti-audit. It reuses the audit service's lookup and
 * save and overrides only the status written.
 */
package kd.tmc.am.business.opservice.goods;

import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * describe: 持有物品明细费项反审核，明细费项回到暂存状态
 */
public class GoodsFeeDetailBillAntiAuditService extends GoodsDetailFeeAuditService {

    @Override
    protected String getFeeStatus() {
        return BillStatusEnum.SAVE.getValue();
    }
}
