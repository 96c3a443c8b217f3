/* Stand-in for the host platform's service dispatcher: calls a method of an application's registered service. */
package kd.bos.servicehelper;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {

    /**
     * Calls kd.{cloud}.{app}.servicehelper.ServiceFactory.getService(service) and the public method of that name
     * whose parameters take the arguments.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        Object[] args = paras == null ? new Object[0] : paras;
        try {
            Object service = Class.forName("kd." + cloudId + "." + appId + ".servicehelper.ServiceFactory")
                    .getMethod("getService", String.class).invoke(null, serviceName);
            for (Method m : service.getClass().getMethods()) {
                if (m.getName().equals(methodName) && !m.isBridge() && accepts(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m.invoke(service, args);
                }
            }
            throw new NoSuchMethodException(serviceName + "." + methodName + " takes no such arguments");
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
