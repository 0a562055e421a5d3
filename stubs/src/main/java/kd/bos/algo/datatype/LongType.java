// Stand-in for the host platform's long data set value type.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class LongType extends DataType {
}
