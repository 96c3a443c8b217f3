/* Replacement for the tax base application's combo-box option of a cell-type formula. */
package kd.taxc.bdtaxr.formplugin.taxdeclare.vo;

public class ComboBoxFormulaName {
    private String text;
    private String val;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
