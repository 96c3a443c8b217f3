/* Stand-in for the host platform's query helper: reads the store's rows as new rows of the selected names. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** New rows holding the selected names ("a,b.c") as written; a reference selected plainly gives its id. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (DynamicObject row : Store.find(entity, filters)) {
            DynamicObject o = new DynamicObject(entity);
            for (String name : selectFields.split(",")) {
                Object v = row.get(name.trim());
                o.set(name.trim(), v instanceof DynamicObject ? ((DynamicObject) v).get("id") : Store.copy(v));
            }
            out.add(o);
        }
        return out;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.find(entity, filters).isEmpty();
    }

    /** The ids of the matching rows, ordered by "field [asc|desc], ..." when given, at most limit of them. */
    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int limit) {
        List<DynamicObject> rows = new ArrayList<>(Store.find(entity, filters));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(order(orderBy));
        }
        return rows.stream().limit(limit).map(r -> r.get("id")).collect(Collectors.toList());
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> c = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = (a, b) -> Store.compare(a.get(words[0]), b.get(words[0]));
            c = c.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next);
        }
        return c;
    }
}
