// Stand-in for the host platform's integer data set value type.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class IntegerType extends DataType {
}
