// Stand-in for the host platform's data set builder: rows appended under a row meta, then one data set.
package kd.bos.algo;

public interface DataSetBuilder {

    /** A row, its values in the order of the row meta's fields. */
    DataSetBuilder append(Object[] values);

    DataSetBuilder append(Row row);

    DataSet build();
}
