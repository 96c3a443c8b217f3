package kd.taxc.tpo.business.multidideclare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.business.domain.MultiEntityField;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;

/**
 * Writes multi-dimension templates to xlsx files in the temp file cache: filled with a declaration's
 * values, or blank for an import.
 */
public class ExportService {

    /** Writes the cells of one data cell: each an array {sheet, row, column, value, bold}. */
    private interface DataCell {
        void write(List<Object[]> out, DynamicObject cell, String key);
    }

    /**
     * The template of the request (else the head's) with the data cells named in fields filled from the
     * values (numbers where the field's type is numeric), in bold where the cell's style condition holds.
     * A dynamic-row cell of index i goes i-1 rows lower. Gives the file's URL.
     */
    public static String exportResultExcel(DynamicObject head, GetTemplateVo getTemplateVo, Map<String, String> values,
                                           Map<String, MultiEntityField> fields, Map<String, FormulaVo> styles) {
        DynamicObject found = getTemplateVo == null ? null : MultiDiTemplateHelper.findTemplate(getTemplateVo);
        // The request's template wins. Without one, the head's templateid is loaded, so head must
        // then be non-null.
        DynamicObject template = found != null ? found : MultiDiTemplateHelper.loadTemplate(head.getLong("templateid"));
        // Area number maps to the keys of that dynamic-row area's cells.
        Map<String, List<String>> areas = MultiDiTemplateHelper.dynAreas(template);
        return save(template, template.getString("name"), (out, cell, key) -> {
            // A cell belongs to the first area listing its key. A cell in no area is static.
            List<String> area = areas.values().stream().filter(keys -> keys.contains(key)).findFirst().orElse(null);
            // A static cell is written once, as index 0. A dynamic cell gets at least row 1 even
            // when no value exists for it.
            int rows = area == null ? 0 : 1;
            // Every cell of an area gets as many rows as the highest index among the area's
            // values. For example, values A#1, A#3 and B#2 in area {A, B} give rows 1 to 3 for
            // both A and B.
            for (String k : values.keySet()) {
                if (area != null && area.contains(MultiFormulaService.baseKey(k))) {
                    rows = Math.max(rows, MultiFormulaService.index(k));
                }
            }
            for (int i = area == null ? 0 : 1; i <= rows; i++) {
                String k = i == 0 ? key : key + "#" + i;
                // A row's own field is used if one exists, else the area cell's field. Without
                // either, the row is skipped.
                MultiEntityField field = fields.containsKey(k) ? fields.get(k) : fields.get(key);
                if (field == null) {
                    continue;
                }
                String value = values.get(k);
                String type = field.getValueType();
                // Only decimal and integer values are parsed. A value that fails to parse is
                // written as text.
                Object parsed = value != null && ("decimal".equals(type) || "integer".equals(type)) ? MultiDataService.parse(type, value) : null;
                FormulaVo style = styles == null ? null : styles.get(key);
                // For a dynamic cell, the style condition is rewritten for row i before it is
                // tested.
                String condition = style == null ? null : area == null ? style.getFormula() : MultiFormulaService.rowFormula(style.getFormula(), area, i);
                // Row i lands i-1 rows below the template row. For example, a cell on row 5 with
                // index 3 is written to row 7. Bold is set only when the condition is exactly
                // true.
                out.add(put(cell, Math.max(i - 1, 0), parsed instanceof Number ? ((Number) parsed).doubleValue() : value,
                        Boolean.TRUE.equals(MultiDataService.holds(condition, values))));
            }
        });
    }

    /**
     * The blank workbook of the type's template valid today for the org: each data cell holds its
     * formula where formulas has one, else its field's name. Gives the file's URL, or null without a template.
     */
    public static String getbuildExcelPath(String type, Long orgId, Map<String, MultiEntityField> fields,
                                           Map<String, FormulaVo> formulas, String fileName) {
        Date today = new Date();
        // Today is both the start and the end, so the template must be valid on this day.
        DynamicObject template = MultiDiTemplateHelper.findTemplate(null, type, null, orgId, today, today);
        if (template == null) {
            return null;
        }
        return save(template, fileName == null || fileName.isEmpty() ? template.getString("name") : fileName, (out, cell, key) -> {
            FormulaVo formula = formulas == null ? null : formulas.get(key);
            MultiEntityField field = fields == null ? null : fields.get(key);
            // Text precedence: the cell's formula, then its field's name, then the cell's own
            // name.
            out.add(put(cell, 0, formula != null ? formula.getFormula() : field != null ? field.getName() : cell.getString("name"), false));
        });
    }

    private static Object[] put(DynamicObject cell, int rowOffset, Object value, boolean bold) {
        return new Object[]{cell.getString("sheet"), (int) cell.getLong("row") + rowOffset, (int) cell.getLong("col"), value, bold};
    }

    /** Writes the template's text cells and what data gives for its data cells; the file's URL. */
    private static String save(DynamicObject template, String fileName, DataCell data) {
        List<Object[]> out = new ArrayList<>();
        for (DynamicObject cell : template.getDynamicObjectCollection("cells")) {
            String key = cell.getString("key");
            // A cell without a key is a text cell and is copied as it stands.
            if (key == null || key.isEmpty()) {
                out.add(put(cell, 0, cell.getString("text"), false));
            } else {
                data.write(out, cell, key);
            }
        }
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            CellStyle boldStyle = wb.createCellStyle();
            Font font = wb.createFont();
            font.setBold(true);
            boldStyle.setFont(font);
            for (Object[] w : out) {
                // Cells without a sheet name go to a sheet named Sheet1.
                String name = w[0] == null ? "Sheet1" : (String) w[0];
                Sheet sheet = wb.getSheet(name) != null ? wb.getSheet(name) : wb.createSheet(name);
                Row row = sheet.getRow((Integer) w[1]) != null ? sheet.getRow((Integer) w[1]) : sheet.createRow((Integer) w[1]);
                // createCell replaces any cell already at that position, so a later entry for the
                // same position wins.
                Cell cell = row.createCell((Integer) w[2]);
                // Only Doubles become numeric cells. Any other non-null value is written as text,
                // and null leaves the cell empty.
                if (w[3] instanceof Double) {
                    cell.setCellValue((Double) w[3]);
                } else if (w[3] != null) {
                    cell.setCellValue(String.valueOf(w[3]));
                }
                // Every entry built by put carries a Boolean here, so the unboxing cannot meet
                // null.
                if ((Boolean) w[4]) {
                    cell.setCellStyle(boldStyle);
                }
            }
            wb.write(bytes);
            // .xlsx is added unless the name already ends with it.
            String name = fileName.endsWith(".xlsx") ? fileName : fileName + ".xlsx";
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name, new ByteArrayInputStream(bytes.toByteArray()), 5000);
        } catch (IOException e) {
            // The IOException is rethrown as a business exception with an empty error code.
            throw new KDBizException(e, new ErrorCode("", e.toString()));
        }
    }
}
