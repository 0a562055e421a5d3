// Replacement for the kd.tmc.fbp framework's convert plug-in that copies a multi-basedata field of
// each source (getSourceKey) into each target (getTargetKey), after the field mapping.
package kd.tmc.fbp.opplugin.botp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.property.MulBasedataProp;

public abstract class AbsMultiPropBotpConvertPlugin extends AbstractConvertPlugIn {

    protected abstract String getSourceKey();

    protected abstract String getTargetKey();

    @Override
    @SuppressWarnings("unchecked")
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        MulBasedataProp targetProp = (MulBasedataProp) getTgtMainType().findProperty(getTargetKey());
        for (ExtendedDataEntity target : e.getTargetExtDataEntitySet().FindByEntityKey(getTgtMainType().getName())) {
            DynamicObjectCollection targetRows = target.getDataEntity().getDynamicObjectCollection(getTargetKey());
            targetRows.clear();
            for (DynamicObject source : (List<DynamicObject>) target.getValue("ConvertSource")) {
                MulBasedataProp sourceProp = (MulBasedataProp) source.getDataEntityType().getProperty(getSourceKey());
                for (DynamicObject sourceRow : source.getDynamicObjectCollection(getSourceKey())) {
                    DynamicObject targetRow = new DynamicObject(targetProp.getDynamicCollectionItemPropertyType());
                    targetProp.getRefIdProp().setValue(targetRow, sourceProp.getRefIdProp().getValue(sourceRow));
                    targetRows.add(targetRow);
                }
            }
        }
    }
}
