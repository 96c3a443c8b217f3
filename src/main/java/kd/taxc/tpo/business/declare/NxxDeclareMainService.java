package kd.taxc.tpo.business.declare;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.DeclareMainDataParamsDto;

/**
 * Reads the main rows of old-style (Nxx) declarations, entity tcvat_nsrxx.
 */
public class NxxDeclareMainService {

    private static final String NSRXX = "tcvat_nsrxx";

    private NxxDeclareMainService() {
    }

    /**
     * The declaration main row with this id, or null.
     */
    public static DynamicObject queryDeclareMainById(Long id) {
        return BusinessDataServiceHelper.loadSingle(NSRXX, new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * The id of the first declaration main row matching all filters, or null.
     */
    public static Long queryDeclareMainId(List<QFilter> filters) {
        // With several matching rows, queryOne gives one of them. Which one depends on the query's
        // order.
        DynamicObject row = QueryServiceHelper.queryOne(NSRXX, "id", filters.toArray(new QFilter[0]));
        return row == null ? null : row.getLong("id");
    }

    /**
     * Of the org's declarations of the declare type lying within startDate..endDate, the one with
     * the latest period end (id and skssqz); null when there is none.
     */
    public static DynamicObject queryLastDeclareMainWithinTaxPeriod(DeclareMainDataParamsDto params) {
        // A declaration counts only when its whole period lies inside the range: it starts on or
        // after startDate and ends on or before endDate.
        QFilter filter = new QFilter("org", "=", params.getOrgId())
                .and("type", "=", params.getDeclareType())
                .and("skssqq", ">=", params.getStartDate())
                .and("skssqz", "<=", params.getEndDate());
        // Only id and skssqz are loaded, so the returned row carries no other field.
        List<DynamicObject> rows = QueryServiceHelper.query(NSRXX, "id,skssqz", new QFilter[]{filter});
        return rows.stream().max(Comparator.comparing(r -> (Date) r.get("skssqz"))).orElse(null);
    }
}
