/* Replacement for the tax base application's declaration data service: the dynamic rows of a declaration. */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public interface TaxDeclareDataService {

    /** The template's dynamic-row areas, each with the rows the declaration holds. */
    List<DynamicRowModel> getDynRowList(DeclareRequestModel request);
}
