/*
 * Tests the template, formula and data services on multi-dimension templates, where a dynamic area
 * repeats cells B1 to B3 once per saved row and per-row keys are written as B2#1, B2#2. load
 * builds one request for declaration 400601 (org 4001, March 2024, template 400002, type tpo_dyn4)
 * and derives dynRows from it. Formula and field lookups take dynRows to expand area cells per
 * row. ok asserts code OK and unwraps the data, and types builds a field-type map from key and
 * type pairs.
 */
package kd.taxc.tpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.multidideclare.DeclareReportHelpService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareDataServiceImpl;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateBuildOptions;
import kd.taxc.bdtaxr.common.vo.TemplateStructureVo;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;
import kd.taxc.tpo.service.DeclareDataService;
import kd.taxc.tpo.service.DeclareTemplateService;
import kd.taxc.tpo.service.FormulaService;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** Multi-dimension templates, formulas and data on the example: template 400002 (area D1 = B1,B2,B3),
 * declarations 400601 (March 2024, two rows) and 400602 (February), a draft with A1 = 10000. */
public class MultiDeclareDataServiceTest {

    private DeclareTemplateService templates;
    private FormulaService formulas;
    private DeclareDataService data;
    /**
     * Rebuilt before every test; historyDataAndHistoryValues changes its id partway through.
     */
    private DeclareRequestModel request;
    private List<DynamicRowModel> dynRows;

    @Before
    public void load() {
        Store.loadFile("examples/demo.json");
        templates = (DeclareTemplateService) ServiceFactory.getService("DeclareTemplateService");
        formulas = (FormulaService) ServiceFactory.getService("FormulaService");
        data = (DeclareDataService) ServiceFactory.getService("DeclareDataService");
        request = new DeclareRequestModel();
        request.setId(400601L);
        request.setModelId(2L);
        request.setTemplateId(400002L);
        request.setTemplateType("tpo_dyn4");
        request.setOrgId(4001L);
        request.setSkssqq("2024-03-01");
        request.setSkssqz("2024-03-31");
        // The dynamic rows of the request's declaration; per-row keys such as B3#2 exist only for
        // rows counted here.
        dynRows = new TaxDeclareDataServiceImpl().getDynRowList(request);
    }

    @SuppressWarnings("unchecked")
    private static <T> T ok(BaseResult result) {
        // Checks the code before casting, so a failed call stops the test here; the cast is
        // unchecked, so a wrong T throws ClassCastException where the caller assigns it.
        assertEquals(BaseResult.OK, result.getCode());
        return (T) result.getData();
    }

    private static Map<String, EntityField> types(String... keyTypes) {
        Map<String, EntityField> map = new HashMap<>();
        // Arguments alternate key and type, and an odd count throws ArrayIndexOutOfBoundsException
        // at i + 1.
        for (int i = 0; i < keyTypes.length; i += 2) {
            map.put(keyTypes[i], new EntityField(keyTypes[i], keyTypes[i + 1]));
        }
        return map;
    }

    private Long baseTemplate(String org, String start, String end) {
        TemplateVo vo = ok(templates.getBaseTemplate(2L, "tpo_dyn4", org, DateUtils.stringToDate(start), DateUtils.stringToDate(end)));
        return vo.getTemplateId();
    }

    @Test
    public void baseTemplateIsTheOrgsOwnFirstAndTheVersionOfThePeriod() {
        // Org 4001 in March 2024 gets 400002, org 4002 gets its own 400003, and org 4001 in May
        // 2023 gets the earlier 400001.
        assertEquals(Long.valueOf(400002L), baseTemplate("4001", "2024-03-01", "2024-03-31"));
        assertEquals(Long.valueOf(400003L), baseTemplate("4002", "2024-03-01", "2024-03-31"));
        assertEquals(Long.valueOf(400001L), baseTemplate("4001", "2023-05-01", "2023-05-31"));
        // An unknown template type still gives code OK, but with null data.
        assertNull(ok(templates.getBaseTemplate(2L, "tpo_none4", "4001", null, null)));
        TemplateVo byNumber = ok(templates.getBaseTemplateByNumber(2L, "DYN4"));
        // The template is returned as JSON text, and it includes the key B3.
        assertTrue(byNumber.getTemplateId() == 400002L && byNumber.getTemplate().contains("\"key\":\"B3\""));
    }

