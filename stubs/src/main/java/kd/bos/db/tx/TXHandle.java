/* Stand-in for the host platform's transaction handle: closing it after markRollback() restores the store. */
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;

public class TXHandle implements AutoCloseable {

    private final Map<String, List<DynamicObject>> snapshot = Store.snapshot();
    private boolean rollback;

    TXHandle() {
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
