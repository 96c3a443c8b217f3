/*
 * Converts multi-dimension declaration data between three forms: detail rows stored per cell
 * (cellnumber plus a row index), in-memory maps keyed KEY or KEY#index, and typed or display
 * values. dataOf reads rows into such a map and detailRows turns a map back into rows, using the
 * template's data cells and dynamic areas from MultiDiTemplateHelper. Formula work goes through
 * TaxDeclarePluginService.calValues: compute fills values from fetch and cal formulas, and holds
 * evaluates one boolean condition on a copy of the values. parse and typeOf give the typed reading
 * that checkData, changeToShow and ExportService rely on.
 */
package kd.taxc.tpo.business.multidideclare;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.DeclareTable;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;
import kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare.TaxDeclarePluginService;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.ComboBoxFormulaName;

/**
 * Field types, data, calculation, checks and saving of multi-dimension declarations. A cell of a
 * dynamic row is keyed KEY#index in the data maps, a static cell KEY.
 */
public class MultiDataService {

    private static final Log logger = LogFactory.getLog(MultiDataService.class);

    /** The template's data cells -> their value type. */
    public static Map<String, EntityField> getAllFieldTypeToShow(Long templateId) {
        // Only the template's own cell keys, one per cell; dynamic rows are not expanded here.
        return fieldTypes(MultiDiTemplateHelper.loadTemplate(templateId));
    }

    /** The field types with the cells of each dynamic-row area given once a row (KEY#i). */
    public static Map<String, EntityField> getAllFieldsType(Map<String, EntityField> fields, List<DynamicRowModel> dynRows) {
        Map<String, EntityField> result = new LinkedHashMap<>();
        // A cell outside every area keeps its key; a cell of an area is replaced by one entry per
        // row, e.g. key A in an area of rowCount 3 gives A#1, A#2 and A#3 with A's type and no
        // plain A, and rowCount 0 drops it.
        fields.forEach((key, field) -> {
            DynamicRowModel area = MultiFormulaService.areaOf(key, dynRows);
            if (area == null) {
                result.put(key, field);
            }
            for (int i = 1; area != null && i <= area.getRowCount(); i++) {
                result.put(key + "#" + i, new EntityField(key + "#" + i, field.getFieldType()));
            }
        });
        return result;
    }

    public static Map<String, EntityField> getFieldsTypeToShow(Long modelId, Long templateId, List<DynamicRowModel> dynRows) {
        return getAllFieldsType(getAllFieldTypeToShow(templateId), dynRows);
    }

    /** As getFieldsTypeToShow, for the version of the template's number valid for the period. */
    public static Map<String, EntityField> getFieldsTypeToShowByVersion(Long modelId, Long templateId, List<DynamicRowModel> dynRows,
                                                                        Date startDate, Date endDate) {
        DynamicObject template = MultiDiTemplateHelper.loadTemplate(templateId);
        // The loaded template only supplies its number; when no version of that number is valid
        // for the period, the template itself is used.
        DynamicObject version = MultiDiTemplateHelper.findTemplate(modelId, null, template.getString("number"), null, startDate, endDate);
        return getAllFieldsType(fieldTypes(version != null ? version : template), dynRows);
    }

    /** The saved cells of the declaration. */
    public static DeclareResponseModel queryData(DeclareRequestModel request) {
        DeclareResponseModel response = new DeclareResponseModel();
        response.setData(dataOf(table(request).getDetailTable(), request.getId()));
        return response;
    }

    /** The saved cells, then every formula computed. */
    public static DeclareResponseModel refreshData(DeclareRequestModel request, FormulaCollectionVo formulas,
                                                   List<DynamicRowModel> dynRows, Map<String, EntityField> types) {
        DeclareResponseModel response = queryData(request);
        // compute writes into the map held by the response, so the returned data already carries
        // the computed values.
        compute(formulas, response.getData());
        response.setDynRowList(dynRows);
        response.setAllFormulas(formulas);
        return response;
    }

