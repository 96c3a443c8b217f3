/* Replacement for the tax base application's save check of a declaration. */
package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

public interface TaxDeclareCheckService {

    /** Code 500 with a message stops the save. {@code view} is the form, null outside a form. */
    BaseResult beforeSaveCheck(Object view, Map<String, String> newData, DeclareResponseModel responseModel);
}
