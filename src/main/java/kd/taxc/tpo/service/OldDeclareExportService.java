package kd.taxc.tpo.service;

import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Same signature as DeclareExportService.getExportUrlBySbbId.
 */
public interface OldDeclareExportService {
    /**
     * Returns the export URL for one declaration, the file named fileName (blank: by type and org).
     */
    TaxResult<String> getExportUrlBySbbId(Long declareId, String fileName);
}
