/*
 * Declares one query for template fields, taking a header DynamicObject.
 */
package kd.taxc.tpo.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

public interface DeclareImportService {
    BaseResult queryTemplateField(DynamicObject headObj);
}
