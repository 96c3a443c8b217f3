/* Replacement for the tax base application's declaration plugin service: declaration ids, response
   check and formula calculation over {KEY} expressions. */
package kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.MapContext;

import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

public class TaxDeclarePluginService {

    private static final Log logger = LogFactory.getLog(TaxDeclarePluginService.class);

    /** A cell reference in an expression: {KEY}. */
    private static final Pattern CELL = Pattern.compile("\\{([^{}]+)\\}");

    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false).create();

    /**
     * The declaration id given, else a new one.
     */
    public static Long generateSBBId(Long id) {
        return id != null ? id : IDService.get().genLongId();
    }

    /**
     * Fails when the calculation gave no response.
     */
    public static void checkResponse(DeclareRequestModel request, DeclareResponseModel response) {
        if (response == null) {
            throw new KDBizException("No response for declaration " + request.getId());
        }
    }

    /**
     * Computes cell {@code key} into {@code values}: a fetch key (in {@code qformulas}) is fetched once
     * and its sum kept in the entry's "value"; a cal key (in {@code formulas}) first computes the formula
     * cells it refers to; any other cell keeps the value {@code values} holds.
     */
    public static void calValues(Map<String, Map<String, String>> qformulas, Map<String, FormulaVo> formulas,
                                 String key, Map<String, String> values) {
        Map<String, String> fetch = qformulas == null ? null : qformulas.get(key);
        if (fetch != null) {
            if (fetch.get("value") == null) {
                TaxResult<BigDecimal> result = (TaxResult<BigDecimal>) DispatchServiceHelper.invokeBizService("taxc", "tpo",
                        "MultiQueryDataSourceService", "queryDataSourceWithDraftSum", fetch.get("request"));
                if (!result.isSuccess()) {
                    logger.warn("fetch of {} failed: {}", key, result.getMessage());
                }
                BigDecimal sum = result.getData() == null ? BigDecimal.ZERO : result.getData();
                fetch.put("value", sum.toPlainString());
            }
            values.put(key, fetch.get("value"));
            return;
        }
        FormulaVo formula = formulas == null ? null : formulas.get(key);
        if (formula == null) {
            return;
        }
        Matcher m = CELL.matcher(formula.getFormula());
        while (m.find()) {
            String ref = m.group(1);
            if (!ref.equals(key) && (formulas.containsKey(ref) || (qformulas != null && qformulas.containsKey(ref)))) {
                calValues(qformulas, formulas, ref, values);
            }
        }
        Object result = evaluate(formula.getFormula(), values);
        if (result instanceof Double || result instanceof Float) {
            result = BigDecimal.valueOf(((Number) result).doubleValue());
        }
        if (result instanceof BigDecimal) {
            result = ((BigDecimal) result).stripTrailingZeros().toPlainString();
        }
        values.put(key, result == null ? "" : String.valueOf(result));
    }

    /**
     * Evaluates a JEXL expression in which a cell is written {KEY}: a cell reads as a number (missing or
     * blank: 0; text that is no number stays text). Gives the expression's value (a Boolean for a
     * condition), or null when it cannot be evaluated.
     */
    private static Object evaluate(String expression, Map<String, String> values) {
        if (expression == null || expression.trim().isEmpty()) {
            return null;
        }
        MapContext context = new MapContext();
        StringBuffer script = new StringBuffer();
        Matcher m = CELL.matcher(expression);
        int n = 0;
        while (m.find()) {
            String var = "__c" + n++;
            context.set(var, toOperand(values == null ? null : values.get(m.group(1))));
            m.appendReplacement(script, var);
        }
        m.appendTail(script);
        try {
            return JEXL.createExpression(script.toString()).evaluate(context);
        } catch (JexlException | ArithmeticException e) {
            logger.warn("formula {} failed: {}", expression, e.getMessage());
            return null;
        }
    }

    private static Object toOperand(String value) {
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
