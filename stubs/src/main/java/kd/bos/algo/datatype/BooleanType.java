// Stand-in for the host platform's boolean data set value type.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class BooleanType extends DataType {
}
