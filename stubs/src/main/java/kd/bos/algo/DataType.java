// Stand-in for the host platform's data set value type; the kinds are the classes of kd.bos.algo.datatype.
package kd.bos.algo;

public abstract class DataType {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
