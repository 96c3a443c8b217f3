/*
 * Adapts declaration data operations to BaseResult or TaxResult responses. Most methods forward
 * their arguments to MultiDataService and wrap its return in BaseResult.ok. unitedQueryData has
 * its own logic: doSetRequestModel builds a DeclareRequestModel from the declaration header row. A
 * null modelId then sends the query as JSON to the remote bdtaxr DeclareService, while a non-null
 * modelId queries MultiDataService in process.
 */
package kd.taxc.tpo.service.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.tpo.business.declare.NxxDeclareMainService;
import kd.taxc.tpo.business.multidideclare.MultiDataService;
import kd.taxc.tpo.business.multidideclare.MultiDeclareMainService;
import kd.taxc.tpo.service.DeclareDataService;

public class DeclareDataServiceImpl implements DeclareDataService {
    @Override
    public BaseResult getFieldsTypeToShow(Long modelId, Long templateId, List<DynamicRowModel> dynList) {
        Map<String, EntityField> entityFields = MultiDataService.getFieldsTypeToShow(modelId, templateId, dynList);
        return BaseResult.ok(entityFields);
    }

    @Override
    public BaseResult getFieldsTypeToShowByVersion(Long modelId, Long templateId, List<DynamicRowModel> dynList,String startDate,String endDate) {
        // Unlike getFieldsTypeToShow, this variant also passes the period start and end, parsed
        // from strings with DateUtils.stringToDate.
        Map<String, EntityField> entityFields = MultiDataService.getFieldsTypeToShowByVersion(modelId, templateId, dynList, DateUtils.stringToDate(startDate), DateUtils.stringToDate(endDate));
        return BaseResult.ok(entityFields);
    }

    @Override
    public BaseResult getAllFieldTypeToShow(Long templateId) {
        return BaseResult.ok(MultiDataService.getAllFieldTypeToShow(templateId));
    }

    @Override
    public BaseResult getAllFieldsType(Map<String, EntityField> typeMap, List<DynamicRowModel> dynList) {
        return BaseResult.ok( MultiDataService.getAllFieldsType(typeMap, dynList));
    }

    @Override
    public BaseResult queryData(DeclareRequestModel declareModel) {
        return BaseResult.ok(MultiDataService.queryData(declareModel));
    }

