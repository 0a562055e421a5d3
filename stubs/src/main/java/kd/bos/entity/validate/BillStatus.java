// Stand-in for the host platform's data status values (status field): saved, submitted, audited.
package kd.bos.entity.validate;

public enum BillStatus {
    A, B, C
}
