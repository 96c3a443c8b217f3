/*
 * Tests declareReport, which takes a JSON request and returns a map with code, data and message,
 * and saveDeclareReport, for org 5001 and template type 500900. MARCH is the base request, and
 * other tests derive theirs from it by text replacement. Calculate and save extensions registered
 * by template type are set back to null after each test, but the save check registered in
 * saveDeclareReportStopsOnAFailingCheck stays registered.
 */
package kd.taxc.tpo;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.Store;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.DeclareReportCalculateFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.DeclareReportSaveFactory;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.refactor.declare.savecheck.TaxDeclareCheckFactory;
import kd.taxc.tpo.service.DeclareDataService;
import kd.taxc.tpo.service.DeclareReportService;
import kd.taxc.tpo.servicehelper.ServiceFactory;

/** Org 5001, type 500900 (template 500001): A1, N1 fetched from drafts; A2, K1 (combo box), I1 (base data) computed. */
public class DeclareReportServiceTest {

    /**
     * Other tests rewrite this text: "2024-" occurs in both dates, "-03-" in both dates, "31" only
     * in the end date, and "{" only once at the start, so each replace hits exactly what the test
     * intends.
     */
    private static final String MARCH = "{\"modelId\":2,\"templateType\":\"500900\",\"orgId\":5001,\"skssqq\":\"2024-03-01\",\"skssqz\":\"2024-03-31\"}";
    private DeclareReportService service;

    @Before
    public void load() {
        Store.loadFile("examples/demo.json");
        service = (DeclareReportService) ServiceFactory.getService("DeclareReportService");
    }

    @After
    public void unregisterExtensions() {
        DeclareReportCalculateFactory.register("500900", null);
        DeclareReportSaveFactory.register("500900", null);
    }

    /**
     * Reads a declaration's saved cells by id through the data service, with the same modelId 2 as
     * the requests.
     */
    private static Map<String, String> saved(Object id) {
        DeclareDataService data = (DeclareDataService) ServiceFactory.getService("DeclareDataService");
        return ((DeclareResponseModel) data.queryData(JSON.parseObject("{\"modelId\":2,\"id\":" + id + "}", DeclareRequestModel.class)).getData()).getData();
    }

    @Test
    public void declareReportFetchesComputesConvertsAndSaves() {
        Map<String, Object> result = service.declareReport(MARCH);
        // A1 and N1 come from drafts; A2, K1 and I1 are computed. K1 holds the combo value 1 and
        // I1 the base-data id 500801, so the values in the result are stored values rather than
        // display texts.
        assertEquals("200 {A1=125000.00, N1=5, A2=7500.00, K1=1, I1=500801}", result.get("code") + " " + result.get("data"));
        // Finds the main row saved for org 5001 starting 2024-03-01 and checks that it holds
        // exactly the returned data.
        assertEquals(result.get("data"), saved(Store.rows("tpo_declare_main_tsc").stream()
                .filter(r -> "2024-03-01".equals(r.getString("skssqq")) && r.getLong("org") == 5001).findFirst().get().get("id")));
    }

    @Test
    public void extensionsAreCalled() {
        Map<Object, Object> seen = new HashMap<>();
        // The calculate extension overwrites N1 with "9". The save extension records orgId to N1,
        // which shows it receives the request map and the result after calculation.
        DeclareReportCalculateFactory.register("500900", (request, response, dynRows, types) -> {
            response.getData().put("N1", "9");
            return response;
        });
        DeclareReportSaveFactory.register("500900", (requestMap, resultMap) -> seen.put(requestMap.get("orgId"), resultMap.get("N1")));
        assertEquals("9 {5001=9}", ((Map<?, ?>) service.declareReport(MARCH).get("data")).get("N1") + " " + seen);
    }

    @Test
    public void declareReportGives500WhenTheSaveFails() {
        // Moves both dates to 2023 and puts templateId 500001 first in the JSON; saving then fails
        // with code 500 and the message about the missing template.
        Map<String, Object> result = service.declareReport(MARCH.replace("2024-", "2023-").replace("{", "{\"templateId\":500001,"));
        assertEquals("500 No template of type 500900 for the period", result.get("code") + " " + result.get("message"));
    }

    @Test
    public void saveDeclareReportStopsOnAFailingCheck() {
        // kept registered: the other tests' data pass it
        TaxDeclareCheckFactory.register("500900", (view, newData, response) -> newData.containsKey("A1") ? BaseResult.ok() : new BaseResult(500, "Sales missing", null));
        // April request for the same org: "-03-" becomes "-04-", the end day 31 becomes 30, and id
        // 500602 is put first.
        DeclareRequestModel april = JSON.parseObject(MARCH.replace("-03-", "-04-").replace("31", "30").replace("{", "{\"id\":500602,"), DeclareRequestModel.class);
        Map<String, String> values = new HashMap<>();
        values.put("N1", "4");
        BaseResult failed = service.saveDeclareReport(april, new DeclareResponseModel(), null, values, null);
        // The failing check gives code 500 with its message, and nothing is saved, so 500602 reads
        // as an empty map.
        assertEquals("500 Sales missing {}", failed.getCode() + " " + failed.getMessage() + " " + saved(500602));
        values.put("A1", "80000");
        assertEquals(BaseResult.OK, service.saveDeclareReport(april, new DeclareResponseModel(), null, values, null).getCode());
        // Once A1 is present the check passes, and exactly the passed values are stored.
        assertEquals("{A1=80000, N1=4}", saved(500602).toString());
    }
}
