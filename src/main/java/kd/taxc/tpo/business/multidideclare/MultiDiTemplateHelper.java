package kd.taxc.tpo.business.multidideclare;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.TemplateBuildOptions;
import kd.taxc.bdtaxr.common.vo.TemplateStructureVo;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;

/**
 * Finds multi-dimension templates (bdtaxr_template_main) and reads their cells and dynamic-row areas.
 */
public class MultiDiTemplateHelper {

    static final String TEMPLATE = "bdtaxr_template_main";

    /**
     * Fields copied into each cell map, in this order. Null fields are left out, and reference
     * fields become their id.
     */
    private static final String[] CELL_FIELDS = {"sheet", "row", "col", "text", "key", "type", "name", "rowmember", "colmember"};

    /** The template of the model and type valid for the period, the org's own first; null when none. */
    public static TemplateVo getBaseTemplate(Long modelId, String templateType, String orgId, Date startDate, Date endDate) {
        // Only an all-digit id is parsed. Null or other text becomes null, which findTemplate
        // counts as org 0, so only templates for every org match. A digit run too long for a long
        // throws NumberFormatException.
        Long org = orgId != null && orgId.matches("\\d+") ? Long.valueOf(orgId) : null;
        return toVo(findTemplate(modelId, templateType, null, org, startDate, endDate));
    }

    /** The template of the model with that number valid today. */
    public static TemplateVo getBaseTemplateByNumber(Long modelId, String templateNumber) {
        // Start and end are the same instant, so the template's range must hold today.
        Date today = new Date();
        // With a number given, findTemplate applies no org filter. Among matches, an org's own
        // template still wins.
        return toVo(findTemplate(modelId, null, templateNumber, null, today, today));
    }

    /** The template's sheets (null options or sheets: all) with their cells, and its dynamic-row areas. */
    public static TemplateStructureVo getTemplateStructrue(Long templateId, TemplateBuildOptions buildOptions) {
        DynamicObject template = loadTemplate(templateId);
        if (template == null) {
            return null;
        }
        // Null options or null sheets keep every sheet; an empty list keeps none.
        List<String> sheets = buildOptions == null ? null : buildOptions.getSheets();
        TemplateStructureVo vo = new TemplateStructureVo();
        vo.setTemplateId(template.getLong("id"));
        for (DynamicObject cell : template.getDynamicObjectCollection("cells")) {
            String sheet = cell.getString("sheet");
            if (sheets == null || sheets.contains(sheet)) {
                // Cells are grouped by sheet in the order they come. A sheet with no kept cell
                // gets no entry.
                vo.getSheets().computeIfAbsent(sheet, s -> new ArrayList<>()).add(cellMap(cell));
            }
        }
        // Areas come in their stored order, since dynAreas keeps insertion order.
        for (Map.Entry<String, List<String>> area : dynAreas(template).entrySet()) {
            DynamicRowModel row = new DynamicRowModel();
            row.setDynRowNo(area.getKey());
            row.setKeys(area.getValue());
            vo.getDynRows().add(row);
        }
        return vo;
    }

    /** The structure of the template found by id, else as getBaseTemplate finds it. */
    public static TemplateStructureVo parseTemplate(GetTemplateVo getTemplateVo) {
        DynamicObject template = findTemplate(getTemplateVo);
        // Null options, so the structure holds every sheet.
        return template == null ? null : getTemplateStructrue(template.getLong("id"), null);
    }

    /** The template of the request's id, else of its model, type, org and period (none without a type). */
    static DynamicObject findTemplate(GetTemplateVo vo) {
        // An id wins over every other field of the request.
        if (vo.getTemplateId() != null) {
            return loadTemplate(vo.getTemplateId());
        }
        // Without an id or a type there is nothing to search by, so the result is null. The period
        // strings are parsed by DateUtils.
        return vo.getTemplateType() == null ? null : findTemplate(vo.getModelId(), vo.getTemplateType(), null, vo.getOrgId(),
                DateUtils.stringToDate(vo.getSkssqq()), DateUtils.stringToDate(vo.getSkssqz()));
    }

