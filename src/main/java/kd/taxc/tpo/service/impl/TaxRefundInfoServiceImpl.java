/*
 * Exposes tax refund operations as plain maps with success, code, message and data entries.
 * Saving, updating and deleting are passed to TaxRefundInfoServer. Its ResultResponse, or a
 * KDBizException, is turned into that map through createReturnResultObject. Querying by org, type
 * and period is also passed to the server, while lookup by bill id queries tpo_tax_refund_info
 * directly. Every success case returns code "200".
 */
package kd.taxc.tpo.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tpo.business.taxrefund.TaxRefundInfoServer;
import kd.taxc.tpo.common.vo.ResultResponse;
import kd.taxc.tpo.service.TaxRefundInfoService;

public class TaxRefundInfoServiceImpl implements TaxRefundInfoService {

    /**
     * One server instance is created per service instance and shared by every call on it.
     */
    private TaxRefundInfoServer taxRefundInfoServer = new TaxRefundInfoServer();

    /**
     * 保存退税信息
     *
     * @param drawbackInfo 退税信息集合
     * @return 返回参数 <br>
     * success true:成功 false：失败 <br>
     * code 200：成功 500：失败，异常时为异常的错误码 <br>
     * message 提示信息 <br>
     * data <br>
     */
    @Override
    public Map<String, Object> addTaxRefundInfo(List<Map<String, Object>> drawbackInfo) {
        // A failed ResultResponse becomes code "500" with the server's message and data. A
        // KDBizException becomes its own error code and message with an empty list. Other
        // exceptions propagate to the caller.
        try {
            ResultResponse saveResult = taxRefundInfoServer.saveTaxRefundInfo(drawbackInfo);
            if (!saveResult.getSuccess()) {
                return createReturnResultObject(Boolean.FALSE, "500", saveResult.getMessage(), saveResult.getData());
            }
        } catch (KDBizException e) {
            return createReturnResultObject(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), new ArrayList<>());
        }
        // This is reached only when the save reports success, and data is then an empty list
        // rather than the saved records.
        return createReturnResultObject(Boolean.TRUE, "200", "success", new ArrayList<>());
    }

    /**
     * 保存或更新退税信息
     *
     * @param drawbackInfo 退税信息集合
     * @return 返回参数 <br>
     * success true:成功 false：失败 <br>
     * code 200：成功 500：失败，异常时为异常的错误码 <br>
     * message 提示信息 <br>
     * data <br>
     */
    @Override
    public Map<String, Object> addOrUpdateTaxRefund(List<Map<String, Object>> drawbackInfo) {
        try {
            // Uses the same result mapping as addTaxRefundInfo, and only the server call differs.
            ResultResponse saveResult = taxRefundInfoServer.saveOrUpdateTaxRefund(drawbackInfo);
            if (!saveResult.getSuccess()) {
                return createReturnResultObject(Boolean.FALSE, "500", saveResult.getMessage(), saveResult.getData());
            }
        } catch (KDBizException e) {
            return createReturnResultObject(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), new ArrayList<>());
        }
        return createReturnResultObject(Boolean.TRUE, "200", "success", new ArrayList<>());
    }

    /**
     * 根据申报单据编号删除退税数据
     *
     * @param declareNum 申报单据编号列表
     * @return 返回参数
     * success true:成功 false：失败
     * code 200：成功 500：失败，异常时为异常的错误码
     * message 提示信息
     * data
     */
    @Override
    public Map<String, Object> deleteTaxRefundInfo(List<String> declareNum) {
        try {
            // Uses the same result mapping as the save methods, and success again returns an empty
            // data list.
            ResultResponse deleteResult = taxRefundInfoServer.deleteTaxRefundInfo(declareNum);
            if (!deleteResult.getSuccess()) {
                return createReturnResultObject(Boolean.FALSE, "500", deleteResult.getMessage(), deleteResult.getData());
            }
        } catch (KDBizException e) {
            return createReturnResultObject(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), new ArrayList<>());
        }
        return createReturnResultObject(Boolean.TRUE, "200", "success", new ArrayList<>());
    }

    /**
     * 退税信息联查
     *
     * @param orgIds        组织列表
     * @param declareTypes 申报类型列表
     * @param taxTypes      税种列表
     * @param periods      税款所属期列表
     * @return success true:成功
     * code 200：成功
     * message 提示信息
     * data 单据id列表
     */
    @Override
    public Map<String, Object> queryTaxRefundInfo(List<Long> orgIds, List<String> declareTypes, List<Long> taxTypes, Map<Date,Date> periods) {
        // There is no try block here, so any exception from the query reaches the caller instead
        // of becoming a failure map.
        List<Long> ids = taxRefundInfoServer.queryTaxRefundInfo(orgIds, declareTypes, taxTypes, periods);
        return createReturnResultObject(Boolean.TRUE, "200", "success", ids);
    }

    /**
     * 组装返回对象
     *
     * @param success 是否成功
     * @param code    code
     * @param message message
     * @param data    data
     * @return Map
     */
    private static Map<String, Object> createReturnResultObject(Boolean success, String code, String message, Object data) {
        // A new map is built on each call, and a null argument is stored as a null value under its
        // key.
        Map<String, Object> returnResult = new HashMap<>();
        returnResult.put("success", success);
        returnResult.put("code", code);
        returnResult.put("message", message);
        returnResult.put("data", data);
        return returnResult;
    }

    @Override
    public Map<String, Object> getTaxRefundByBillId(List<String> billIds, String declareType, Long taxType) {
        // A row must match all three conditions: declarenum in billIds, plus the given taxcategory
        // and declaretype.
        QFilter filter = new QFilter("declarenum", "in", billIds)
                .and("taxcategory", "=", taxType)
                .and("declaretype", "=", declareType);
        DynamicObjectCollection collection = QueryServiceHelper.query("tpo_tax_refund_info", "id", new QFilter[]{filter});
        // Only ids are selected, and no matching rows gives success with an empty list.
        return createReturnResultObject(Boolean.TRUE, "200", "success", collection.stream().map(c -> c.getLong("id")).collect(Collectors.toList()));
    }
}
