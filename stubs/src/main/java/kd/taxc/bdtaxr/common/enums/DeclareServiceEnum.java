/* Replacement for the tax base application's enum of declaration services reached through the dispatcher. */
package kd.taxc.bdtaxr.common.enums;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

public enum DeclareServiceEnum {

    GET_BASE_TEMPLATE("DeclareTemplateService", "getBaseTemplate");

    private final String service;
    private final String method;

    DeclareServiceEnum(String service, String method) {
        this.service = service;
        this.method = method;
    }

    /** Calls the tpo service method the constant names and gives its BaseResult's data. */
    public static Object getMethod(DeclareServiceEnum e, Object... args) {
        BaseResult result = (BaseResult) DispatchServiceHelper.invokeBizService("taxc", "tpo", e.service, e.method, args);
        return result == null ? null : result.getData();
    }
}
