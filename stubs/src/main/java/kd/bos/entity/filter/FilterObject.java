/* Stand-in for the host platform's built filter: its readable text. */
package kd.bos.entity.filter;

public class FilterObject {

    private final String filter;

    FilterObject(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }
}
