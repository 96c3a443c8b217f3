/* Stand-in for the host platform's business data helper: loads copies of the store's rows. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** A copy of the row of that id, or null. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, new QFilter[]{new QFilter("id", QCP.equals, pk)});
    }

    /** A copy of the first matching row, or null. */
    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        List<DynamicObject> rows = Store.find(entity, filters);
        return rows.isEmpty() ? null : (DynamicObject) Store.copy(rows.get(0));
    }

    /** Copies of the rows with those ids. */
    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        return Store.find(type.getName(), new QFilter[]{new QFilter("id", QCP.in, Arrays.asList(pks))}).stream()
                .map(r -> (DynamicObject) Store.copy(r)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }
}
