// Replacement for the kd.tmc.fbp framework's operation plug-in base: adds the validator and runs
// the business service that a subclass returns, one service instance per operation.
package kd.tmc.fbp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class TmcOperationServicePlugIn extends AbstractOperationServicePlugIn {
    private ITmcBizOppService service;
    private boolean serviceCreated;

    public TmcOperationServicePlugIn() {
    }

    public ITmcBizOppService getBizOppService() {
        return null;
    }

    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }

    private ITmcBizOppService service() {
        if (!serviceCreated) {
            serviceCreated = true;
            service = getBizOppService();
            if (service != null) {
                service.initialize(getOption(), getOperationResult());
            }
        }
        return service;
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        if (service() != null) {
            e.getFieldKeys().addAll(service().getSelector());
        }
        AbstractTmcBizOppValidator validator = getBizOppValidator();
        if (validator != null) {
            e.getFieldKeys().addAll(validator.getSelector());
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        AbstractTmcBizOppValidator validator = getBizOppValidator();
        if (validator != null) {
            e.addValidator(validator);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if (service() != null) {
            service().process(e.getDataEntities());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (service() != null) {
            service().afterProcess(e.getDataEntities());
        }
    }
}
