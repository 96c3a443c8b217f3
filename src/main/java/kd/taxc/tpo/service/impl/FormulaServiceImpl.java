/*
 * Exposes formula lookups as a service by delegating to the same MultiFormulaService methods that
 * the report service calls directly for calculation, cell-type and check formulas. Each result is
 * wrapped in BaseResult.ok without inspection, so an empty or null formula set still comes back as
 * success.
 */
package kd.taxc.tpo.service.impl;

import java.util.List;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.tpo.business.multidideclare.MultiFormulaService;
import kd.taxc.tpo.service.FormulaService;

public class FormulaServiceImpl implements FormulaService {
    @Override
    public BaseResult getCalFormulas(DeclareRequestModel requestModel, List<DynamicRowModel> dynamicRowList) {
        FormulaCollectionVo formulaCollectionVo = MultiFormulaService.getCalFormulas(requestModel, dynamicRowList);
        return BaseResult.ok(formulaCollectionVo);
    }

    @Override
    public BaseResult getCellTypeFormulas(Long templateId, List<DynamicRowModel> dynamicRowList) {
        return BaseResult.ok(MultiFormulaService.getCellTypeFormulas(templateId, dynamicRowList));
    }

    @Override
    public BaseResult getCheckFormulas(Long templateId, List<DynamicRowModel> dynamicRowList) {
        return BaseResult.ok(MultiFormulaService.getCheckFormulas(templateId, dynamicRowList));
    }

    @Override
    public BaseResult getCheckFormulasByCheckType(Long templateId, String checkType, List<DynamicRowModel> dynamicRowList) {
        return BaseResult.ok(MultiFormulaService.getCheckFormulasByCheckType(templateId, checkType, dynamicRowList));
    }
}
