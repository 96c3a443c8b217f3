package kd.taxc.tpo.business.multidideclare;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.DeclareTable;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;

/**
 * Whether base data is used by multi-dimension declarations (drafts and declarations): row and column
 * members by their detail rows, templates and template types by their main rows.
 */
public class MultiBaseDataService {

    /** Whether any of the ids is used. */
    public static Boolean checkReference(String entityName, List<Long> ids) {
        return !used(entityName, ids).isEmpty();
    }

    /** Entity -> whether any of its ids is used. */
    public static Map<String, Boolean> checkReferenceBatch(Map<String, List<Long>> paramMap) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        // Keeps the entities in the order the map gives them.
        paramMap.forEach((entity, ids) -> result.put(entity, checkReference(entity, ids)));
        return result;
    }

    /** Id -> whether it is used. */
    public static Map<Long, Boolean> checkSingleReference(String entityName, List<Long> ids) {
        Set<Long> used = used(entityName, ids);
        Map<Long, Boolean> result = new LinkedHashMap<>();
        // Each id appears once, in the order of its first occurrence. Duplicate ids collapse into
        // one entry.
        ids.forEach(id -> result.put(id, used.contains(id)));
        return result;
    }

    /** The ids used: members through the detail rows, templates and (any other entity) template types through the main rows. */
    private static Set<Long> used(String entityName, List<Long> ids) {
        // tpo_row_member maps to row and tpo_col_member to column. The template entity maps to
        // templateid, and any other entity name is taken to be a template type.
        String field = "tpo_row_member".equals(entityName) ? "row" : "tpo_col_member".equals(entityName) ? "column"
                : MultiDiTemplateHelper.TEMPLATE.equals(entityName) ? "templateid" : "templatetype";
        // Member fields live on detail rows, while templateid and templatetype live on main rows.
        boolean detail = "row".equals(field) || "column".equals(field);
        Set<Long> used = new HashSet<>();
        // Every model's tables are searched, so a use in any model counts.
        for (MultiTableEnum model : MultiTableEnum.values()) {
            DeclareTable table = MultiTableEnum.getDeclareTable(model.getModelId());
            for (DynamicObject row : QueryServiceHelper.query(detail ? table.getDetailTable() : table.getMainTable(), field,
                    new QFilter[]{new QFilter(field, "in", ids)})) {
                used.add(row.getLong(field));
            }
        }
        return used;
    }
}
