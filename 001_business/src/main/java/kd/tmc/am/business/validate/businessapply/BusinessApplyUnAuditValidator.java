/*
 * Checks each business application being un-audited against its am_holdgoodsinfos rows, found by
 * matching srcbillno to the bill number. If there are rows but none has status "A", the bill gets
 * an error. If at least one does, only those status-"A" rows are deleted. A bill with no matching
 * rows passes with no error and no delete.
 */
package kd.tmc.am.business.validate.businessapply;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class BusinessApplyUnAuditValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			DynamicObject businessApply = dataEntity.getDataEntity();
			String billNo = businessApply.getString("billno");
			QFilter qFilters = new QFilter("srcbillno", "=", billNo);
			DataSet holdGoodsInfos = QueryServiceHelper.queryDataSet(this.getClass().getName(), "am_holdgoodsinfos", "id,billstatus", qFilters.toArray(), null);
			List<Long> idList = new ArrayList<>();
			// With no matching rows both the check and the delete are skipped.
			if(holdGoodsInfos!=null && !holdGoodsInfos.isEmpty()){
				boolean canUnAudit=false;
				Iterator<Row> iterator = holdGoodsInfos.iterator();
				while (iterator.hasNext()) {
					Row resultRow = iterator.next();
					String billStatus = resultRow.getString("billstatus");
					// One status-"A" row is enough to allow un-audit. For example, rows with
					// statuses A and B set canUnAudit to true, and only the A row's id is
					// collected.
					if(billStatus.equalsIgnoreCase("A")){
						canUnAudit=true;
						idList.add(resultRow.getLong("id"));
					}
				}
				if(!canUnAudit){
					this.addErrorMessage(dataEntity, ResManager.loadKDString("选择的业务申请已下推生成下游单据，且下游单据处于非暂存状态，所以不能反审核", "BusinessApply_0",
							"tmc-am-opplugin", new Object[0]));
				}else{
					// Only the collected status-"A" ids are deleted, so rows in other statuses
					// remain.
					DeleteServiceHelper.delete("am_holdgoodsinfos", new QFilter[]{new QFilter("id","in",idList)});
				}
			}
			// The data set is closed for every bill, whether it was empty or not.
			if(holdGoodsInfos!=null){
				holdGoodsInfos.close();
			}
		}
	}
}
