/* Replacement for the tax base application's declaration data service (reached through the dispatcher). */
package kd.taxc.bdtaxr.mservice;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;

public class DeclareService {

    /**
     * Takes a DeclareRequestModel as JSON and gives a DeclareResponseModel as JSON whose data are the
     * declaration's values keyed table#ewblxh#field: the tables of its template when that is in the new
     * store, else those of the type's templates in the old store.
     */
    public String queryData(String json) {
        DeclareRequestModel request = JSON.parseObject(json, DeclareRequestModel.class);
        String sbbId = String.valueOf(request.getId());
        boolean isNew = request.getTemplateId() != null
                && QueryServiceHelper.exists(TemplateUtils.TEMPLATE_ENTITY, new QFilter[]{new QFilter("id", "=", request.getTemplateId())});
        Map<String, String> values = isNew ? TemplateShowUtils.queryData(request.getTemplateId(), sbbId, "#")
                : kd.taxc.bdtaxr.common.taxdeclare.template.TemplateShowUtils.queryData(request.getTemplateType(), sbbId, "#");
        DeclareResponseModel response = new DeclareResponseModel();
        response.setData(values);
        return JSON.toJSONString(response);
    }
}
