// Stand-in for the host platform's status of a bill shown in a form (the toolbar it gets).
package kd.bos.bill;

public enum BillOperationStatus {
    AUDIT
}
