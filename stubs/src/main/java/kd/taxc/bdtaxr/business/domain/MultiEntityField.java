/* Replacement for the tax base application's data cell of a multi-dimension template: key, label, value type and position. */
package kd.taxc.bdtaxr.business.domain;

public class MultiEntityField {
    private String number;
    private String name;
    private String valueType;
    private Integer row;
    private Integer column;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public Integer getRow() {
        return row;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public Integer getColumn() {
        return column;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }
}
