/* Replacement for the tax base application's service result maps. */
package kd.taxc.bdtaxr.common.utils;

import java.util.HashMap;
import java.util.Map;

public class ServiceResultUtils {

    /** A success map: success true, code "200", message "success" and the data. */
    public static Map<String, Object> returnResultHandler(Object data) {
        return returnResultHandler(true, "200", "success", data);
    }

    /** A map of success, code, message and data. */
    public static Map<String, Object> returnResultHandler(boolean success, String code, String message, Object data) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
