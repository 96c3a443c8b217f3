/*
 * Exposes the general-taxpayer declaration service as methods that all return Map<String, Object>.
 * Each public method forwards its arguments unchanged and in the same order to the matching
 * YbnsrService method on the object held in ybnsrService. It then hands that method's result to
 * ServiceResultUtils.returnResultHandler and returns the map it builds. The service results differ
 * in type (String, Long, List<Long>, Boolean and maps), so callers read them through this one map
 * type instead of the service signatures. The wrapper itself keeps no state beyond the service
 * object, and its methods need no call order.
 */
package kd.taxc.tpo.mservice.warpper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tpo.service.YbnsrService;
import kd.taxc.tpo.service.impl.YbnsrServiceImpl;

/*
 * 一般纳税人MService服务类
 */
public class YbnsrServiceWrapper {
    /**
     * Each wrapper instance builds its own YbnsrServiceImpl directly, so every call below goes to
     * that concrete implementation.
     */
    private YbnsrService ybnsrService = new YbnsrServiceImpl();


    //无单据编号服务接口
    public Map<String, Object> createYbnsrNoBillNo(String id, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {
        // The service yields a Map<String, String>; passing it through returnResultHandler gives
        // the Map<String, Object> return type shared by every method here.
        return ServiceResultUtils.returnResultHandler(ybnsrService.createYbnsrNoBillNo(id,type,orgId,startData,endData,isCreate,extendParams,templateId));
    }

    //创建申报表,有单据编号
    public Map<String, Object> createYbnsr(String id, String billNo, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.createYbnsr(id,billNo,type,orgId,startData,endData,isCreate,extendParams,templateId));
    }

