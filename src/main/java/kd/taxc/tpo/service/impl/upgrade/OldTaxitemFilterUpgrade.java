/*
 * Rewrites stored voucher-type filter conditions on rule cards during an upgrade.
 * beforeExecuteSqlWithResult calls upData, which loads the rules tied to any of three tax item
 * numbers (getRule), rewrites the vouchertype.number rows of matching entries (updateOldRuleFilter
 * with changedFilter), and saves only the rules that had such a row. changedFilter maps an old
 * voucher code to a new tax item number, looks up that item's id for the base-data reference, then
 * rebuilds the readable filter text from the JSON. The outcome is returned as a successful
 * UpgradeResult carrying a localized message.
 */
package kd.taxc.tpo.service.impl.upgrade;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * @Description 参数条件修改
 */
public class OldTaxitemFilterUpgrade extends AbstractUpgradeFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(OldTaxitemFilterUpgrade.class);
    /**
     * Entity whose rules are upgraded; upData passes it to getRule.
     */
    private static String contractRuleEntry = "tcsd_rule_yshtpz";
    private static String taxItemEntry = "tpo_tcsd_taxrateentry";
    /**
     * Tax item numbers that select which rules are loaded; they are exactly the numbers
     * getNewNumberByOldNumber can produce.
     */
    private String[] allParams = new String[]{"01001", "01007", "01011"};


    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);

        // upData runs here as an argument, so the save finishes before the result is built, and
        // its returned text serves as the default message for the OldTaxitemFilterUpgrade_0 key.
        result.setLog(ResManager.loadKDString(upData(), "OldTaxitemFilterUpgrade_0", "taxc-tcsd-mservice", new Object[0]));
        return result;
    }

    private String upData() {
        //更新印花税契约型合同规则配置
        List<DynamicObject> newRule = updateOldRuleFilter(getRule(contractRuleEntry));
        SaveServiceHelper.update(newRule.toArray(new DynamicObject[0]));
        return ResManager.loadKDString("财产行为税规则卡片新增成功", "ContractRuleUpgradeService_1", "taxc-tpo-mservice",
                new Object[0]);
    }

    private List<DynamicObject> updateOldRuleFilter(DynamicObject[] ruleList) {
        List<DynamicObject> newList = new ArrayList<>(ruleList.length);
        for (DynamicObject rule : ruleList) {
            DynamicObjectCollection entryentity = rule.getDynamicObjectCollection("entryentity");
            // Only entries whose table id equals this fixed value and whose condition JSON
            // mentions vouchertype.number are rewritten; others, and rows with no table, keep their
            // stored condition.
            List<DynamicObject> voucherRows = entryentity.stream().filter(e -> e.getDynamicObject("table") != null
                            && e.getDynamicObject("table").getLong("id") == 942515893462684672L)
                    .filter(entryRow -> StringUtil.isNotBlank(entryRow.getString("conditionjson"))).
                            filter(e -> e.getString("conditionjson").contains("vouchertype.number")).collect(Collectors.toList());
            // A rule is kept for saving only if at least one of its entries was rewritten, so
            // rules without a matching row are not written back.
            if (voucherRows.size() > 0) {
                for (DynamicObject dynamicObject : voucherRows) {
                    String conditionJson = dynamicObject.getString("conditionjson");
                    Map<String, String> resultMap = changedFilter(conditionJson);
                    dynamicObject.set("conditionjson", resultMap.get("json"));

                    dynamicObject.set("filtercondition", resultMap.get("name"));
                }
                rule.set("entryentity", entryentity);
                newList.add(rule);
            }
        }
        return newList;
    }

    /**
     * Rewrites each FilterRow whose FieldName is vouchertype.number and returns the new JSON under
     * "json" and the rebuilt filter text under "name". Only the first element of Value and of
     * BaseDataIds is changed. Example: Value 009 becomes 01011, and BaseDataIds gets the id of tax
     * item 01011, or 0 if no such item exists.
     */
    private Map<String, String> changedFilter(String conditionJson) {
        Map<String, String> result = new HashMap<>(2);
        JSONObject conditionJsonObj = JSONObject.parseObject(conditionJson);
        JSONArray filterRowArr = conditionJsonObj.getJSONArray("FilterRow");
        int arrSize = filterRowArr.size();
        for (int i = 0; i < arrSize; i++) {
            JSONObject jsonObject = filterRowArr.getJSONObject(i);
            String fieldName = jsonObject.getString("FieldName");
            if ("vouchertype.number".equals(fieldName)) {
                // 修改Value
                JSONArray value = jsonObject.getJSONArray("Value");
                String code = value.getJSONObject(0).getString("Value");
                String number = getNewNumberByOldNumber(code);
                value.getJSONObject(0).put("Value", number);
                // 修改BaseDataIds
                JSONArray baseDataIds = jsonObject.getJSONArray("BaseDataIds");
                baseDataIds.getJSONObject(0).put("Value", queryItemIdByNumber(number));
            }
        }
        // The filter text is rebuilt from every row, changed or not, against tdm_stamptax_voucher,
        // so it stays in step with the rewritten JSON.
        String filtercondition = ConditionFilterUtils.buildFilterCondition(filterRowArr, "tdm_stamptax_voucher");
        result.put("json", conditionJsonObj.toJSONString());
        result.put("name", filtercondition);
        return result;
    }

    /**
     * Only 008, 009 and 010 are remapped; any other code comes back unchanged, and the caller
     * still re-queries its id.
     */
    private String getNewNumberByOldNumber(String number) {
        switch (number) {
            case "008":
                return "01001";
            case "009":
                return "01011";
            case "010":
                return "01007";
            default:
                return number;
        }
    }

    private Long queryItemIdByNumber(String number) {
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(taxItemEntry, "id",
                new QFilter[]{new QFilter("number", "=", number)});
        // A missing tax item gives 0 rather than null, so the BaseDataIds value is always a
        // number.
        if (null == dynamicObject) {
            return 0L;
        }
        return dynamicObject.getLong("id");
    }

    /**
     * First finds the ids of tax items numbered in allParams, then the ids of rules in the given
     * entity whose taxitem is one of them, and finally loads those rules in full with the entity's
     * metadata so their entries can be edited and saved.
     */
    private DynamicObject[] getRule(String entry) {
        List<DynamicObject> allTaxItems = QueryServiceHelper.query(taxItemEntry, "id,number", new QFilter[]{
                new QFilter("number", "in", allParams)});
        List<Long> allTaxItemIds = allTaxItems.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
        List<DynamicObject> allRuleIdList = QueryServiceHelper.query(entry, "id", new QFilter[]{
                new QFilter("taxitem", "in", allTaxItemIds)});
        return BusinessDataServiceHelper.load(allRuleIdList.stream().map(r -> r.getLong("id")).toArray(),
                EntityMetadataCache.getDataEntityType(entry));
    }
}
