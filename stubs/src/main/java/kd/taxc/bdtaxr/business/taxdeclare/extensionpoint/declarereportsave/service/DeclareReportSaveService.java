/* Replacement for the tax base application's extension point: business work after a declaration is saved. */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service;

import java.util.Map;

public interface DeclareReportSaveService {

    /** Called with the request's parameters and the saved values. */
    void saveBusinessData(Map<String, Object> requestMap, Map<String, Object> resultMap);
}