    //支持多中国的单据编号,创建申报表
    public Map<String, Object> createMultiCnDeclareMain(long modelId, String id, String billNo, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {
        // modelId is a primitive long placed before id, and it is the only create parameter not
        // shared with createYbnsr.
        return ServiceResultUtils.returnResultHandler(ybnsrService.createMultiCnDeclareMain(modelId,id,billNo,type,orgId,startData,endData,isCreate,extendParams,templateId));
    }

    /**
     * orgId is a primitive long here, while the create methods take it as a String; mainTable goes
     * to the service unchanged.
     */
    public Map<String, Object> getOrgInfoById(long orgId, String mainTable) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.getOrgInfoById(orgId,mainTable));
    }

    /**
     * Same call as getOrgInfoById plus extendParams; both service methods yield Map<String,
     * String>.
     */
    public Map<String, Object> getOrgInfoByIdWithEx(long orgId, String mainTable,Map<String, Object> extendParams) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.getOrgInfoByIdWithEx(orgId, mainTable,extendParams));
    }

    //创建一般纳税人申报表
    public Map<String, Object> createYbnsrSetMainDataId(String id, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, String mainDataId, Long templateId) {
        // mainDataId comes before templateId here, unlike the other create methods. Keep the
        // argument order when editing the call.
        return ServiceResultUtils.returnResultHandler(ybnsrService.createYbnsrSetMainDataId(id,type,orgId,startData,endData,isCreate,extendParams,mainDataId,templateId));
    }

    //根据起始时间和征收期限,查询前一期一般纳税人申报表
    public Map<String, Object> queryYbnsrPreMonth(String orgid, String type, String startData, String endData){
        // startData and endData fill the service's czjxBegin and czjxEnd parameters; the service
        // result is a String.
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrPreMonth(orgid,type,startData,endData));
    }

    // 根据月份查询申报表
    public Map<String, Object> queryYbnsrPre(String orgid, String type, String startData, String endData, int month){
        // month is an int handed over as is; the service result is a String, as for
        // queryYbnsrPreMonth.
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrPre(orgid,type,startData,endData,month));
    }

    //根据日期 找申报主表, 比如根据当前日期, 查询当前月的申报表
    public Map<String, Object> queryYbnsrPreByDatePoint(String orgid, String type, String startData){
        // Takes the date point as a String, whereas queryYbnsrByDatePoint takes a java.util.Date
        // and gets a Long back.
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrPreByDatePoint(orgid,type,startData ));
    }

    public Map<String, Object> queryYbnsrByDatePoint(String orgid, String type, Date datePoint){
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrByDatePoint(orgid,type,datePoint ));
    }

    /**
     * sbbid is a String here, but the service answers with a Long.
     */
    public Map<String, Object> queryYbnsrWithId(String sbbid) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrWithId(sbbid));
    }

    /**
     * Same arguments as queryYbnsrPreMonth, sent to the yearly service method; the result is a
     * String.
     */
    public Map<String, Object> queryYbnsrPreYear(String orgid, String type, String startData, String endData){
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrPreYear(orgid,type,startData,endData));
    }

    //增强的查询申报主表. 传入template模版id, 可以快速的过滤查询到. 只返回一个
    public Map<String, Object> queryYbnsrWithEx(String orgid, String type, String startData, String endData, Map<String, Object> extendParams){
        // The service returns a single Long; extendParams pass through unchanged.
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrWithEx(orgid, type, startData, endData, extendParams));
    }

    // 增强的查询申报表, 传入MainTable 和 applicationPolicyId(地区Id)，直接查询返回一个数据
    public Map<String, Object> queryMultiDeclareMain(String mainTable, long orgId, String type, String startData, String endData, QFilter extendFilter){
        // extendFilter is a QFilter handed to the service as is. The result is one Long, while
        // queryMultiDeclareMainList with the same arguments yields a List<Long>.
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryMultiDeclareMain(mainTable, orgId, type, startData, endData, extendFilter));
    }

    /**
     * Variant of queryMultiDeclareMain that takes extendParams as a map instead of a QFilter; it
     * also yields one Long.
     */
    public  Map<String, Object> queryMultiDeclareMainEx(String mainTable, long orgId, String type, String startData, String endData, Map<String,Object> extendParams){
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryMultiDeclareMainEx(mainTable, orgId, type, startData, endData, extendParams));
    }

    public Map<String, Object> queryMultiDeclareMainList(String mainTable, long orgId, String type, String startData, String endData, QFilter extendFilter){
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryMultiDeclareMainList(mainTable, orgId, type, startData, endData, extendFilter));
    }

    /**
     * orgList fills the service's orgid list parameter, and the result is a List<Long>.
     */
    public Map<String, Object> queryZzsSbb(List<String> orgList, String type, String startData, String endData) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryZzsSbb(orgList, type, startData, endData));
    }

    /**
     * taxLimit is passed into the service's division parameter.
     */
    public Map<String, Object> querySbbs(List<String> orgList, String type, String taxLimit, String startData, String endData){
        return ServiceResultUtils.returnResultHandler(ybnsrService.querySbbs(orgList, type, taxLimit, startData, endData));
    }

    /**
     * Like querySbbs, but with a list of types, and the service answers with a Boolean instead of
     * ids.
     */
    public Map<String, Object> isExistsSbbs(List<String> orgList, List<String> typeList, String taxLimit, String startData, String endData){
        return ServiceResultUtils.returnResultHandler(ybnsrService.isExistsSbbs(orgList, typeList, taxLimit, startData, endData));
    }

    /**
     * dateRange is forwarded to the service unchanged.
     */
    public Map<String, Object> queryYbnsr(String orgid, String stype, String startData, String endData, int month, boolean dateRange, Map<String, Object> extendParams) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsr(orgid, stype, startData, endData, month, dateRange, extendParams));
    }

    /**
     * The service yields a single Long for the given type and mainDataId.
     */
    public Map<String, Object> queryYbnsrByMainDataIdAndType(String stype, String mainDataId, Map<String, Object> extendParams) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrByMainDataIdAndType(stype, mainDataId, extendParams));
    }

    /**
     * The service yields a Map<String, List<Object>>, the same result type as queryYbnsrTable,
     * which takes a tableMap instead of type, orgId and extendParams.
     */
    public Map<String, Object> queryYbnsrTableByType(String type, String sbbid, String orgId, Map<String, Object> extendParams) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrTableByType(type, sbbid, orgId, extendParams));
    }

    public Map<String, Object> queryYbnsrTable(String sbbid, Map<String, String> tableMap) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.queryYbnsrTable(sbbid, tableMap));
    }

    /**
     * The three delete methods each pass the service's Boolean through returnResultHandler.
     */
    public Map<String, Object> deleteYbnsrTableById(String sbbid) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.deleteYbnsrTableById(sbbid));
    }

    public Map<String, Object> deleteYbnsrTableByTableMap(String type, String sbbid, String orgId, Map<String, Object> extendParams, Map<String, String> tableMap) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.deleteYbnsrTableByTableMap(type, sbbid, orgId, extendParams, tableMap));
    }

    public Map<String, Object> deleteYbnsrTable(String type, String sbbid, String orgId, Map<String, Object> extendParams) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.deleteYbnsrTable(type, sbbid, orgId, extendParams));
    }

    /**
     * strTempId is a String, unlike the Long templateId taken by the create methods.
     */
    public Map<String, Object> resetYbnsrTable(String sbbid, String strTempId) {
        return ServiceResultUtils.returnResultHandler(ybnsrService.resetYbnsrTable(sbbid, strTempId));
    }

}
