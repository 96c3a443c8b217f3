/*
 * Sums cell values from tax declaration detail tables for a request given as JSON. Each public
 * method parses the JSON into a map, checks the required keys and queries details through
 * queryMultiCellByModelEnum with its own MultiTableEnum constant; sumAmount then adds up the
 * results, and any exception becomes a failed TaxResult carrying the exception message. Each
 * detail query first collects main-table ids matching org, period dates, template type and the
 * non-entry conditions of an optional serialized where filter. It then reads the detail rows whose
 * entryid is among those ids. When the where filter carries fetch-item conditions, a first query
 * finds the index values of matching cells and a second query, limited to those indexes, returns
 * the cells to sum.
 */
package kd.taxc.tpo.service.impl;

import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tpo.service.MultiQueryDataSourceService;

/**
 * 可能存在多单元格取值的服务类：按条件查询明细单元格并汇总求和
 */
public class MultiQueryDataSourceServiceImpl implements MultiQueryDataSourceService {

    private static Log logger = LogFactory.getLog(MultiQueryDataSourceServiceImpl.class);

    /**
     * Keys read from the request map. skssqq and skssqz are turned into text and parsed by
     * DateUtils.stringToDate; customFilter and whereQFilter hold serialized QFilter strings.
     */
    public static final String REQUEST_ORG_ID = "orgId";
    public static final String REQUEST_SKSSQQ = "skssqq";
    public static final String REQUEST_SKSSQZ = "skssqz";
    public static final String REQUEST_TEMPLATE_TYPE = "templatetype";
    public static final String REQUEST_SELECT_COLUMN_ID = "selectColumnId";
    public static final String REQUEST_CELL_NUMBER = "cellNumber";

    public static final String REQUEST_CUSTOM_FILTER = "customFilter";
    public static final String REQUEST_WHERE_FILTER = "whereQFilter";

    public static final String ORG = "org";
    public static final String SKSSQQ = "skssqq";
    public static final String SKSSQZ = "skssqz";
    public static final String TEMPLATETYPE = "templatetype";

    /**
     * Detail-table field names. Row and column are also used as filter fields on the detail query.
     */
    public static final String ENTRYENTITY_ROW = "row";
    public static final String ENTRYENTITY_COLUMN = "column";
    public static final String ENTRYENTITY_CELL_NUMBER = "cellnumber";
    public static final String ENTRYENTITY_DYNROWNO = "dynrowno";
    public static final String ENTRYENTITY_INDEX = "index";
    public static final String ENTRYENTITY_CELL_VALUE = "value";
    public static final String ENTRYENTITY_VALUE_TYPE = "valuetype";

    /**
     * Columns returned by every detail query. The value and valuetype columns feed sumAmount, and
     * index links the two queries of the fetch-item path.
     */
    private static final String SELECT_COLUMNS = String.join(",", ENTRYENTITY_CELL_NUMBER,
            ENTRYENTITY_CELL_VALUE, ENTRYENTITY_VALUE_TYPE,
            ENTRYENTITY_ROW, ENTRYENTITY_DYNROWNO, ENTRYENTITY_INDEX);

