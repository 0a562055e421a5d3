// Stand-in for the host platform's grouped data set: the aggregates of each group of a data set.
package kd.bos.algo;

public interface GroupbyDataSet {

    /** The number of rows of each group, as alias. */
    GroupbyDataSet count(String alias);

    GroupbyDataSet sum(String field);

    GroupbyDataSet sum(String field, String alias);

    DataSet finish();
}
