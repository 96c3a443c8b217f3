/*
 * Delegates reading declaration cell values, either raw or as formatted strings, and converting
 * cell text to values to OldDeclareCellServiceImpl, returning its TaxResult unchanged.
 */
package kd.taxc.tpo.service.impl;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.DeclareCellConvertParamsDto;
import kd.taxc.bdtaxr.common.dto.DeclareCellDataParamsDto;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.tpo.service.DeclareCellService;
import kd.taxc.tpo.service.OldDeclareCellService;

public class DeclareCellServiceImpl implements DeclareCellService {

    /**
     * Holds the delegate most recently created. Every method assigns a fresh
     * OldDeclareCellServiceImpl here before using it, so the field is never read unset and no
     * delegate state carries over between calls.
     */
    private OldDeclareCellService oldDeclareCellService;

    /**
     * 取到申报中单元格的值
     */
    @Override
    public TaxResult<Map<String, Object>> getDeclareCellValue(DeclareCellDataParamsDto declareCellDataParamsDto){
        // Created per call rather than in a constructor, so the field stays null until the first
        // method runs.
        oldDeclareCellService = new OldDeclareCellServiceImpl();
        return oldDeclareCellService.getDeclareCellValue(declareCellDataParamsDto);
    }

    /**
     * 取到申报中单元格的值,返回结果为格式化后的string
     */
    @Override
    public TaxResult<Map<String, String>> getDeclareCellValueStr(DeclareCellDataParamsDto declareCellDataParamsDto){
        oldDeclareCellService = new OldDeclareCellServiceImpl();
        return oldDeclareCellService.getDeclareCellValueStr(declareCellDataParamsDto);
    }

    /**
     * 单元格转换
     */
    @Override
    public TaxResult<Map<String, Object>> convertDeclareCellTextToVal(Long declareId, List<DeclareCellConvertParamsDto> declareCellParamsList){
        oldDeclareCellService = new OldDeclareCellServiceImpl();
        return oldDeclareCellService.convertDeclareCellTextToVal(declareId,declareCellParamsList);
    }

}
