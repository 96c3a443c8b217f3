/*
 * Declares the general-taxpayer declaration operations: creating a declaration main record,
 * looking declarations up by organization, type and period, reading and deleting their table data,
 * and resetting tables. Lookups answer in several types: String or Long for one record, List<Long>
 * for several, Boolean for existence, and Map<String, List<Object>> for table data. The create
 * methods share id, stype, orgId, start and end dates, isCreate and extendParams, and end with
 * templateId. createYbnsr and createMultiCnDeclareMain add billNo, createMultiCnDeclareMain leads
 * with modelId, and createYbnsrSetMainDataId puts mainDataId just before templateId. Period
 * lookups take their dates as Strings, except queryYbnsrByDatePoint, which takes a Date.
 */
package kd.taxc.tpo.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/*
 * 一般纳税人业务服务类
 */
public interface YbnsrService {

    //新建申报表,无单据编号
    Map<String, String> createYbnsrNoBillNo(String id, String stype, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId);
    //新建申报表,有单据编号
    Map<String, String> createYbnsr(String id, String billNo, String stype, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId);
    //带服务名称的组申请表
    Map<String, String> createMultiCnDeclareMain(long modelId, String id, String billNo, String stype, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId);

    //通过orgId获取所有信息
    Map<String, String> getOrgInfoById(long orgId, String mainTable);

    /**
     * Like getOrgInfoById with an extra extendParams map; both return Map<String, String>.
     */
    Map<String, String> getOrgInfoByIdWithEx(long orgId, String mainTable, Map<String, Object> extendParams);

    //创建一般纳税人申报表, 设置一个申报表真实主表id
    Map<String, String> createYbnsrSetMainDataId(String id, String stype, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, String mainDataId, Long templateId);
    //根据起始时间和征期,查询前一期一般纳税人申报表
    String queryYbnsrPreMonth(String orgid, String stype, String czjxBegin, String czjxEnd);
    //根据起始时间和征期和月份,查询申报表
    String queryYbnsrPre(String orgid, String stype, String czjxBegin, String czjxEnd, int month);
    //根据日期 找申报主表, 比如根据当前日期, 查询当前月的申报表
    String queryYbnsrPreByDatePoint(String orgid, String stype, String datePoint);
    //根据日期 找申报主表, 比如根据当前日期, 查询当前月的申报表, 直接附带了申报表ID
    Long queryYbnsrByDatePoint(String orgid, String stype, Date datePoint);
    //根据申报表id查询
    Long queryYbnsrWithId(String sbbid);
    //根据申报表的ID来查询字段
    String queryYbnsrFieldWithId(String field, String sbbid);

    //一般纳税人年报
    String queryYbnsrPreYear(String orgid, String stype, String czjxBegin, String czjxEnd);

    //增强的查询申报主表. 传入template模版id, 可以快速的过滤查询到. 只返回一个
    Long queryYbnsrWithEx(String orgid, String stype, String czjxBegin, String czjxEnd, Map<String, Object> extendParams);

    // 特殊接口,不是针对 申报表 的, 用于增强的查询申报表, 传入MainTable 和 applicationPolicyId,直接查询返回一个数据
    Long queryMultiDeclareMain(String mainTable, long orgId, String stype, String czjxBegin, String czjxEnd, QFilter extendFilter);

    /**
     * Takes extendParams as a map in place of queryMultiDeclareMain's QFilter, and also returns a
     * single Long.
     */
    Long queryMultiDeclareMainEx(String mainTable, long orgId, String stype, String czjxBegin, String czjxEnd, Map<String, Object> extendParams);
    // 特殊接口,不是针对 申报表 的, 用于增强的查询申报表, 传入MainTable 和 applicationPolicyId, 和 过滤条件，直接查询返回一个数据
    List<Long> queryMultiDeclareMainList(String mainTable, long orgId, String stype, String czjxBegin, String czjxEnd, QFilter extendFilter);

    //增值税查询申报表, 只需要组织和申报表类型,即可查询
    List<Long> queryZzsSbb(List<String> orgid, String stype, String czjxBegin, String czjxEnd);

    //增值税查询申报表, 只需要组织和申报表类型,模版ID, 即可查询
    List<Long> querySbbs(List<String> orgids, String stype, String division, String startData, String endData);

    // 根据起始时间和征期和月份,查询一组申报表是否存在
    Boolean isExistsSbbs(List<String> orgids, List<String> stypes, String division, String startData, String endData);

    //根据起始时间和征期和月份,查询增值税申报表, 传入templateId 进行过滤.
    Long queryYbnsr(String orgid, String stype, String czjxBegin, String czjxEnd, int month, boolean dateRange, Map<String, Object> extendParams);

    //根据申报表类型和主表id查询申报表
    Long queryYbnsrByMainDataIdAndType(String stype, String mainDataId, Map<String, Object> extendParams);

    //以下是根据不同的申报表类型,进行申报表的取数获取
    Map<String, List<Object>> queryYbnsrTableByType(String stype, String sbbid, String orgId, Map<String, Object> extendParams);

    //查询申报表
    Map<String, List<Object>> queryYbnsrTable(String sbbid, Map<String, String> tableMap);

    //根据申报表id, 删除对应的申报表记录
    Boolean deleteYbnsrTableById(String sbbid);

    //根据表映射删除申报表记录
    Boolean deleteYbnsrTableByTableMap(String stype, String sbbid, String orgId, Map<String, Object> extendParams, Map<String, String> tableMaps);

    /**
     * Unlike deleteYbnsrTableByTableMap, takes no tableMaps argument; both report with a Boolean.
     */
    Boolean deleteYbnsrTable(String stype, String sbbid, String orgId, Map<String, Object> extendParams);

    //以下是根据不同的申报表类型,进行重置表格的功能
    Boolean resetYbnsrTable(String sbbid, String strTempId);
}
