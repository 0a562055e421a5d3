// Stand-in for the host platform's data model of a bill.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
}
