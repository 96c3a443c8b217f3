/*
 * Serves declaration Excel exports. The two BaseResult methods forward the template, field and
 * formula maps to ExportService and wrap its return with BaseResult.ok. getExportUrlBySbbId gets
 * an export URL for a declaration id from OldDeclareExportServiceImpl and returns its TaxResult
 * unchanged.
 */
package kd.taxc.tpo.service.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.domain.MultiEntityField;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;
import kd.taxc.tpo.business.multidideclare.ExportService;
import kd.taxc.tpo.service.DeclareExportService;
import kd.taxc.tpo.service.OldDeclareExportService;

public class DeclareExportServiceImpl implements DeclareExportService {

    /**
     * Used only by getExportUrlBySbbId, which replaces it with a new instance on every call, so
     * nothing carries over between calls.
     */
    private OldDeclareExportService oldDeclareExportService;

    @Override
    public BaseResult exportResultExcel(DynamicObject targetModelEntity, GetTemplateVo getTemplateVo,Map<String, String> resultMap,
                                        Map<String, MultiEntityField> declareFieldMap,Map<String, FormulaVo> declareLoadFormulaMap) {
        return BaseResult.ok(ExportService.exportResultExcel(targetModelEntity,  getTemplateVo, resultMap, declareFieldMap, declareLoadFormulaMap));
    }

    @Override
    public  BaseResult getbuildExcelPath(String type, Long orgId, Map<String, MultiEntityField> declareFieldMap,  Map<String, FormulaVo> declareLoadFormulaMap,String fileName) {
        return BaseResult.ok(ExportService.getbuildExcelPath(type,  orgId,declareFieldMap,declareLoadFormulaMap,fileName));
    }

    @Override
    public TaxResult<String> getExportUrlBySbbId(Long declareId, String fileName) {
        oldDeclareExportService = new OldDeclareExportServiceImpl();
        return oldDeclareExportService.getExportUrlBySbbId(declareId,fileName);
    }
}
