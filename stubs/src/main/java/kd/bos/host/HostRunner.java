/* Stand-in for the host platform's start: loads a data file into the store, then runs calls, one a line. */
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Arguments: the data file, the calls file. A call line is "Service.method [json array of arguments]"; each
 * prints "Service.method => json" (an exception as {"exception": class, "message": message}). Blank lines
 * and lines starting with # are skipped; "@show entity" prints each row of the entity in the store.
 */
public class HostRunner {

    public static void main(String[] args) throws Exception {
        Store.loadFile(args[0]);
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("@show ")) {
                String shown = line;
                Store.rows(line.substring(6).trim()).forEach(r -> System.out.println(shown + " => " + r.toJSONString()));
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                String call = line.split("[\\s\\[]", 2)[0];
                System.out.println(call + " => " + run(call, line.substring(call.length()).trim()));
            }
        }
    }

    /** Runs Service.method with the JSON arguments, converted to the parameter types of the overload they fit. */
    static String run(String call, String json) {
        try {
            String service = call.substring(0, call.lastIndexOf('.'));
            String method = call.substring(call.lastIndexOf('.') + 1);
            JSONArray values = json.isEmpty() ? new JSONArray() : JSON.parseArray(json);
            Object target = Class.forName("kd.taxc.tpo.servicehelper.ServiceFactory")
                    .getMethod("getService", String.class).invoke(null, service);
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && !m.isBridge() && m.getParameterCount() == values.size()) {
                    Object[] converted = convert(m.getGenericParameterTypes(), values);
                    if (converted != null) {
                        Object result = DispatchServiceHelper.invokeBizService("taxc", "tpo", service, method, converted);
                        return JSON.toJSONString(result, SerializerFeature.WriteDateUseDateFormat,
                                SerializerFeature.MapSortField);
                    }
                }
            }
            throw new NoSuchMethodException(call + " takes no such arguments");
        } catch (Throwable e) {
            Throwable t = e.getCause() != null && e instanceof ReflectiveOperationException ? e.getCause() : e;
            JSONObject o = new JSONObject();
            o.put("exception", t.getClass().getName());
            o.put("message", t.getMessage());
            return o.toJSONString();
        }
    }

    /** Whole numbers in maps and lists as Long, as the host hands them on (fastjson reads small ones as Integer). */
    @SuppressWarnings("unchecked")
    private static Object longs(Object v) {
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof Map) {
            ((Map<Object, Object>) v).replaceAll((k, x) -> longs(x));
        } else if (v instanceof List) {
            ((List<Object>) v).replaceAll(HostRunner::longs);
        }
        return v;
    }

    /** The converted arguments, or null when a value does not convert to its parameter's type. */
    private static Object[] convert(Type[] types, JSONArray values) {
        Object[] out = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                Object v = values.get(i);
                Type t = types[i];
                if (v == null) {
                    if (t instanceof Class && ((Class<?>) t).isPrimitive()) {
                        return null;
                    }
                } else if (t == DynamicObject.class) {
                    JSONObject ref = (JSONObject) v;
                    out[i] = BusinessDataServiceHelper.loadSingle(ref.get("id"), ref.getString("entity"));
                } else if (t == QFilter.class) {
                    out[i] = QFilter.fromSerializedString((String) v);
                } else if (t == Date.class) {
                    out[i] = Store.date((String) v);
                    if (out[i] == null) {
                        return null;
                    }
                } else {
                    out[i] = JSON.parseObject(JSON.toJSONString(v), t);
                    longs(out[i]);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return out;
    }
}
