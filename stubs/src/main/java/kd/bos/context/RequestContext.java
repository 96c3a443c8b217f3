/* Stand-in for the host platform's request context: the current user. */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        // Always "1" here, whatever the request; the host platform gives the current user's id.
        return "1";
    }
}