    @Test
    public void templateByNumberWhateverItsOrg() {
        // Number DYN4-4002 gives 400003 with no org passed.
        assertEquals(Long.valueOf(400003L), ((TemplateVo) ok(templates.getBaseTemplateByNumber(2L, "DYN4-4002"))).getTemplateId());
    }

    @Test
    public void parseTemplateAndItsStructure() {
        GetTemplateVo vo = new GetTemplateVo();
        vo.setModelId(2L);
        vo.setTemplateType("tpo_dyn4");
        vo.setOrgId(4001L);
        vo.setSkssqq("2023-05-01");
        vo.setSkssqz("2023-05-31");
        // The May 2023 period picks template 400001, whose Sheet1 has 4 entries.
        TemplateStructureVo parsed = ok(templates.parseTemplate(vo));
        assertEquals(Long.valueOf(400001L), parsed.getTemplateId());
        assertEquals(4, parsed.getSheets().get("Sheet1").size());
        TemplateBuildOptions options = new TemplateBuildOptions();
        options.setSheets(Collections.singletonList("Sheet1"));
        // The structure of 400002, limited to Sheet1, has 15 entries, and its first dynamic area
        // holds keys B1, B2 and B3.
        TemplateStructureVo structure = ok(templates.getTemplateStructrue(400002L, options));
        assertEquals(15, structure.getSheets().get("Sheet1").size());
        assertEquals(Arrays.asList("B1", "B2", "B3"), structure.getDynRows().get(0).getKeys());
    }

    @Test
    public void formulasOfDynamicCellsApplyPerSavedRow() {
        // Declaration 400601 has two saved rows in the area.
        assertEquals(2, dynRows.get(0).getRowCount());
        FormulaCollectionVo cal = ok(formulas.getCalFormulas(request, dynRows));
        // B3's formula is written per row, so B3#2 refers to B2#2; cells outside the area keep
        // plain keys, as A3 does.
        assertEquals("{B2#2} * 0.1", cal.getFormulas().get("B3#2").getFormula());
        assertEquals("{A1} + {A2}", cal.getFormulas().get("A3").getFormula());
        String fetch = cal.getQformulas().get("A1").get("request");
        // A fetch formula's request JSON carries the cell number, the org as a list, and the
        // period end.
        assertTrue(fetch.contains("\"cellNumber\":\"A1\"") && fetch.contains("\"orgId\":[4001]") && fetch.contains("\"skssqz\":\"2024-03-31\""));
        Map<String, FormulaVo> cellTypes = ok(formulas.getCellTypeFormulas(400002L, dynRows));
        // Cell type "3" is the code typeFormattingBothWays uses for an option list.
        assertEquals("3", cellTypes.get("C2").getCellType());
        Map<String, List<FormulaVo>> checks = ok(formulas.getCheckFormulas(400002L, dynRows));
        // Check formulas are keyed per row, in the order A3, B3#1, B3#2.
        assertEquals(Arrays.asList("A3", "B3#1", "B3#2"), Arrays.asList(checks.keySet().toArray()));
        // Only checks of type "2" are kept: B3#1 has {B3#1} <= 50, and A3 has none of that type.
        Map<String, List<FormulaVo>> typeTwo = ok(formulas.getCheckFormulasByCheckType(400002L, "2", dynRows));
        assertEquals("{B3#1} <= 50", typeTwo.get("B3#1").get(0).getFormula());
        assertFalse(typeTwo.containsKey("A3"));
    }

    @Test
    public void fieldTypesPerRowAndByTemplateVersion() {
        // Entity fields are keyed per row, so B2#2 is present and plain B2 is not.
        Map<String, EntityField> fields = DeclareReportHelpService.getEntityFields(request, dynRows);
        assertEquals("decimal", fields.get("B2#2").getFieldType());
        assertFalse(fields.containsKey("B2"));
        // Field types of the version for May 2023: A3 is an integer there, and A2 does not exist.
        Map<String, EntityField> old = ok(data.getFieldsTypeToShowByVersion(2L, 400002L, dynRows, "2023-05-01", "2023-05-31"));
        assertEquals("integer", old.get("A3").getFieldType());
        assertFalse(old.containsKey("A2"));
        Map<String, EntityField> all = ok(data.getAllFieldTypeToShow(400002L));
        // 9 fields before expansion; getAllFieldsType then expands area fields into keys per row.
        assertEquals(9, all.size());
        Map<String, EntityField> perRow = ok(data.getAllFieldsType(all, dynRows));
        assertEquals("text", perRow.get("B1#2").getFieldType());
    }

