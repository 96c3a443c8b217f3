/* Replacement for the tax base application's emptiness checks. */
package kd.taxc.bdtaxr.common.util;

import java.util.Collection;
import java.util.Map;

public class EmptyCheckUtils {

    /** Null, an empty string, collection or map. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }
}
