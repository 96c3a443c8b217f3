/* Replacement for the tax base application's template service (reached through the dispatcher). */
package kd.taxc.bdtaxr.mservice;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;

public class TemplateService {

    /** The tables the template fills (its entities: entity -> name), from the new store, else the old one. */
    public Map<String, String> getMetadata(Long templateId) {
        DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId, TemplateUtils.TEMPLATE_ENTITY);
        if (template == null) {
            template = BusinessDataServiceHelper.loadSingle(templateId, TemplateUtilsOld.TEMPLATE_ENTITY);
        }
        return TemplateUtils.getEntities(template);
    }
}
