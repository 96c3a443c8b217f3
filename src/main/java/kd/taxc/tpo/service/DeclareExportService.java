package kd.taxc.tpo.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.domain.MultiEntityField;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;

/**
 * Builds Excel exports of declaration data.
 */
public interface DeclareExportService {

    /**
     * All parameters are final, so the implementation cannot reassign them.
     */
    BaseResult  exportResultExcel(final DynamicObject headDO, final GetTemplateVo param, final Map<String, String> field2DataMap, final Map<String, MultiEntityField> field2EntityMap, final Map<String, FormulaVo> styleFormulaMap);

    /**
     * Builds an Excel path from a type, an organization, field metadata and a file name.
     */
    BaseResult getbuildExcelPath(String type, Long orgId, Map<String, MultiEntityField> field2EntityMap, Map<String, FormulaVo> field2FormulaMap, String fileName);

    /**
     * Returns the export URL for one declaration, the file named fileName (blank: by type and org).
     */
    TaxResult<String> getExportUrlBySbbId(Long declareId, String fileName);

}
