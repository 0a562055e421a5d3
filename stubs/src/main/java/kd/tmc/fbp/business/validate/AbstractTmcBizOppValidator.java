// Replacement for the kd.tmc.fbp framework's validator base: its selector is loaded with the
// records, and validate() checks the operation's records.
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator extends AbstractValidator {

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;

    @Override
    public void validate() {
        validate(this.dataEntities);
    }

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.addAll(getSelector());
        return fields;
    }
}
