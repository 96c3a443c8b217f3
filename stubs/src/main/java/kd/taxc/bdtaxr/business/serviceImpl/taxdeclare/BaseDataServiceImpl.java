/* Replacement for the tax base application's base-data service of declarations. */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.BaseDataService;
import kd.taxc.bdtaxr.common.declare.formplugin.formula.BaseDataFormulaName;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.ComboBoxFormulaName;

public class BaseDataServiceImpl implements BaseDataService {

    /**
     * For each base-data (celltype 5) and combo-box (3, 4) cell of {@code celltypeFormulas} (keys as in the
     * data maps, dynamic rows included), the value from {@code data}, else {@code show}, becomes in
     * {@code show} the base-data record's id (found by id, number or name) or the option's val (by val or
     * text); a value that matches nothing stays as it is.
     */
    @Override
    public void queryBaseDataMulti(Map<String, String> show, Map<String, String> data, List<DynamicRowModel> dynRows,
                                   DeclareRequestModel request, Map<String, FormulaVo> celltypeFormulas) {
        if (show == null || celltypeFormulas == null) {
            return;
        }
        for (Map.Entry<String, FormulaVo> entry : celltypeFormulas.entrySet()) {
            String key = entry.getKey();
            String value = data != null && data.get(key) != null ? data.get(key) : show.get(key);
            if (value == null || value.isEmpty()) {
                continue;
            }
            String cellType = entry.getValue().getCellType();
            String formulaName = entry.getValue().getFormulaName();
            String stored = null;
            if ("5".equals(cellType)) {
                List<BaseDataFormulaName> names = JSON.parseArray(formulaName, BaseDataFormulaName.class);
                if (names != null && !names.isEmpty()) {
                    stored = findBaseDataId(names.get(0).getVal(), value);
                }
            } else if ("3".equals(cellType) || "4".equals(cellType)) {
                stored = findComboVal(JSON.parseArray(formulaName, ComboBoxFormulaName.class), value);
            }
            if (stored != null) {
                show.put(key, stored);
            }
        }
    }

    private String findBaseDataId(String entity, String value) {
        for (String field : new String[]{"id", "number", "name"}) {
            DynamicObject row = QueryServiceHelper.queryOne(entity, "id", new QFilter[]{new QFilter(field, "=", value)});
            if (row != null) {
                return row.getString("id");
            }
        }
        return null;
    }

    private String findComboVal(List<ComboBoxFormulaName> options, String value) {
        if (options == null) {
            return null;
        }
        for (ComboBoxFormulaName option : options) {
            if (value.equals(option.getVal())) {
                return option.getVal();
            }
        }
        for (ComboBoxFormulaName option : options) {
            if (value.equals(option.getText())) {
                return option.getVal();
            }
        }
        return null;
    }
}
