package kd.taxc.tpo.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.DeclareCellDataParamsDto;
import kd.taxc.bdtaxr.common.dto.DeclareMainDataParamsDto;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.tpo.service.TccitDeclareDataService;

/**
 * Corporate income tax figures read from the org's old-style (Nxx) declarations.
 */
public class TccitDeclareDataServiceImpl implements TccitDeclareDataService {

    /** Declare type of the corporate income tax declaration. */
    private static final String QYSDS_TYPE = "qysds";

    /** 应纳所得税额 (tax) and 利润总额 (profit) on its A-form main table. */
    private static final String TAX_CELL = "tccit_qysds_a_zb#1#ynsdse";

    private static final String PROFIT_CELL = "tccit_qysds_a_zb#1#lrze";

    /**
     * The tax and profit cells, keyed by cell, of the org's latest declaration within the period.
     */
    @Override
    public TaxResult<Map<String, Object>> getTaxAndProfitAmount(Long orgId, Date taxStartDate, Date taxEndDate) {
        // The main params pick the declaration by org and period; the cell keys pick the figures.
        DeclareMainDataParamsDto mainParams = new DeclareMainDataParamsDto();
        // The tax type and the declare type are both qysds.
        mainParams.setTaxType("qysds");
        mainParams.setDeclareType(QYSDS_TYPE);
        mainParams.setOrgId(orgId);
        mainParams.setStartDate(taxStartDate);
        mainParams.setEndDate(taxEndDate);
        DeclareCellDataParamsDto params = new DeclareCellDataParamsDto();
        params.setMainParams(mainParams);
        params.setCellKeys(Arrays.asList(TAX_CELL, PROFIT_CELL));
        // The figures come from the old-style declarations, keyed by these two cell keys.
        return new OldDeclareCellServiceImpl().getDeclareCellValue(params);
    }
}
