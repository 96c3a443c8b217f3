/* Replacement for the tax base application's extension point registry: sheet-hiding handlers by template type. */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;

public class DeclareReportHideFactory {

    private static final Map<String, DeclareReportHideService> HANDLERS = new HashMap<>();

    public static void register(String type, DeclareReportHideService handler) {
        HANDLERS.put(type, handler);
    }

    /** The handler registered for the template type, or null. */
    public static DeclareReportHideService createHandler(String type) {
        return HANDLERS.get(type);
    }
}
