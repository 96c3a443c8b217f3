/* Replacement for the tax base application's service registry (what the dispatcher calls for app "bdtaxr"). */
package kd.taxc.bdtaxr.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;

public class ServiceFactory {

    private static final Map<String, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put("TemplateService", "kd.taxc.bdtaxr.mservice.TemplateService");
        SERVICES.put("DeclareService", "kd.taxc.bdtaxr.mservice.DeclareService");
    }

    /** The one instance of the named service. */
    public static Object getService(String serviceName) {
        String className = SERVICES.get(serviceName);
        if (className == null) {
            throw new RuntimeException("No service " + serviceName + " in bdtaxr");
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
