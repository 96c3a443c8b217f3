/*
 * Turns declaration cell inputs into stored values and reads cell values back from declaration
 * tables. convertDeclareCellTextToVal finds the template of a declaration main record, then maps
 * each cell's display text to an id or option value through that cell's formula definition.
 * getDeclareCellValue and getDeclareCellValueStr accept either a declaration id (sbbId) or
 * main-record parameters. With parameters, checkParams validates them and querySbbid resolves the
 * latest declaration in the tax period before the shared lookup runs. Cell keys take the form
 * table#ewblxh#field, and the lookups load one row per table and ewblxh pair.
 */
package kd.taxc.tpo.service.impl;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.formplugin.formula.BaseDataFormulaName;
import kd.taxc.bdtaxr.common.dto.DeclareCellConvertParamsDto;
import kd.taxc.bdtaxr.common.dto.DeclareCellDataParamsDto;
import kd.taxc.bdtaxr.common.dto.DeclareMainDataParamsDto;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.ComboBoxFormulaName;
import kd.taxc.tpo.business.declare.NxxDeclareMainService;
import kd.taxc.tpo.business.formula.FormulaService;
import kd.taxc.tpo.service.OldDeclareCellService;

public class OldDeclareCellServiceImpl implements OldDeclareCellService {
    private static Log logger = LogFactory.getLog(OldDeclareCellServiceImpl.class);
    @Override
    public TaxResult<Map<String, Object>> convertDeclareCellTextToVal(Long sbbId, List<DeclareCellConvertParamsDto> cellParams) {
        // An empty or null list returns a TaxResult whose data was never set, before any database
        // access.
        if (CollectionUtils.isEmpty(cellParams)) {
            return new TaxResult<>();
        }
        // The template id links each cell key to its formula, and every cell in the list is
        // resolved against this one template.
        DynamicObject main = NxxDeclareMainService.queryDeclareMainById(sbbId);
        String templateId = main.getString("templateid");
        TaxResult<Map<String, Object>> result = new TaxResult<>();
        Map<String, Object> data = new HashMap<>();
        for (DeclareCellConvertParamsDto cellParam : cellParams) {
            String cellKey = cellParam.getCellKey();
            String cellValueType = cellParam.getCellValueType();
            String cellValue = cellParam.getCellValue();
            FormulaVo cellFormula = FormulaService.getCellFormula(templateId, cellKey);
            // A cell with no formula in the template is left out of the result map rather than
            // given a default.
            if (cellFormula == null) {
                continue;
            }
            String cellType = cellFormula.getCellType();
            // Cell type 5 is resolved to a base-data id, and types 3 and 4 to an option value. Any
            // other type is left out of data, so the map can hold fewer keys than the input list.
            if ("5".equals(cellType)) {
                data.put(cellKey, getF7IdFromFormula(cellFormula, cellValueType, cellValue));
            } else if (Arrays.asList("4", "3").contains(cellType)) {
                data.put(cellKey, getComboValFromFormula(cellFormula, cellValueType, cellValue));
            }
        }
        result.setData(data);
        return result;
    }

    /**
     * The formula name holds a JSON array of option entries. The first entry whose text equals
     * cellValue supplies the returned value, and an empty array or no match gives "".
     */
    private String getComboValFromFormula(FormulaVo cellFormula, String cellValueType, String cellValue) {
        String formulaName = cellFormula.getFormulaName();
        List<ComboBoxFormulaName> comboFormulas = JSON.parseArray(formulaName, ComboBoxFormulaName.class);
        if (CollectionUtils.isEmpty(comboFormulas)) {
            return "";
        }
        Optional<ComboBoxFormulaName> first = comboFormulas.stream().filter(c -> cellValue.equals(c.getText()))
                .findFirst();
        return first.map(ComboBoxFormulaName::getVal).orElse("");
    }

    /**
     * The formula name holds a JSON array of base-data entries, and only the first is used. Its
     * val names the entity to query, cellValueType names the field compared with cellValue, and
     * the matching row's id is returned. An empty array or no matching row gives 0.
     */
    private Long getF7IdFromFormula(FormulaVo cellFormula, String cellValueType, String cellValue) {
        String formulaName = cellFormula.getFormulaName();
        List<BaseDataFormulaName> baseDataFormulas = JSON.parseArray(formulaName, BaseDataFormulaName.class);
        if (CollectionUtils.isEmpty(baseDataFormulas)) {
            return 0L;
        }
        BaseDataFormulaName baseDataFormula = baseDataFormulas.get(0);
        QFilter filter = new QFilter(cellValueType, "=", cellValue);
        DynamicObject obj = QueryServiceHelper.queryOne(baseDataFormula.getVal(), "id",
                new QFilter[]{filter});
        return obj != null ? obj.getLong("id") : 0;
    }

    @Override
    public TaxResult<Map<String, Object>> getDeclareCellValue(DeclareCellDataParamsDto params) {
        if (CollectionUtils.isEmpty(params.getCellKeys())) {
            return new TaxResult<>();
        }

        // Without an id, the main-record parameters must pass checkParams. The resolved id is
        // written back into the caller's params object, so a later call with the same object skips
        // this lookup.
        if (params.getSbbId() == null) {
            if (!checkParams(params.getMainParams())) {
                return new TaxResult<>();
            }
            // querySbbid gives 0 when no declaration exists in the period, and the lookup then
            // runs against id 0.
            params.setSbbId(querySbbid(params.getMainParams()));
        }
        return queryCellValue(params.getCellKeys(), params.getSbbId());
    }

