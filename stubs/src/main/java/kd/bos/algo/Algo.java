// Stand-in for the host platform's data set engine entry.
package kd.bos.algo;

import standin.SqlDataSet;

public final class Algo {

    private Algo() {
    }

    public static Algo create(String name) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta meta) {
        return new SqlDataSet.Builder(meta);
    }
}
