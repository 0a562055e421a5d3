// Stand-in for the host platform's join of two data sets.
package kd.bos.algo;

public interface JoinDataSet {

    JoinDataSet on(String leftField, String rightField);

    JoinDataSet select(String[] leftFields, String[] rightFields);

    /** Fields of either side, the left one first. */
    JoinDataSet select(String[] fields);

    DataSet finish();
}
