/* Replacement for the tax base application's template lookups in the old template store. */
package kd.taxc.bdtaxr.common.taxdeclare.template;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;

public class TemplateUtilsOld {

    public static final String TEMPLATE_ENTITY = "bdtaxr_template";

    /** The tables the templates of the type fill: entity -> name. */
    public static Map<String, String> queryEntityByTypeId(String type) {
        return TemplateUtils.queryEntityByTypeId(TEMPLATE_ENTITY, type);
    }

    /** The template of the type with that id, or null. */
    public static DynamicObject getTemplateObjectById(String type, String id) {
        return TemplateUtils.getTemplateObjectById(TEMPLATE_ENTITY, type, id);
    }

    /** A template of the type valid for the period, the org's own before one for every org; null when none. */
    public static DynamicObject getTemplateObjectByConfig(String type, String orgId, Date start, Date end) {
        return TemplateUtils.getTemplateObjectByConfig(TEMPLATE_ENTITY, type, orgId, start, end);
    }
}
