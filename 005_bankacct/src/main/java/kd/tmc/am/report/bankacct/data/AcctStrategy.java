/*
 * Contract for one account-change query step: query() runs it, mergeDataSet folds in an earlier
 * result, and get() returns the combined DataSet.
 */
package kd.tmc.am.report.bankacct.data;

import kd.bos.algo.DataSet;
import kd.tmc.am.report.bankacct.data.async.AsyncComponent;

public interface AcctStrategy extends AsyncComponent<DataSet> {

    /**
     * 执行查询
     */
    AcctStrategy query();

    /**
     * 合并查询结果
     */
    AcctStrategy mergeDataSet(DataSet dataSet);

    /**
     * 获取最后数据结果
     */
    DataSet get();

}