    @Test
    public void queryDataGivesSavedCellsKeyedByRow() {
        DeclareResponseModel saved = ok(data.queryData(request));
        // Saved cells come back keyed by row.
        assertEquals("Gadgets", saved.getData().get("B1#2"));
        // Reads by model id and declaration id alone; February's 400602 has A3 = 5650.
        DeclareResponseModel united = (DeclareResponseModel) data.unitedQueryData(2L, 400602L).getData();
        assertEquals("5650", united.getData().get("A3"));
    }

    @Test
    public void calculateFetchesThenComputesFormulasOverOthers() {
        FormulaCollectionVo cal = ok(formulas.getCalFormulas(request, dynRows));
        DeclareResponseModel result = ok(data.calculateData(request, cal, dynRows, null));
        Map<String, String> values = result.getData();
        // A1 is fetched from the draft (10000), and A3 = A1 + A2 follows the formula checked
        // above: 10000 + 1300 = 11300.
        assertEquals("10000", values.get("A1"));
        assertEquals("1300", values.get("A2"));
        assertEquals("11300", values.get("A3"));
        assertEquals("80", values.get("B3#2"));
        // B1#1 has no calculation and keeps its saved text.
        assertEquals("Widgets", values.get("B1#1"));
    }

    @Test
    public void changeDataGivesTheRecomputedCellsByPosition() {
        DeclareResponseModel response = ok(data.calculateData(request, ok(formulas.getCalFormulas(request, dynRows)), dynRows, null));
        // The new value reaches the calculation only by position: r5 is mapped to B2#1 by the
        // second map.
        response.getData().remove("B2#1");
        response.getData().put("r5", "300");
        // Only changed cells are returned, keyed by position through the first map: 300 in B2#1
        // gives 30 in B3#1, reported as r7.
        Map<String, String> changed = ok(data.changeData(response, request, Collections.singletonMap("B3#1", "r7"),
                Collections.singletonMap("r5", "B2#1"), null));
        assertEquals(Collections.singletonMap("r7", "30"), changed);
    }

    @Test
    public void saveCreatesThenReplacesDetailRowsInStoredForm() {
        TaxDeclareSaveDataDto dto = new TaxDeclareSaveDataDto();
        dto.setModelId(2L);
        dto.setOrgId(4001L);
        dto.setSbbId(400603L);
        dto.setSkssqq("2024-04-01");
        dto.setSkssqz("2024-04-30");
        dto.setTemplateType("tpo_dyn4");
        // Only A1 and C3 are typed; B2#2 has no type and is still stored, as "45".
        dto.setTypeMap(types("A1", "decimal", "C3", "integer"));
        Map<String, String> values = new HashMap<>();
        values.put("A1", "1,200.50");
        values.put("C3", "4");
        values.put("B2#2", "45");
        dto.setCurrMap(values);
        BaseResult created = ok(data.saveTaxDeclareData(dto));
        // The decimal "1,200.50" is stored without the grouping comma, as "1200.50".
        assertEquals("1200.50", ((Map<?, ?>) created.getData()).get("A1"));
        values.remove("C3");
        // The second save of the same sbbId replaces the detail rows, so the C3 removed from the
        // map disappears from storage.
        assertEquals(BaseResult.OK, ((BaseResult) ok(data.saveTaxDeclareData(dto))).getCode());
        Map<String, String> stored = ((DeclareResponseModel) data.unitedQueryData(2L, 400603L).getData()).getData();
        assertEquals("1200.50", stored.get("A1"));
        assertEquals("45", stored.get("B2#2"));
        assertFalse(stored.containsKey("C3"));
    }

    @Test
    public void saveWithoutAnIdUsesOneNewIdForMainAndDetailRows() {
        TaxDeclareSaveDataDto dto = new TaxDeclareSaveDataDto();
        dto.setModelId(2L);
        dto.setOrgId(4001L);
        dto.setSkssqq("2024-05-01");
        dto.setSkssqz("2024-05-31");
        dto.setTemplateType("tpo_dyn4");
        dto.setTypeMap(types("A1", "decimal"));
        dto.setCurrMap(Collections.singletonMap("A1", "700"));
        // Without sbbId a new id is made; the main row's billno gets the same id, and the detail
        // rows can be read back by it.
        assertEquals(BaseResult.OK, ((BaseResult) ok(data.saveTaxDeclareData(dto))).getCode());
        DynamicObject main = QueryServiceHelper.queryOne("tpo_declare_main_tsc", "id,billno",
                new QFilter[]{new QFilter("skssqq", "=", DateUtils.stringToDate("2024-05-01"))});
        assertEquals(main.getString("id"), main.getString("billno"));
        assertEquals("700", ((DeclareResponseModel) data.unitedQueryData(2L, main.getLong("id")).getData()).getData().get("A1"));
    }

