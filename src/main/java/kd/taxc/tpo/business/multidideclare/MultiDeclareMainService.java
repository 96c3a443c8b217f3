package kd.taxc.tpo.business.multidideclare;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.DeclareTable;

/**
 * Reads the main rows of multi-dimension declarations.
 */
public class MultiDeclareMainService {

    /** The main row of the model's table with that id, or null. */
    public static DynamicObject queryDeclareMainById(DeclareTable table, Long id) {
        // A missing id gives whatever loadSingle returns for no match; table.getMainTable() picks
        // the entity.
        return BusinessDataServiceHelper.loadSingle(table.getMainTable(), new QFilter[]{new QFilter("id", "=", id)});
    }

    /** The id of the first main row matching every filter, or null. */
    public static Long queryDeclareMainId(DeclareTable table, List<QFilter> filters) {
        DynamicObjectCollection rows = QueryServiceHelper.query(table.getMainTable(), "id", filters.toArray(new QFilter[0]));
        // No order is set, so with several matches any one may come first. No match gives null,
        // not an exception.
        return rows.isEmpty() ? null : rows.get(0).getLong("id");
    }
}