    /**
     * Sums cells of the TSD001 tables. Only this table applies the trafttype and taxtype entries
     * of customFilter to the main-table query.
     */
    @Override
    public TaxResult<BigDecimal> queryDataSourceWithDraftSum(String requestJson) {
        // The result starts as a success with code "200" and null data. On an exception only the
        // success flag and message change, so the code stays "200".
        TaxResult<BigDecimal> result = new TaxResult<>(true, "200", "", null);  // 初始化结果为成功
        logger.info("请求参数Json：" + requestJson);

        try {
            //1.解析参数 & 2.参数校验 & 3.参数转换
            if (StringUtil.isBlank(requestJson)) {
                throw new KDBizException("params cannot be null!");
            }
            // Values keep their JSON types here, so later code casts them or reads them through
            // toString.
            Map<String, Object> requestParams = SerializationUtils.fromJsonString(requestJson, Map.class);
            checkRequestParams(requestParams);  //校验参数，主要校验必录
            //4.查询明细数据
            DynamicObjectCollection details = queryMultiCellByModelEnum(MultiTableEnum.TSD001,requestParams);
            //5.包装结果
            //将最后取出的明细数据汇总求和
            result.setData(sumAmount(details));
        } catch (Exception e) {
            logger.error("queryDataSourceWithDraftSum failure!", e);
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }


    /**
     * Same flow as the draft method but for TSCOO1. The trafttype and taxtype custom filters are
     * ignored for this table.
     */
    @Override
    public TaxResult<BigDecimal> queryDataSourceWithDeclareSum(String requestJson) {
        TaxResult<BigDecimal> result = new TaxResult<>(true, "200", "", null);  // 初始化结果为成功
        logger.info("请求参数Json：" + requestJson);

        try {
            //1.解析参数 & 2.参数校验 & 3.参数转换
            if (StringUtil.isBlank(requestJson)) {
                throw new KDBizException("params cannot be null!");
            }
            Map<String, Object> requestParams = SerializationUtils.fromJsonString(requestJson, Map.class);
            checkRequestParams(requestParams);

            //4.查询明细数据
            DynamicObjectCollection details = queryMultiCellByModelEnum(MultiTableEnum.TSCOO1,requestParams);

            //5.包装结果
            //将最后取出的明细数据汇总求和
            result.setData(sumAmount(details));

        } catch (Exception e) {
            logger.error("queryDataSourceWithDeclareSum failure!", e);
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }


    /**
     * Requires a non-empty orgId list, non-null skssqq and skssqz, and a non-blank templatetype.
     * At least one of selectColumnId and cellNumber must also be present.
     */
    private void checkRequestParams(Map<String, Object> requestParams) {
        // A value of the wrong type makes these casts throw ClassCastException. The caller catches
        // it and returns a failed result.
        List<Long> orgIds = (List<Long>) requestParams.get(REQUEST_ORG_ID);
        Object skssqq = requestParams.get(REQUEST_SKSSQQ);
        Object skssqz = requestParams.get(REQUEST_SKSSQZ);
        String templatetype = (String) requestParams.get(REQUEST_TEMPLATE_TYPE);
        Object selectColumnId = requestParams.get(REQUEST_SELECT_COLUMN_ID);
        String cellNumber = (String) requestParams.get(REQUEST_CELL_NUMBER);
        Object whereQFilter = requestParams.get(REQUEST_WHERE_FILTER);
        if (CollectionUtils.isEmpty(orgIds)
                || Objects.isNull(skssqq)
                || Objects.isNull(skssqz)
                || StringUtil.isBlank(templatetype)
        ) {
            throw new KDBizException("params cannot be null!");
        }

        // For example, {"cellNumber":"A1"} passes this check, while a null selectColumnId together
        // with a blank cellNumber fails it.
        if (selectColumnId == null && StringUtil.isBlank(cellNumber)) {
            throw new KDBizException("either columnId or cellnumber must be input");
        }

    }



    /**
     * Chooses one of three query paths: no where filter, a where filter without fetch items, or
     * the two-query fetch-item path.
     */
    private DynamicObjectCollection queryMultiCellByModelEnum(MultiTableEnum multiTableEnum,
                                                              Map<String, Object> requestParams) {
        // 参数提取与初始

        List<Long> orgIds = (List<Long>) requestParams.get(REQUEST_ORG_ID);
        Date skssqq = DateUtils.stringToDate(requestParams.get(REQUEST_SKSSQQ).toString());
        Date skssqz = DateUtils.stringToDate(requestParams.get(REQUEST_SKSSQZ).toString());
        String templatetype = (String) requestParams.get(REQUEST_TEMPLATE_TYPE);
        // The value is read through toString before Long.parseLong, so both a JSON number and a
        // numeric string parse. Text that is not an integer throws NumberFormatException, which
        // the caller turns into a failed result.
        Long selectColumnId = requestParams.get(REQUEST_SELECT_COLUMN_ID) != null
                ? Long.parseLong(requestParams.get(REQUEST_SELECT_COLUMN_ID).toString()) : null;
        String cellNumber = (String) requestParams.get(REQUEST_CELL_NUMBER);
        Object whereFilterObj = requestParams.get(REQUEST_WHERE_FILTER);
        // This optional map goes from a name to a serialized QFilter, and each value is
        // deserialized. Only the trafttype and taxtype keys are read later.
        Map<String, String> customFilterString = (Map<String, String>) requestParams.get(REQUEST_CUSTOM_FILTER);
        // 自定义过滤条件为可选参数
        Map<String, QFilter> customFilter = customFilterString == null ? null : customFilterString.entrySet().stream()
                .collect(Collectors.toMap(s -> s.getKey(), s -> QFilter.fromSerializedString(s.getValue())));
        // Without a where filter, a single query uses the requested template type, column and cell
        // number.
        if (whereFilterObj == null) {
            return getDynamicObjects(multiTableEnum, orgIds, skssqq, skssqz, templatetype, selectColumnId, cellNumber, null, null, customFilter);
        } else {
            QFilter whereFilter = QFilter.fromSerializedString(whereFilterObj.toString());
            // A templatetype.number condition in the where filter replaces the request's template
            // type.
            templatetype = getTemplateType(templatetype, whereFilter);
            //含有fetchItems,需要分开提取数据
            if (whereFilter != null && existsFetchItems(whereFilter)) {
                //获取取数项
                List<String> fetchitems = Arrays.stream(whereFilter.recombine())
                        .filter(s -> s.getProperty().equals("fetchitem"))
                        .map(s -> {
                            // Only the first fetchitem condition counts. For example, a value of
                            // ["1", null, "2"] gives ["1","2"], a scalar 5 gives ["5"], and null
                            // gives an empty list.
                            Object value = s.getValue();
                            if (value == null) {
                                return Lists.<String>newArrayList();
                            } else if (value instanceof Object[]) {
                                return Arrays.stream((Object[]) value)
                                        .filter(v -> Objects.nonNull(v))
                                        .map(v -> v.toString())
                                        .collect(Collectors.toList());
                            } else {
                                return Lists.newArrayList(value.toString());
                            }
                        })
                        .findFirst().orElseGet(() -> Lists.newArrayList());
                // With no plain fetchitem values, the ids are resolved from the fetchitem.<field>
                // conditions through the base-data lookup.
                if (fetchitems.size() == 0) {
                    fetchitems = getFetchItemsByV6(whereFilter);
                }
                //得到fetch相关条件
                QFilter targetFilter = new QFilter("entryentity.value", "in", fetchitems);
                List<QFilter> otherMainQfilter = getMainFilterByWhereFilter(whereFilter);
                if (otherMainQfilter != null) {
                    otherMainQfilter.stream().forEach(v -> targetFilter.and(v));
                }
                List<QFilter> rowColumnQfilter = getRowColumnFilterByWhereFilter(whereFilter);
                if (rowColumnQfilter != null) {
                    rowColumnQfilter.stream().forEach(v -> targetFilter.and(v));
                }
                //目标单元格
                QFilter newTargetFilter = getNewCustomFilterNotFetchItems(targetFilter);
                // selectColumnId is left out here, so the fetch item is searched for in any
                // column. cellNumber still applies.
                DynamicObjectCollection dynamicObjects = getDynamicObjects(multiTableEnum, orgIds, skssqq, skssqz, templatetype, null, cellNumber, null, newTargetFilter, customFilter);
                if (!CollectionUtils.isEmpty(dynamicObjects)) {
                    //插入index筛选条件
                    whereFilter.and(new QFilter("entryentity.index", "in", dynamicObjects.stream().map(s -> s.get("index")).toArray()));
                    // If every condition is stripped, the result is null, and getDynamicObjects
                    // treats null as having no where filter.
                    QFilter newWhereFilter = getNewCustomFilterNotFetchItems(whereFilter);
                    return getDynamicObjects(multiTableEnum, orgIds, skssqq, skssqz, templatetype, selectColumnId, cellNumber, null, newWhereFilter, customFilter);
                } else {
                    // When no cell holds a fetch item, the result is empty and sumAmount returns
                    // zero.
                    return new DynamicObjectCollection();
                }
            } else {
                return getDynamicObjects(multiTableEnum, orgIds, skssqq, skssqz, templatetype, selectColumnId, cellNumber, null, whereFilter, customFilter);
            }
        }
    }

    /**
     * Returns the first non-null templatetype.number value among the recombined conditions, else
     * the given template type. For example, a parameter "A" and a filter holding
     * templatetype.number = "B" give "B".
     */
    private String getTemplateType(String templatetype, QFilter customFilter) {
        return Arrays.stream(customFilter.recombine())
                .filter(s -> "templatetype.number".equals(s.getProperty()))
                .filter(s -> Objects.nonNull(s.getValue()))
                .map(s -> s.getValue().toString())
                .findFirst().orElseGet(() -> templatetype);
    }

    /**
     * Rebuilds a filter by AND-ing every recombined condition except fetchitemtype, fetchitem and
     * any property containing "fetchitem.". Returns null when no condition remains.
     */
    private QFilter getNewCustomFilterNotFetchItems(QFilter customFilter) {
        QFilter newCustomFilter = null;
        for (QFilter filter : customFilter.recombine()) {
            if (!filter.getProperty().equals("fetchitemtype")
                    && !filter.getProperty().equals("fetchitem")
                    && filter.getProperty().indexOf("fetchitem.") < 0) {
                if (newCustomFilter == null) {
                    newCustomFilter = filter;
                } else {
                    newCustomFilter = newCustomFilter.and(filter);
                }
            }
        }
        return newCustomFilter;
    }

    /**
     * Turns fetchitem.<field> conditions into base-data ids. Any failure, whether a missing class,
     * a reflection error or a query error, is logged and gives an empty list.
     */
    private List<String> getFetchItemsByV6(QFilter customFilter) {
        List<String> fetchitems = new ArrayList<>(10);
        try {
            // The class is looked up by name, so this code compiles and runs without a direct
            // reference to it.
            Class<?> clazz = Class.forName("kd.bos.orm.query.MultiBaseDataFilterValue");

            Method getBaseDataName = clazz.getMethod("getBaseDataName");
            Method getValue = clazz.getMethod("getValue");
            QFilter qFilter = null;
            String entityName = null;
            for (QFilter filter : customFilter.recombine()) {
                if (filter.getProperty().indexOf("fetchitem.") >= 0) {
                    Object filterValue = filter.getValue();
                    if (clazz.isInstance(filterValue)) {
                        // When several conditions match, the entity name of the last one is used
                        // for the query.
                        entityName = (String) getBaseDataName.invoke(filterValue);
                        // Each matching filter gives a new condition on "<field>" with the unwrapped
                        // value, so the query runs against the base-data entity itself; the
                        // caller's filter is left as it is, and all matching conditions must hold.
                        QFilter baseDataFilter = new QFilter(filter.getProperty().split("\\.")[1], filter.getCP(), getValue.invoke(filterValue));
                        qFilter = qFilter == null ? baseDataFilter : qFilter.and(baseDataFilter);
                    }
                }
            }
            // The ids are kept as text so they can be compared with the detail value column in the
            // "in" condition.
            DynamicObjectCollection collection = QueryServiceHelper.query(entityName, "id", new QFilter[]{qFilter});
            fetchitems = collection.stream().map(v -> v.getString("id")).collect(Collectors.toList());

        } catch (Exception e) {
            logger.error("getFetchItemsByV6 error ", e);
        }
        return fetchitems;
    }

    /**
     * Works in two steps. It first queries main-table ids with the main conditions, then queries
     * detail rows of those ids with the cell, column, row and entry conditions.
     */
    private DynamicObjectCollection getDynamicObjects(MultiTableEnum multiTableEnum,
                                                      List<Long> orgIds,
                                                      Date skssqq,
                                                      Date skssqz,
                                                      String templatetype,
                                                      Long selectColumnId,
                                                      String cellNumber,
                                                      List<Long> rowIds,
                                                      QFilter whereFilter,
                                                      Map<String, QFilter> customFilter) {

        String detailTable = multiTableEnum.getDeclareDetailTabled();
        String mainTable = multiTableEnum.getDeclareMainTable();
        QFilter orgFilter = new QFilter("org", QCP.in, orgIds);
        // Both period dates must equal the stored ones exactly, so a range that only overlaps a
        // stored period does not match.
        QFilter dateFilter = new QFilter("skssqq", QCP.equals, skssqq).and(new QFilter("skssqz", QCP.equals, skssqz));
        QFilter templatetypeFilter = new QFilter("templatetype", QCP.equals, templatetype);
        List<QFilter> mainQfilter = Lists.newArrayList(orgFilter, dateFilter, templatetypeFilter);
        if (multiTableEnum == MultiTableEnum.TSD001) {
            //有自定义的主表过滤条件
            Optional.ofNullable(customFilter)
                    .filter(s -> s.containsKey("trafttype"))
                    .ifPresent(s -> mainQfilter.add(s.get("trafttype")));
            Optional.ofNullable(customFilter)
                    .filter(s -> s.containsKey("taxtype"))
                    .ifPresent(s -> mainQfilter.add(s.get("taxtype")));
        }
        // Where-filter conditions without the entryentity. prefix restrict the main table, and the
        // prefixed ones restrict the detail table.
        List<QFilter> otherMainQfilter = getMainFilterByWhereFilter(whereFilter);
        if (otherMainQfilter != null) {
            mainQfilter.addAll(otherMainQfilter);
        }
        // A set, so duplicate main ids collapse before the detail query.
        Set<Long> mainIds = getMainIds(mainTable, mainQfilter);

        QFilter entryIdQfilter = new QFilter("entryid", QCP.in, mainIds);
        List<QFilter> handlerWhereFilter = getDetailFilterWhereFilter(whereFilter);
        List<QFilter> filters = Lists.newArrayList(entryIdQfilter);
        // Cell number and column are added only when non-null. Every call in this class passes
        // null for rowIds.
        Optional.ofNullable(cellNumber).ifPresent(s -> filters.add(new QFilter(ENTRYENTITY_CELL_NUMBER, QCP.equals, cellNumber)));
        Optional.ofNullable(selectColumnId).ifPresent(s -> filters.add(new QFilter(ENTRYENTITY_COLUMN, QCP.equals, selectColumnId)));
        Optional.ofNullable(rowIds).ifPresent(s -> filters.add(new QFilter(ENTRYENTITY_ROW, QCP.in, rowIds)));
        Optional.ofNullable(handlerWhereFilter).ifPresent(s -> filters.addAll(s));
        return QueryServiceHelper.query(detailTable,
                SELECT_COLUMNS,
                filters.toArray(new QFilter[0]));
    }

    /**
     * Returns the recombined conditions that do not start with "entryentity.", or null for a null
     * filter.
     */
    private List<QFilter> getMainFilterByWhereFilter(QFilter whereFilter) {
        if (whereFilter == null) {
            return null;
        }
        return Arrays.stream(whereFilter.recombine())
                .filter(v -> !v.getProperty().startsWith("entryentity."))
                .collect(Collectors.toList());

    }

    /**
     * Copies the entryentity.* conditions with the prefix dropped so they apply to the detail
     * table's own fields.
     */
    private List<QFilter> getDetailFilterWhereFilter(QFilter whereFilter) {
        if (whereFilter == null) {
            return null;
        }
        List<QFilter> qFilters = Arrays.stream(whereFilter.recombine())
                .filter(v -> v.getProperty().startsWith("entryentity."))
                .map(v -> new QFilter(v.getProperty(), v.getCP(), v.getValue()))
                .collect(Collectors.toList());


        for (QFilter filter : qFilters) {
            String property = filter.getProperty();
            String[] split;
            if (!property.startsWith("entryentity.") || (split = property.split("\\.")).length < 2) {
                continue;
            }

            String prop = split[1];

            // Each filter is a copy, so the caller's whereFilter keeps its conditions. Every
            // condition becomes "in".
            filter.__setProperty(prop);
            filter.__setCP(QCP.in);

            // Only row and column paths with a third segment are translated to member ids. Other
            // fields keep their values unchanged.
            if (ENTRYENTITY_ROW.equals(prop) && split.length > 2) {
                // For row and column, the third path segment names a member field. For example
                // "entryentity.row.number" in [a] becomes "row" in [ids of tpo_row_member where
                // number in [a]]. A path of two segments keeps its values as member ids.
                filter.__setValue(getRowId(new QFilter(split[2], QCP.in, filter.getValue())));
            } else if (ENTRYENTITY_COLUMN.equals(prop) && split.length > 2) {
                filter.__setValue(getColumnId(new QFilter(split[2], QCP.in, filter.getValue())));
            }
        }

        return qFilters;
    }

    /**
     * Returns the entryentity.row and entryentity.column conditions unchanged, still prefixed.
     * getDetailFilterWhereFilter translates them later, when the target filter is passed to
     * getDynamicObjects.
     */
    private List<QFilter> getRowColumnFilterByWhereFilter(QFilter whereFilter) {
        if (whereFilter == null) {
            return null;
        }
        return Arrays.stream(whereFilter.recombine())
                .filter(filter -> {
                    String property = filter.getProperty();
                    String[] split;
                    if (!property.startsWith("entryentity.") || (split = property.split("\\.")).length < 2) {
                        return false;
                    }
                    String prop = split[1];
                    if (ENTRYENTITY_ROW.equals(prop) || ENTRYENTITY_COLUMN.equals(prop)) {
                        return true;
                    } else {
                        return false;
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * Returns the ids of matching tpo_row_member records, or an empty list when none match.
     */
    private List<Long> getRowId(QFilter filter) {
        DynamicObjectCollection rows = QueryServiceHelper.query("tpo_row_member", "id", new QFilter[]{filter});
        return !CollectionUtils.isEmpty(rows) ? rows.stream().map(s -> s.getLong("id")).collect(Collectors.toList()) : new ArrayList<>();
    }

    /**
     * Returns the ids of matching tpo_col_member records, or an empty list when none match.
     */
    private List<Long> getColumnId(QFilter filter) {
        DynamicObjectCollection columns = QueryServiceHelper.query("tpo_col_member", "id", new QFilter[]{filter});
        return !CollectionUtils.isEmpty(columns) ? columns.stream().map(s -> s.getLong("id")).collect(Collectors.toList()) : new ArrayList<>();
    }

    /**
     * True only when a fetchitemtype condition exists together with a fetchitem or
     * fetchitem.<field> condition. For example, {fetchitemtype, fetchitem.number} gives true, but
     * {fetchitem} alone gives false.
     */
    private boolean existsFetchItems(QFilter customFilter) {
        List<String> properties = Arrays.stream(customFilter.recombine()).map(s -> s.getProperty()).collect(Collectors.toList());
        boolean hasFetchItemProperty = properties.stream().anyMatch(v -> v.indexOf("fetchitem.") >= 0);
        return properties.contains("fetchitemtype") && (hasFetchItemProperty || properties.contains("fetchitem"));
    }


    /**
     * The main-table ids matching all of the given conditions.
     */
    private Set<Long> getMainIds(String mainTable, List<QFilter> filters) {
        DynamicObjectCollection ids = QueryServiceHelper.query(mainTable,
                "id",
                filters.toArray(new QFilter[0]));
        return ids.stream().map(s -> s.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 对取值的每条明细，根据其数据类型进行累加计算：存在decimal类型时汇总decimal明细，否则汇总integer明细
     */
    private BigDecimal sumAmount(DynamicObjectCollection details) {
        //默认返回0
        if (CollectionUtils.isEmpty(details)) {
            // An empty or null collection sums to zero.
            return BigDecimal.ZERO;
        }
        // If any row is decimal, only decimal rows are summed and integer rows are ignored. For
        // example, decimal "1.5", decimal "2" and integer "3" give 3.5.
        Optional<DynamicObject> decimal = details.stream()
                .filter(s -> "decimal".equals(s.getString(ENTRYENTITY_VALUE_TYPE)))
                .findFirst();
        if (decimal.isPresent()) {
            return details.stream()
                    .filter(s -> "decimal".equals(s.getString(ENTRYENTITY_VALUE_TYPE)))
                    .map(s -> (BigDecimal) convertToObject(s.getString(ENTRYENTITY_CELL_VALUE), s.getString(ENTRYENTITY_VALUE_TYPE)))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        Optional<DynamicObject> integer = details.stream()
                .filter(s -> "integer".equals(s.getString(ENTRYENTITY_VALUE_TYPE)))
                .findFirst();
        // Reached only when no row is decimal. For example, integer rows "3" and "4" give 7. Rows
        // of only date or other types give zero.
        if (integer.isPresent()) {
            return details.stream()
                    .filter(s -> "integer".equals(s.getString(ENTRYENTITY_VALUE_TYPE)))
                    .map(s -> BigDecimal.valueOf((Long) convertToObject(s.getString(ENTRYENTITY_CELL_VALUE), s.getString(ENTRYENTITY_VALUE_TYPE))))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Turns a stored text value into a typed object. A null value becomes zero for decimal and
     * integer, the current time for date, and "" for other types.
     */
    private Object convertToObject(String value, String valueType) {
        try {
            if ("decimal".equals(valueType)) {
                return value == null ? BigDecimal.ZERO : new BigDecimal(value);
            }
            if ("date".equals(valueType)) {
                return value == null ? new Date() : DateUtils.stringToDate(value);
            }
            if ("integer".equals(valueType)) {
                return value == null ? 0L : Long.parseLong(value);
            }
        } catch (Exception e) {
            // An empty or unreadable number counts as zero of its type; other types yield "".
            return "decimal".equals(valueType) ? BigDecimal.ZERO : "integer".equals(valueType) ? 0L : "";
        }
        // A type that is not listed returns the text as it is, or "" when it is null.
        return value == null ? "" : value;
    }
}
