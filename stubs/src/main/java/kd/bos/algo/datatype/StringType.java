// Stand-in for the host platform's string data set value type.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class StringType extends DataType {
}
