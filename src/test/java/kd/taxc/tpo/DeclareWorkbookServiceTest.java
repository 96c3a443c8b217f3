/*
 * Tests the export and import services on declaration 500601 of template 500001. Before each test
 * the example data are loaded, the declaration head is read, and the template field map is fetched
 * through queryTemplateField. Exported workbooks come back as file URI strings; sheet opens one to
 * read Sheet1, and text renders a cell of column 1 and adds "!" when its font is bold.
 */
package kd.taxc.tpo;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.business.domain.MultiEntityField;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.tpo.service.DeclareExportService;
import kd.taxc.tpo.service.DeclareImportService;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** Template 500001's fields, declaration 500601 as xlsx, the blank import workbook of type 500900. */
public class DeclareWorkbookServiceTest {

    /**
     * A one-entry formula map where only the formula text is set; it is passed as style formulas
     * on export and as cell formulas for the import workbook.
     */
    private static Map<String, FormulaVo> formula(String key, String text) {
        FormulaVo vo = new FormulaVo();
        vo.setFormula(text);
        return Collections.singletonMap(key, vo);
    }

    private static Sheet sheet(Object url) throws Exception {
        // The data returned by the services is a file URI string, opened here as an xlsx file.
        try (XSSFWorkbook wb = new XSSFWorkbook(new File(new URI((String) url)))) {
            return wb.getSheet("Sheet1");
        }
    }

    /** Column 1 of the row, then "!" when bold. */
    private static String text(Sheet sheet, int row) {
        // Column index 1 is the second column; a row or cell that does not exist throws
        // NullPointerException.
        Cell c = sheet.getRow(row).getCell(1);
        return c + (sheet.getWorkbook().getFontAt(c.getCellStyle().getFontIndex()).getBold() ? "!" : "");
    }

    private DynamicObject head;
    private Map<String, MultiEntityField> fields;
    private DeclareExportService export;

    @Before
    @SuppressWarnings("unchecked")
    public void load() {
        Store.loadFile("examples/demo.json");
        head = BusinessDataServiceHelper.loadSingle(500601L, "tpo_declare_main_tsc");
        fields = (Map<String, MultiEntityField>) ((DeclareImportService) ServiceFactory.getService("DeclareImportService")).queryTemplateField(head).getData();
        export = (DeclareExportService) ServiceFactory.getService("DeclareExportService");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void resultWorkbookWithValuesAndStyles() throws Exception {
        // F2#2 names row 2 of field F2.
        Map<String, String> values = (Map) JSON.parseObject("{\"A1\":\"90000\",\"K1\":\"General\",\"F2#2\":\"500\"}");
        Sheet sheet = sheet(export.exportResultExcel(head, null, values, fields, formula("A1", "{A1} > 50000")).getData());
        // A1 shows as 90000.0 in bold, with the style formula {A1} > 50000 given for it; K1 is in
        // sheet row 3 and F2#2 in sheet row 6.
        assertEquals("90000.0! General 500.0", text(sheet, 0) + " " + text(sheet, 3) + " " + text(sheet, 6));
    }

    @Test
    public void importFieldsAndWorkbook() throws Exception {
        // Fields are keyed in template order; F2 is a decimal field named Amount at row 5, column
        // 1.
        assertEquals("[A1, A2, N1, K1, I1, F1, F2] {\"column\":1,\"name\":\"Amount\",\"number\":\"F2\",\"row\":5,\"valueType\":\"decimal\"}",
                fields.keySet() + " " + JSON.toJSONString(fields.get("F2")));
        // The last argument gives the file name, here import-5001.xlsx.
        Object url = export.getbuildExcelPath("500900", 5001L, fields, formula("A2", "{A1} * 0.06"), "import-5001").getData();
        Sheet sheet = sheet(url);
        // Row 0 holds the Sales label of A1, and row 1 holds A2's formula text as given.
        assertEquals("import-5001.xlsx Sales {A1} * 0.06", new File(new URI((String) url)).getName() + " " + text(sheet, 0) + " " + text(sheet, 1));
    }
}
