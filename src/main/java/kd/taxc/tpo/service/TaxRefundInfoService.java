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
    Map<String, Object> deleteTaxRefundInfo(List<String> taxRefundInfoIds);

    /**
     * 根据组织以过滤可见性及日期范围过滤. 查询退税计提列表。 logOrgId, 指定了核算组织(logOrgId),就会在可见的基础上,再过滤
     */
    Map<String, Object> queryTaxRefundInfo(List<Long> orgIdList, List<String> typeList, List<Long> logOrgIdList, Map<Date, Date> date);

    /**
     * 查询退税计提单据,根据关联单据,如果orgId指定了,则会考虑可见
     */
    Map<String, Object> getTaxRefundByBillId(List<String> type, String number, Long orgId);
}
