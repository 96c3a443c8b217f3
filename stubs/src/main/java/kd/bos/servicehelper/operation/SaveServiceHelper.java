/* Stand-in for the host platform's save helper: writes copies of rows to the store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;

public class SaveServiceHelper {

    /** Gives each row without an id a new one, then inserts it or replaces the row of its id. */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            Store.save(row, true);
        }
        return dataEntities;
    }

    /** Replaces the rows of the same ids. */
    public static void update(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            Store.save(row, false);
        }
    }
}
