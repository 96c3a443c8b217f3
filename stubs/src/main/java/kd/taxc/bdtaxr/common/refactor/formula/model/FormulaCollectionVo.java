/* Replacement for the tax base application's formulas of a template: cal formulas by key, fetch requests by key, cell-type formulas by key. */
package kd.taxc.bdtaxr.common.refactor.formula.model;

import java.util.HashMap;
import java.util.Map;

public class FormulaCollectionVo {
    private Map<String, FormulaVo> formulas = new HashMap<>();
    private Map<String, Map<String, String>> qformulas = new HashMap<>();
    private Map<String, FormulaVo> celltypeFormulas = new HashMap<>();

    public Map<String, FormulaVo> getFormulas() {
        return formulas;
    }

    public void setFormulas(Map<String, FormulaVo> formulas) {
        this.formulas = formulas;
    }

    public Map<String, Map<String, String>> getQformulas() {
        return qformulas;
    }

    public void setQformulas(Map<String, Map<String, String>> qformulas) {
        this.qformulas = qformulas;
    }

    public Map<String, FormulaVo> getCelltypeFormulas() {
        return celltypeFormulas;
    }

    public void setCelltypeFormulas(Map<String, FormulaVo> celltypeFormulas) {
        this.celltypeFormulas = celltypeFormulas;
    }
}