    /**
     * A template matching the given model, type and number (null: any) valid from start to end and,
     * unless a number is given, for the org (its own before one for every org; then the latest start), or null.
     */
    static DynamicObject findTemplate(Long modelId, String type, String number, Long orgId, Date start, Date end) {
        List<QFilter> filters = new ArrayList<>();
        if (modelId != null) {
            filters.add(new QFilter("modelid", "=", modelId));
        }
        if (type != null) {
            filters.add(new QFilter("type", "=", type));
        }
        if (number != null) {
            filters.add(new QFilter("number", "=", number));
        }
        // A missing org counts as 0, the org value of a template for every org.
        long org = orgId == null ? 0L : orgId;
        // The template must cover the whole period: start on or before start, end on or after end.
        // A null bound on either side leaves that side open. For example, a template from January
        // to December covers a March period but not one running into the next year.
        return QueryServiceHelper.query(TEMPLATE, "id,org,startdate,enddate", filters.toArray(new QFilter[0])).stream()
                .filter(t -> (number != null || t.getLong("org") == 0L || t.getLong("org") == org)
                        && (start == null || t.get("startdate") == null || !((Date) t.get("startdate")).after(start))
                        && (end == null || t.get("enddate") == null || !((Date) t.get("enddate")).before(end)))
                .max(Comparator.comparing((DynamicObject t) -> t.getLong("org") != 0L)
                        .thenComparing(t -> (Date) t.get("startdate"), Comparator.nullsFirst(Comparator.naturalOrder())))
                .map(t -> loadTemplate(t.getLong("id"))).orElse(null);
    }

    static DynamicObject loadTemplate(Long id) {
        return BusinessDataServiceHelper.loadSingle(TEMPLATE, new QFilter[]{new QFilter("id", "=", id)});
    }

    /** The data cells of the template by key. */
    static Map<String, DynamicObject> dataCells(DynamicObject template) {
        // Keeps cell order. A later cell with the same key replaces the earlier one but keeps its
        // position.
        Map<String, DynamicObject> cells = new LinkedHashMap<>();
        for (DynamicObject cell : template.getDynamicObjectCollection("cells")) {
            String key = cell.getString("key");
            // Cells without a key are not data cells.
            if (key != null && !key.isEmpty()) {
                cells.put(key, cell);
            }
        }
        return cells;
    }

    /** The dynamic-row areas of the template: number -> cell keys. */
    static Map<String, List<String>> dynAreas(DynamicObject template) {
        Map<String, List<String>> areas = new LinkedHashMap<>();
        for (DynamicObject area : template.getDynamicObjectCollection("dynrows")) {
            // Keys are split on commas and trimmed, so "A1, B2" gives A1 and B2. An empty keys
            // string gives one empty key. A repeated area number replaces the earlier list.
            areas.put(area.getString("no"), Arrays.stream(area.getString("keys").split(",")).map(String::trim)
                    .collect(Collectors.toList()));
        }
        return areas;
    }

    private static Map<String, Object> cellMap(DynamicObject cell) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String name : CELL_FIELDS) {
            Object value = cell.get(name);
            if (value != null) {
                // A reference field holds a DynamicObject; only its id is kept.
                map.put(name, value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
        }
        return map;
    }

    private static TemplateVo toVo(DynamicObject template) {
        if (template == null) {
            return null;
        }
        TemplateVo vo = new TemplateVo();
        vo.setTemplateId(template.getLong("id"));
        // Every cell of every sheet, as one JSON array of cell maps.
        vo.setTemplate(JSON.toJSONString(template.getDynamicObjectCollection("cells").stream()
                .map(MultiDiTemplateHelper::cellMap).collect(Collectors.toList())));
        return vo;
    }
}
