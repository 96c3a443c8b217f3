/*
 * Builds the field list of a head's template for import: each data cell from MultiDiTemplateHelper
 * becomes a MultiEntityField carrying its key, name, value type and sheet position.
 */
package kd.taxc.tpo.business.multidideclare;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.domain.MultiEntityField;

/**
 * The fields a multi-dimension declaration import fills.
 */
public class ImportService {

    /** The data cells of the head's template by key. */
    public static Map<String, MultiEntityField> queryTemplateField(DynamicObject head) {
        // Insertion order keeps the order in which dataCells yields the cells.
        Map<String, MultiEntityField> fields = new LinkedHashMap<>();
        MultiDiTemplateHelper.dataCells(MultiDiTemplateHelper.loadTemplate(head.getLong("templateid"))).forEach((key, cell) -> {
            MultiEntityField field = new MultiEntityField();
            field.setNumber(key);
            field.setName(cell.getString("name"));
            field.setValueType(cell.getString("type"));
            // row and col are stored as longs and narrowed to int.
            field.setRow((int) cell.getLong("row"));
            field.setColumn((int) cell.getLong("col"));
            fields.put(key, field);
        });
        return fields;
    }
}
