/*
 * Tests the two rule-card upgrade services, run as the host runs them through IUpgradeService, and
 * the voucher-code and filter-text helpers they use. Before each test the example data is cut down
 * to 7xxxxx rows in the tax-rate entries and the three rule-card entities. Helpers find a card by
 * tax item, take an entry by index, parse its conditionjson, and read the first filter row and its
 * base-data id. Tests check the new cards, the rewritten filter text and JSON, a second run
 * changing nothing, skipped rows, and a full rollback when a save fails.
 */
package kd.taxc.tpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.Store;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.tpo.enums.VoucherEnum;
import kd.taxc.tpo.service.impl.upgrade.ConditionFilterUtils;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** The two rule-card upgrades, as the host runs them, on the example data's cards and tax items with ids 7xxxxx only. */
public class UpgradeServiceTest {

    private static final String YSHTPZ = "tcsd_rule_yshtpz";
    private static final String ZJZB = "tcsd_rule_zjzb";
    private static final String CQZYSJ = "tcsd_rule_cqzysj";

    @Before
    public void load() {
        Store.loadFile("examples/demo.json");
        for (String entity : new String[]{"tpo_tcsd_taxrateentry", YSHTPZ, ZJZB, CQZYSJ}) {
            // Integer division keeps only 7xxxxx ids: 700001 / 100000 is 7 and is kept, while
            // 600001 / 100000 is 6 and is removed.
            Store.rows(entity).removeIf(r -> r.getLong("id") / 100000 != 7);
        }
    }

    private static void upgrade(String service) {
        UpgradeResult result = ((IUpgradeService) ServiceFactory.getService(service))
                .beforeExecuteSqlWithResult("1.0", "1", "taxc", "tpo_upgrade.sql");
        // Every run must report success and the fixed log text, so any failed run stops the test
        // here.
        assertTrue(result.isSuccess());
        assertEquals("财产行为税规则卡片新增成功", result.getLog());
    }

    private static DynamicObject card(String entity, long taxItemId) {
        // Returns the first card whose taxitem equals the id, or null when there is none, and
        // entry() would then throw.
        return Store.rows(entity).stream().filter(r -> r.getLong("taxitem") == taxItemId).findFirst().orElse(null);
    }

    private static DynamicObject entry(DynamicObject card, int index) {
        return card.getDynamicObjectCollection("entryentity").get(index);
    }

    /** The entry's first filter row. */
    private static JSONObject filterRow(DynamicObject entry) {
        // Parses the entry's conditionjson and takes element 0 of its FilterRow array.
        return JSON.parseObject(entry.getString("conditionjson")).getJSONArray("FilterRow").getJSONObject(0);
    }

    private static String baseDataId(JSONObject filterRow) {
        // Reads the Value of the first BaseDataIds element as a string, which is the tax item id
        // the filter row points to.
        return filterRow.getJSONArray("BaseDataIds").getJSONObject(0).getString("Value");
    }