    /**
     * The response's data (keyed by position) taken by field, the formulas recomputed; gives the cells
     * that changed, keyed by position.
     */
    public static Map<String, String> changeData(DeclareResponseModel response, DeclareRequestModel request, Map<String, String> field2position,
                                                 Map<String, String> position2field, Map<String, EntityField> types) {
        Map<String, String> values = new HashMap<>();
        // Positions without a field mapping keep the position as key.
        response.getData().forEach((position, value) -> values.put(position2field.getOrDefault(position, position), value));
        // Snapshot taken before computing; any key whose value differs afterwards, including keys
        // compute adds, counts as changed.
        Map<String, String> before = new HashMap<>(values);
        // Formulas saved on the response by refreshData are reused; otherwise they are rebuilt
        // from the request and its dynamic rows.
        compute(response.getAllFormulas() != null ? response.getAllFormulas()
                : MultiFormulaService.getCalFormulas(request, response.getDynRowList()), values);
        Map<String, String> changed = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            if (!Objects.equals(before.get(key), value)) {
                // E.g. if a formula moves field A2 from 5 to 7, the result holds A2's position (or
                // A2 itself without a mapping) with 7; unchanged cells are left out.
                changed.put(field2position.getOrDefault(key, key), value);
            }
        });
        return changed;
    }

    /**
     * Creates or updates the main row (the template found for type, org and period) and replaces the
     * detail rows with the values in stored form (by the dto's types); ok with those values, else code 500.
     */
    public static BaseResult saveTaxDeclareData(TaxDeclareSaveDataDto dto) {
        try {
            // The id from generateSBBId replaces the dto's, so the main row, the detail rows and
            // the log all use it.
            dto.setSbbId(TaxDeclarePluginService.generateSBBId(dto.getSbbId()));
            DeclareTable table = MultiTableEnum.getDeclareTable(dto.getModelId());
            Date start = DateUtils.stringToDate(dto.getSkssqq());
            Date end = DateUtils.stringToDate(dto.getSkssqz());
            DynamicObject template = MultiDiTemplateHelper.findTemplate(dto.getModelId(), dto.getTemplateType(), null, dto.getOrgId(), start, end);
            // Without a template for the type, org and period nothing is written.
            if (template == null) {
                return new BaseResult(500, "No template of type " + dto.getTemplateType() + " for the period", null);
            }
            DynamicObject main = MultiDeclareMainService.queryDeclareMainById(table, dto.getSbbId());
            // A new main row starts as editing with billno set from its id; an existing one keeps
            // its status and billno and only gets org, period and template fields updated.
            if (main == null) {
                main = BusinessDataServiceHelper.newDynamicObject(table.getMainTable());
                main.set("id", dto.getSbbId());
                main.set("billno", String.valueOf(dto.getSbbId()));
                main.set("declarestatus", "editing");
            }
            main.set("org", dto.getOrgId());
            main.set("skssqq", start);
            main.set("skssqz", end);
            main.set("templatetype", dto.getTemplateType());
            main.set("templateid", template.getLong("id"));
            SaveServiceHelper.save(new DynamicObject[]{main});
            // The converted map is what the result returns, including keys that detailRows later
            // drops.
            Map<String, String> stored = DataFormatUtils.batchDataToDbTypeFormat(dto.getCurrMap(), dto.getTypeMap());
            // All old detail rows of the declaration are deleted before the new set is saved, so
            // cells absent from the map are removed.
            DeleteServiceHelper.delete(table.getDetailTable(), new QFilter[]{new QFilter("entryid", "=", dto.getSbbId())});
            SaveServiceHelper.save(detailRows(table.getDetailTable(), dto.getSbbId(), stored, template));
            return BaseResult.ok(stored);
        } catch (RuntimeException e) {
            logger.error("save of declaration {} failed", dto.getSbbId(), e);
            return new BaseResult(500, e.getMessage(), null);
        }
    }

    /** Key -> what is wrong with its value: not of its type, or not an option of its combo box. */
    public static Map<String, String> checkData(Map<String, Object> values, Map<String, FormulaVo> celltypeFormulas, Map<String, EntityField> types) {
        Map<String, String> errors = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            String text = value == null ? "" : String.valueOf(value).trim();
            String type = typeOf(types, key);
            FormulaVo cellType = celltypeFormulas == null ? null : celltypeFormulas.get(key);
            // Blank and null values pass without any check.
            if (text.isEmpty()) {
                return;
            }
            // Only decimal, integer and date can fail here, since parse returns other types' text
            // as it is: e.g. integer "1,000" passes as 1000, while "1.5" fails.
            if (parse(type, text) == null) {
                errors.put(key, "not a valid " + type + ": " + text);
            } else if (cellType != null && ("3".equals(cellType.getCellType()) || "4".equals(cellType.getCellType()))
                    && JSON.parseArray(cellType.getFormulaName(), ComboBoxFormulaName.class).stream()
                    .noneMatch(o -> text.equals(o.getVal()) || text.equals(o.getText()))) {
                // Cell types 3 and 4 list their options as a JSON array in formulaName; a value
                // that parsed must equal some option's val or text.
                errors.put(key, "not an option: " + text);
            }
        });
        return errors;
    }

    /** The values in display form: decimals with two places, dates yyyy-MM-dd; null for null. */
    public static Map<String, String> changeToShow(Map<String, String> values, Map<String, FormulaVo> celltypeFormulas, Map<String, EntityField> types) {
        if (values == null) {
            return null;
        }
        Map<String, String> show = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            // Blank values, values that do not parse and types that parse leaves as text are shown
            // as given.
            Object parsed = value == null || value.trim().isEmpty() ? null : parse(typeOf(types, key), value);
            // Decimals round half up to two places, e.g. "1,234.567" becomes 1234.57 and "2.5"
            // becomes 2.50; integers lose their commas and dates are rewritten as yyyy-MM-dd.
            show.put(key, parsed instanceof BigDecimal ? ((BigDecimal) parsed).setScale(2, RoundingMode.HALF_UP).toPlainString()
                    : parsed instanceof Date ? DateUtils.format((Date) parsed, "yyyy-MM-dd")
                    : parsed instanceof BigInteger ? parsed.toString() : value);
        });
        return show;
    }

    /** Key -> the messages of its checks that fail. */
    public static Map<String, List<String>> calCheckFormulas(DeclareRequestModel request, Map<String, String> values,
                                                           Map<String, List<FormulaVo>> checks, Map<String, EntityField> types) {
        Map<String, List<String>> failed = new LinkedHashMap<>();
        checks.forEach((key, list) -> list.forEach(f -> {
            // Only a result of "false" counts; a check with no formula or a result that is neither
            // true nor false is not reported, and keys with no failures are left out of the map.
            if (Boolean.FALSE.equals(holds(f.getFormula(), values))) {
                failed.computeIfAbsent(key, k -> new ArrayList<>()).add(f.getMessage());
            }
        }));
        return failed;
    }

    /** Position (else key) -> style, for each style formula whose condition holds. */
    public static Map<String, String> calStyleFormulas(Map<String, String> values, Map field2position, Map<String, EntityField> types,
                                                       List<DynamicRowModel> dynRows, List<FormulaVo> styles) {
        Map<String, String> result = new LinkedHashMap<>();
        // Style formulas are first expanded by MultiFormulaService.expand over the dynamic rows;
        // only a TRUE result applies, and a later formula for the same position replaces an
        // earlier style.
        for (FormulaVo f : MultiFormulaService.expand(styles, dynRows)) {
            if (Boolean.TRUE.equals(holds(f.getFormula(), values))) {
                Object position = field2position == null ? null : field2position.get(f.getKey());
                result.put(position == null ? f.getKey() : String.valueOf(position), f.getFormulaName());
            }
        }
        return result;
    }

    /** Whether the condition holds, computed as a formula cell with calValues: "true" or "false", else null. */
    static Boolean holds(String condition, Map<String, String> values) {
        if (condition == null) {
            return null;
        }
        FormulaVo formula = new FormulaVo();
        formula.setFormula(condition);
        // The copy keeps the caller's values unchanged while calValues writes the result into the
        // map.
        Map<String, String> cells = values == null ? new HashMap<>() : new HashMap<>(values);
        // The condition is run as the formula of a cell keyed by the empty string with no fetch
        // formulas, and its result is read back from that key.
        TaxDeclarePluginService.calValues(null, Collections.singletonMap("", formula), "", cells);
        String result = cells.get("");
        // Any other result, such as a number, gives null.
        return "true".equals(result) ? Boolean.TRUE : "false".equals(result) ? Boolean.FALSE : null;
    }

    /** Adds the values (replacing those cells) to a saved declaration; code 500 when there is none. */
    public static BaseResult saveHisTaxDeclareData(Long sbbid, Map<String, Object> values) {
        // Models are tried in enum order and the first whose main table holds the id is used.
        for (MultiTableEnum model : MultiTableEnum.values()) {
            DeclareTable table = MultiTableEnum.getDeclareTable(model.getModelId());
            DynamicObject main = MultiDeclareMainService.queryDeclareMainById(table, sbbid);
            if (main == null) {
                continue;
            }
            // Values whose key is not a data cell of the declaration's template get no row but
            // remain in the returned values.
            DynamicObject[] rows = detailRows(table.getDetailTable(), sbbid, values,
                    MultiDiTemplateHelper.loadTemplate(main.getLong("templateid")));
            for (DynamicObject row : rows) {
                // Each new row first removes the stored row of the same cell and index, so other
                // saved cells stay and no cell is stored twice.
                DeleteServiceHelper.delete(table.getDetailTable(), new QFilter[]{new QFilter("entryid", "=", sbbid),
                        new QFilter("cellnumber", "=", row.get("cellnumber")), new QFilter("index", "=", row.get("index"))});
            }
            SaveServiceHelper.save(rows);
            return BaseResult.ok(values);
        }
        return new BaseResult(500, "No declaration " + sbbid, null);
    }

    /**
     * The data of the latest earlier declaration of the org and type (skssqq/skssqz in form choose the
     * period instead), or null when there is none.
     */
    public static DeclareResponseModel queryHistoryData(DeclareRequestModel request, Map<String, Object> form) {
        DeclareTable table = table(request);
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", request.getOrgId()));
        filters.add(new QFilter("templatetype", "=", request.getTemplateType()));
        Object start = form == null ? null : form.get("skssqq");
        Object end = form == null ? null : form.get("skssqz");
        // Dates from the form select periods that match exactly; otherwise, with a request start,
        // only declarations ending before it count; with neither, all of the org's declarations of
        // the type are candidates.
        if (start != null || end != null) {
            if (start != null) {
                filters.add(new QFilter("skssqq", "=", start));
            }
            if (end != null) {
                filters.add(new QFilter("skssqz", "=", end));
            }
        } else if (request.getSkssqq() != null) {
            filters.add(new QFilter("skssqz", "<", DateUtils.stringToDate(request.getSkssqq())));
        }
        return QueryServiceHelper.query(table.getMainTable(), "id,skssqz", filters.toArray(new QFilter[0])).stream()
                .max(Comparator.comparing(row -> (Date) row.get("skssqz"), Comparator.nullsFirst(Comparator.naturalOrder())))
                .map(row -> {
                    DeclareResponseModel response = new DeclareResponseModel();
                    response.setData(dataOf(table.getDetailTable(), row.getLong("id")));
                    return response;
                }).orElse(null);
    }

    /** Computes every fetch and cal formula into the values. */
    private static void compute(FormulaCollectionVo formulas, Map<String, String> values) {
        // Fetch-formula keys come first and keys in both maps are kept once, so each key is
        // computed once and fetches run before pure calculations; values is changed in place.
        Set<String> keys = new LinkedHashSet<>(formulas.getQformulas().keySet());
        keys.addAll(formulas.getFormulas().keySet());
        keys.forEach(key -> TaxDeclarePluginService.calValues(formulas.getQformulas(), formulas.getFormulas(), key, values));
    }

    /** The tables of the request's model, else of its template's model. */
    private static DeclareTable table(DeclareRequestModel request) {
        Long modelId = request.getModelId();
        // A request without a model id costs a template load to read its modelid.
        return MultiTableEnum.getDeclareTable(modelId != null ? modelId
                : MultiDiTemplateHelper.loadTemplate(request.getTemplateId()).getLong("modelid"));
    }

    /** The saved cells of a declaration by data-map key. */
    private static Map<String, String> dataOf(String detailTable, Long id) {
        Map<String, String> data = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(detailTable, "cellnumber,value,index", new QFilter[]{new QFilter("entryid", "=", id)})) {
            long index = row.getLong("index");
            // An index above 0 marks a dynamic row: e.g. cellnumber A with index 2 becomes A#2,
            // while index 0 gives plain A.
            data.put(index > 0 ? row.getString("cellnumber") + "#" + index : row.getString("cellnumber"), row.getString("value"));
        }
        return data;
    }

    /** A detail row for each value whose key is a data cell of the template. */
    private static DynamicObject[] detailRows(String detailTable, Long mainId, Map<String, ?> values, DynamicObject template) {
        Map<String, DynamicObject> cells = MultiDiTemplateHelper.dataCells(template);
        Map<String, String> areaNo = new HashMap<>();
        // Inverts the area map so each dynamic cell key gives its area number; static cells get
        // none and store a null dynrowno.
        MultiDiTemplateHelper.dynAreas(template).forEach((no, keys) -> keys.forEach(k -> areaNo.put(k, no)));
        List<DynamicObject> rows = new ArrayList<>();
        values.forEach((key, value) -> {
            String cellKey = MultiFormulaService.baseKey(key);
            DynamicObject cell = cells.get(cellKey);
            // Keys whose base key is not a data cell of the template are skipped silently.
            if (cell == null) {
                return;
            }
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(detailTable);
            row.set("entryid", mainId);
            row.set("cellnumber", cellKey);
            row.set("value", value == null ? null : String.valueOf(value));
            row.set("valuetype", cell.getString("type"));
            // row and column hold the cell's row and column member ids, the fields
            // MultiBaseDataService queries to tell whether members are used.
            row.set("row", cell.getLong("rowmember"));
            row.set("column", cell.getLong("colmember"));
            row.set("dynrowno", areaNo.get(cellKey));
            // The index from the key is stored so dataOf can rebuild KEY#index.
            row.set("index", (long) MultiFormulaService.index(key));
            rows.add(row);
        });
        return rows.toArray(new DynamicObject[0]);
    }

    private static Map<String, EntityField> fieldTypes(DynamicObject template) {
        Map<String, EntityField> fields = new LinkedHashMap<>();
        MultiDiTemplateHelper.dataCells(template).forEach((key, cell) -> fields.put(key, new EntityField(key, cell.getString("type"))));
        return fields;
    }

    /** The value type of a data-map key (a dynamic cell by its own key, else its area cell's). */
    static String typeOf(Map<String, EntityField> types, String key) {
        EntityField field = types == null ? null : types.get(key);
        // A dynamic key such as A#3 with no type of its own falls back to A's; a null map gives
        // null.
        if (field == null && types != null) {
            field = types.get(MultiFormulaService.baseKey(key));
        }
        return field == null ? null : field.getFieldType();
    }

    /** The value read as its type (decimal, integer, date; anything else as it is), or null when it is not. */
    static Object parse(String type, String value) {
        try {
            String v = value.trim();
            // Commas are stripped, so "1,234.50" reads as 1234.50.
            if ("decimal".equals(type)) {
                return new BigDecimal(v.replace(",", ""));
            }
            if ("integer".equals(type)) {
                // An integer must be whole: "12.0" gives 12, while "12.5" makes toBigIntegerExact
                // throw and so gives null.
                return new BigDecimal(v.replace(",", "")).toBigIntegerExact();
            }
            // Other types, null included, return the untrimmed original.
            return "date".equals(type) ? DateUtils.stringToDate(v, "yyyy-MM-dd") : value;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
