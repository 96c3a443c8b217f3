/*
 * Sets archivestatus to "filed" on the tcvat_nsrxx rows whose ids are among the archive ids and
 * whose type and org match, saves them, and returns a localised message holding the number of rows
 * written back.
 */
package kd.taxc.tpo.mservice;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tpo.mservice.api.SbbAefArchiveWriteBackService;

/**
 * Marks old-style (Nxx) declarations as filed once they are archived.
 */
public class SbbAefArchiveWriteBackServiceImpl implements SbbAefArchiveWriteBackService {

    private static final String NSRXX = "tcvat_nsrxx";

    @Override
    public String writeBack(String type, String orgId, Set<Long> archiveIds) {
        // orgId must be a numeric string, or Long.valueOf throws. Archive ids of another type or
        // org are skipped.
        QFilter filter = new QFilter("id", "in", archiveIds).and("type", "=", type).and("org", "=", Long.valueOf(orgId));
        Object[] pks = QueryServiceHelper.query(NSRXX, "id", new QFilter[]{filter}).stream().map(r -> r.getLong("id")).toArray();
        // Whole objects are loaded so that update saves them with the changed status.
        DynamicObject[] mains = BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType(NSRXX));
        for (DynamicObject main : mains) {
            main.set("archivestatus", "filed");
        }
        SaveServiceHelper.update(mains);
        // The count is the number of loaded rows, so archive ids that matched nothing are not
        // counted.
        return String.format(ResManager.loadKDString("已回写%s张申报表的归档状态", "SbbAefArchiveWriteBackServiceImpl_0",
                "taxc-tpo-mservice", new Object[0]), mains.length);
    }
}
