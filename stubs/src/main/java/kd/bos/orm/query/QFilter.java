/* Stand-in for the host platform's query filter: conditions (property, operator, value), all of which must hold. */
package kd.bos.orm.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.Store;

public class QFilter {

    private String property;
    private String cp;
    private Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Adds a condition to this filter and returns this filter. */
    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Every single condition of this filter, each as a new filter of its own. */
    public QFilter[] recombine() {
        List<QFilter> out = new ArrayList<>();
        collect(out);
        return out.toArray(new QFilter[0]);
    }

    private void collect(List<QFilter> out) {
        out.add(new QFilter(property, cp, value));
        nests.forEach(n -> n.collect(out));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public String toString() {
        return Arrays.stream(recombine()).map(f -> f.property + " " + f.cp + " " + JSON.toJSONString(plain(f.value)))
                .collect(Collectors.joining(" AND "));
    }

    /** A JSON array of the conditions: [{"property", "cp", "value"}], a base-data value as {"baseDataName", "value"}. */
    public String toSerializedString() {
        JSONArray out = new JSONArray();
        for (QFilter f : recombine()) {
            JSONObject o = new JSONObject();
            o.put("property", f.property);
            o.put("cp", f.cp);
            o.put("value", plain(f.value));
            out.add(o);
        }
        return out.toJSONString();
    }

    public static QFilter fromSerializedString(String s) {
        QFilter first = null;
        for (Object o : JSON.parseArray(s)) {
            JSONObject j = (JSONObject) o;
            QFilter f = new QFilter(j.getString("property"), j.getString("cp"), read(j.get("value")));
            first = first == null ? f : first.and(f);
        }
        return first;
    }

    private static Object plain(Object v) {
        if (v instanceof MultiBaseDataFilterValue) {
            JSONObject o = new JSONObject();
            o.put("baseDataName", ((MultiBaseDataFilterValue) v).getBaseDataName());
            o.put("value", plain(((MultiBaseDataFilterValue) v).getValue()));
            return o;
        }
        if (v instanceof Object[]) {
            v = Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(QFilter::plain).collect(Collectors.toList());
        }
        return v instanceof Date ? Store.text(v) : v;
    }

    private static Object read(Object v) {
        if (v instanceof JSONObject) {
            JSONObject j = (JSONObject) v;
            return new MultiBaseDataFilterValue(j.getString("baseDataName"), read(j.get("value")));
        }
        if (v instanceof List) {
            return ((List<?>) v).stream().map(QFilter::read).toArray();
        }
        return v instanceof Integer ? Long.valueOf((Integer) v) : v;
    }
}
