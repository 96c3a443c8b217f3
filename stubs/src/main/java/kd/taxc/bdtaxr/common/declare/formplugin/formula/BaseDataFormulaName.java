/* Replacement for the tax base application's base-data setting of a cell-type formula: val names the entity. */
package kd.taxc.bdtaxr.common.declare.formplugin.formula;

public class BaseDataFormulaName {
    private String val;

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
