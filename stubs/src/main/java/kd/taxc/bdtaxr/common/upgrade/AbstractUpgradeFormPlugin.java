/* Replacement for the tax base application's base class of upgrade services. */
package kd.taxc.bdtaxr.common.upgrade;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.logging.Log;
import kd.bos.service.upgrade.IUpgradeService;

public abstract class AbstractUpgradeFormPlugin implements IUpgradeService {

    protected abstract IUpgradeService getService();

    protected abstract Log getLogger();

    /** Nothing to do outside a form. */
    public void propertyChanged(PropertyChangedArgs e) {
    }
}
