package kd.taxc.tpo.business.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

/**
 * Reads the formulas of a template's cells, entity tpo_formula.
 */
public class FormulaService {

    private FormulaService() {
    }

    /**
     * The cell-type formula (combo box or base data) of the template's cell, or null.
     */
    public static FormulaVo getCellFormula(String templateId, String key) {
        QFilter filter = new QFilter("templateid", "=", templateId).and("key", "=", key).and("type", "=", "celltype");
        DynamicObject row = QueryServiceHelper.queryOne("tpo_formula", "key,type,celltype,formulaname", new QFilter[]{filter});
        if (row == null) {
            return null;
        }
        FormulaVo formula = new FormulaVo();
        formula.setKey(row.getString("key"));
        formula.setType(row.getString("type"));
        formula.setCellType(row.getString("celltype"));
        formula.setFormulaName(row.getString("formulaname"));
        return formula;
    }
}
