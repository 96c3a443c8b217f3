/*
 * Migrates tax rule cards of three rule entities during an upgrade. For rules bound to the listed
 * old tax item numbers it creates a copy bound to the mapped new tax item, and for every rule
 * under the listed items it rewrites voucher-type filter conditions. beforeExecuteSqlWithResult
 * calls upData, which first loads rules through getRule (which also fills numberMap). It then
 * builds cards through existNewCard and structureRule, rewrites filters through
 * updateOldRuleFilter and changedFilter, and saves all of it in one transaction. taxItemMap caches
 * tax item ids by number for one run and is reset at the start of upData.
 */
package kd.taxc.tpo.service.impl.upgrade;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.id.Base39Coder;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tpo.enums.VoucherEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * <h3>涉税合同配置规则 </h3>
 *
 */
public class ContractRuleUpgradeService extends AbstractUpgradeFormPlugin  {

    private static final Log LOGGER = LogFactory.getLog(ContractRuleUpgradeService.class);

    /**
     * Rule entity names. A rule's taxitem field holds the id of a taxItemEntry record, and its
     * entryentity rows carry the filter JSON that is rewritten here.
     */
    private static String contractRuleEntry      = "tcsd_rule_yshtpz";
    private static String cqzysjRuleEntry        = "tcsd_rule_cqzysj";
    private static String zjzbRuleEntry        = "tcsd_rule_zjzb";
    private static String taxItemEntry    = "tpo_tcsd_taxrateentry";

    /**
     * Tax item numbers whose rules go into the "all" list of getRule and whose number-to-id pairs
     * fill numberMap.
     */
    private String[] allParams = {"001", "002", "003", "004", "005", "006", "007", "008", "009", "010", "011", "012", "013", "014", "01001", "01007", "01011"};

    /**
     * Tax item numbers whose rules go into the "old" list, the ones that get a new card; each of
     * them also appears in allParams.
     */
    private String[] oldAddParams = {"001", "002", "003", "004", "006", "005", "012"};

    /**
     * Filled lazily by queryItemIdByNumber. A number that is not found is not stored, so it is
     * queried again on each lookup.
     */
    private Map<String, Long> taxItemMap;

