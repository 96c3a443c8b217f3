/* Replacement for the tax base application's registry of save checks by template type. */
package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

public class TaxDeclareCheckFactory {

    private static final Map<String, TaxDeclareCheckService> HANDLERS = new HashMap<>();

    /** The check used when none is registered: it passes. */
    private static final TaxDeclareCheckService PASS = (view, newData, responseModel) -> BaseResult.ok();

    public static void register(String type, TaxDeclareCheckService handler) {
        HANDLERS.put(type, handler);
    }

    /** The check registered for the template type, else one that passes. */
    public static TaxDeclareCheckService createHandler(String type) {
        return HANDLERS.getOrDefault(type, PASS);
    }
}
