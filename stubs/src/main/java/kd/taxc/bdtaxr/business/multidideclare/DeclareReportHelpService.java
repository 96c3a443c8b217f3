/* Replacement for the tax base application's declaration helper: the field types of a declaration. */
package kd.taxc.bdtaxr.business.multidideclare;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class DeclareReportHelpService {

    /** The cells' field types, through the tpo DeclareDataService.getFieldsTypeToShow. */
    public static Map<String, EntityField> getEntityFields(DeclareRequestModel request, List<DynamicRowModel> dynRows) {
        BaseResult result = (BaseResult) DispatchServiceHelper.invokeBizService("taxc", "tpo", "DeclareDataService",
                "getFieldsTypeToShow", request.getModelId(), request.getTemplateId(), dynRows);
        return (Map<String, EntityField>) result.getData();
    }
}
