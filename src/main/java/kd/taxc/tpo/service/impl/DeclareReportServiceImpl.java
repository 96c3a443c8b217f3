/*
 * Runs a tax declaration report from a JSON request through to saving it. declareReport fills in a
 * missing declaration id and base template, merges business parameters for the template type, and
 * loads dynamic rows and field types. calculateData then evaluates the calculation formulas into a
 * response model. The response data is completed with base data, formatted for display, checked
 * against check formulas, and passed to saveDeclareReport, which runs a pre-save check, converts
 * values to database format and persists them. Optional extensions, chosen by template type, run
 * after calculation and after a successful save.
 */
package kd.taxc.tpo.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.multidideclare.DeclareReportHelpService;
import kd.taxc.bdtaxr.business.service.taxdeclare.BaseDataService;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.BaseDataServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareDataServiceImpl;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.DeclareReportCalculateFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.DeclareReportCalculateService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.DeclareReportSaveFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;
import kd.taxc.bdtaxr.common.declare.initparam.InitParamsService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.enums.DeclareServiceEnum;
import kd.taxc.bdtaxr.common.refactor.declare.savecheck.TaxDeclareCheckFactory;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare.TaxDeclarePluginService;
import kd.taxc.bdtaxr.formplugin.taxdeclare.TaxDeclarePlugin;
import kd.taxc.tpo.business.multidideclare.MultiDataService;
import kd.taxc.tpo.business.multidideclare.MultiFormulaService;
import kd.taxc.tpo.service.DeclareReportService;

public class DeclareReportServiceImpl implements DeclareReportService {
    //日志对象
    private static Log logger = LogFactory.getLog(TaxDeclarePlugin.class);
    //基础数据取值业务接口
    private BaseDataService baseDataService = new BaseDataServiceImpl();
    //取动态行的数据
    private TaxDeclareDataService taxDeclareDataService = new TaxDeclareDataServiceImpl();
    //报表计算后扩展处理
    private DeclareReportCalculateService declareReportCalculateService;
    //报表保存后扩展处理
    private DeclareReportSaveService declareReportSaveService;

    /**
     * Returns a result map built by ServiceResultUtils: success with code "200" and the shown
     * data, or failure with code "500". Throws KDBizException when no declaration id can be
     * obtained. The request model is changed in place (id, template, business map), and each later
     * step reads it in that order.
     */
    @Override
    public Map<String, Object> declareReport(String request) {
        DeclareRequestModel requestModel = SerializationUtils.fromJsonString(request,DeclareRequestModel.class);
        Long sbbid = requestModel.getId();
        // A request without an id gets a new one from generateSBBId(null); if that also yields
        // null, processing stops with an exception before any template or formula work.
        if (sbbid == null) {
            sbbid = TaxDeclarePluginService.generateSBBId(null);
            if (sbbid == null) {
                throw new KDBizException("No Sbb Data !");
            }
            requestModel.setId(sbbid);
        }
        // 取主模板
        Long templateId = requestModel.getTemplateId();
        // Without a template id, the base template is looked up by model, template type, org and
        // the period start and end dates, both parsed as "yyyy-MM-dd". Its id and template are
        // then stored on the request.
        if (templateId == null) {
            TemplateVo templateVo = (TemplateVo)DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_BASE_TEMPLATE,
                    requestModel.getModelId(),requestModel.getTemplateType(), String.valueOf(requestModel.getOrgId()),
                    DateUtils.stringToDate(requestModel.getSkssqq(), "yyyy-MM-dd"),DateUtils.stringToDate(requestModel.getSkssqz(), "yyyy-MM-dd"));
            requestModel.setTemplateId(templateVo.getTemplateId());
            requestModel.setBaseTemplate(templateVo.getTemplate());
        }
        // 公共参数构造
        // Common business parameters depend on the template type and are merged into the request's
        // own business map, so later steps and save extensions see them.
        Map<String, String> businessMap = InitParamsService.getInitParams(requestModel.getTemplateType()).buildBizParam(requestModel);
        requestModel.getBusinessMap().putAll(businessMap);
        List<DynamicRowModel> dynList = taxDeclareDataService.getDynRowList(requestModel);// 取动态行的数据
        // Field types are derived from the request and the dynamic rows. The same map is used for
        // formatting, check-formula evaluation and save conversion.
        Map<String, EntityField> typeMap = DeclareReportHelpService.getEntityFields(requestModel,dynList);