    @Test
    public void contractRuleUpgradeAddsNewCardsAndRewritesVoucherFilters() {
        upgrade("ContractRuleUpgradeService");

        // 001 -> new card on 01003: code-rule number, suffixed name, entries copied, filter on the new number
        DynamicObject card = card(YSHTPZ, 701003);
        // The number comes from the code rule: the entity name, a dash, then a generated part, so
        // only the prefix is checked.
        assertTrue(card.getString("number").startsWith("tcsd_rule_yshtpz-"));
        assertEquals("购销合同-新版", card.getString("name"));
        assertEquals(7001L, card.getLong("org"));
        assertEquals("1", card.getString("verifyratio"));
        assertEquals("(vouchertype.number in ('01003')) AND (billstatus = 'C')", entry(card, 0).getString("filtercondition"));
        // The copied voucher row now points at the new card's tax item, 701003.
        assertEquals("701003", baseDataId(filterRow(entry(card, 0))));
        // A row that is not a voucher row is copied with its condition unchanged.
        assertEquals("vouchertype = 1", entry(card, 1).getString("filtercondition"));
        // 012 -> new card on 03001
        assertEquals("(vouchertype.number not in ('03001'))", entry(card(ZJZB, 703001), 0).getString("filtercondition"));

        // the old cards: vouchertype rows of the voucher table now vouchertype.number with the mapped compare type
        DynamicObject old = card(YSHTPZ, 700001);
        JSONObject row = filterRow(entry(old, 0));
        assertEquals("vouchertype.number", row.getString("FieldName"));
        // The compare type is checked only by its value after the rewrite.
        assertEquals("67", row.getString("CompareType"));
        assertEquals("700001", baseDataId(row));
        assertEquals("(vouchertype.number in ('001')) AND (billstatus = 'C')", entry(old, 0).getString("filtercondition"));
        assertEquals("vouchertype = 1", entry(old, 1).getString("filtercondition"));
        assertEquals("(vouchertype.number = '008')", entry(card(YSHTPZ, 701001), 0).getString("filtercondition"));
        assertEquals("(vouchertype.number not in ('012'))", entry(card(ZJZB, 700012), 0).getString("filtercondition"));
        assertEquals("((vouchertype.number like '011') OR (billno like 'CQ%'))",
                entry(card(CQZYSJ, 700011), 0).getString("filtercondition"));
        // After one run there are three yshtpz cards and two zjzb cards: one new card in each
        // entity.
        assertEquals(3, Store.rows(YSHTPZ).size());
        assertEquals(2, Store.rows(ZJZB).size());

        // A second run adds no cards and leaves the rewritten filters as they are, so the upgrade
        // can be repeated.
        upgrade("ContractRuleUpgradeService");
        assertEquals(3, Store.rows(YSHTPZ).size());
        assertEquals(2, Store.rows(ZJZB).size());
        assertEquals("(vouchertype.number in ('001')) AND (billstatus = 'C')",
                entry(card(YSHTPZ, 700001), 0).getString("filtercondition"));
    }

    @Test
    public void rowsWithoutTableAreSkippedAndEachVoucherRowGetsItsOwnTaxItem() {
        // Entry 1 loses its table, so the upgrade has to skip it, and its condition stays
        // "vouchertype = 1".
        entry(card(YSHTPZ, 700001), 1).set("table", null);
        JSONObject condition = JSON.parseObject(entry(card(CQZYSJ, 700011), 0).getString("conditionjson"));
        // Turns the second filter row of the cqzysj card into a vouchertype row with value "1".
        condition.getJSONArray("FilterRow").getJSONObject(1).putAll(JSON.parseObject("{\"FieldName\":\"vouchertype\",\"CompareType\":\"17\",\"Value\":[{\"Value\":\"1\"}]}"));
        entry(card(CQZYSJ, 700011), 0).set("conditionjson", condition.toJSONString());

        upgrade("ContractRuleUpgradeService");

        JSONArray rows = JSON.parseObject(entry(card(CQZYSJ, 700011), 0).getString("conditionjson")).getJSONArray("FilterRow");
        assertEquals("700011", baseDataId(rows.getJSONObject(0)));
        // Each voucher row gets its own base-data id: the first row keeps 700011, and the row
        // edited above gets 700001.
        assertEquals("700001", baseDataId(rows.getJSONObject(1)));
        assertEquals("vouchertype = 1", entry(card(YSHTPZ, 700001), 1).getString("filtercondition"));
    }

    @Test
    public void failureWhileSavingRollsEverythingBackAndFailsTheUpgrade() {
        String before = JSON.toJSONString(Store.rows(YSHTPZ));
        // a row the store fails on while saving: the update of the cqzysj card fails after the other cards were saved
        Store.rows(CQZYSJ).add(0, new DynamicObject(CQZYSJ) {
            @Override
            public Object get(String name) {
                // A new Throwable's stack trace shows the callers of get at this point.
                if (Arrays.stream(new Throwable().getStackTrace()).anyMatch(f -> "save".equals(f.getMethodName()))) {
                    throw new IllegalStateException("store unavailable");
                }
                return super.get(name);
            }
        });

        try {
            upgrade("ContractRuleUpgradeService");
            // Reached only if the upgrade finishes without the injected exception.
            fail();
        } catch (IllegalStateException e) {
            assertEquals("store unavailable", e.getMessage());
        }

        // The yshtpz rows serialize the same as before the run, the zjzb card count is back to 1,
        // and the old zjzb filter text is unchanged.
        assertEquals(before, JSON.toJSONString(Store.rows(YSHTPZ)));
        assertEquals(1, Store.rows(ZJZB).size());
        assertEquals("vouchertype 106 12", entry(card(ZJZB, 700012), 0).getString("filtercondition"));
    }

