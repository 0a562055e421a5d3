/*
 * Merges the datasets gathered by the decorator into one DataSet by appending every row of each
 * queued dataset to one builder. The builder takes its row layout from the first dataset taken
 * from the queue.
 */
package kd.tmc.am.report.bankacct.data.async;

import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DataSetThreadDecorator extends AbstractThreadDecorator<DataSet> {


    public DataSetThreadDecorator(AsyncComponent<DataSet>... components) {
        super(components);
    }

    public DataSetThreadDecorator(List<AsyncComponent<DataSet>> componentList) {
        super(componentList);
    }


    /**
     * logger
     */
    private static final Log LOGGER= LogFactory.getLog(DataSetThreadDecorator.class);

    /**
     * 装饰者方法，合并队列中的所有数据集
     */
    @Override
    public DataSet handle() {
        Algo algo=Algo.create(this.getClass().getName());
        DataSetBuilder datasetBuilder=null;
        // This runs after the latch in operation() has opened, so the queue is only drained here
        // and not refilled.
        while (!linkedBlockingQueue.isEmpty()) {
            DataSet dataSet=null;
            try {
                dataSet=linkedBlockingQueue.take();
            } catch (InterruptedException e) {
                LOGGER.error("InterruptedException", e);
                Thread.currentThread().interrupt();
            }
            if(datasetBuilder==null&&dataSet!=null){
                // The builder is created once, from the first dataset's row meta, and rows of
                // later datasets are appended into that same layout.
                datasetBuilder=algo.createDataSetBuilder(dataSet.getRowMeta());
            }
            if (datasetBuilder!=null&&dataSet!=null) {
                for (Row row : dataSet) {
                    datasetBuilder.append(row);
                }
            }
        }
        // Null when the queue held no dataset, i.e. every component returned null.
        return datasetBuilder==null?null:datasetBuilder.build();
    }
}
