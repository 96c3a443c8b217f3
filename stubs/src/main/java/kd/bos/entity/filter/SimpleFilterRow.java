/* Stand-in for the host platform's filter row: brackets, compare type, field, logic and values. */
package kd.bos.entity.filter;

import java.util.List;

public class SimpleFilterRow {

    final String leftBracket;
    final String compareType;
    final String fieldName;
    final String rightBracket;
    final String logic;
    final List<FilterValue> values;
    private List<FilterValue> baseDataIds;

    public SimpleFilterRow(String leftBracket, String compareType, String fieldName, String rightBracket, String logic,
                           List<FilterValue> values) {
        this.leftBracket = leftBracket;
        this.compareType = compareType;
        this.fieldName = fieldName;
        this.rightBracket = rightBracket;
        this.logic = logic;
        this.values = values;
    }

    public void setBaseDataIds(List<FilterValue> baseDataIds) {
        this.baseDataIds = baseDataIds;
    }
}
