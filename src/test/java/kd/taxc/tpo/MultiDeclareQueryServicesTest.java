/*
 * Tests the draft and declaration sums of the multi-declare query service, and the base-data
 * reference checks, against the example data. Each request is a JSON text made of the MARCH
 * prefix, the caller's extra fields and a closing brace. The helpers build on each other: items
 * and custom go through where or draft, and every request ends in draft, so a test changes only
 * the part of the request it checks. The draft helper turns a TaxResult into either the plain
 * decimal text or the failure message, so sums and errors are both compared as strings.
 */
package kd.taxc.tpo;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.Store;
import kd.bos.orm.query.MultiBaseDataFilterValue;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.tpo.service.DeclareBaseDataService;
import kd.taxc.tpo.service.MultiQueryDataSourceService;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** Org 5001, type 500900: March 2024 drafts 500501 (custom fields 1, fetch items in rows D1), 500502 (2), declaration
 * 500601; 500104, 500209, 500002, 500901 used by none. */
public class MultiDeclareQueryServicesTest {

    /**
     * The closing brace is left off on purpose. Callers add fields that start with a comma, and
     * draft adds the "}". For example, draft(",\"cellNumber\":\"A1\"") sends the period fields
     * followed by "cellNumber":"A1"}.
     */
    private static final String MARCH = "{\"templatetype\":\"500900\",\"orgId\":[5001],\"skssqq\":\"2024-03-01\",\"skssqz\":\"2024-03-31\"";
    private MultiQueryDataSourceService service;

    @Before
    public void load() {
        // Runs before every test, so rows that a test overwrites are loaded again from the example
        // file.
        Store.loadFile("examples/demo.json");
        service = (MultiQueryDataSourceService) ServiceFactory.getService("MultiQueryDataSourceService");
    }

    private String draft(String more) {
        TaxResult<BigDecimal> result = service.queryDataSourceWithDraftSum(MARCH + more + "}");
        // toPlainString avoids exponent notation, so a large total such as 3000000000 compares
        // exactly as written. On failure only the message is used, never the data.
        return result.isSuccess() ? result.getData().toPlainString() : result.getMessage();
    }

    private String where(String more, QFilter filter) {
        // The filter is sent in its serialized form as the value of whereQFilter, so the text
        // passed in must itself begin with a comma.
        return draft(more + ",\"whereQFilter\":" + filter.toSerializedString());
    }

    private String items(String field, Object value) {
        // Always sums column 500203 over fetch items of type "1" and adds the caller's "in"
        // condition. That value can be an id array or a MultiBaseDataFilterValue that names base
        // data by field.
        return where(",\"selectColumnId\":500203", new QFilter("fetchitemtype", "=", "1").and(field, "in", value));
    }

    private String custom(String field, String value) {
        // The serialized filter is JSON-encoded a second time, so customFilter maps the field name
        // to a quoted string. The cell is always A1.
        return draft(",\"cellNumber\":\"A1\",\"customFilter\":{\"" + field + "\":" + JSON.toJSONString(new QFilter(field, "=", value).toSerializedString()) + "}");
    }

    @Test
    public void sumsByCellOrColumnDecimalOrInteger() {
        // Joining three results with spaces lets one assertion check cell A1, cell N1 (an integer
        // sum, shown as 5 with no decimals) and the whole of column 500201.
        assertEquals("125000 5 132200", draft(",\"cellNumber\":\"A1\"") + " " + draft(",\"cellNumber\":\"N1\"") + " " + draft(",\"selectColumnId\":500201"));
        // The two replace calls move the period back one month: "-03-" becomes "-02-" and the end
        // day 31 becomes 29. The cell N1 is then summed over declarations instead of drafts.
        assertEquals(4, service.queryDataSourceWithDeclareSum(MARCH.replace("-03-", "-02-").replace("31", "29") + ",\"cellNumber\":\"N1\"}").getData().intValue());
    }

