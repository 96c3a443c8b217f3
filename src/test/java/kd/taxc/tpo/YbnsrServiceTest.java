/*
 * Tests the declaration main service wrapper registered as TpoYbnsrService: building main-field
 * maps, period and id queries, listings, table lookups and deletes, all on example data. data
 * asserts success before it returns the data entry, so every call made through it also checks that
 * the call succeeded. Old-store field maps use keys of the form table#row#field, and multi-declare
 * mains use table#field. tables builds a name-to-name map that picks which tables queryYbnsrTable
 * and the delete calls touch. Group types are matched by the groupid parameter instead of the org.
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

import kd.bos.dataentity.entity.Store;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tpo.mservice.warpper.YbnsrServiceWrapper;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** The declaration main service, as the host reaches it, on the example data. */
public class YbnsrServiceTest {

    private YbnsrServiceWrapper service;

    @Before
    public void load() {
        Store.loadFile("examples/demo.json");
        service = (YbnsrServiceWrapper) ServiceFactory.getService("TpoYbnsrService");
    }

    private static Object data(Map<String, Object> result) {
        // Fails the test at once if the service reports failure, before any check on the data.
        assertEquals(true, result.get("success"));
        return result.get("data");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> fields(Map<String, Object> result) {
        // Unchecked cast: the tests that use it expect a string-to-string field map.
        return (Map<String, String>) data(result);
    }

    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, String> tables(String... names) {
        Map<String, String> map = new HashMap<>();
        for (String name : names) {
            // The key and the value are both the table name, so only the set of names matters to
            // the calls that use this map.
            map.put(name, name);
        }
        return map;
    }

    @Test
    public void createYbnsrFillsTaxMasterDataAddressAndBank() {
        // The sblx parameter is copied into the nsrxx field. A one-month period gives taxlimit
        // "month", and the stored archive and version fields default to "unfiled" and "zcsb". The
        // tax number and bank come from the org's master data.
        Map<String, String> map = fields(service.createYbnsr("9201", "SB-9201", "zzsybnsr", "1001", "2024-08-01", "2024-08-31", true, params("sblx", "2"), 7001L));
        assertEquals("SB-9201", map.get("tcvat_nsrxx#1#billno"));
        assertEquals("month", map.get("tcvat_nsrxx#1#taxlimit"));
        assertEquals("91330100MA2XXXX01", map.get("tcvat_nsrxx#1#nsrsbh"));
        assertEquals("ZhejiangHangzhouXihu No.1 Wensan Road", map.get("tcvat_ybnsr_zb#5#jbrdz"));
        assertEquals("Bank of Hangzhou", map.get("tcvat_nsrxx#1#khyh"));
        assertEquals("2", map.get("tcvat_nsrxx#1#sblx"));
        assertEquals("unfiled", map.get("tcvat_nsrxx#1#archivestatus"));
        assertEquals("zcsb", map.get("tcvat_nsrxx#1#versiontype"));
    }

    @Test
    public void createYbnsrNoBillNoForAnOrgWithoutMasterData() {
        // Org 1002 has no master data, so no tax number key is written and billno falls back to
        // the given id. The three-month period gives taxlimit "season". With the boolean false, no
        // creator key appears.
        Map<String, String> map = fields(service.createYbnsrNoBillNo("9202", "zzsybnsr", "1002", "2024-07-01", "2024-09-30", false, null, null));
        assertEquals("9202", map.get("tcvat_nsrxx#1#billno"));
        assertEquals("season", map.get("tcvat_nsrxx#1#taxlimit"));
        assertFalse(map.containsKey("tcvat_nsrxx#1#nsrsbh"));
        assertFalse(map.containsKey("tcvat_nsrxx#1#creator"));
    }

    @Test
    public void createYbnsrSetMainDataIdKeepsTheStoredVersionType() {
        // The stored version type of the first main is changed beforehand. Creating with main data
        // id 8001 then returns that stored "gzsb" instead of the default.
        Store.rows("tcvat_nsrxx").get(0).set("versiontype", "gzsb");
        Map<String, String> map = fields(service.createYbnsrSetMainDataId("9001", "zzsybnsr", "1001", "2024-01-01", "2024-01-31", true, null, "8001", null));
        assertEquals("8001", map.get("tcvat_nsrxx#1#maindataid"));
        assertEquals("gzsb", map.get("tcvat_nsrxx#1#versiontype"));
    }

    @Test
    public void createMultiCnDeclareMainUsesTheModelsMainTable() {
        // Model 2 writes keys for the tsc main table. The Long groupid parameter comes back as the
        // string "6001", and the zcdz value begins with a space.
        Map<String, String> tsc = fields(service.createMultiCnDeclareMain(2L, "9301", null, "qtsf_tysbb", "1001", "2024-03-01", "2024-03-31", true, params("groupid", 6001L), 7201L));
        assertEquals("4001", tsc.get("tpo_declare_main_tsc#taxauthority"));
        assertEquals(" No.1 Wensan Road", tsc.get("tpo_declare_main_tsc#zcdz"));
        assertEquals("6001", tsc.get("tpo_declare_main_tsc#groupid"));
        assertEquals("ORG-1001", tsc.get("tpo_declare_main_tsc#orgnumber"));
        // Model 1 writes keys for the tsd table, and with the boolean false neither zcdz nor
        // createtime is set.
        Map<String, String> tsd = fields(service.createMultiCnDeclareMain(1L, "9302", null, "qtsf_tysbb", "1001", "2024-03-01", "2024-03-31", false, null, null));
        assertEquals("9302", tsd.get("tpo_declare_main_tsd#billno"));
        assertFalse(tsd.containsKey("tpo_declare_main_tsd#zcdz"));
        assertFalse(tsd.containsKey("tpo_declare_main_tsd#createtime"));
    }

    @Test
    public void orgInfoWithAndWithoutExtendParams() {
        assertEquals("Li Ming", fields(service.getOrgInfoById(1001L, "t")).get("t#fddbrxm"));
        // An org without master data gives an empty map rather than a failure.
        assertTrue(fields(service.getOrgInfoById(1002L, "t")).isEmpty());
        // Extra parameters are added under the given prefix, so "remark" becomes t#remark.
        assertEquals("x", fields(service.getOrgInfoByIdWithEx(1001L, "t", params("remark", "x"))).get("t#remark"));
    }

    @Test
    public void periodFiltersShiftMonthsAndMatchRanges() {
        assertEquals(9002L, data(service.queryYbnsr("1001", "zzsybnsr", "2024-02-01", "2024-02-29", 0, false, null)));
        // queryYbnsr returns a Long id, and 0L when nothing matches.
        assertEquals(0L, data(service.queryYbnsr("1001", "zzsybnsr", "2023-11-01", "2023-11-30", 0, false, null)));
        // a date range accepts a later start (9010 starts mid-month), an exact start does not
        assertEquals(9010L, data(service.queryYbnsr("1001", "zzsybnsr", "2024-07-01", "2024-07-31", 1, true, null)));
        assertEquals(0L, data(service.queryYbnsr("1001", "zzsybnsr", "2024-07-01", "2024-07-31", 1, false, null)));
        // The Pre queries return the id as a string and "0" when none is found. With an offset of
        // -2 from the third month, queryYbnsrPre finds the first month's declaration, 9001.
        assertEquals("9001", data(service.queryYbnsrPre("1001", "zzsybnsr", "2024-03-01", "2024-03-31", -2)));
        assertEquals("9001", data(service.queryYbnsrPreMonth("1001", "zzsybnsr", "2024-02-01", "2024-02-29")));
        assertEquals("0", data(service.queryYbnsrPreMonth("1001", "zzsybnsr", "2023-12-01", "2023-12-31")));
        assertEquals("9003", data(service.queryYbnsrPreYear("1001", "zzsybnsr", "2024-05-01", "2024-05-31")));
        assertEquals("9002", data(service.queryYbnsrPreByDatePoint("1001", "zzsybnsr", "2024-03-01")));
        assertEquals(9002L, data(service.queryYbnsrByDatePoint("1001", "zzsybnsr", DateUtils.stringToDate("2024-02-15"))));
        // The date-point query returns null, not 0, when no declaration covers the date.
        assertNull(data(service.queryYbnsrByDatePoint("1001", "zzsybnsr", DateUtils.stringToDate("2022-02-15"))));
    }

    @Test
    public void queriesByIdExtendParamsAndMainData() {
        assertEquals(9002L, data(service.queryYbnsrWithId("9002")));
        // An empty id gives 0L instead of a failure.
        assertEquals(0L, data(service.queryYbnsrWithId("")));
        assertEquals(9001L, data(service.queryYbnsrWithEx("1001", "zzsybnsr", "2024-01-01", "2024-01-31", params("billno", "ZZS-202401"))));
        // The extended parameters act as extra equality filters, so a billno that differs gives
        // 0L.
        assertEquals(0L, data(service.queryYbnsrWithEx("1001", "zzsybnsr", "2024-01-01", "2024-01-31", params("billno", "other"))));
        assertEquals(9001L, data(service.queryYbnsrByMainDataIdAndType("zzsybnsr", "8001", null)));
    }

    @Test
    public void groupSubmissionIgnoresTheOrgAndMatchesTheGroup() {
        // For the group type qhjtbs the org is ignored and the groupid parameter must match.
        // Without a groupid, nothing is found.
        assertEquals(9005L, data(service.queryYbnsr("1001", "qhjtbs", "2024-01-01", "2024-01-31", 0, false, params("groupid", "6001"))));
        assertEquals(0L, data(service.queryYbnsr("1001", "qhjtbs", "2024-01-01", "2024-01-31", 0, false, params("groupid", "6002"))));
        assertEquals(0L, data(service.queryYbnsr("1001", "qhjtbs", "2024-01-01", "2024-01-31", 0, false, null)));
    }

    @Test
    public void listsAndExistenceOfDeclarations() {
        // Only declarations of the listed orgs whose periods fall in the range are returned.
        assertEquals(Collections.singletonList(9001L), data(service.queryZzsSbb(Arrays.asList("1001", "1003"), "zzsybnsr", "2024-01-01", "2024-02-29")));
        assertEquals(Collections.singletonList(9004L), data(service.querySbbs(Collections.singletonList("1001"), "zzsybnsr", "season", "2024-01-01", "2024-03-31")));
        // True when any listed type matches, so the unknown type "x" does no harm.
        assertEquals(true, data(service.isExistsSbbs(Collections.singletonList("1001"), Arrays.asList("zzsybnsr", "x"), "month", "2024-02-01", "2024-02-29")));
        assertEquals(false, data(service.isExistsSbbs(Collections.singletonList("1002"), Collections.singletonList("zzsybnsr"), "month", "2024-02-01", "2024-02-29")));
    }

    @Test
    public void multiDeclareMainByPeriodAndExtendFilter() {
        assertEquals(9102L, data(service.queryMultiDeclareMain("tpo_declare_main_tsc", 1001L, "qtsf_tysbb", "2024-02-01", "2024-02-29", null)));
        // With the extra QFilter on the second month's billno, a query for the first month finds
        // nothing and returns null.
        assertNull(data(service.queryMultiDeclareMain("tpo_declare_main_tsc", 1001L, "qtsf_tysbb", "2024-01-01", "2024-01-31", new QFilter("billno", "=", "TSC-202402"))));
        // Here billno "x" still finds 9101, unlike queryYbnsrWithEx.
        assertEquals(9101L, data(service.queryMultiDeclareMainEx("tpo_declare_main_tsc", 1001L, "qtsf_tysbb", "2024-01-01", "2024-01-31", params("billno", "x"))));
        assertEquals(Arrays.asList(9101L, 9102L), data(service.queryMultiDeclareMainList("tpo_declare_main_tsc", 1001L, "qtsf_tysbb", "2024-01-01", "2024-02-29", null)));
        // An org with no mains gives null, not an empty list.
        assertNull(data(service.queryMultiDeclareMainList("tpo_declare_main_tsc", 1002L, "qtsf_tysbb", "2024-01-01", "2024-02-29", null)));
    }

    @Test
    public void tablesOfOldAndNewStoreTypesWithStringAndNumericSbbid() {
        // The data maps each table name to the row ids found, with the declaration id passed as a
        // string.
        Map<?, ?> old = (Map<?, ?>) data(service.queryYbnsrTableByType("zzsybnsr", "9001", "1001", null));
        assertEquals(Arrays.asList(20001L, 20002L), old.get("tcvat_ybnsr_zb"));
        assertEquals(Collections.singletonList(21001L), old.get("tcvvt_clique_mcinfo"));
        // With a groupid, only that group's member row is listed for the group declaration.
        Map<?, ?> group = (Map<?, ?>) data(service.queryYbnsrTableByType("qhjtbs", "9005", "1003", params("groupid", "6001")));
        assertEquals(Collections.singletonList(21100L), group.get("tcvvt_clique_mcinfo"));
        Map<?, ?> all = (Map<?, ?>) data(service.queryYbnsrTable("9001", tables("tcvat_nsrxx", "tcvat_ybnsr_zb", "bdtaxr_pay_record")));
        assertEquals(Collections.singletonList(9001L), all.get("tcvat_nsrxx"));
        assertEquals(Collections.singletonList(22002L), all.get("bdtaxr_pay_record"));
    }

    @Test
    public void deleteByIdRemovesMainDetailSourceAndPayments() {
        // Deleting by id removes the main, detail, source and payment rows, so no table for 9006
        // is left, while 9001's rows stay. A blank id returns false.
        assertEquals(true, data(service.deleteYbnsrTableById("9006")));
        assertTrue(((Map<?, ?>) data(service.queryYbnsrTable("9006", tables("tcvat_nsrxx", "tcvat_ybnsr_zb", "tcvvt_clique_mcinfo", "bdtaxr_pay_record", "bdtaxr_declare_source")))).isEmpty());
        assertEquals(2, ((Map<?, ?>) data(service.queryYbnsrTable("9001", tables("bdtaxr_pay_record", "bdtaxr_declare_source")))).size());
        assertEquals(false, data(service.deleteYbnsrTableById(" ")));
    }

    @Test
    public void deleteAndResetKeepTheMainRecord() {
        Map<String, String> detail = tables("tcvat_nsrxx", "tcvat_ybnsr_zb", "tcvvt_clique_mcinfo");
        // deleteYbnsrTable clears the detail tables but keeps the tcvat_nsrxx main row, and
        // resetYbnsrTable below does the same.
        service.deleteYbnsrTable("zzsybnsr", "9008", "1001", null);
        assertEquals(Collections.singleton("tcvat_nsrxx"), ((Map<?, ?>) data(service.queryYbnsrTable("9008", detail))).keySet());
        service.resetYbnsrTable("9007", "7001");
        assertEquals(Collections.singleton("tcvat_nsrxx"), ((Map<?, ?>) data(service.queryYbnsrTable("9007", detail))).keySet());
        // Only the tables named in the map are cleared, and the main table survives even though it
        // is named. The unnamed clique table keeps its rows, and other declarations are untouched.
        service.deleteYbnsrTableByTableMap("zzsybnsr", "9009", "1001", null, tables("tcvat_nsrxx", "tcvat_ybnsr_zb"));
        Map<?, ?> left = (Map<?, ?>) data(service.queryYbnsrTable("9009", detail));
        assertEquals(Arrays.asList("tcvat_nsrxx", "tcvvt_clique_mcinfo"), left.keySet().stream().sorted().collect(java.util.stream.Collectors.toList()));
        List<?> others = (List<?>) ((Map<?, ?>) data(service.queryYbnsrTable("9001", detail))).get("tcvat_ybnsr_zb");
        assertEquals(2, others.size());
    }

    @Test
    public void groupDeleteOnlyTouchesTheOrgsGroupRows() {
        // Group delete for org 1003 and group 6001 removes only that org's group rows, so 21101
        // remains.
        service.deleteYbnsrTable("qhjtbs", "9005", "1003", params("groupid", "6001"));
        assertEquals(Collections.singletonList(21101L), ((Map<?, ?>) data(service.queryYbnsrTable("9005", tables("tcvvt_clique_mcinfo")))).get("tcvvt_clique_mcinfo"));
    }
}
