// Stand-in for the host platform's decimal data set value type.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class BigDecimalType extends DataType {
}
