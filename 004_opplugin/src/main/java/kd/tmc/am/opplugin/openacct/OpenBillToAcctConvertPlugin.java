/*
 * Maps the multi-value property "muiticurrency" on the source bill to "currency" on the target
 * through the base multi-property conversion.
 */
package kd.tmc.am.opplugin.openacct;

import kd.tmc.fbp.opplugin.botp.AbsMultiPropBotpConvertPlugin;

public class OpenBillToAcctConvertPlugin extends AbsMultiPropBotpConvertPlugin {

    @Override
    protected String getSourceKey() {
        return "muiticurrency";
    }

    @Override
    protected String getTargetKey() {
        return "currency";
    }
}
