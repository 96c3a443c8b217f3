/* Replacement for the tax base application's entity metadata: the fields the store's rows of an entity have. */
package kd.taxc.bdtaxr.common.util.metadata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.Store;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;

public class MetadataUtil {

    /** The entity's fields, each with the type of its first value: decimal, integer, date, basedata, entry or text. */
    public static EntityInfo getEntityById(String entity) {
        EntityInfo info = new EntityInfo();
        info.setEntityId(entity);
        List<DynamicObject> rows = Store.rows(entity);
        for (String field : Store.fields(entity)) {
            Object value = rows.stream().map(r -> r.get(field)).filter(v -> v != null).findFirst().orElse(null);
            info.getFieldList().add(new EntityField(field, typeOf(value)));
        }
        return info;
    }

    /** The entity's field names but its entry entities, comma-separated. */
    public static String getAllFieldStringNoCollection(String entity) {
        return getEntityById(entity).getFieldList().stream().filter(f -> !"entry".equals(f.getFieldType()))
                .map(EntityField::getFieldId).collect(Collectors.joining(","));
    }

    private static String typeOf(Object value) {
        if (value instanceof BigDecimal) {
            return "decimal";
        }
        if (value instanceof Number) {
            return "integer";
        }
        if (value instanceof Date) {
            return "date";
        }
        if (value instanceof DynamicObjectCollection) {
            return "entry";
        }
        return value instanceof DynamicObject ? "basedata" : "text";
    }
}
