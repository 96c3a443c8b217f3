/*
 * Tests the add, add-or-update, delete and query operations of the tax refund service on example
 * refund records. row builds one input map, and ids queries by org alone, so each test can count
 * the records an operation left behind. Every operation returns a map with success, code, message
 * and data entries. Adds are checked to save either all rows or none.
 */
package kd.taxc.tpo;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tpo.service.TaxRefundInfoService;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** Tax refund records, as the host reaches them, on the example data (TR-6001 of org 6001, TR-6002 of org 6002). */
public class TaxRefundInfoServiceTest {

    private TaxRefundInfoService service;

    @Before
    public void load() {
        Store.loadFile("examples/demo.json");
        service = (TaxRefundInfoService) ServiceFactory.getService("TaxRefundInfoService");
    }

    /**
     * Every row shares declare type zzsybnsr and a one-month period. amount is an Object so tests
     * can pass null or non-numeric text.
     */
    private static Map<String, Object> row(String declareNum, String entryNum, long org, long taxCategory, Object amount) {
        Map<String, Object> row = new HashMap<>();
        row.put("declarenum", declareNum);
        row.put("entrynum", entryNum);
        row.put("org", org);
        row.put("declaretype", "zzsybnsr");
        row.put("taxcategory", taxCategory);
        row.put("skssqq", "2024-04-01");
        row.put("skssqz", "2024-04-30");
        row.put("amount", amount);
        return row;
    }

    private List<?> ids(long org) {
        // Null types, an empty category list and a null period leave the org as the only filter.
        // The data is the list of record ids.
        return (List<?>) service.queryTaxRefundInfo(Collections.singletonList(org), null, Collections.emptyList(), null).get("data");
    }

    @Test
    public void addSavesAllRowsOrNone() {
        // The code comes back as the string "200", not a number.
        assertEquals("200", service.addTaxRefundInfo(Collections.singletonList(row("TR-6003", "1", 6003, 600901, 300))).get("code"));
        assertEquals(1, ids(6003).size());

        Map<String, Object> missing = row("TR-6004", "2", 6004, 600901, null);
        // The second row has no amount, so the call fails with code 500. The valid first row is
        // not saved either, which leaves org 6004 with no records.
        Map<String, Object> result = service.addTaxRefundInfo(Arrays.asList(row("TR-6004", "1", 6004, 600901, 300), missing));
        assertEquals(false, result.get("success"));
        assertEquals("500", result.get("code"));
        assertEquals("第2行缺少amount", result.get("message"));
        assertEquals(0, ids(6004).size());
    }

    @Test
    public void aBizExceptionOfTheServerGivesItsCodeAndMessage() {
        // A non-numeric amount fails with code 400 instead of 500, and again nothing is saved.
        Map<String, Object> result = service.addTaxRefundInfo(Collections.singletonList(row("TR-6004", "1", 6004, 600901, "abc")));
        assertEquals(false, result.get("success"));
        assertEquals("400", result.get("code"));
        assertEquals("第1行的组织、税种、日期或金额无法识别", result.get("message"));
        assertEquals(0, ids(6004).size());
    }

    @Test
    public void addOrUpdateUpdatesByDeclareNumAndEntryNum() {
        // Entry "1" of TR-6001 matches stored record 600001 and updates it, while entry "3" is
        // added. Both rows carry category 600902, so the lookup below finds two ids with the
        // updated record first, and org 6001 grows to three records.
        Map<String, Object> result = service.addOrUpdateTaxRefund(Arrays.asList(row("TR-6001", "1", 6001, 600902, 1500),
                row("TR-6001", "3", 6001, 600902, 700)));
        assertEquals(true, result.get("success"));
        List<?> ids = (List<?>) service.getTaxRefundByBillId(Collections.singletonList("TR-6001"), "zzsybnsr", 600902L).get("data");
        assertEquals(2, ids.size());
        assertEquals(600001L, ids.get(0));
        // Reads the store directly to confirm the new amount is stored as the text "1500".
        DynamicObject updated = Store.rows("tpo_tax_refund_info").stream().filter(r -> r.getLong("id") == 600001L).findFirst().get();
        assertEquals("1500", updated.getString("amount"));
        assertEquals(3, ids(6001).size());
    }

    @Test
    public void deleteRemovesTheRecordsOfTheDeclareNums() {
        assertEquals(true, service.deleteTaxRefundInfo(Collections.singletonList("TR-6002")).get("success"));
        assertEquals(0, ids(6002).size());
        // Deleting by declare number leaves the records of other numbers in place.
        assertEquals(2, ids(6001).size());
    }

    @Test
    public void queryFiltersByOrgTypeCategoryAndPeriod() {
        assertEquals(Arrays.asList(600001L, 600002L), ids(6001));
        Map<java.util.Date, java.util.Date> q1 = Collections.singletonMap(DateUtils.stringToDate("2024-01-01"), DateUtils.stringToDate("2024-03-31"));
        // Only 600003 matches both orgs, either type, category 600902 and the quarter's start and
        // end.
        assertEquals(Collections.singletonList(600003L), service.queryTaxRefundInfo(Arrays.asList(6001L, 6002L),
                Arrays.asList("zzsybnsr", "qysds"), Collections.singletonList(600902L), q1).get("data"));
        Map<java.util.Date, java.util.Date> feb = Collections.singletonMap(DateUtils.stringToDate("2024-02-01"), DateUtils.stringToDate("2024-02-29"));
        // Empty type and category lists apply no filter on those fields, so only the org and the
        // one-month period narrow the result.
        assertEquals(Collections.singletonList(600002L), service.queryTaxRefundInfo(Collections.singletonList(6001L),
                Collections.emptyList(), Collections.emptyList(), feb).get("data"));
        assertEquals(Arrays.asList(600001L, 600002L), service.getTaxRefundByBillId(Arrays.asList("TR-6001", "TR-6002"), "zzsybnsr", 600901L).get("data"));
    }
}
