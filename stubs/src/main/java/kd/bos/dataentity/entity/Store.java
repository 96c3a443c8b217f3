/* Stand-in for the host platform's database: an in-memory store, entity name -> rows, loaded from JSON. */
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.id.IDService;
import kd.bos.orm.query.QFilter;

/**
 * The data file is {entity: [row, ...]}: integral numbers load as Long, others as BigDecimal, "yyyy-MM-dd" and
 * "yyyy-MM-dd HH:mm:ss" strings as Date, an object as a reference, an array of objects as an entry entity.
 */
public final class Store {

    private static Map<String, List<DynamicObject>> data = new LinkedHashMap<>();

    private Store() {
    }

    /** Replaces the store's content with the rows of a JSON object {entity: [row, ...]}. */
    public static void load(String json) {
        data = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : JSON.parseObject(json, Feature.OrderedField).entrySet()) {
            List<DynamicObject> rows = rows(e.getKey());
            for (Object row : (List<?>) e.getValue()) {
                rows.add((DynamicObject) convert(e.getKey(), row));
            }
        }
    }

    public static void loadFile(String path) {
        try {
            load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void clear() {
        data = new LinkedHashMap<>();
    }

    /** The live rows of an entity (created empty when absent). */
    public static List<DynamicObject> rows(String entity) {
        return data.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** The live rows that match every condition of the filters. */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            if (matches(row, filters)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Writes a copy of the row: replaces the row of the same id, else (insert only) adds it, with a new id if none. */
    public static void save(DynamicObject row, boolean insert) {
        List<DynamicObject> rows = rows(row.entity);
        Object id = row.get("id");
        String text = text(id);
        if (insert && (id == null || text.isEmpty() || "0".equals(text))) {
            id = IDService.get().genLongId();
            row.set("id", id);
        }
        for (int i = 0; i < rows.size(); i++) {
            if (id != null && compare(rows.get(i).get("id"), id) == 0) {
                rows.set(i, (DynamicObject) copy(row));
                return;
            }
        }
        if (insert) {
            rows.add((DynamicObject) copy(row));
        }
    }

    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = rows(entity);
        int size = rows.size();
        rows.removeIf(row -> matches(row, filters));
        return size - rows.size();
    }

    public static Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> copy = new LinkedHashMap<>();
        data.forEach((k, v) -> {
            List<DynamicObject> rows = new ArrayList<>();
            v.forEach(r -> rows.add((DynamicObject) copy(r)));
            copy.put(k, rows);
        });
        return copy;
    }

    public static void restore(Map<String, List<DynamicObject>> snapshot) {
        data = snapshot;
    }

    /** A deep copy of rows and entry entities (dates copied too). */
    public static Object copy(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject src = (DynamicObject) v;
            DynamicObject o = new DynamicObject(src.entity);
            src.values.forEach((k, x) -> o.values.put(k, copy(x)));
            return o;
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection c = new DynamicObjectCollection();
            ((DynamicObjectCollection) v).forEach(x -> c.add((DynamicObject) copy(x)));
            return c;
        }
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    /** The property names the rows of an entity have, in order. */
    public static List<String> fields(String entity) {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            row.values.keySet().stream().filter(k -> !names.contains(k)).forEach(names::add);
        }
        return names;
    }

    private static Object convert(String entity, Object v) {
        if (v instanceof Map) {
            DynamicObject o = new DynamicObject(entity);
            ((Map<?, ?>) v).forEach((k, x) -> o.values.put(k.toString(), convert(null, x)));
            return o;
        }
        if (v instanceof List) {
            List<?> list = (List<?>) v;
            if (list.stream().allMatch(x -> x instanceof Map)) {
                DynamicObjectCollection c = new DynamicObjectCollection();
                list.forEach(x -> c.add((DynamicObject) convert(null, x)));
                return c;
            }
            List<Object> out = new ArrayList<>();
            list.forEach(x -> out.add(convert(null, x)));
            return out;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof BigInteger) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        Date d = v instanceof String ? date((String) v) : null;
        return d != null ? d : v;
    }

    /** A "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" string as a date, else null. */
    public static Date date(String s) {
        String pattern = s.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
                : s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
        if (pattern == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            return f.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Text of a value: a date as yyyy-MM-dd (with time when it has one), a reference as its id. */
    public static String text(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).get("id");
        }
        if (v instanceof Date) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) v);
            boolean time = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) > 0;
            return new SimpleDateFormat(time ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v == null ? null : v.toString();
    }

    /** Compares as a database would: numbers numerically, dates by time, references by id, else by text; nulls first. */
    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).get("id");
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).get("id");
        }
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = a instanceof Date ? (Date) a : date(a.toString());
            Date y = b instanceof Date ? (Date) b : date(b.toString());
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        } else if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return text(a).compareTo(text(b));
    }

    private static BigDecimal number(Object v) {
        try {
            return new BigDecimal(text(v).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            for (QFilter c : filter == null ? new QFilter[0] : filter.recombine()) {
                if (!holds(row.get(c.getProperty()), c.getCP().trim().toLowerCase(), c.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean holds(Object a, String cp, Object b) {
        if ("in".equals(cp)) {
            Collection<?> values = b instanceof Collection ? (Collection<?>) b
                    : b instanceof Object[] ? Arrays.asList((Object[]) b) : Collections.singletonList(b);
            return values.stream().anyMatch(x -> a != null && x != null && compare(a, x) == 0);
        }
        int c = compare(a, b);
        // In this stub a null equals a null and differs from any value, so "=" matches two nulls
        // and "!=" or "<>" matches a null against a value. SQL instead treats any comparison with
        // NULL as unknown, so a database would match neither of those rows.
        if ("=".equals(cp) || "!=".equals(cp) || "<>".equals(cp)) {
            return "=".equals(cp) == (c == 0);
        }
        if (a == null || b == null) {
            return false;
        }
        switch (cp) {
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }
}
