/* Stand-in for the host platform's filter condition: its rows. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

    List<SimpleFilterRow> filterRow = new ArrayList<>();

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    public void createMetaData() {
    }
}