        DeclareResponseModel responseModel = calculateData(requestModel,dynList,typeMap);

        TaxDeclarePluginService.checkResponse(requestModel,responseModel);// 校验响应结果
        // Falls back to an empty map when the response has no data, while the raw, possibly null,
        // data is still passed separately to the base-data query.
        Map<String, String> showData = (responseModel.getData() == null ? new HashMap<>(0) : responseModel.getData());

        baseDataService.queryBaseDataMulti(showData, responseModel.getData(), responseModel.getDynRowList(), requestModel, responseModel.getAllFormulas().getCelltypeFormulas());// 基础数据取值
        showData = MultiDataService.changeToShow(showData, responseModel.getAllFormulas().getCelltypeFormulas(), typeMap);// 格式化数据
        if (showData == null) {
            return ServiceResultUtils.returnResultHandler(false, "500", "save fail",null);
        }
        // showData was reassigned from changeToShow's result, so base data is queried again on the
        // map that is now shown and saved.
        baseDataService.queryBaseDataMulti(showData, responseModel.getData(), responseModel.getDynRowList(), requestModel, responseModel.getAllFormulas().getCelltypeFormulas());// 基础数据取值
        // Check formulas depend on the template id and the dynamic rows returned in the response.
        // They are evaluated against the formatted showData.
        Map<String, List<FormulaVo>> checkFormulas = MultiFormulaService.getCheckFormulas(requestModel.getTemplateId(),responseModel.getDynRowList());

        MultiDataService.calCheckFormulas(requestModel, showData, checkFormulas,typeMap);

        // showData is passed as both currMap and newData. saveDeclareReport replaces currMap with
        // a database-formatted copy of newData, so only newData's content matters.
        BaseResult baseResult = saveDeclareReport(requestModel,responseModel,showData,showData,typeMap);

