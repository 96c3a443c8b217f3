/*
 * Declares reference checks over Long id lists, each returning a TaxResult.
 */
package kd.taxc.tpo.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * @Description : 申报公共基础数据服务
 */
public interface DeclareBaseDataService {

    TaxResult<Map<String, Boolean>> checkReferenceBatch(Map<String, List<Long>> params);

    TaxResult<Boolean> checkReference(String entityName, List<Long> ids);

    /**
     * Yields one Boolean per id, keyed by Long, where checkReference yields a single Boolean.
     */
    TaxResult<Map<Long, Boolean>> checkSingleReference(String entityName, List<Long> ids);


}
