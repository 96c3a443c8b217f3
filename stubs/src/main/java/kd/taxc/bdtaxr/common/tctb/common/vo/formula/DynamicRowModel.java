/* Replacement for the tax base application's dynamic-row area of a template: its number, its cell keys and how many rows it has. */
package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.util.List;

public class DynamicRowModel {
    private String dynRowNo;
    private List<String> keys;
    private int rowCount = 1;

    public String getDynRowNo() {
        return dynRowNo;
    }

    public void setDynRowNo(String dynRowNo) {
        this.dynRowNo = dynRowNo;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
