/* Replacement for the tax base application's extension point: filters for finding a declaration's main row. */
package kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface DeclareReportService {

    /** The filters on org, template type and period. */
    List<QFilter> getDeclareMainQueryMainFilter(long orgId, String templateType, String skssqq, String skssqz);

    /** A filter from the extra parameters, or null. */
    QFilter getDeclareMainQueryExtendFilter(Map<String, Object> extendParams);
}
