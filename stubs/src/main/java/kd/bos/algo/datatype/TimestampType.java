// Stand-in for the host platform's timestamp data set value type.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class TimestampType extends DataType {
}
