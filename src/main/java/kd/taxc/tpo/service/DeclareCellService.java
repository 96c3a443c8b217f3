/*
 * Declares reading declaration cell values from a DeclareCellDataParamsDto, as objects or as
 * strings, and converting cell text to values for one sbbId, each wrapped in a TaxResult.
 */
package kd.taxc.tpo.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.DeclareCellConvertParamsDto;
import kd.taxc.bdtaxr.common.dto.DeclareCellDataParamsDto;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public interface DeclareCellService {

    TaxResult<Map<String, Object>> getDeclareCellValue(DeclareCellDataParamsDto sourceDto);

    /**
     * Takes the same argument as getDeclareCellValue, but the values are Strings.
     */
    TaxResult<Map<String, String>> getDeclareCellValueStr(DeclareCellDataParamsDto sourceDto);

    /**
     * Converts display text into values for the cells of the given declaration.
     */
    TaxResult<Map<String, Object>> convertDeclareCellTextToVal(Long sbbId, List<DeclareCellConvertParamsDto> cellParams);
}
