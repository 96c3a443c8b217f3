/* Stand-in for the host platform's delete helper. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    /** Deletes the matching rows and gives their count. */
    public static int delete(String entityName, QFilter[] filters) {
        return Store.delete(entityName, filters);
    }
}
