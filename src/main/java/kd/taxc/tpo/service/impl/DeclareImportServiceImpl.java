/*
 * Reads the fields of an import template for a target model entity by delegating to ImportService
 * and wrapping the result in BaseResult.ok.
 */
package kd.taxc.tpo.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.tpo.business.multidideclare.ImportService;
import kd.taxc.tpo.service.DeclareImportService;

public class DeclareImportServiceImpl implements DeclareImportService {

    @Override
    public BaseResult queryTemplateField(DynamicObject targetModelEntity) {
        return BaseResult.ok(ImportService.queryTemplateField(targetModelEntity));
    }
}
