package kd.taxc.tpo.service;

import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Same signature as DeclareExportService.getExportUrlBySbbId.
 */
public interface OldDeclareExportService {
    /**
     * Returns the export URL for one declaration, based on the given template URL.
     */
    TaxResult<String> getExportUrlBySbbId(Long declareId, String templateUrl);
}
