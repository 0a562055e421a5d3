// Stand-in for the host platform's row meta: the fields of a data set's rows.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public Field[] getFields() {
        return fields.clone();
    }

    @Override
    public String toString() {
        return Arrays.toString(fields);
    }
}
