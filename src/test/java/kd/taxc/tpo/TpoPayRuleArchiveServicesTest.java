/*
 * Tests payment number writing, preset rule download, the depreciation flag and the archive
 * write-back, each through the service registered under its name, on example data. field reads one
 * stored value by entity and id, so assertions check what the services wrote to the store. The pay
 * helper builds the input rows that the payment service expects. Numbers that are already taken,
 * orgs without a parameter, and ids of another type or org are each covered.
 */
package kd.taxc.tpo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.Store;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.tpo.mservice.api.SbbAefArchiveWriteBackService;
import kd.taxc.tpo.service.DeclarePayService;
import kd.taxc.tpo.service.PresetRuleService;
import kd.taxc.tpo.service.TpoDepreciationService;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** Payment certificates, preset rule download, the depreciation flag and the archive write-back, on the example data. */
public class TpoPayRuleArchiveServicesTest {

    @Before
    public void load() {
        Store.loadFile("examples/demo.json");
    }

    /**
     * yspzno is derived as "Y-" plus the tax number, so one argument fixes both fields. For
     * example, pay(600102L, "E6002") gives yspzno "Y-E6002".
     */
    private static Map<String, Object> pay(long id, String electrictaxno) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("electrictaxno", electrictaxno);
        row.put("yspzno", "Y-" + electrictaxno);
        return row;
    }

    private static String field(String entity, long id, String name) {
        // findFirst().get() throws if no row has the id, so the id must exist in the entity.
        return Store.rows(entity).stream().filter(r -> r.getLong("id") == id).findFirst().get().getString(name);
    }

    @Test
    public void setElectrictaxnoAndYspznoWritesOrFailsOnATakenNumber() {
        DeclarePayService service = (DeclarePayService) ServiceFactory.getService("DeclarePayService");
        assertEquals("200", service.setElectrictaxnoAndYspzno(Collections.singletonList(pay(600102L, "E6002"))).getCode());
        assertEquals("Y-E6002", field("tpo_declarepay_t", 600102L, "yspzno"));

        // E6001 already belongs to another payment record, so the whole call fails with code 500.
        // Row 600103 is not written either, and 600102 keeps E6002 from the earlier call.
        TaxResult<Map<String, Object>> taken = service.setElectrictaxnoAndYspzno(Arrays.asList(pay(600103L, "E6003"), pay(600102L, "E6001")));
        assertEquals(false, taken.isSuccess());
        assertEquals("500", taken.getCode());
        assertEquals("完税证明编号E6001已被其他缴款记录使用", taken.getMessage());
        assertEquals(null, field("tpo_declarepay_t", 600103L, "electrictaxno"));
        assertEquals("E6002", field("tpo_declarepay_t", 600102L, "electrictaxno"));

        // For payment 600101 both deferred amounts, current and last, are 0.
        assertEquals("{current=0, last=0}", String.valueOf(service.getDeferPayAmount(600101L).get("data")));
    }

    @Test
    public void downloadRuleWritesTheChosenCardsOfTheOrg() throws Exception {
        PresetRuleService service = (PresetRuleService) ServiceFactory.getService("PresetRuleService");
        // The data is a file URI to a workbook with one sheet named after the rule entity.
        String url = service.downloadRule(Arrays.asList(600401L, 600402L), 6001L, "tcsd_rule_yshtpz").getData();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(new URI(url)))) {
            Sheet sheet = workbook.getSheet("tcsd_rule_yshtpz");
            // The last row index is 2, so only the two chosen cards follow the first row.
            assertEquals(2, sheet.getLastRowNum());
            // Joins cells 0, 2, 3, 6, 7, 8 and 9 of the first card row with "|", so one string
            // checks them all.
            assertEquals("RULE-6001|Org 6001|699|purchase|voucher|amount|(vouchertype.number = '001')", String.join("|",
                    Arrays.asList(0, 2, 3, 6, 7, 8, 9).stream().map(c -> sheet.getRow(1).getCell(c).getStringCellValue()).toArray(String[]::new)));
            assertEquals("taxamount", sheet.getRow(2).getCell(8).getStringCellValue());
        }
    }

    @Test
    public void depreciationEnableForAnOrgTemplateAndForAny() {
        TpoDepreciationService service = (TpoDepreciationService) ServiceFactory.getService("TpoDepreciationService");
        // The result differs per org for the same template: true for 6001, false for 6002, and
        // false for 6003.
        assertEquals(true, service.loadTpoYbDepreciationEnable(6001L, 600801L).get("data"));
        assertEquals(false, service.loadTpoYbDepreciationEnable(6002L, 600801L).get("data"));
        assertEquals(false, service.loadTpoYbDepreciationEnable(6003L, 600801L).get("data"));
        assertEquals(true, service.loadTpoYbDepreciationEnable().get("data"));
        // Adding one parameter row for org 6002 with the flag false turns the no-argument result
        // from true to false.
        Store.load("{\"tpo_template_param\": [{\"id\": 1, \"org\": 6002, \"template\": 600801, \"ybdepreciationenable\": false}]}");
        assertEquals(false, service.loadTpoYbDepreciationEnable().get("data"));
    }

    @Test
    public void writeBackFilesTheDeclarationsOfTypeAndOrgAmongTheIds() {
        SbbAefArchiveWriteBackService service = (SbbAefArchiveWriteBackService) ServiceFactory.getService("SbbAefArchiveWriteBackService");
        // The org is passed as a string. Of the three ids, only the one of type zzsybnsr and org
        // 6001 is filed, and 600304, which is outside the set, stays unfiled.
        String message = service.writeBack("zzsybnsr", "6001", new HashSet<>(Arrays.asList(600301L, 600302L, 600303L)));
        assertEquals("已回写1张申报表的归档状态", message);
        assertEquals("filed|unfiled|unfiled|unfiled", String.join("|", field("tcvat_nsrxx", 600301L, "archivestatus"),
                field("tcvat_nsrxx", 600302L, "archivestatus"), field("tcvat_nsrxx", 600303L, "archivestatus"), field("tcvat_nsrxx", 600304L, "archivestatus")));
    }
}