    @Test
    public void checkDataRefusesADateThatIsNoDayOfTheCalendar() {
        // 2024-02-30 is not a day of the calendar, so C1 is reported as an error.
        Map<String, String> errors = ok(data.checkData(Collections.singletonMap("C1", "2024-02-30"), null, types("C1", "date")));
        assertTrue(errors.containsKey("C1"));
    }

    @Test
    public void typeFormattingBothWays() {
        Map<String, EntityField> types = types("A1", "decimal", "C1", "date", "C2", "text", "C3", "integer", "B2", "decimal");
        Map<String, Object> input = new HashMap<>();
        input.put("A1", "12a");
        input.put("C3", "2.5");
        input.put("C2", "3");
        input.put("B2#1", "1,200.50");
        FormulaVo combo = new FormulaVo();
        combo.setCellType("3");
        combo.setFormulaName("[{\"text\":\"General\",\"val\":\"1\"}]");
        Map<String, String> errors = ok(data.checkData(input, Collections.singletonMap("C2", combo), types));
        // Three errors: A1 "12a" is not a decimal, C3 "2.5" is not an integer, and C2 "3" is not
        // among the options, which hold only val "1". B2#1 "1,200.50" passes, since type B2
        // applies to its row keys.
        assertEquals(3, errors.size());
        assertEquals("not an option: 3", errors.get("C2"));
        Map<String, String> stored = new HashMap<>();
        stored.put("B2#1", "200");
        stored.put("C1", "2024-04-10");
        Map<String, String> show = ok(data.changeToShow(stored, null, types));
        // changeToShow formats a decimal with two places (200 becomes 200.00) and leaves a date
        // unchanged.
        assertEquals("200.00", show.get("B2#1"));
        assertEquals("2024-04-10", show.get("C1"));
    }

    @Test
    public void checksFailOrPassAndStylesApplyWhereTheyHold() {
        Map<String, String> values = new HashMap<>();
        values.put("A1", "10000");
        values.put("A3", "11300");
        values.put("B2#1", "200");
        values.put("B3#1", "20");
        values.put("B3#2", "80");
        Map<String, List<String>> failed = ok(data.calCheckFormulas(request, values, ok(formulas.getCheckFormulas(400002L, dynRows)), null));
        // Only B3#2 fails, 80 against its limit, with the message "Row tax over 50"; B3#1 = 20
        // passes, and failures are keyed by cell.
        assertEquals(Collections.singletonMap("B3#2", Collections.singletonList("Row tax over 50")), failed);
        FormulaVo style = new FormulaVo();
        style.setKey("B2");
        style.setFormula("{B2} > 100");
        style.setFormulaName("bold");
        // The style formula on B2 is applied per row: B2#1 = 200 > 100 holds, so "bold" is given
        // at its position r6.
        Map<String, String> styles = ok(data.calStyleFormulas(values, Collections.singletonMap("B2#1", "r6"), null, dynRows, Collections.singletonList(style)));
        assertEquals(Collections.singletonMap("r6", "bold"), styles);
    }

    @Test
    public void historyDataAndHistoryValues() {
        DeclareResponseModel earlier = ok(data.queryHistoryData(request, null));
        // Without form values, history data gives A1 = 5000.
        assertEquals("5000", earlier.getData().get("A1"));
        // Writes A3 into the February declaration 400602, which queryData then reads once the
        // request id points to it.
        assertEquals(BaseResult.OK, data.saveHisTaxDeclareData(400602L, Collections.singletonMap("A3", "5700")).getCode());
        request.setId(400602L);
        assertEquals("5700", ((DeclareResponseModel) ok(data.queryData(request))).getData().get("A3"));
        // An id with no declaration gives code 500.
        assertEquals(Integer.valueOf(500), data.saveHisTaxDeclareData(499999L, Collections.singletonMap("A3", "1")).getCode());
        Map<String, Object> form = new HashMap<>();
        form.put("skssqq", "2024-03-01");
        form.put("skssqz", "2024-03-31");
        // With the March dates in the form, history data includes row cells such as B1#1.
        assertEquals("Widgets", ((DeclareResponseModel) ok(data.queryHistoryData(request, form))).getData().get("B1#1"));
    }
}
