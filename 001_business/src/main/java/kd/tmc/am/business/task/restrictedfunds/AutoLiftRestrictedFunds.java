/*
 * Scheduled task that finds restricted-funds bills due for automatic release and runs the
 * pushandsave operation on all of them in one call. Six filters on am_restrictedfundsmanager
 * select audited bills (status C) with a positive unrestricted amount, business type 1, auto-lift
 * enabled and an estimated lift date inside bounds built from the current time. Only the ids are
 * queried, and they are passed straight to the operation.
 */
package kd.tmc.am.business.task.restrictedfunds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class AutoLiftRestrictedFunds extends AbstractTask {

    private static final Log logger = LogFactory.getLog(AutoLiftRestrictedFunds.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 获取已审核、未解除金额大于0、到期自动解除为是且预计解除日期为今天的资金受限单
        logger.info("到期自动解除资金受限开始...");
        List<QFilter> qFilterList = new ArrayList<>(0);
        qFilterList.add(new QFilter("billstatus", "=", "C"));
        qFilterList.add(new QFilter("unrestrictedamt",">",0L));
        qFilterList.add(new QFilter("businesstype","=","1"));
        qFilterList.add(new QFilter("isautolift","=","1"));//是否到期自动解除为启用状态

        Date today = new Date();
        // Both bounds come from DateUtils.getDataFormat on the same moment and differ only in the
        // flag, so the window depends only on when the task runs.
        qFilterList.add(new QFilter("estimatedliftdate", "<=", DateUtils.getDataFormat(today, false)));
        qFilterList.add(new QFilter("estimatedliftdate", ">=", DateUtils.getDataFormat(today, true)));

        DynamicObjectCollection bills = QueryServiceHelper.query("am_restrictedfundsmanager", "id", qFilterList.toArray(new QFilter[0]));
        // When no bill matches, no operation is called and the run only writes the start and end
        // log lines.
        if(bills!=null && bills.size()>0 ){
            //执行下推并保存操作
            OperateOption option = OperateOption.create();
            OperationResult operationResult =
                    OperationServiceHelper.executeOperate("pushandsave", "am_restrictedfundsmanager",
                            bills.stream().map(v -> v.getLong("id")).toArray(), option);
            // A failed operation is only logged at info level, and the task still finishes
            // normally without throwing.
            if(!operationResult.isSuccess()){
                logger.info(operationResult.getMessage());
            }
        }
        logger.info("到期自动解除资金受限结束...");
    }
}
