/* Replacement for the tax base application's extension point: sheets to hide in an exported declaration. */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service;

import java.util.List;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface DeclareReportHideService {

    /** The names of the sheets to hide. */
    List<String> hideSheets(DeclareRequestModel requestModel);
}
