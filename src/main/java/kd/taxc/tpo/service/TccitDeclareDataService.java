/*
 * Declares one query by organization and a Date period that returns a TaxResult map.
 */
package kd.taxc.tpo.service;

import java.util.Date;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.TaxResult;

public interface TccitDeclareDataService {

    TaxResult<Map<String, Object>> getTaxAndProfitAmount(Long orgId, Date taxStartDate, Date taxEndDate);


    
}
