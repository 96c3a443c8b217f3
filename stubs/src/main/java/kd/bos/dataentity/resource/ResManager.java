/* Stand-in for the host platform's resource manager: gives the text as it is. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        // Key, project and args are ignored; the host platform looks the text up by key and
        // project.
        return text;
    }
}
