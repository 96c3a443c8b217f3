/* Replacement for the tax base application's declaration source records. */
package kd.taxc.bdtaxr.common.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class SourceOperateHelper {

    /** Deletes the bdtaxr_declare_source rows of the declaration. */
    public static void deleteSourceEntity(String type, Long sbbid) {
        DeleteServiceHelper.delete("bdtaxr_declare_source", new QFilter[]{new QFilter("sbbid", "=", sbbid), new QFilter("type", "=", type)});
    }
}
