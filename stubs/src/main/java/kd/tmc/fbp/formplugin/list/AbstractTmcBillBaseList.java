// Replacement for the kd.tmc.fbp framework's base of bill list plug-ins.
package kd.tmc.fbp.formplugin.list;

public abstract class AbstractTmcBillBaseList extends AbstractTmcListPlugin {
}
