package kd.taxc.tpo.service;

import java.util.List;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/**
 * Each method returns the formulas of the current template version for the given table models.
 */
public interface FormulaService {

    /**
     * 获得当前版本计算公式
     * @param tableModels 申报表格dto
     * @return 申报表格计算公式
     */
    BaseResult getCalFormulas(DeclareRequestModel params, List<DynamicRowModel> tableModels);

    /**
     * 获得当前版本类型
     * @param tableModels 申报表格dto
     * @return 申报表格类型
     */
    BaseResult getCellTypeFormulas(Long templateId, List<DynamicRowModel> tableModels);

    /**
     * 获得当前版本校验公式
     * @param tableModels 申报表格dto
     * @return 申报表格校验公式
     */
    BaseResult getCheckFormulas(Long templateId, List<DynamicRowModel> tableModels);

    /**
     * 获得当前版本校验公式
     * @param tableModels 申报表格dto
     * @return 申报表格校验公式
     */
    BaseResult getCheckFormulasByCheckType(Long templateId, String checkType, List<DynamicRowModel> tableModels);

}
