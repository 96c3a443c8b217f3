/* Replacement for the tax base application's base-data service of declarations. */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public interface BaseDataService {

    /** Turns the values of base-data and combo-box cells into what is stored, in {@code show}. */
    void queryBaseDataMulti(Map<String, String> show, Map<String, String> data, List<DynamicRowModel> dynRows,
                            DeclareRequestModel request, Map<String, FormulaVo> celltypeFormulas);
}
