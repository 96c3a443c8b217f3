/* Replacement for the tax base application's declaration data service: the dynamic rows of a declaration. */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public class TaxDeclareDataServiceImpl implements TaxDeclareDataService {

    /**
     * The template's {@code dynrows}, each with the highest saved {@code index} of that area in the
     * declaration (at least 1).
     */
    @Override
    public List<DynamicRowModel> getDynRowList(DeclareRequestModel request) {
        List<DynamicRowModel> list = new ArrayList<>();
        if (request.getTemplateId() == null) {
            return list;
        }
        DynamicObject template = BusinessDataServiceHelper.loadSingle(request.getTemplateId(), TemplateUtils.TEMPLATE_ENTITY);
        if (template == null) {
            return list;
        }
        String detailTable = request.getModelId() == null || request.getId() == null ? null
                : MultiTableEnum.getDeclareTable(request.getModelId()).getDetailTable();
        for (DynamicObject area : template.getDynamicObjectCollection("dynrows")) {
            int rowCount = 1;
            if (detailTable != null) {
                QFilter[] filters = {new QFilter("entryid", "=", request.getId()), new QFilter("dynrowno", "=", area.getString("no"))};
                for (DynamicObject row : QueryServiceHelper.query(detailTable, "index", filters)) {
                    rowCount = Math.max(rowCount, (int) row.getLong("index"));
                }
            }
            DynamicRowModel model = new DynamicRowModel();
            model.setDynRowNo(area.getString("no"));
            model.setKeys(Arrays.asList(area.getString("keys").trim().split("\\s*,\\s*")));
            model.setRowCount(rowCount);
            list.add(model);
        }
        return list;
    }
}
