// Stand-in for the host platform's parameter of a basedata record to show.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