    /**
     * Resolves the declaration the same way as getDeclareCellValue, but every value is returned as
     * a string.
     */
    @Override
    public TaxResult<Map<String, String>> getDeclareCellValueStr(DeclareCellDataParamsDto params) {
        if (CollectionUtils.isEmpty(params.getCellKeys())) {
            return new TaxResult<>();
        }

        if (params.getSbbId() == null) {
            if (!checkParams(params.getMainParams())) {
                return new TaxResult<>();
            }
            params.setSbbId(querySbbid(params.getMainParams()));
        }
        return queryCellValueStr(params.getCellKeys(), params.getSbbId());
    }

    private TaxResult<Map<String, Object>> queryCellValue(List<String> cellKeys, Long sbbId) {
        logger.info("getTaxAndProfitAmount queryCellValue，sbbid:{},cells:{}", sbbId, JSON.toJSON(cellKeys));
        TaxResult<Map<String, Object>> result = new TaxResult<>();
        Map<String, Object> data = new HashMap<>();
        try {
            // Keys are grouped by everything before the last '#', so "t#1#a" and "t#1#b" share the
            // group "t#1" and need only one load. A key with no '#' makes substring throw, and the
            // catch below then returns an empty map.
            Map<String, List<String>> cellTableMap = cellKeys.stream().collect(Collectors.groupingBy(c -> c.substring(0, c.lastIndexOf("#"))));
            cellTableMap.forEach((key, value) -> {
                String[] split = key.split("#");
                // A group whose prefix does not split into exactly table and ewblxh is skipped
                // silently. For example, "t#1#x#a" gives the prefix "t#1#x", which has three
                // parts.
                if (split.length == 2) {
                    String table = split[0];
                    String ewblxh = split[1];
                    QFilter qFilter = new QFilter("sbbid", "=", String.valueOf(sbbId));
                    QFilter ewblxhFilter = new QFilter("ewblxh", "=", ewblxh);
                    DynamicObject obj = BusinessDataServiceHelper.loadSingle(table, new QFilter[]{qFilter, ewblxhFilter});
                    if (obj != null) {
                        // Each requested key is filled from the row field named by the key's third
                        // part. When no row matches, the group's keys are absent from the result
                        // rather than set to null.
                        value.forEach(v -> data.put(v, obj.get(v.split("#")[2])));
                    }
                }
            });

        } catch (Exception e) {
            // Any failure is only logged, and the result still carries whatever keys were filled
            // before it.
            logger.error("getTaxAndProfitAmount error:{}", e.getMessage());
            logger.error(e);
        }
        logger.info("getTaxAndProfitAmount queryCellValue，sbbid:{},result:{}", sbbId, JSON.toJSON(data));
        result.setData(data);
        return result;
    }

    private TaxResult<Map<String, String>> queryCellValueStr(List<String> cellKeys, Long sbbId) {
        logger.info("getTaxAndProfitAmount queryCellValue，sbbid:{},cells:{}", sbbId, JSON.toJSON(cellKeys));
        TaxResult<Map<String, String>> result = new TaxResult<>();
        Map<String, String> data = new HashMap<>();
        try {
            Map<String, List<String>> cellTableMap = cellKeys.stream().collect(Collectors.groupingBy(c -> c.substring(0, c.lastIndexOf("#"))));
            cellTableMap.forEach((key, value) -> {
                String[] split = key.split("#");
                if (split.length == 2) {
                    String table = split[0];
                    String ewblxh = split[1];
                    QFilter qFilter = new QFilter("sbbid", "=", String.valueOf(sbbId));
                    QFilter ewblxhFilter = new QFilter("ewblxh", "=", ewblxh);
                    DynamicObject obj = BusinessDataServiceHelper.loadSingle(table, new QFilter[]{qFilter, ewblxhFilter});
                    if (obj != null) {
                        // String.valueOf turns a null field value into the text "null" instead of
                        // leaving it null.
                        value.forEach(v -> data.put(v, String.valueOf(obj.get(v.split("#")[2]))));
                    }
                }
            });

        } catch (Exception e) {
            logger.error("getTaxAndProfitAmount error:{}", e.getMessage());
            logger.error(e);
        }
        logger.info("getTaxAndProfitAmount queryCellValue，sbbid:{},result:{}", sbbId, JSON.toJSON(data));
        result.setData(data);
        return result;
    }

    /**
     * Returns the id of the latest declaration main record in the tax period for the given
     * parameters, or 0 when none is found.
     */
    private Long querySbbid(DeclareMainDataParamsDto mainParams) {
        DynamicObject obj = NxxDeclareMainService.queryLastDeclareMainWithinTaxPeriod(mainParams);
        return obj != null ? obj.getLong("id") : 0;
    }

    /**
     * Only the qysds tax type is supported. Every other tax type fails the check, which makes the
     * callers return an empty result.
     */
    private boolean checkParams(DeclareMainDataParamsDto mainParams) {
        String taxType = mainParams.getTaxType();
        switch (taxType) {
            case "qysds":
                return checkQysdsParams(mainParams);
        }
        return false;
    }

    /**
     * All four fields must be present, and the dates are not checked for range or order.
     */
    private boolean checkQysdsParams(DeclareMainDataParamsDto mainParams) {
        return Objects.nonNull(mainParams.getOrgId()) &&
                Objects.nonNull(mainParams.getStartDate()) &&
                Objects.nonNull(mainParams.getEndDate()) &&
                Objects.nonNull(mainParams.getDeclareType());
    }
}
