/*
 * Tests the declaration-cell service and the tax data service against examples/demo.json, which is
 * loaded again before every test. Cell keys are written as table#row#field. The params helper
 * builds a request for org 3001 over the first half of 2024, with either a declaration id or a tax
 * type and declare type. Tests cover numeric reads, text reads of the latest declaration, null
 * data when a check fails, conversion of display texts to stored values, and the profit and tax
 * figures of the latest declaration.
 */
package kd.taxc.tpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.Store;
import kd.taxc.bdtaxr.common.dto.DeclareCellConvertParamsDto;
import kd.taxc.bdtaxr.common.dto.DeclareCellDataParamsDto;
import kd.taxc.bdtaxr.common.dto.DeclareMainDataParamsDto;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tpo.service.DeclareCellService;
import kd.taxc.tpo.service.TccitDeclareDataService;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** Cells of old-style declarations, and the corporate income tax figures read through them. */
public class DeclareCellServiceTest {

    /**
     * The same key names the profit cell in the cell reads and in the result of
     * getTaxAndProfitAmount.
     */
    private static final String LRZE = "tccit_qysds_a_zb#1#lrze";

    private DeclareCellService service;

    @Before
    public void load() {
        // Reloads the example data before each test and takes the service from the factory by its
        // registered name.
        Store.loadFile("examples/demo.json");
        service = (DeclareCellService) ServiceFactory.getService("DeclareCellService");
    }

    /**
     * With sbbId set, one declaration is read by id; with null, the tax type, declare type and
     * period pick it. An empty keys list gives an empty cell-key list, and the org can be changed
     * afterwards through getMainParams.
     */
    private static DeclareCellDataParamsDto params(Long sbbId, String taxType, String declareType, String... keys) {
        DeclareCellDataParamsDto params = new DeclareCellDataParamsDto();
        params.setSbbId(sbbId);
        params.setCellKeys(Arrays.asList(keys));
        DeclareMainDataParamsDto main = new DeclareMainDataParamsDto();
        main.setOrgId(3001L);
        main.setTaxType(taxType);
        main.setDeclareType(declareType);
        main.setStartDate(DateUtils.stringToDate("2024-01-01"));
        main.setEndDate(DateUtils.stringToDate("2024-06-30"));
        params.setMainParams(main);
        return params;
    }

    /**
     * One conversion entry: the cell key, the kind of lookup ("text", "number" or "name" in these
     * tests), and the display text to turn into a stored value.
     */
    private static DeclareCellConvertParamsDto convert(String key, String valueType, String value) {
        DeclareCellConvertParamsDto dto = new DeclareCellConvertParamsDto();
        dto.setCellKey(key);
        dto.setCellValueType(valueType);
        dto.setCellValue(value);
        return dto;
    }

    @Test
    public void cellValuesByDeclarationId() {
        Map<String, Object> data = service.getDeclareCellValue(params(300101L, null, null, LRZE, "tccit_qysds_a_zb#1#ynsdse")).getData();
        // compareTo is used because BigDecimal.equals also compares scale, so 1200000 and
        // 1200000.00 would not be equal.
        assertEquals(0, new BigDecimal("1200000").compareTo((BigDecimal) data.get(LRZE)));
        assertEquals(0, new BigDecimal("300000").compareTo((BigDecimal) data.get("tccit_qysds_a_zb#1#ynsdse")));
    }

    @Test
    public void cellTextsOfTheLatestDeclarationGroupedByTableAndRow() {
        // 300102 (Q2) is the latest in the half year; row 2 is a second load; a key without a row is passed over
        Map<String, String> data = service.getDeclareCellValueStr(params(null, "qysds", "qysds",
                LRZE, "tccit_qysds_a_zb#2#lrze", "tccit_qysds_a_zb#2#ynsdse", "tccit_qysds_a_zb#lrze")).getData();
        // Text reads give numbers with one decimal place, so 2500000 becomes "2500000.0".
        assertEquals("2500000.0", data.get(LRZE));
        assertEquals("100.0", data.get("tccit_qysds_a_zb#2#lrze"));
        // A cell without a value comes back as the text "null", not as a missing entry.
        assertEquals("null", data.get("tccit_qysds_a_zb#2#ynsdse"));
        // Four keys were passed, but the key without a row number is skipped, which leaves three
        // entries.
        assertEquals(3, data.size());
    }

    @Test
    public void emptyKeysAndFailedChecksGiveNoData() {
        // No cell keys, a tax type differing from the declare type, a missing declare type and an
        // empty conversion list each give null data.
        assertNull(service.getDeclareCellValue(params(300101L, null, null)).getData());
        assertNull(service.getDeclareCellValue(params(null, "zzs", "qysds", LRZE)).getData());
        assertNull(service.getDeclareCellValueStr(params(null, "qysds", null, LRZE)).getData());
        assertNull(service.convertDeclareCellTextToVal(300101L, Collections.emptyList()).getData());
        // no declaration in the period: nothing is read
        DeclareCellDataParamsDto none = params(null, "qysds", "qysds", LRZE);
        none.getMainParams().setOrgId(3002L);
        // Org 3002 has no declaration in the period, so data is an empty map, not null as in the
        // failed checks above.
        assertTrue(service.getDeclareCellValue(none).getData().isEmpty());
    }

    @Test
    public void convertComboAndBaseDataTextsSkippingCellsWithoutFormula() {
        List<DeclareCellConvertParamsDto> cells = Arrays.asList(convert("tccit_qysds_a_zb#1#hylx", "text", "Retail"),
                convert("tccit_qysds_a_zb#1#sshy", "number", "C13"), convert(LRZE, "text", "1"),
                convert("tccit_qysds_a_zb#1#sshy", "name", "Unknown"));
        // The LRZE entry is dropped because its cell has no formula, and the key
        // tccit_qysds_a_zb#1#sshy appears twice, so two entries remain.
        Map<String, Object> data = service.convertDeclareCellTextToVal(300101L, cells).getData();
        assertEquals("F", data.get("tccit_qysds_a_zb#1#hylx"));
        // The later "name" entry with an unknown text overwrites the C13 result and leaves 0L.
        assertEquals(0L, data.get("tccit_qysds_a_zb#1#sshy"));
        assertEquals(2, data.size());
        // With only the "number" entry for C13, the code resolves to the base-data id 300301.
        data = service.convertDeclareCellTextToVal(300101L, cells.subList(1, 2)).getData();
        assertEquals(300301L, data.get("tccit_qysds_a_zb#1#sshy"));
    }

    @Test
    public void taxAndProfitOfTheLatestQysdsDeclaration() {
        TccitDeclareDataService tccit = (TccitDeclareDataService) ServiceFactory.getService("TccitDeclareDataService");
        // Uses the same org and half year as params; the figures are those of the latest
        // declaration (profit 2500000, as in the text read), not those of 300101.
        Map<String, Object> data = tccit.getTaxAndProfitAmount(3001L, DateUtils.stringToDate("2024-01-01"), DateUtils.stringToDate("2024-06-30")).getData();
        assertEquals(0, new BigDecimal("2500000").compareTo((BigDecimal) data.get(LRZE)));
        assertEquals(0, new BigDecimal("625000").compareTo((BigDecimal) data.get("tccit_qysds_a_zb#1#ynsdse")));
    }
}
