/*
 * Exposes template lookup, parsing and structure building as a service. Each method delegates to
 * MultiDiTemplateHelper and wraps the returned value in BaseResult.ok, so whenever the helper
 * returns, the caller gets a success result whose data is that object. Nothing is caught here, so
 * helper exceptions reach the caller.
 */
package kd.taxc.tpo.service.impl;

import java.util.Date;

import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.vo.TemplateBuildOptions;
import kd.taxc.bdtaxr.common.vo.TemplateStructureVo;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;
import kd.taxc.tpo.business.multidideclare.MultiDiTemplateHelper;
import kd.taxc.tpo.service.DeclareTemplateService;

public class DeclareTemplateServiceImpl implements DeclareTemplateService {

    @Override
    public BaseResult getBaseTemplate(Long modelId, String templateType, String orgid, Date startDate, Date endDate) {
        // The base template is selected by model, template type, org id and the period given by
        // startDate and endDate.
        TemplateVo templateVo = MultiDiTemplateHelper.getBaseTemplate(modelId, templateType, orgid, startDate, endDate);
        return BaseResult.ok(templateVo);
    }

    @Override
    public BaseResult getBaseTemplateByNumber(Long modelId, String templateNumber) {
        TemplateVo templateVo = MultiDiTemplateHelper.getBaseTemplateByNumber(modelId, templateNumber);
        return BaseResult.ok(templateVo);
    }

    @Override
    public BaseResult parseTemplate(GetTemplateVo getTemplateVo) {
        return BaseResult.ok(MultiDiTemplateHelper.parseTemplate(getTemplateVo));
    }

    @Override
    public BaseResult getTemplateStructrue(Long templateId, TemplateBuildOptions buildOptions) {
        TemplateStructureVo templateVo = MultiDiTemplateHelper.getTemplateStructrue(templateId, buildOptions);
        return BaseResult.ok(templateVo);
    }

}
