/* Stand-in for the host platform's filter builder: renders the rows as readable text. */
package kd.bos.entity.filter;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilder {

    private final FilterCondition condition;
    private FilterObject filterObject;

    /**
     * The entity type goes unused, so field names are written as given and never resolved against
     * the entity.
     */
    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.condition = condition;
    }

    public void setUserService(UserService userService) {
    }

    public void setTimeService(TimeService timeService) {
    }

    /**
     * Each row as "(field op values)" within its own brackets, joined to the next row by its logic: 0 AND, 1 OR.
     * Compare types 17 =, 34 &lt;&gt;, 67 in, 83 not in, 37 like, 9 not like; others written as they are.
     */
    public void buildFilter(boolean ignored) {
        StringBuilder sb = new StringBuilder();
        List<SimpleFilterRow> rows = condition.filterRow;
        for (int i = 0; i < rows.size(); i++) {
            SimpleFilterRow row = rows.get(i);
            String op = operator(row.compareType);
            String values = row.values.stream().map(v -> "'" + (v.getValue() == null ? "" : v.getValue()) + "'")
                    .collect(Collectors.joining(", "));
            sb.append(text(row.leftBracket)).append('(').append(row.fieldName).append(' ').append(op).append(' ')
                    .append(op.endsWith("in") ? "(" + values + ")" : values).append(')').append(text(row.rightBracket));
            if (i < rows.size() - 1) {
                sb.append("1".equals(row.logic) ? " OR " : " AND ");
            }
        }
        filterObject = new FilterObject(sb.toString());
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    private static String operator(String compareType) {
        switch (compareType == null ? "" : compareType) {
            case "17":
                return "=";
            case "34":
                return "<>";
            case "67":
                return "in";
            case "83":
                return "not in";
            case "37":
                return "like";
            case "9":
                return "not like";
            default:
                return compareType;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