    @Override
    public TaxResult unitedQueryData(Long modelId,Long sbbId) {
        // Only the data of this TaxResult is set below; no other field is touched.
        TaxResult taxResult = new TaxResult();
        // Built before branching because both paths query with the same model, read by sbbId from
        // the header table that modelId selects.
        DeclareRequestModel declareModel=  doSetRequestModel(modelId,sbbId);
        if(modelId==null){
            // The remote call takes the request model serialized to a JSON string and returns a
            // JSON string, which is deserialized into a DeclareResponseModel.
            String result = (String)DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "DeclareService", "queryData", new Object[]{SerializationUtils.toJsonString(declareModel)});
            taxResult.setData(SerializationUtils.fromJsonString(result, DeclareResponseModel.class));
        }else{
            // A non-null modelId is queried locally through MultiDataService with the same request
            // model.
            taxResult.setData(MultiDataService.queryData(declareModel));
        }
        return taxResult;
    }

    @Override
    public TaxResult queryDeclareTaxSourceData(Long sbbId) {
        // Always takes the null-modelId path, so the header comes from the Nxx table and the query
        // goes through the remote DeclareService.
        return unitedQueryData(null, sbbId);
    }

    /**
     * Copies the period (skssqq, skssqz), the org and the template details from the declaration
     * header into a new request model whose id is sbbId. The branches differ in source table and
     * field paths: the Nxx header holds templateid as a string, parsed with Long.valueOf, and type
     * as a plain field, while a multi-table header holds templateid.id and templatetype.id
     * references.
     */
    private DeclareRequestModel doSetRequestModel(Long modelId,Long sbbId){
        DeclareRequestModel declareModel = new DeclareRequestModel();
        declareModel.setId(sbbId);
        if(modelId==null){
            DynamicObject  main = NxxDeclareMainService.queryDeclareMainById(sbbId);
            // Long.valueOf throws NumberFormatException if the stored templateid is not a decimal
            // number.
            declareModel.setTemplateId(Long.valueOf(main.getString("templateid")));
            declareModel.setTemplateType(main.getString("type"));
            declareModel.setSkssqq(main.getString("skssqq"));
            declareModel.setSkssqz(main.getString("skssqz"));
            declareModel.setOrgId(main.getLong("org.id"));

        }else {
            // MultiTableEnum.getDeclareTable maps modelId to the declaration header table to read
            // from.
            DynamicObject main =  MultiDeclareMainService.queryDeclareMainById(MultiTableEnum.getDeclareTable(modelId), sbbId);
            declareModel.setTemplateId(main.getLong("templateid.id"));
            declareModel.setTemplateType(main.getString("templatetype.id"));
            declareModel.setSkssqq(main.getString("skssqq"));
            declareModel.setSkssqz(main.getString("skssqz"));
            declareModel.setOrgId(main.getLong("org.id"));
        }
      return declareModel;
    }

    @Override
    public BaseResult calculateData(DeclareRequestModel declareModel, FormulaCollectionVo formulas, List<DynamicRowModel> dynRowList, Map<String, EntityField> typeMap) {
        // calculateData is backed by MultiDataService.refreshData, not by a method of the same
        // name.
        return BaseResult.ok(MultiDataService.refreshData(declareModel, formulas, dynRowList, typeMap));
    }

    @Override
    public BaseResult changeData(DeclareResponseModel responseModel, DeclareRequestModel requestModel, Map<String, String> field2position, Map<String, String> position2field, Map<String, EntityField> typeMap) {
        return BaseResult.ok(MultiDataService.changeData(responseModel, requestModel, field2position, position2field, typeMap));
    }

    @Override
    public BaseResult saveTaxDeclareData(TaxDeclareSaveDataDto saveDataDto) {
        return BaseResult.ok(MultiDataService.saveTaxDeclareData(saveDataDto));
    }

    @Override
    public BaseResult checkData(Map<String, Object> argsMap, Map<String, FormulaVo> celltypeFormulas, Map<String, EntityField> typeMap) {
        return BaseResult.ok(MultiDataService.checkData(argsMap, celltypeFormulas, typeMap));
    }

    @Override
    public BaseResult changeToShow(Map<String, String> srcMap, Map<String, FormulaVo> celltypeFormulas, Map<String, EntityField> typeMap) {
        return BaseResult.ok(MultiDataService.changeToShow(srcMap, celltypeFormulas, typeMap));
    }

    @Override
    public BaseResult calCheckFormulas(DeclareRequestModel requestModel, Map<String, String> data, Map<String, List<FormulaVo>> formula, Map<String, EntityField> typeMap) {
        return BaseResult.ok(MultiDataService.calCheckFormulas(requestModel, data, formula, typeMap));
    }

    @Override
    public BaseResult calStyleFormulas(Map<String, String> data, Map field2position, Map<String, EntityField> typeMap, List<DynamicRowModel> dynRowList, List<FormulaVo> formulaVos) {
        return  BaseResult.ok(MultiDataService.calStyleFormulas(data, field2position, typeMap, dynRowList,formulaVos));
    }

    @Override
    public BaseResult saveHisTaxDeclareData(Long sbbid, Map<String, Object> values) {
        // Not wrapped in BaseResult.ok: MultiDataService already returns a BaseResult, which is
        // passed through as is.
        return MultiDataService.saveHisTaxDeclareData(sbbid,values);
    }

    @Override
    public BaseResult queryHistoryData(DeclareRequestModel declareModel, Map<String, Object> customParams) {
        return BaseResult.ok(MultiDataService.queryHistoryData(declareModel,customParams));
    }

}