        // Only code 500 produces a failure map; every other code leads to the "200" response.
        if(baseResult.getCode() == 500){
            return ServiceResultUtils.returnResultHandler(false, "500", baseResult.getMessage(),showData);
        }
        return ServiceResultUtils.returnResultHandler(true, "200", "save success", showData);
    }

    /**
     * Loads the calculation formulas and the cell-type (format) formulas, attaching the latter to
     * the collection. It evaluates each formula key, and refreshData then builds the response from
     * the formulas, dynamic rows and field types. A template-type calculate extension, if one
     * exists, may replace that response.
     */
    private DeclareResponseModel calculateData(DeclareRequestModel requestModel,List<DynamicRowModel> dynList,Map<String, EntityField> typeMap) {
        FormulaCollectionVo allFormulas = MultiFormulaService.getCalFormulas(requestModel, dynList);
        Map<String, FormulaVo> cellTypeFormulas = MultiFormulaService.getCellTypeFormulas(requestModel.getTemplateId(), dynList);//获取格式设置的公式
        allFormulas.setCelltypeFormulas(cellTypeFormulas);
        Map<String, FormulaVo> formulaVoMap = allFormulas.getFormulas();
        Map<String, Map<String, String>> qformulasMap = allFormulas.getQformulas();

        // 循环计算公式的值
        for (String key : formulaVoMap.keySet()) {
            // A fresh scratch map per key, not read after calValues returns.
            Map<String, String> v = new HashMap<>();
            TaxDeclarePluginService.calValues(qformulasMap,formulaVoMap, key, v);
        }
        DeclareResponseModel responseModel = MultiDataService.refreshData(requestModel, allFormulas, dynList,typeMap);
        declareReportCalculateService = DeclareReportCalculateFactory.createHandler(requestModel.getTemplateType());
        if (declareReportCalculateService != null) {
            responseModel =   declareReportCalculateService.afterCalculate(requestModel,responseModel,dynList,typeMap);
        }

        // Set after the extension so the dynamic rows and formulas are present even when the
        // extension returned a new model; declareReport reads both from here.
        responseModel.setDynRowList(dynList);//设置动态行
        responseModel.setAllFormulas(allFormulas);//设置公式计算
        return  responseModel;
    }


    /**
     * Runs the template-type pre-save check and stops on code 500 before anything is persisted.
     * Otherwise it saves through a DTO carrying both database-formatted and raw values. Returns a
     * fresh OK result when the save succeeds with data; otherwise the check result, carrying the
     * save's code and message when the save reported a non-OK code.
     */
    @Override
    public BaseResult saveDeclareReport(DeclareRequestModel requestModel, DeclareResponseModel responseModel,
                       Map<String, String> currMap, Map<String, String> newData, Map<String, EntityField> typeMap){


        //校验
        BaseResult baseResult =  TaxDeclareCheckFactory.createHandler(requestModel.getTemplateType())
                .beforeSaveCheck(null,newData,responseModel);
        if(500 == baseResult.getCode()){
            return baseResult;
        }
        // The incoming currMap is discarded; it becomes newData converted to database formats via
        // typeMap.
        currMap = DataFormatUtils.batchDataToDbTypeFormat(newData, typeMap);
        Map<String, String> resultMap = null;

        TaxDeclareSaveDataDto saveDataDto = new TaxDeclareSaveDataDto();
        saveDataDto.setModelId(requestModel.getModelId());
        saveDataDto.setOrgId(requestModel.getOrgId());
        saveDataDto.setSbbId(requestModel.getId());
        saveDataDto.setSkssqq(requestModel.getSkssqq());
        saveDataDto.setSkssqz(requestModel.getSkssqz());
        saveDataDto.setTemplateType(requestModel.getTemplateType());
        saveDataDto.setRefresh(requestModel.getRefresh());
        saveDataDto.setCustomEvent(requestModel.getCustomEvent());
        saveDataDto.setUniKey(requestModel.getUniKey());
        saveDataDto.setCurrMap(currMap);
        saveDataDto.setTypeMap(typeMap);
        saveDataDto.setNewMaps(newData);
        saveDataDto.setExtendParams(requestModel.getExtendParams());
        BaseResult saveResult = MultiDataService.saveTaxDeclareData(saveDataDto);
        // Success requires a non-null result, non-null data and a code equal to BaseResult.OK; the
        // data is then cast to a string map.
        if (saveResult != null &&saveResult.getData() != null &&  BaseResult.OK.equals(saveResult.getCode())) {
            resultMap = (Map<String, String>) saveResult.getData();
            declareReportSaveService = DeclareReportSaveFactory.createHandler(requestModel.getTemplateType());
            if (declareReportSaveService != null) {
                //重新封装下传入的参数
                Map<String,Object> requestMap = new HashMap<>(1);
                if(requestModel.getExtendParams() != null){
                    requestMap.putAll(requestModel.getExtendParams());
                }
                requestMap.put("orgId",requestModel.getOrgId());
                requestMap.put("skssqq",requestModel.getSkssqq());
                requestMap.put("skssqz",requestModel.getSkssqz());
                requestMap.put("Id",requestModel.getId());
                requestMap.putAll(requestModel.getBusinessMap());
                requestMap.put("remarks",requestModel.getBusinessValue("remarks"));
                Map<String,Object> resultObjectMap = new HashMap<>(resultMap);
                declareReportSaveService.saveBusinessData(requestMap,resultObjectMap);
            }
            return BaseResult.ok();
        }
        else if(saveResult != null && !BaseResult.OK.equals(saveResult.getCode())){
            baseResult.setCode(saveResult.getCode());
            baseResult.setMessage(saveResult.getMessage());
        }
        return baseResult;
    }
}
