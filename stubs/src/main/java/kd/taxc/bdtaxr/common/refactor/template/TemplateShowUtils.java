/* Replacement for the tax base application's declaration display: a declaration's values and its xlsx. */
package kd.taxc.bdtaxr.common.refactor.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;

public class TemplateShowUtils {

    private static final String MAIN_TABLE = "tcvat_nsrxx";

    /** Every value of the declaration in the template's tables, keyed table + sep + ewblxh + sep + field. */
    public static Map<String, String> queryData(Long templateId, String sbbId, String sep) {
        DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId, TemplateUtils.TEMPLATE_ENTITY);
        return queryValues(TemplateUtils.getEntities(template).keySet(), sbbId, sep);
    }

    /** The declaration's values in those tables (the main table tcvat_nsrxx by id, as row 1; the others by sbbid). */
    public static Map<String, String> queryValues(Collection<String> tables, String sbbId, String sep) {
        Map<String, String> values = new HashMap<>();
        for (String table : tables) {
            boolean main = MAIN_TABLE.equals(table);
            QFilter filter = main ? new QFilter("id", "=", Long.parseLong(sbbId))
                    : new QFilter("sbbid", "=", DeclareConstant.LONG_SBBID_ENTITIES.contains(table) ? (Object) Long.parseLong(sbbId) : sbbId);
            String fields = MetadataUtil.getAllFieldStringNoCollection(table);
            for (DynamicObject row : QueryServiceHelper.query(table, fields, new QFilter[]{filter})) {
                String prefix = table + sep + (main ? "1" : row.getString("ewblxh")) + sep;
                for (String field : fields.split(",")) {
                    String value = row.getString(field);
                    if (value != null && !Arrays.asList("id", "sbbid", "ewblxh").contains(field)) {
                        values.put(prefix + field, value);
                    }
                }
            }
        }
        return values;
    }

    /**
     * An xlsx of the template's cells: text cells as written, data cells filled from values (a dynamic-row cell
     * from KEY#i, i-1 rows lower), the sheets in hideSheets hidden. Rows and columns count from 0.
     */
    public static InputStream getDownResultExcelFile(DynamicObject template, List<String> hideSheets, Map<String, String> values) throws IOException {
        Set<String> dynKeys = new HashSet<>();
        for (DynamicObject area : template.getDynamicObjectCollection("dynrows")) {
            dynKeys.addAll(Arrays.asList(area.getString("keys").split(",")));
        }
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (DynamicObject cell : template.getDynamicObjectCollection("cells")) {
                String name = cell.getString("sheet") == null ? "Sheet1" : cell.getString("sheet");
                Sheet sheet = wb.getSheet(name) != null ? wb.getSheet(name) : wb.createSheet(name);
                int row = (int) cell.getLong("row");
                int col = (int) cell.getLong("col");
                String key = cell.getString("key");
                String type = cell.getString("type");
                if (key == null) {
                    write(sheet, row, col, cell.getString("text"), "text");
                } else if (dynKeys.contains(key)) {
                    for (Map.Entry<String, String> e : values.entrySet()) {
                        if (e.getKey().startsWith(key + "#")) {
                            write(sheet, row + Integer.parseInt(e.getKey().substring(key.length() + 1)) - 1, col, e.getValue(), type);
                        }
                    }
                } else {
                    write(sheet, row, col, values.get(key), type);
                }
            }
            if (hideSheets != null) {
                for (String name : hideSheets) {
                    int index = wb.getSheetIndex(name);
                    if (index >= 0) {
                        wb.setSheetHidden(index, true);
                    }
                }
            }
            wb.write(out);
            return new ByteArrayInputStream(out.toByteArray());
        }
    }

    /** A number where the type is decimal or integer and the value is one, else the text. */
    private static void write(Sheet sheet, int row, int col, String value, String type) {
        if (value == null) {
            return;
        }
        Row r = sheet.getRow(row) != null ? sheet.getRow(row) : sheet.createRow(row);
        Cell cell = r.createCell(col);
        if ("decimal".equals(type) || "integer".equals(type)) {
            try {
                cell.setCellValue(Double.parseDouble(value));
                return;
            } catch (NumberFormatException e) {
                // not a number: kept as text
            }
        }
        cell.setCellValue(value);
    }
}
