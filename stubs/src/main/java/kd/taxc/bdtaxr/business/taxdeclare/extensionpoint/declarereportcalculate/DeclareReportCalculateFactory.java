/* Replacement for the tax base application's extension point registry: calculation handlers by template type. */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.DeclareReportCalculateService;

public class DeclareReportCalculateFactory {

    private static final Map<String, DeclareReportCalculateService> HANDLERS = new HashMap<>();

    public static void register(String type, DeclareReportCalculateService handler) {
        HANDLERS.put(type, handler);
    }

    /** The handler registered for the template type, or null. */
    public static DeclareReportCalculateService createHandler(String type) {
        return HANDLERS.get(type);
    }
}
