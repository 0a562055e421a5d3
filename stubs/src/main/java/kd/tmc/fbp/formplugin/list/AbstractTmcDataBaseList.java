// Replacement for the kd.tmc.fbp framework's base of basedata list plug-ins.
package kd.tmc.fbp.formplugin.list;

public abstract class AbstractTmcDataBaseList extends AbstractTmcListPlugin {
}
