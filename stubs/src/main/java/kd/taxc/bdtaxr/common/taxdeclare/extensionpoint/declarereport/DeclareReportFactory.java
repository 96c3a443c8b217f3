/* Replacement for the tax base application's extension point registry: declaration main filters by template type. */
package kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service.DeclareReportService;

public class DeclareReportFactory {

    private static final Map<String, DeclareReportService> HANDLERS = new HashMap<>();

    public static void register(String type, DeclareReportService handler) {
        HANDLERS.put(type, handler);
    }

    /** The handler registered for the template type, or null. */
    public static DeclareReportService createHandler(String type) {
        return HANDLERS.get(type);
    }
}
