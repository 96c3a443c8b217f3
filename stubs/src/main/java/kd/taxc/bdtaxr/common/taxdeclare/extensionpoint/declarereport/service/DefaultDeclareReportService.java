/* Replacement for the tax base application's default declaration main filters. */
package kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class DefaultDeclareReportService implements DeclareReportService {

    /** org, templatetype, skssqq and skssqz equal to the values given (the dates as given). */
    @Override
    public List<QFilter> getDeclareMainQueryMainFilter(long orgId, String templateType, String skssqq, String skssqz) {
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("org", "=", orgId));
        filters.add(new QFilter("templatetype", "=", templateType));
        filters.add(new QFilter("skssqq", "=", skssqq));
        filters.add(new QFilter("skssqz", "=", skssqz));
        return filters;
    }

    /** Each entry as key = value; null when there are none. */
    @Override
    public QFilter getDeclareMainQueryExtendFilter(Map<String, Object> extendParams) {
        QFilter filter = null;
        if (extendParams == null) {
            return null;
        }
        for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
            QFilter f = new QFilter(entry.getKey(), "=", entry.getValue());
            filter = filter == null ? f : filter.and(f);
        }
        return filter;
    }
}
