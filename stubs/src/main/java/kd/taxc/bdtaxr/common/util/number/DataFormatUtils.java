/* Replacement for the tax base application's data format utility: display values to stored form. */
package kd.taxc.bdtaxr.common.util.number;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class DataFormatUtils {

    /**
     * Each value in stored form by its field type: decimal as a plain number, integer as a whole number,
     * date as yyyy-MM-dd, anything else (and blank or unreadable values) as it is.
     */
    public static Map<String, String> batchDataToDbTypeFormat(Map<String, String> data, Map<String, EntityField> types) {
        Map<String, String> result = new HashMap<>(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            EntityField field = types == null ? null : types.get(entry.getKey());
            result.put(entry.getKey(), toDbType(entry.getValue(), field == null ? null : field.getFieldType()));
        }
        return result;
    }

    private static String toDbType(String value, String type) {
        if (value == null || value.trim().isEmpty() || type == null) {
            return value;
        }
        try {
            switch (type) {
                case "decimal":
                    return new BigDecimal(value.trim().replace(",", "")).toPlainString();
                case "integer":
                    return new BigDecimal(value.trim().replace(",", "")).toBigInteger().toString();
                case "date":
                    return DateUtils.format(DateUtils.stringToDate(value.trim()), "yyyy-MM-dd");
                default:
                    return value;
            }
        } catch (RuntimeException e) {
            return value;
        }
    }
}
