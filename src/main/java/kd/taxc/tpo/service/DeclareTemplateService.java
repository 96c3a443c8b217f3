package kd.taxc.tpo.service;

import java.util.Date;

import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.vo.TemplateBuildOptions;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;

/**
 * @Description : 申报模版获取&解析
 */

public interface DeclareTemplateService {

    /**
     * 根据组织id和申报表类型,查询申报模版
     *
     * @param modelId      模型id
     * @param templateType 申报表模版类型
     * @param orgId        组织id
     * @param taxStartDate 征期开始时间
     * @param taxEndDate   征期结束时间
     * @return 申报模版
     */
    BaseResult getBaseTemplate(Long modelId, String templateType, String orgId, Date taxStartDate, Date taxEndDate);

    /**
     * templateNumber is matched within the model.
     */
    BaseResult getBaseTemplateByNumber(Long modelId, String templateNumber);

    /**
     * 获取申报模版结构,包含动态列头,及申报数据的列头和申报数据抬头
     *
     * @param params 申报表模版入参
     * @return 申报表格结构
     */
    BaseResult parseTemplate(GetTemplateVo params);

    /**
     * 获取模板结构
     * @param templateId
     * @param options
     * @return
     */
    BaseResult getTemplateStructrue(Long templateId, TemplateBuildOptions options);


}
