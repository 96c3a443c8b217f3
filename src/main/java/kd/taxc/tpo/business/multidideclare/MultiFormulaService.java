package kd.taxc.tpo.business.multidideclare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.tpo.business.formula.FormulaService;

/**
 * Formulas of a multi-dimension template (tpo_formula). A formula of a dynamic-row cell applies to each
 * row of its area (key KEY#i), its references to cells of that area taken in the same row.
 */
public class MultiFormulaService {

    /**
     * One {ref} without nested braces; group 1 is the text inside.
     */
    private static final Pattern CELL = Pattern.compile("\\{([^{}]+)\\}");

    /** The cal formulas by key, and each fetch formula as a qformulas entry "request" for the declaration. */
    public static FormulaCollectionVo getCalFormulas(DeclareRequestModel request, List<DynamicRowModel> dynRows) {
        FormulaCollectionVo vo = new FormulaCollectionVo();
        // Dynamic-row formulas are expanded on load, so each row key KEY#i holds its own formula.
        vo.setFormulas(byKey(load(request.getTemplateId(), "cal", null, dynRows)));
        // Each fetch formula is a JSON object. The declaration's org, as a one-item list, and its
        // period overwrite any values the formula holds.
        for (FormulaVo f : load(request.getTemplateId(), "fetch", null, dynRows)) {
            JSONObject json = JSON.parseObject(f.getFormula());
            json.put("orgId", Collections.singletonList(request.getOrgId()));
            json.put("skssqq", request.getSkssqq());
            json.put("skssqz", request.getSkssqz());
            Map<String, String> entry = new HashMap<>();
            entry.put("request", json.toJSONString());
            vo.getQformulas().put(f.getKey(), entry);
        }
        return vo;
    }

    /**
     * Celltype formulas by key, dynamic-row ones expanded per row.
     */
    public static Map<String, FormulaVo> getCellTypeFormulas(Long templateId, List<DynamicRowModel> dynRows) {
        return byKey(load(templateId, "celltype", null, dynRows));
    }

    /** The check formulas, key -> list. */
    public static Map<String, List<FormulaVo>> getCheckFormulas(Long templateId, List<DynamicRowModel> dynRows) {
        return getCheckFormulasByCheckType(templateId, null, dynRows);
    }

    /** The check formulas of one check type (null: all), key -> list. */
    public static Map<String, List<FormulaVo>> getCheckFormulasByCheckType(Long templateId, String checkType, List<DynamicRowModel> dynRows) {
        Map<String, List<FormulaVo>> result = new LinkedHashMap<>();
        for (FormulaVo f : load(templateId, "check", checkType, dynRows)) {
            // Several check formulas can share a key; they are kept in load order.
            result.computeIfAbsent(f.getKey(), k -> new ArrayList<>()).add(f);
        }
        return result;
    }

    private static Map<String, FormulaVo> byKey(List<FormulaVo> formulas) {
        Map<String, FormulaVo> result = new LinkedHashMap<>();
        // A later formula with the same key replaces the earlier one.
        formulas.forEach(f -> result.put(f.getKey(), f));
        return result;
    }

    private static List<FormulaVo> load(Long templateId, String type, String checkType, List<DynamicRowModel> dynRows) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("templateid", "=", templateId));
        filters.add(new QFilter("type", "=", type));
        if (checkType != null) {
            filters.add(new QFilter("checktype", "=", checkType));
        }
        List<FormulaVo> list = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(FormulaService.ENTITY, FormulaService.FIELDS, filters.toArray(new QFilter[0]))) {
            list.add(FormulaService.toFormulaVo(row));
        }
        // Expansion happens here, so every caller sees row keys, not area keys.
        return expand(list, dynRows);
    }

    /** Each formula of a dynamic-row cell as one formula a row of its area; the others as they are. */
    static List<FormulaVo> expand(List<FormulaVo> formulas, List<DynamicRowModel> dynRows) {
        List<FormulaVo> result = new ArrayList<>();
        for (FormulaVo f : formulas) {
            // The first area listing the key wins.
            DynamicRowModel area = areaOf(f.getKey(), dynRows);
            if (area == null) {
                result.add(f);
                continue;
            }
            // Rows run 1..rowCount. An area with 0 rows drops the formula entirely.
            for (int i = 1; i <= area.getRowCount(); i++) {
                // The JSON round trip gives each row its own copy, so setting key and formula
                // leaves f and the other rows unchanged.
                FormulaVo row = JSON.parseObject(JSON.toJSONString(f), FormulaVo.class);
                row.setKey(f.getKey() + "#" + i);
                // With area keys A and B, row 2 of "{A}+{C}" becomes "{A#2}+{C}".
                row.setFormula(rowFormula(f.getFormula(), area.getKeys(), i));
                result.add(row);
            }
        }
        return result;
    }

    /** The dynamic-row area holding the cell key, or null. */
    static DynamicRowModel areaOf(String key, List<DynamicRowModel> dynRows) {
        if (dynRows != null) {
            for (DynamicRowModel area : dynRows) {
                if (area.getKeys() != null && area.getKeys().contains(key)) {
                    return area;
                }
            }
        }
        return null;
    }

    /** The expression with its references {X} to cells of the area written {X#i}. */
    static String rowFormula(String formula, Collection<String> areaKeys, int i) {
        if (formula == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Matcher m = CELL.matcher(formula);
        while (m.find()) {
            String ref = m.group(1);
            // quoteReplacement keeps a $ or \ in a key from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement("{" + (areaKeys.contains(ref) ? ref + "#" + i : ref) + "}"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A data-map key without its row index. */
    static String baseKey(String key) {
        // Only the first # splits: "A#2" gives A.
        int i = key.indexOf('#');
        return i < 0 ? key : key.substring(0, i);
    }

    /** The row index of a data-map key (0 for a static cell). */
    static int index(String key) {
        int i = key.indexOf('#');
        // "A#2" gives 2. Text after # that is not an int throws NumberFormatException.
        return i < 0 ? 0 : Integer.parseInt(key.substring(i + 1));
    }
}
