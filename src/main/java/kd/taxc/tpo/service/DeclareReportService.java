/*
 * Declares reporting a declaration from a request String and saving the resulting response data.
 */
package kd.taxc.tpo.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public interface DeclareReportService {

    /**
     * request is the declaration request as JSON.
     */
    Map<String, Object> declareReport(String request);

    /**
     * Takes the request and response models, both field-position maps (one for each direction) and
     * the field metadata.
     */
    BaseResult saveDeclareReport(DeclareRequestModel params, DeclareResponseModel responseData, Map<String, String> field2position, Map<String, String> position2field, Map<String, EntityField> fieldsMap);
}
