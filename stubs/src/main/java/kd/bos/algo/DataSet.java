// Stand-in for the host platform's data set: rows computed on the stand-in's H2 database, handed out
// once (copy() gives a new cursor over the same rows); each step returns a new data set.
package kd.bos.algo;

import java.util.Iterator;
import java.util.Map;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    @Override
    Iterator<Row> iterator();

    DataSet copy();

    RowMeta getRowMeta();

    boolean isEmpty();

    DataSet select(String fields);

    DataSet select(String[] fields);

    DataSet filter(String expr);

    DataSet filter(String expr, Map<String, Object> vars);

    DataSet where(String expr);

    DataSet addField(String expr, String alias);

    DataSet addFields(String[] exprs, String[] aliases);

    DataSet addNullField(String name);

    DataSet updateField(String field, String expr);

    GroupbyDataSet groupBy(String[] fields);

    DataSet orderBy(String[] fields);

    JoinDataSet join(DataSet other);

    JoinDataSet join(DataSet other, JoinType type);

    JoinDataSet leftJoin(DataSet other);

    DataSet union(DataSet... others);

    @Override
    void close();
}
