package kd.taxc.tpo.business.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

/**
 * Reads the formulas of a template's cells, entity tpo_formula.
 */
public class FormulaService {

    public static final String ENTITY = "tpo_formula";

    /**
     * toFormulaVo reads every one of these fields, so a row must be queried with all of them to be
     * converted.
     */
    public static final String FIELDS = "templateid,key,type,formula,celltype,formulaname,checktype,message";

    private FormulaService() {
    }

    /**
     * The cell-type formula (combo box or base data) of the template's cell, or null.
     */
    public static FormulaVo getCellFormula(String templateId, String key) {
        // Only rows of type celltype match. Other formulas on the same key are ignored.
        QFilter filter = new QFilter("templateid", "=", templateId).and("key", "=", key).and("type", "=", "celltype");
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, FIELDS, new QFilter[]{filter});
        return row == null ? null : toFormulaVo(row);
    }

    /**
     * A tpo_formula row, queried with FIELDS, as a FormulaVo.
     */
    public static FormulaVo toFormulaVo(DynamicObject row) {
        FormulaVo formula = new FormulaVo();
        // templateid is read as a long, although getCellFormula filters it by a string.
        formula.setTemplateId(row.getLong("templateid"));
        formula.setKey(row.getString("key"));
        formula.setType(row.getString("type"));
        formula.setFormula(row.getString("formula"));
        formula.setCellType(row.getString("celltype"));
        formula.setFormulaName(row.getString("formulaname"));
        formula.setCheckType(row.getString("checktype"));
        formula.setMessage(row.getString("message"));
        return formula;
    }
}