    @Test
    public void emptyOrUnreadableStoredNumbersCountAsZero() {
        // Maps a detail row id to the text that replaces its stored value.
        Map<Long, String> values = new TreeMap<>();
        values.put(500512L, "");
        values.put(500513L, "x");
        values.put(500519L, "3000000000");
        // After the overwrite, column 500201 sums to 125000 instead of 132200, so the empty and
        // unreadable values add nothing. N1 returns 3000000000, a value above the int range, as a
        // whole number.
        Store.rows("tpo_declare_detail_tsd").stream().filter(r -> values.containsKey(r.getLong("id"))).forEach(r -> r.set("value", values.get(r.getLong("id"))));
        assertEquals("125000 3000000000", draft(",\"selectColumnId\":500201") + " " + draft(",\"cellNumber\":\"N1\""));
    }

    @Test
    public void whereFilterOnRowAndColumnMembers() {
        assertEquals("7200", where(",\"selectColumnId\":500201", new QFilter("entryentity.row.number", "in", new String[]{"R5-TAX"})));
        // A column-member condition given with "=" and a one-element array still narrows cell F2
        // to 800.
        assertEquals("800", where(",\"cellNumber\":\"F2\"", new QFilter("entryentity.column.number", "=", new String[]{"C5-VALUE"})));
    }

    @Test
    public void fetchItemsByIdOrBaseDataField() {
        assertEquals("300", items("fetchitem", new String[]{"500801"}));
        assertEquals("500", items("fetchitem.number", new MultiBaseDataFilterValue("tpo_fetch_item", "FI-FEE")));
        // An unknown fetch item id gives a sum of "0", not a failure.
        assertEquals("0", items("fetchitem", new String[]{"500899"}));
        // two base-data conditions: the items that meet both
        assertEquals("500", where(",\"selectColumnId\":500203", new QFilter("fetchitemtype", "=", "1")
                .and("fetchitem.number", "in", new MultiBaseDataFilterValue("tpo_fetch_item", new String[]{"FI-RENT", "FI-FEE"}))
                .and("fetchitem.name", "=", new MultiBaseDataFilterValue("tpo_fetch_item", "Fees"))));
    }

    @Test
    public void customFilterOnDraftMains() {
        // Draft mains can be filtered by their own fields: trafttype "1" gives 120000 and taxtype
        // "2" gives 5000.
        assertEquals("120000 5000", custom("trafttype", "1") + " " + custom("taxtype", "2"));
    }

    @Test
    public void blankOrIncompleteRequestsFail() {
        assertEquals("params cannot be null!", service.queryDataSourceWithDraftSum("").getMessage());
        // Replacing "5001" with nothing leaves orgId as [], which fails the same way as an empty
        // request.
        assertEquals("params cannot be null!", service.queryDataSourceWithDeclareSum(MARCH.replace("5001", "") + ",\"cellNumber\":\"A1\"}").getMessage());
        // Without a cell number or a column id, the request fails with a message rather than
        // returning a sum.
        assertEquals("either columnId or cellnumber must be input", draft(""));
    }

    @Test
    public void baseDataInUseMembersByCellsTemplatesTypesByMains() {
        DeclareBaseDataService refs = (DeclareBaseDataService) ServiceFactory.getService("DeclareBaseDataService");
        // checkReference gives one boolean for the whole id list: true for a template type in use
        // and false for a row member used by none.
        assertEquals("true false", refs.checkReference("bdtaxr_template_type", Arrays.asList(500900L)).getData() + " "
                + refs.checkReference("tpo_row_member", Arrays.asList(500104L)).getData());
        // checkSingleReference gives a boolean for each id, keyed by that id.
        assertEquals("{500001=true, 500002=false}", refs.checkSingleReference("bdtaxr_template_main", Arrays.asList(500001L, 500002L)).getData().toString());
        assertEquals("{500203=true, 500209=false}", refs.checkSingleReference("tpo_col_member", Arrays.asList(500203L, 500209L)).getData().toString());
        // A TreeMap keeps the entity keys sorted, so the toString of the batch result has a fixed
        // order to compare against.
        Map<String, List<Long>> batch = new TreeMap<>();
        batch.put("bdtaxr_template_type", Arrays.asList(500901L));
        batch.put("tpo_row_member", Arrays.asList(500104L, 500101L));
        assertEquals("{bdtaxr_template_type=false, tpo_row_member=true}", refs.checkReferenceBatch(batch).getData().toString());
    }
}
