// Stand-in for the host platform's status of an opened form: a new record, one to edit or one to view.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