    private static String voucherNumberCondition(String number, String taxItemId) {
        // Builds a conditionjson with one vouchertype.number row, holding the given number and tax
        // item id.
        return "{\"FilterRow\":[{\"FieldName\":\"vouchertype.number\",\"CompareType\":\"17\",\"Logic\":\"0\","
                + "\"Value\":[{\"Value\":\"" + number + "\"}],\"BaseDataIds\":[{\"Value\":\"" + taxItemId + "\"}]}]}";
    }

    @Test
    public void oldTaxitemFilterUpgradeMovesOldNumbersToNewTaxItems() {
        // Card 700102 gets old voucher numbers 008 and 010 in its two entries, and a third entry
        // with 008 that has no table.
        DynamicObject card = Store.rows(YSHTPZ).stream().filter(r -> r.getLong("id") == 700102).findFirst().get();
        entry(card, 0).set("conditionjson", voucherNumberCondition("008", "700008"));
        entry(card, 1).set("conditionjson", voucherNumberCondition("010", "700010"));
        card.getDynamicObjectCollection("entryentity").addNew().set("conditionjson", voucherNumberCondition("008", "700008"));

        upgrade("OldTaxitemFilterUpgrade");

        card = card(YSHTPZ, 701001);
        // The card now sits on tax item 701001, and number 008 is rewritten to 01001 with that tax
        // item id.
        assertEquals("(vouchertype.number = '01001')", entry(card, 0).getString("filtercondition"));
        assertEquals("701001", baseDataId(filterRow(entry(card, 0))));
        // 01007 is no tax item in the store: its id is 0
        assertEquals("(vouchertype.number = '01007')", entry(card, 1).getString("filtercondition"));
        // 010 becomes 01007, which has no tax item in the store, so its base-data id is written as
        // 0.
        assertEquals("0", baseDataId(filterRow(entry(card, 1))));
        // a row with no table is left as it is
        assertEquals("008", filterRow(entry(card, 2)).getJSONArray("Value").getJSONObject(0).getString("Value"));
        // cards on other tax items are not touched
        assertEquals("vouchertype 105 1 AND billstatus = C", entry(card(YSHTPZ, 700001), 0).getString("filtercondition"));
    }

    @Test
    public void voucherCodesAndFilterTextEdges() {
        // Short codes are padded to three digits ("8" becomes "008"), and a five-digit code passes
        // through unchanged.
        assertEquals("008", VoucherEnum.getNumberByCode("8"));
        assertEquals("014", VoucherEnum.getNumberByCode("14"));
        assertEquals("01003", VoucherEnum.getNumberByCode("01003"));

        // An empty filter-row array gives an empty condition string.
        assertEquals("", ConditionFilterUtils.buildFilterCondition(new JSONArray(), "tdm_stamptax_voucher"));
        JSONArray rows = JSON.parseArray("[{\"FieldName\":\"a\",\"CompareType\":\"34\",\"Logic\":\"1\",\"LeftBracket\":\"(\","
                + "\"Value\":[{\"Value\":\"x\"}]},{\"FieldName\":\"b\",\"CompareType\":\"9\",\"Logic\":\"0\","
                + "\"RightBracket\":\")\",\"Value\":[{\"Value\":\"z%\"}]},{\"FieldName\":\"c\",\"CompareType\":\"83\","
                + "\"Value\":[{\"Value\":\"1\"},{\"Value\":\"2\"}]},{\"FieldName\":\"d\",\"CompareType\":\"105\",\"Value\":[{\"Value\":\"v\"}]}]");
        // Each row is wrapped in parentheses. Logic "1" joins the next row with OR, while "0" or
        // no Logic joins with AND, and the brackets group the first two rows. Compare type 34
        // gives <>, 9 gives not like, and 83 gives not in over all values, while 105 is written as
        // its raw number.
        assertEquals("((a <> 'x') OR (b not like 'z%')) AND (c not in ('1', '2')) AND (d 105 'v')",
                ConditionFilterUtils.buildFilterCondition(rows, "tdm_stamptax_voucher"));
    }
}
