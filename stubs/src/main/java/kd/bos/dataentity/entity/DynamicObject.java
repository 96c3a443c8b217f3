/* Stand-in for the host platform's data entity: a row of named properties (store rows, query rows, references). */
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject implements JSONAware {

    final String entity;
    final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entity) {
        this.entity = entity;
    }

    /**
     * A property of exactly that name, else a dotted name walks references; "x.id" on a bare id gives that id.
     */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0 || values.containsKey(name)) {
            // A name the row lacks gives null here, whereas the host platform throws for a
            // property its entity type does not define.
            return values.get(name);
        }
        Object head = get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return "id".equals(rest) ? head : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        return Store.text(get(name));
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).get("id");
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = v == null ? "" : v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    /** A reference; a bare id value gives a reference holding only that id (an empty or 0 id gives null). */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        String s = Store.text(v);
        if (s.isEmpty() || "0".equals(s)) {
            return null;
        }
        DynamicObject ref = new DynamicObject(null);
        ref.set("id", v);
        return ref;
    }

    /** An entry entity; created empty when absent. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection c = new DynamicObjectCollection();
        values.put(name, c);
        return c;
    }

    @Override
    public String toJSONString() {
        Map<String, Object> plain = new LinkedHashMap<>();
        values.forEach((k, v) -> plain.put(k, v instanceof Date ? Store.text(v) : v));
        return JSON.toJSONString(plain, SerializerFeature.WriteDateUseDateFormat);
    }
}
