/* Stand-in for the host platform's filter value (an id and a value). */
package kd.bos.entity.filter;

public class FilterValue {

    private String id;
    private Object value;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
