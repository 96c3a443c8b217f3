/*
 * Serves payment-related declaration calls. getDeferPayAmount answers with fixed zero amounts
 * under current and last, whatever declareId is passed. setElectrictaxnoAndYspzno hands the pay
 * records to DeclarePayServiceHelper and maps its outcome to a TaxResult. A failed helper result
 * gives code 500 with the helper's message and data, a KDBizException gives its error code and
 * message, and success gives code 200 with an empty list.
 */
package kd.taxc.tpo.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.utils.ServiceInvokeUtils;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tpo.business.declare.DeclarePayServiceHelper;
import kd.taxc.tpo.common.vo.ResultResponse;
import kd.taxc.tpo.service.DeclarePayService;

/**
 * 申报缴款相关复用服务实现类
 *
 */
public class DeclarePayServiceImpl implements DeclarePayService {

    /**
     * Entity key for pay records, exposed as a public constant.
     */
    public static final String PAY_RECORD_ENTITY = "bdtaxr_pay_record";

    @Override
    public Map<String, Object> getDeferPayAmount(Long declareId) {
        Map<String, BigDecimal> result = new HashMap<>();
        // new BigDecimal(0) has scale 0, so both amounts compare equal to BigDecimal.ZERO.
        result.put("current", new BigDecimal(0));
        result.put("last", new BigDecimal(0));
        return ServiceResultUtils.returnResultHandler(result);
    }


    @Override
    public TaxResult<Map<String, Object>> setElectrictaxnoAndYspzno(List<Map<String, Object>> payInfoList){
        try {
            ResultResponse result = DeclarePayServiceHelper.setElectrictaxnoAndYspzno(payInfoList);
            if (!result.getSuccess()) {
                return ServiceInvokeUtils.createTaxResult(Map.class, ServiceResultUtils.returnResultHandler(false, "500", result.getMessage(), result.getData()));
            }
        } catch (KDBizException e) {
            // Only KDBizException is caught here; any other runtime exception propagates to the
            // caller.
            return ServiceInvokeUtils.createTaxResult(Map.class, ServiceResultUtils.returnResultHandler(false, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), new ArrayList<>()));
        }
        return ServiceInvokeUtils.createTaxResult(Map.class, ServiceResultUtils.returnResultHandler(true, "200", "success", new ArrayList<>()));
    }


}
