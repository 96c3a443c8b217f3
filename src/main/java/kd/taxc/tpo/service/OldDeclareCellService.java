/*
 * Declares the same three cell operations as DeclareCellService, with identical signatures, under
 * a separate interface.
 */
package kd.taxc.tpo.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.DeclareCellConvertParamsDto;
import kd.taxc.bdtaxr.common.dto.DeclareCellDataParamsDto;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public interface OldDeclareCellService {

    TaxResult<Map<String, Object>> getDeclareCellValue(DeclareCellDataParamsDto sourceDto);

    /**
     * The result is the same call shape as getDeclareCellValue, with String values in place of
     * Object.
     */
    TaxResult<Map<String, String>> getDeclareCellValueStr(DeclareCellDataParamsDto sourceDto);

    /**
     * Text-to-value conversion per declaration.
     */
    TaxResult<Map<String, Object>> convertDeclareCellTextToVal(Long sbbId, List<DeclareCellConvertParamsDto> cellParams);
}
