// Stand-in for the host platform's data set: rows computed on the stand-in's H2 database.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    @Override
    Iterator<Row> iterator();

    DataSet orderBy(String[] fields);

    boolean isEmpty();

    @Override
    void close();
}
