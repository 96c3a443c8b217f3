package kd.taxc.tpo.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * Field metadata, data querying, calculation, checking and saving for declaration tables.
 */
public interface DeclareDataService {

    /**
     * 获取当前版本模版的所有字段和类型
     * @param modelId 模型id
     * @param templateId 模版id
     * @param dynList 申报表格动态行
     * @return
     */
    BaseResult getFieldsTypeToShow(Long modelId, Long templateId, List<DynamicRowModel> dynList);

    /**
     * 获取当前版本模版的所有字段和类型(增加版本号和税款所属期)
     * @param modelId
     * @param templateId
     * @param dynList
     * @return
     */
    BaseResult getFieldsTypeToShowByVersion(Long modelId, Long templateId, List<DynamicRowModel> dynList,String startDate,String endDate);

    /**
     * 获取当前版本模版的所有字段和类型
     * @param templateId 模版id
     * @return
     */
    BaseResult getAllFieldTypeToShow(Long templateId);

    /**
     * 获取页面列表字段和类型
     * @param fieldMap 元数据信息
     * @param tableModels 申报表格dto
     * @return
     */
    BaseResult getAllFieldsType(Map<String, EntityField> fieldMap, List<DynamicRowModel> tableModels);

    /**
     * 查询数据（SQLForKYC对象里字段）
     * @param params 申报请求参数[1 表单id、2 数据主体、3 租户、4 申报模版id]
     * @return 参数请求结果
     */
    BaseResult queryData(DeclareRequestModel params);

    /**
     * Queries source data for one declaration id.
     */
    TaxResult queryDeclareTaxSourceData(Long sbbId);

    /**
     * Like queryDeclareTaxSourceData, from the declaration tables of the model (null: the old-style tables).
     */
    TaxResult unitedQueryData(Long modelId, Long sbbId);

    /**
     * 表格计算表格查询-计算-绘值
     * @param params 申报请求参数[1 表单id、2 数据主体、3 租户、4 申报模版id]
     * @param formulas 表样公式
     * @param tableModels 申报表格dto
     * @param fieldsMap 元数据信息 fieldName,entityField
     * @return 申报表格请求结果
     */
    BaseResult calculateData(DeclareRequestModel params, FormulaCollectionVo formulas, List<DynamicRowModel> tableModels, Map<String, EntityField> fieldsMap);

    /**
     * 变化数据
     * @param responseModel 申报响应rsponse
     * @param requestModel 申报请求
     * @param field2position 字段位置
     * @param position2field 位置字段
     * @param fieldsMap 元数据证
     * @return 申报请求结果(FromSum Tables)
     */
    BaseResult changeData(DeclareResponseModel responseModel, DeclareRequestModel requestModel, Map<String, String> field2position, Map<String, String> position2field, Map<String, EntityField> fieldsMap);

    /**
     * 保存申报数据 (存取数规则取出的数值到申报表)
     * @param saveData 申报数据dto
     * @return 申报数据更新结果
     */
    BaseResult saveTaxDeclareData(TaxDeclareSaveDataDto saveData);

    /**
     * Checks the field values in fieldMap against their types and the options of their cell type formulas.
     */
    BaseResult checkData(Map<String, Object> fieldMap, Map<String, FormulaVo> celltypeFormulas, Map<String, EntityField> cellFieldMap);

    /**
     * The values of srcMap in display form.
     */
    BaseResult changeToShow(Map<String, String> srcMap, Map<String, FormulaVo> celltypeFormulas, Map<String, EntityField> fieldsMap);

    /**
     * checkFormulas maps each key to a list of formulas, unlike checkData, which takes one formula
     * per key.
     */
    BaseResult calCheckFormulas(DeclareRequestModel requestModel, Map<String, String> data,Map<String, List<FormulaVo>> checkFormulas, Map<String, EntityField> fieldsMap);

    /**
     * field2position is a raw Map, so its key and value types are not checked at compile time.
     */
    BaseResult calStyleFormulas(Map<String, String> data,Map field2position, Map<String, EntityField> fieldsMap, List<DynamicRowModel> dynRowList, List<FormulaVo> styleFormulas);

    /**
     * Saves values, keyed by cell, into the saved declaration sbbid.
     */
    BaseResult saveHisTaxDeclareData(Long sbbid,Map<String, Object> values);

    /**
     * formMap supplies form values alongside the request parameters.
     */
    BaseResult queryHistoryData(DeclareRequestModel params, Map<String, Object> formMap);
}
