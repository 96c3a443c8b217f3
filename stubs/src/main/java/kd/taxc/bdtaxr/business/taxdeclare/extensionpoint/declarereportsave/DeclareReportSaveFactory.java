/* Replacement for the tax base application's extension point registry: save handlers by template type. */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;

public class DeclareReportSaveFactory {

    private static final Map<String, DeclareReportSaveService> HANDLERS = new HashMap<>();

    public static void register(String type, DeclareReportSaveService handler) {
        HANDLERS.put(type, handler);
    }

    /** The handler registered for the template type, or null. */
    public static DeclareReportSaveService createHandler(String type) {
        return HANDLERS.get(type);
    }
}
