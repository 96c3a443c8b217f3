/*
 * Declares payment-side operations for a declaration, answered as a plain Map or as a TaxResult.
 */
package kd.taxc.tpo.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 申报支付（缴款书）服务类
 *
 */
public interface DeclarePayService {


    /**
     * The amount comes back in a plain Map keyed by String, not in a TaxResult.
     */
    Map<String, Object> getDeferPayAmount(Long declareId);


    /**
     * 根据完税证明编号，获取审核过的完税证明
     * 遍历 tpo_declarepay_t 如果存在同一个完税证明编号则校验不通过，否则校验通过
     * 将缴款书的凭证字号和完税证明编号的值写入到对应的记录
     *
     * @param payList
     * @return
     */
    TaxResult<Map<String,Object>> setElectrictaxnoAndYspzno(List<Map<String,Object>> payList);



}
