/* Replacement for the tax base application's service result builders. */
package kd.taxc.bdtaxr.common.utils;

import java.util.Map;

import kd.taxc.bdtaxr.common.dto.TaxResult;

public class ServiceInvokeUtils {

    /** A success result holding data; type names the data's type. */
    @SuppressWarnings("unchecked")
    public static <T> TaxResult<T> buildTaxResult(Class<?> type, Object data) {
        return new TaxResult<>((T) data);
    }

    /** A result from a map of success, code, message and data (as ServiceResultUtils makes). */
    @SuppressWarnings("unchecked")
    public static <T> TaxResult<T> createTaxResult(Class<?> type, Map<String, Object> resultMap) {
        Object code = resultMap.get("code");
        return new TaxResult<>(Boolean.TRUE.equals(resultMap.get("success")), code == null ? null : String.valueOf(code),
                (String) resultMap.get("message"), (T) resultMap.get("data"));
    }
}
