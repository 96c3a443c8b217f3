/* Stand-in for the host platform's instance information. */
package kd.bos.instance;

public class Instance {

    public static String getAppName() {
        return "tpo";
    }

    public static String getClusterName() {
        return "local";
    }
}
