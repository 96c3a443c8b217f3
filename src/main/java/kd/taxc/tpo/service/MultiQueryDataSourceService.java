/*
 * Declares two sums over a dataSource string, each returned as a TaxResult<BigDecimal>.
 */
package kd.taxc.tpo.service;

import java.math.BigDecimal;

import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * @Description : 取数服务类
 */
public interface MultiQueryDataSourceService {

    TaxResult<BigDecimal> queryDataSourceWithDraftSum(String dataSource);

    TaxResult<BigDecimal> queryDataSourceWithDeclareSum(String dataSource);

}