    /**
     * Tax item number to id, both as strings. It is rebuilt by every getRule call from the same
     * query and read by changedFilter when no new number is given.
     */
    private BiMap<String, String> numberMap;

    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
    }

    /**
     * upData does all the work before the SQL file runs; its returned message is passed to
     * loadKDString as the default text. The result is marked successful whenever upData returns,
     * and an exception from upData propagates to the caller.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setLog(ResManager.loadKDString(upData(), "ContractRuleUpgradeService_0", "taxc-tcsd-mservice", new Object[0]));
        return result;
    }

    public String upData() {

        taxItemMap = new HashMap<>();

        Map<String, List<DynamicObject>> yshtpzRuleMap = getRule(contractRuleEntry);
        Map<String, List<DynamicObject>> cqzysjRuleMap = getRule(cqzysjRuleEntry);
        Map<String, List<DynamicObject>> zjzbRuleMap = getRule(zjzbRuleEntry);

        // Only the contract and zjzb entities get new cards; the cqzysj "old" list is not read, so
        // that entity only has its filters rewritten.
        List<DynamicObject> oldAddRules = yshtpzRuleMap.get("old");
        List<DynamicObject> zjzbRules = zjzbRuleMap.get("old");


        List<DynamicObject> newRules = new ArrayList<>(oldAddRules.size());
        List<DynamicObject> zjzbNewRules = new ArrayList<>(zjzbRules.size());

        // A card is built only when the target entity has no saved rule for the mapped new item,
        // so items that already have one are skipped.
        for (DynamicObject rule : oldAddRules) {
            if (existNewCard(rule, contractRuleEntry)) {
                newRules.add(structureRule(rule, contractRuleEntry));
            }
        }

        for (DynamicObject rule : zjzbRules) {
            if (existNewCard(rule, zjzbRuleEntry)) {
                zjzbNewRules.add(structureRule(rule, zjzbRuleEntry));
            }
        }

        // Every rule under the allParams items is scanned, but only rules that had a voucher row
        // rewritten come back for update.
        List<DynamicObject> newRule = updateOldRuleFilter(yshtpzRuleMap.get("all"));
        List<DynamicObject> cqzysjNewRule = updateOldRuleFilter(cqzysjRuleMap.get("all"));
        List<DynamicObject> zjzbNewRule = updateOldRuleFilter(zjzbRuleMap.get("all"));


        // All inserts and updates run in one new transaction. Any exception marks it for rollback,
        // so no partial set of cards or filters is kept, and is rethrown, so the upgrade fails.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                SaveServiceHelper.save(newRules.toArray(new DynamicObject[]{}));

                SaveServiceHelper.save(zjzbNewRules.toArray(new DynamicObject[]{}));

                SaveServiceHelper.update(newRule.toArray(new DynamicObject[]{}));

                SaveServiceHelper.update(cqzysjNewRule.toArray(new DynamicObject[]{}));

                SaveServiceHelper.update(zjzbNewRule.toArray(new DynamicObject[]{}));

            } catch (Exception ex) {
                txHandle.markRollback();
                throw ex;
            }
        }

        return ResManager.loadKDString("财产行为税规则卡片新增成功", "ContractRuleUpgradeService_1", "taxc-tpo-mservice", new Object[0]);
    }

    /**
     * Maps the rule's old number to the new one, e.g. "001" becomes "01003", and resolves that
     * item's id. It returns true only when no rule of the entity uses that id. An unknown number
     * resolves to 0L, so the check then runs against taxitem 0.
     */
    private boolean existNewCard(DynamicObject rule, String entry) {
        String number = rule.getDynamicObject("taxitem").getString("number");
        String newNumber = getNewNumberByOldNumber(number);
        Long itemId = getItemIdByNumber(newNumber);
        return !QueryServiceHelper.exists(entry, new QFilter[]{new QFilter("taxitem", "=", itemId)});
    }

    /**
     * Rewrites voucher-type conditions in place on the loaded rules, with an empty new number, so
     * each value becomes the VoucherEnum number for the stored code.
     */
    private List<DynamicObject> updateOldRuleFilter(List<DynamicObject> rules) {
        List<DynamicObject> newList = new ArrayList<>(rules.size());
        for (DynamicObject rule : rules) {
            DynamicObjectCollection entryentity = rule.getDynamicObjectCollection("entryentity");
            // Matches rows whose table id is this fixed value and whose condition JSON mentions
            // vouchertype; a row with no table is skipped. structureRule applies the same test.
            List<DynamicObject> voucherRows = entryentity.stream().filter(e -> e.getDynamicObject("table") != null
                            && e.getDynamicObject("table").getLong("id") == 942515893462684672L)
                    .filter(entryRow -> StringUtil.isNotBlank(entryRow.getString("conditionjson")))
                    .filter(e -> e.getString("conditionjson").contains("vouchertype")).collect(Collectors.toList());
            // A rule with no matching rows is left out of the returned list and is not updated.
            if (voucherRows.size() <= 0) {
                continue;
            }
            for (DynamicObject dynamicObject : voucherRows) {
                String conditionJson = dynamicObject.getString("conditionjson");
                Map<String, String> resultMap = changedFilter(conditionJson, "");
                dynamicObject.set("conditionjson", resultMap.get("json"));
                dynamicObject.set("filtercondition", resultMap.get("name"));
            }

            rule.set("entryentity", entryentity);
            newList.add(rule);

        }
        return newList;
    }

    /**
     * For each FilterRow whose FieldName is vouchertype, it reads the code from the first Value
     * entry and switches the field to vouchertype.number. It also maps CompareType and replaces
     * Value and BaseDataIds, then rebuilds the display text from all rows. The JSON must have a
     * FilterRow array and a non-empty Value array on matching rows; otherwise a
     * NullPointerException or an index error is thrown. With num blank, the BaseDataIds value is
     * whatever numberMap holds for the enum number, or null.
     */
    private Map<String, String> changedFilter(String conditionjson, String num) {
        Map<String, String> result = new HashMap<>();
        JSONObject conditionJsonObj = JSONObject.parseObject(conditionjson);
        JSONArray filterRowArr = conditionJsonObj.getJSONArray("FilterRow");
        int arrSize = filterRowArr.size();
        for (int i = 0; i < arrSize; i++) {
            JSONObject jsonObject = filterRowArr.getJSONObject(i);
            String fieldName = jsonObject.getString("FieldName");
            if ("vouchertype".equals(fieldName)) {
                JSONArray value = jsonObject.getJSONArray("Value");
                String code = value.getJSONObject(0).getString("Value");
                String number = VoucherEnum.getNumberByCode(code);
                // Example: structureRule passes "01003" for an old item "001". Value becomes
                // "01003", and BaseDataIds holds the id of item 01003 as a string.
                value.getJSONObject(0).put("Value", StringUtil.isBlank(num) ? number : num);
                jsonObject.put("FieldName", "vouchertype.number");
                String compareType = getCompareType(jsonObject.getString("CompareType"));
                jsonObject.put("CompareType", compareType);
                // Each row gets its own BaseDataIds array and value.
                JSONArray baseDataArr = new JSONArray();
                JSONObject baseDataObj = new JSONObject();
                baseDataObj.put("_Type_", "FilterValue");
                baseDataObj.put("Value",
                        StringUtil.isBlank(num) ? numberMap.get(number) : String.valueOf(getItemIdByNumber(num)));
                // Each value entry gets a freshly generated id, encoded with Base39Coder.
                baseDataObj.put("Id", Base39Coder.toString(IDService.get().genLongId()));
                baseDataArr.add(baseDataObj);
                jsonObject.put("BaseDataIds", baseDataArr);
            }
        }
        // The text is built after the loop, so it reflects the rewritten rows.
        String filtercondition = buildFilterCondition(filterRowArr);

        result.put("json", conditionJsonObj.toJSONString());
        result.put("name", filtercondition);

        return result;

    }

    /**
     * Translates the stored compare code for the new field. For example, "105" becomes "67" and
     * "1103" becomes "37", while "17", "34" and any unlisted code pass through unchanged. A null
     * type throws NullPointerException from the string switch.
     */
    private String getCompareType(String type){
        switch (type){
            case "105":
                return "67";
            case "106":
                return "83";
            case "17":
                return "17";
            case "34":
                return "34";
            case "1103":
                return "37";
            case "1104":
                return "9";
            default:
                return type;
        }
    }

    private String buildFilterCondition(JSONArray filterRowArr) {
        // 以印花税凭证实体解析过滤条件
        return ConditionFilterUtils.buildFilterCondition(filterRowArr, "tdm_stamptax_voucher");
    }

    /**
     * Builds a new, unsaved rule of the given entity for the same org. The tax item is resolved
     * through getItemIdByNumber, so old item "001" gets the id of "01003", the same id
     * existNewCard checked. Header fields are copied, and the name gets the translated "-新版"
     * suffix. Each entry row is copied, with voucher-type filters pointed at the new tax item
     * number.
     */
    private DynamicObject structureRule(DynamicObject oldRule, String entry) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject(entry);

        String orgId = oldRule.getDynamicObject("org").getString("id");
        String oldNumber = oldRule.getDynamicObject("taxitem").getString("number");
        DynamicObject deductioncode = oldRule.getDynamicObject("deductioncode");

        // The number comes from the entity's coding rule for the org, evaluated against the new
        // object, so it is assigned after the object is created.
        String readNumber = CodeRuleServiceHelper.getNumber(entry, rule, orgId);
        rule.set("number", readNumber);

        rule.set("org", Long.parseLong(orgId));
        rule.set("taxitem", getItemIdByNumber(oldNumber));
        rule.set("name", String.format(ResManager.loadKDString("%s-新版", "ContractRuleUpgradeService_2", "taxc-tpo-mservice", new Object[0]), oldRule.getString("name")));
        rule.set("ruletype", oldRule.getString("ruletype"));
        rule.set("taxation", oldRule.getString("taxation"));
        rule.set("suitable", oldRule.getString("suitable"));
        rule.set("enable", oldRule.getString("enable"));
        rule.set("status", oldRule.getString("status"));
        // Only the contract rule entity carries verifyratio.
        if (contractRuleEntry.equals(entry)) {
            rule.set("verifyratio", oldRule.getString("verifyratio"));
        }

        // A missing deduction code is stored as 0L.
        rule.set("deductioncode", deductioncode == null ? 0L : deductioncode.getLong("id"));
        DynamicObjectCollection oldData = oldRule.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection newData = rule.getDynamicObjectCollection("entryentity");
        for (DynamicObject oldset : oldData) {
            DynamicObject addNew = newData.addNew();
            addNew.set("seq", oldset.getString("seq"));
            addNew.set("bizname", oldset.getString("bizname"));

            // References are stored by id, with 0L when the old row has none.
            addNew.set("table", oldset.getDynamicObject("table") != null ? oldset.getDynamicObject("table").getLong("id") : 0L);
            addNew.set("amountfield",
                    oldset.getDynamicObject("amountfield") != null ? oldset.getDynamicObject("amountfield").getLong("id") : 0L);
            addNew.set("advancedconf", oldset.getString("advancedconf"));
            addNew.set("advancedconfjson", oldset.getString("advancedconfjson"));
            addNew.set("absolute", oldset.getString("absolute"));
            addNew.set("datatype", oldset.getString("datatype"));
            addNew.set("datadirection", oldset.getString("datadirection"));
            // Same test as in updateOldRuleFilter, but here the new tax item number is passed, so
            // the filter points at that item instead of at the VoucherEnum number.
            if (oldset.getDynamicObject("table") != null
                    && 942515893462684672L == oldset.getDynamicObject("table").getLong("id")
                    && StringUtil.isNotBlank(oldset.getString("conditionjson"))
                    && oldset.getString("conditionjson").contains("vouchertype")) {
                String conditionJson = oldset.getString("conditionjson");

                Map<String, String> resultMap = changedFilter(conditionJson, getNewNumberByOldNumber(oldNumber));
                addNew.set("conditionjson", resultMap.get("json"));
                addNew.set("filtercondition", resultMap.get("name"));
            } else {
                // Rows that don't match keep their filter text and JSON unchanged.
                addNew.set("filtercondition", oldset.getString("filtercondition"));
                addNew.set("conditionjson", oldset.getString("conditionjson"));
            }
        }
        rule.set("entryentity", newData);
        return rule;
    }

    /**
     * Builds a one-row FilterCondition matching vouchertype.number with compare type "67". The
     * row's Value is the given number and its BaseDataIds value is the given id, each with its own
     * generated id. It returns the same "json" and "name" pair as changedFilter.
     */
    private Map<String, String> structureFilter(String number, String id) {
        JSONObject condition = new JSONObject();
        condition.put("_Type_", "FilterCondition");
        JSONArray filterArr = new JSONArray();
        JSONObject filterObj = new JSONObject();
        filterObj.put("_Type_", "SimpleFilterRow");
        filterObj.put("RightBracket", "");
        filterObj.put("LeftBracket", "");
        filterObj.put("CompareType", "67");
        filterObj.put("Id", Base39Coder.toString(IDService.get().genLongId()));
        filterObj.put("Logic", "0");
        filterObj.put("FieldName", "vouchertype.number");
        JSONArray baseArr = new JSONArray();
        JSONObject baseObj = new JSONObject();
        baseObj.put("_Type_", "FilterValue");
        baseObj.put("Value", id);
        baseObj.put("Id", Base39Coder.toString(IDService.get().genLongId()));
        baseArr.add(baseObj);
        JSONArray valueArr = new JSONArray();
        JSONObject valueObj = new JSONObject();
        valueObj.put("_Type_", "FilterValue");
        valueObj.put("Value", number);
        valueObj.put("Id", Base39Coder.toString(IDService.get().genLongId()));
        valueArr.add(valueObj);
        filterObj.put("Value", valueArr);
        filterObj.put("BaseDataIds", baseArr);
        filterArr.add(filterObj);
        condition.put("FilterRow", filterArr);
        Map<String, String> result = new HashMap<>();

        String filterCondition = buildFilterCondition(filterArr);

        result.put("json", condition.toJSONString());
        result.put("name", filterCondition);

        return result;
    }

    /**
     * Old numbers are translated before the lookup, and "003" and "004" both resolve to item
     * "01005". Any other number is looked up as is, and 0L is returned when it is not found. These
     * pairs must stay in step with getNewNumberByOldNumber, or a card could get a different item
     * than the one existNewCard checked.
     */
    private Long getItemIdByNumber(String number) {
        switch (number) {
            case "001":
                return queryItemIdByNumber("01003");
            case "002":
                return queryItemIdByNumber("01004");
            case "003":
                return queryItemIdByNumber("01005");
            case "004":
                return queryItemIdByNumber("01005");
            case "006":
                return queryItemIdByNumber("01006");
            case "005":
                return queryItemIdByNumber("01008");
            case "012":
                return queryItemIdByNumber("03001");
            default:
                return queryItemIdByNumber(number);
        }

    }

    /**
     * Unlisted numbers, including ones already new such as "01001", come back unchanged. A null
     * number throws NullPointerException from the switch.
     */
    private String getNewNumberByOldNumber(String number) {
        switch (number) {
            case "001":
                return "01003";
            case "002":
                return "01004";
            case "003":
            case "004":
                return "01005";
            case "006":
                return "01006";
            case "005":
                return "01008";
            case "012":
                return "03001";
            default:
                return number;
        }
    }

    /**
     * The cache is checked first, so each number costs at most one query per run once found.
     */
    private Long queryItemIdByNumber(String number) {
        Long taxItemId = taxItemMap.get(number);
        if (null != taxItemId) {
            return taxItemId;
        }

        DynamicObject dynamicObject = QueryServiceHelper.queryOne(taxItemEntry, "id",
                new QFilter[]{new QFilter("number", "=", number)});
        if (null == dynamicObject) {
            return 0L;
        }
        taxItemId = dynamicObject.getLong("id");
        taxItemMap.put(number, taxItemId);
        return taxItemId;
    }

    /**
     * Returns "all", the loaded rules whose tax item is any allParams item, and "old", those under
     * oldAddParams items. Every "old" rule is therefore also in "all". As a side effect it
     * rebuilds numberMap, and Collectors.toMap throws IllegalStateException if two tax items share
     * a number.
     */
    private Map<String, List<DynamicObject>> getRule(String entry) {
        List<DynamicObject> allTaxItems = QueryServiceHelper.query(taxItemEntry, "id,number",
                new QFilter[]{new QFilter("number", "in", allParams)});

        List<Long> allTaxItemIds = allTaxItems.stream().map(r -> r.getLong("id")).collect(Collectors.toList());

        Map<String, String> idByNumber = allTaxItems.stream()
                .collect(Collectors.toMap(e -> e.getString("number"), e -> e.getString("id")));

        numberMap = HashBiMap.create(idByNumber);

        List<DynamicObject> allRuleIdList = QueryServiceHelper.query(entry, "id",
                new QFilter[]{new QFilter("taxitem", "in", allTaxItemIds)});

        // Only ids are queried first; full objects, including entryentity rows, are then loaded by
        // id for the entity's type.
        DynamicObject[] allRuleList = BusinessDataServiceHelper
                .load(allRuleIdList.stream().map(r -> r.getLong("id")).toArray(), EntityMetadataCache.getDataEntityType(entry));

        List<DynamicObject> taxItems = QueryServiceHelper.query(taxItemEntry, "id",
                new QFilter[]{new QFilter("number", "in", oldAddParams)});

        List<Long> taxItemIds = taxItems.stream().map(r -> r.getLong("id")).collect(Collectors.toList());

        List<DynamicObject> ruleIdList = QueryServiceHelper.query(entry, "id",
                new QFilter[]{new QFilter("taxitem", "in", taxItemIds)});

        DynamicObject[] ruleList = BusinessDataServiceHelper
                .load(ruleIdList.stream().map(r -> r.getLong("id")).toArray(), EntityMetadataCache.getDataEntityType(entry));

        Map<String, List<DynamicObject>> ruleMap = new HashMap<>();

        List<DynamicObject> allRules = new ArrayList<>();
        CollectionUtils.addAll(allRules, allRuleList);
        ruleMap.put("all", allRules);

        List<DynamicObject> rules = new ArrayList<>();
        CollectionUtils.addAll(rules, ruleList);
        ruleMap.put("old", rules);

        return ruleMap;
    }

}
