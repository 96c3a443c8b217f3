package kd.taxc.tpo.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @Description 退税计提信息API
 */
public interface TaxRefundInfoService {

    /**
     * 批量新增退税计提
     */
    Map<String, Object> addTaxRefundInfo(List<Map<String, Object>> taxRefundInfoList);

    /**
     * 批量新增或修改退税计提,通过单据编号和单据分录号区分
     */
    Map<String, Object> addOrUpdateTaxRefund(List<Map<String, Object>> taxRefundInfo);

    /**
     * 批量删除退税计提
     */
    Map<String, Object> deleteTaxRefundInfo(List<String> declareNum);

    /**
     * 根据组织、申报类型、税种及税款所属期过滤. 查询退税计提单据id列表
     */
    Map<String, Object> queryTaxRefundInfo(List<Long> orgIds, List<String> declareTypes, List<Long> taxTypes, Map<Date, Date> periods);

    /**
     * 查询退税计提单据,根据关联单据编号、申报类型及税种
     */
    Map<String, Object> getTaxRefundByBillId(List<String> billIds, String declareType, Long taxType);
}
