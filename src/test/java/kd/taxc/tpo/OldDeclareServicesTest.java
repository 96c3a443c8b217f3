/*
 * Tests the declaration main-id lookup, Excel export, data query and create operations on the org
 * 3001 declarations. The export helper asks DeclareExportService for a file URI for a declaration
 * id and opens that file with POI, so tests read the exported sheets directly. Sheet-hiding
 * handlers are registered per template type with DeclareReportHideFactory and outlive a single
 * test, so the @After method clears the qhjtbs handler after every test. Export is checked both
 * from the old template store and from the new one.
 */
package kd.taxc.tpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.Store;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.DeclareReportHideFactory;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.tpo.mservice.api.MultiDeclareDataMService;
import kd.taxc.tpo.service.DeclareDataService;
import kd.taxc.tpo.service.DeclareExportService;
import kd.taxc.tpo.service.DeclareMainService;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** Main ids, export, data and main fields of declarations (org 3001: qysds in the old template store, qhjtbs in the new). */
public class OldDeclareServicesTest {

    @Before
    public void load() {
        // Loaded again before each test, so the stores start out the same in every test.
        Store.loadFile("examples/demo.json");
    }

    @After
    public void unregister() {
        // Registering null removes the handler, so a handler set by one test never reaches the
        // next.
        DeclareReportHideFactory.register("qhjtbs", null);
    }

    private static Object mainId(Long modelId, String billno) {
        DeclareMainService service = (DeclareMainService) ServiceFactory.getService("DeclareMainService");
        // Looks up a main id by model id and field values. The result map's "data" entry holds the
        // id, or null when nothing matches.
        return service.queryDeclareMainId(modelId, Collections.singletonMap("billno", billno)).get("data");
    }

    private static XSSFWorkbook export(long sbbId) throws Exception {
        DeclareExportService service = (DeclareExportService) ServiceFactory.getService("DeclareExportService");
        // The service result's data is a file URI string. Converting it through URI to File
        // requires a file: scheme. The caller must close the workbook.
        return new XSSFWorkbook(new File(new URI(service.getExportUrlBySbbId(sbbId, null).getData())));
    }

    @Test
    public void mainIdsOfNxxDraftAndDeclarationTables() {
        // With a null model id the lookup finds the draft in the old store. Model ids 1 and 2
        // select different main tables, so a billno from the model 1 table is not found under
        // model 2.
        assertEquals(300101L, mainId(null, "QYSDS-2024Q1"));
        assertEquals(300401L, mainId(1L, "TSD-3001"));
        assertEquals(300402L, mainId(2L, "TSC-3001"));
        assertNull(mainId(2L, "TSD-3001"));
    }

    @Test
    public void exportFromTheOldStoreByIdAndByConfiguration() throws Exception {
        try (XSSFWorkbook wb = export(300101L)) {
            Sheet sheet = wb.getSheet("Main");
            assertEquals("Total profit", sheet.getRow(0).getCell(0).getStringCellValue());
            // A delta of 0 demands an exact numeric match.
            assertEquals(1200000.0, sheet.getRow(0).getCell(1).getNumericCellValue(), 0);
            assertEquals("QYSDS-2024Q1", sheet.getRow(2).getCell(1).getStringCellValue());
        }
        try (XSSFWorkbook wb = export(300102L)) {
            assertEquals(625000.0, wb.getSheet("Main").getRow(1).getCell(1).getNumericCellValue(), 0);
        }
        DeclareExportService service = (DeclareExportService) ServiceFactory.getService("DeclareExportService");
        // For this id the service returns a null result rather than a failed TaxResult.
        assertNull(service.getExportUrlBySbbId(300103L, null));
    }

    @Test
    public void exportFromTheNewStoreHidesTheHandlersSheets() throws Exception {
        // The handler returns the names of the sheets to hide. The sheet is still written, but
        // marked hidden.
        DeclareReportHideFactory.register("qhjtbs", request -> Collections.singletonList("Members"));
        try (XSSFWorkbook wb = export(300104L)) {
            assertEquals("JTBS-202401", wb.getSheet("Cover").getRow(0).getCell(1).getStringCellValue());
            assertEquals("Ningbo Foods Cold Chain", wb.getSheet("Members").getRow(0).getCell(1).getStringCellValue());
            assertTrue(wb.isSheetHidden(wb.getSheetIndex("Members")));
            assertFalse(wb.isSheetHidden(wb.getSheetIndex("Cover")));
        }
        // Cleared here so that the next export runs with no handler, and its Members sheet keeps
        // its first-column header.
        DeclareReportHideFactory.register("qhjtbs", null);
        try (XSSFWorkbook wb = export(300105L)) {
            assertEquals("JTBS-202402", wb.getSheet("Cover").getRow(0).getCell(1).getStringCellValue());
            assertEquals("Member", wb.getSheet("Members").getRow(0).getCell(0).getStringCellValue());
        }
    }

    @Test
    public void hideHandlerGetsTheTemplateFoundByConfiguration() throws Exception {
        // A one-element array lets the lambda record a value, because captured locals must be
        // effectively final.
        Long[] asked = new Long[1];
        DeclareReportHideFactory.register("qhjtbs", request -> {
            asked[0] = request.getTemplateId();
            return Collections.singletonList("Members");
        });
        try (XSSFWorkbook wb = export(300105L)) {
            assertTrue(wb.isSheetHidden(wb.getSheetIndex("Members")));
        }
        // The request gives only the declaration id. The template id that the handler receives is
        // the one found through configuration.
        assertEquals(Long.valueOf(300002L), asked[0]);
    }

    @Test
    public void dataOfOldAndNewStoreDeclarationsThroughTheTaxBase() {
        DeclareDataService service = (DeclareDataService) ServiceFactory.getService("DeclareDataService");
        // Data keys have the form table#row#field, for old-store declarations as well as new-store
        // ones.
        Map<String, String> old = ((DeclareResponseModel) service.unitedQueryData(null, 300101L).getData()).getData();
        assertEquals("1200000.0", old.get("tccit_qysds_a_zb#1#lrze"));
        assertEquals("QYSDS-2024Q1", old.get("tcvat_nsrxx#1#billno"));
        Map<String, String> group = ((DeclareResponseModel) service.queryDeclareTaxSourceData(300104L).getData()).getData();
        assertEquals("Ningbo Foods Cold Chain", group.get("tcvvt_clique_mcinfo#1#mcname"));
    }

    @Test
    public void createGivesTheDeclarationMainsFields() {
        MultiDeclareDataMService service = (MultiDeclareDataMService) ServiceFactory.getService("MultiDeclareDataMService");
        // create takes the main id as a string. Its "data" is the map of main fields, and org
        // comes back as a Long.
        Map<?, ?> fields = (Map<?, ?>) service.create("300402").get("data");
        assertEquals("TSC-3001", fields.get("billno"));
        assertEquals(3001L, fields.get("org"));
        assertEquals("qtsf_tysbb", fields.get("templatetype"));
        assertEquals("1", fields.get("trafttype"));
    }
}
