/* Replacement for the tax base application's template lookups in the new template store. */
package kd.taxc.bdtaxr.common.refactor.template;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TemplateUtils {

    public static final String TEMPLATE_ENTITY = "bdtaxr_template_main";

    /** The tables the templates of the type fill: entity -> name. */
    public static Map<String, String> queryEntityByTypeId(String type) {
        return queryEntityByTypeId(TEMPLATE_ENTITY, type);
    }

    /** The template of the type with that id, or null. */
    public static DynamicObject getTemplateObjectById(String type, String id) {
        return getTemplateObjectById(TEMPLATE_ENTITY, type, id);
    }

    /** A template of the type valid for the period, the org's own before one for every org; null when none. */
    public static DynamicObject getTemplateObjectByConfig(String type, String orgId, Date start, Date end) {
        return getTemplateObjectByConfig(TEMPLATE_ENTITY, type, orgId, start, end);
    }

    /** As queryEntityByTypeId, in the given template store (shared with the old store's lookups). */
    public static Map<String, String> queryEntityByTypeId(String store, String type) {
        Map<String, String> tables = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(store, "id", new QFilter[]{new QFilter("type", "=", type)})) {
            tables.putAll(getEntities(BusinessDataServiceHelper.loadSingle(row.getLong("id"), store)));
        }
        return tables;
    }

    /** As getTemplateObjectById, in the given template store. */
    public static DynamicObject getTemplateObjectById(String store, String type, String id) {
        return BusinessDataServiceHelper.loadSingle(store, new QFilter[]{new QFilter("id", "=", Long.valueOf(id)), new QFilter("type", "=", type)});
    }

    /** As getTemplateObjectByConfig, in the given template store. */
    public static DynamicObject getTemplateObjectByConfig(String store, String type, String orgId, Date start, Date end) {
        Long any = null;
        for (DynamicObject row : QueryServiceHelper.query(store, "id,org,startdate,enddate", new QFilter[]{new QFilter("type", "=", type)})) {
            Date from = (Date) row.get("startdate");
            Date to = (Date) row.get("enddate");
            if ((from != null && from.after(start)) || (to != null && to.before(end))) {
                continue;
            }
            long org = row.getLong("org");
            if (String.valueOf(org).equals(orgId)) {
                return BusinessDataServiceHelper.loadSingle(row.getLong("id"), store);
            }
            if (org == 0 && any == null) {
                any = row.getLong("id");
            }
        }
        return any == null ? null : BusinessDataServiceHelper.loadSingle(any, store);
    }

    /** A template's tables (its entities entries): entity -> name. */
    public static Map<String, String> getEntities(DynamicObject template) {
        Map<String, String> tables = new LinkedHashMap<>();
        if (template != null) {
            for (DynamicObject e : template.getDynamicObjectCollection("entities")) {
                tables.put(e.getString("entity"), e.getString("name"));
            }
        }
        return tables;
    }
}
