/*
 * Builds and looks up declaration main records and the detail tables hanging off them. The create
 * methods return flat maps of String field values rather than entities: single-table keys take the
 * form tcvat_nsrxx#1#field via set, multi-table keys take mainTable#field via multiSet, and both
 * drop blank values. The query methods assemble QFilter lists from org, declaration type, period
 * start and end, tax period and optional extension filters, then return the first matching id, an
 * id list, or a fallback of 0, "0" or null. The delete and reset methods find a template's tables
 * and remove their rows by sbbid.
 */
package kd.taxc.tpo.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.dto.DeclareTable;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.helper.SourceOperateHelper;
import kd.taxc.bdtaxr.common.helper.YbnsrServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.DeclareReportFactory;
import kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service.DeclareReportService;
import kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service.DefaultDeclareReportService;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;
import kd.taxc.bdtaxr.common.taxorg.TaxOrgUtil;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tpo.service.YbnsrService;

/**
 * Stateless apart from the shared logger, so one instance can serve concurrent calls; every result
 * comes from the arguments and the queried data.
 */
public class YbnsrServiceImpl implements YbnsrService {
    /**
     * Used only by the two-argument queryTable and resetYbnsrTable to record parse failures,
     * failed queries and reset progress.
     */
    private static Log logger = LogFactory.getLog(YbnsrServiceImpl.class);

    /**
     * Used both as an entity name in queries and deletes and as the table prefix of every key
     * written by set.
     */
    public static final String TCVAT_NSRXX = "tcvat_nsrxx";  //申报主表
    /**
     * Joins table, row and field parts of a map key, as in tcvat_nsrxx#1#org.
     */
    public static final String SPLITSTRING = "#";  //拼接字符串分隔参数
    /**
     * Written as "1" on every new declaration, and the only header field that resetYbnsrTable sets
     * to null.
     */
    public static final String EWBLXH = "ewblxh";

    public static final String SBBID = "sbbid";  //申报ID

    /**
     * Stored and filtered as a Long, so every orgId or orgid string passed in must parse as a
     * number.
     */
    private static final String ORGID = "org";  //纳税人ID
    private static final String STATUS = "declarestatus";  //申报状态
    private static final String PAY_STATUS = "paystatus";  //缴款状态
    private static final String SKSSQQ = "skssqq";  // 所属期起
    private static final String SKSSQZ = "skssqz";  // 所属期至
    private static final String SBRQ = "sbrq";  //申报日期
    private static final String NSRTYPE = "type";  // 申报类型
    /**
     * Derived from the period start and end through DateUtils.getTaxLimit, both when a record is
     * built and when getQFilters searches for one.
     */
    private static final String TAXLIMIT = "taxlimit";  // 所属期间
    private static final String TEMPLATE_ID = "templateid";  // 模板ID
    private static final String ID = "id";  // 表头ID

    // 集团资料
    public static final String GROUP_REGISTER_TABLE = "tcvvt_clique_mcinfo";


    /**
     * Delegates with a null bill number, so createYbnsr writes the id into billno as well.
     */
    @Override
    public Map<String, String> createYbnsrNoBillNo(String id, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {
        return createYbnsr(id, null, type, orgId, startData, endData, isCreate, extendParams, templateId);
    }

    @Override
    public Map<String, String> createYbnsr(String id, String billNo, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {
        // Every value goes through set, which prefixes tcvat_nsrxx#1#, so a field org with value
        // 100 lands under the key tcvat_nsrxx#1#org.
        Map<String, String> map = new HashMap<>();
        set(map, ORGID, orgId);
        set(map, STATUS, "editing");
        set(map, PAY_STATUS, "unpaid");
        set(map, SKSSQQ, startData);
        set(map, SKSSQZ, endData);
        set(map, NSRTYPE, type);
        // Without a template id the templateid key is simply absent, because set would drop a
        // blank value anyway.
        if (templateId != null) {
            set(map, TEMPLATE_ID, String.valueOf(templateId));
        }

        set(map, TAXLIMIT, DateUtils.getTaxLimit(DateUtils.stringToDate(startData), DateUtils.stringToDate(endData)));
        set(map, EWBLXH, "1");

        // Only a new record gets archive status, creator, create time and version type; an update
        // keeps whatever the stored record already has.
        if (isCreate) {
            set(map, "archivestatus", "unfiled");
            set(map, "creator", RequestContext.get().getUserId());
            set(map, "createtime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            // Reads versiontype from the stored main record with this id; when none is found or
            // the field is blank, the record defaults to zcsb.
            String versiontype = queryYbnsrFieldWithId("versiontype", id);
            set(map, "versiontype", StringUtil.isBlank(versiontype) ? "zcsb" : versiontype); //默认正常申报
        }

        set(map, "billstatus", "A");
        set(map, "modifier", RequestContext.get().getUserId());
        set(map, "modifytime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));

        set(map, "id", id);
        set(map, "billno", StringUtil.isNotBlank(billNo) ? billNo : id);

        // Taxpayer master data for the org supplies registration number, name, tax office,
        // industry, legal person, register type, phone and bank details. If it is missing, none of
        // these keys are written.
        DynamicObject taxMain = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(Long.parseLong(orgId)).getData();
        if (taxMain != null) {
            DynamicObject taxorg = taxMain.getDynamicObject("taxorg");

            set(map, "nsrsbh", TaxOrgUtil.getUnifiedsocialcode(taxorg));
            set(map, "nsrmc", TaxOrgUtil.getTaxpayer(taxorg));
            set(map, "taxauthority", taxMain.getString("taxoffice.id"));  // 所属主管税务机关
            set(map, "sshymc", taxMain.getString("codeandname.name"));  // 所属行业名称
            set(map, "fddbrxm", taxMain.getString("legalpeople"));  // 法定代表人姓名
            set(map, "registertype", taxMain.getString("registertype.name"));   // 注册类型名称
            set(map, "zcdz", "");
            set(map, "scjydz", "");
            set(map, "phonenum", taxMain.getString("contactinformation"));

            String registeraddress = taxMain.getString("registeraddress");	// 注册地址
            // The registered address is an admin-division id. Only when it is set does the
            // detailed address become zcdz and, for the two declaration types below, a handler
            // address is built.
            if (StringUtils.isNotEmpty(registeraddress)) {
                String registeraddrdetail = taxMain.getString("registeraddrdetail");	// 注册地址详细地址
                set(map, "zcdz", registeraddrdetail);

                // 经办人地址
                String jbrdzKey = null;
                // The handler address belongs to a different form depending on declaration type:
                // the zzsybnsr types write row 5 of tcvat_ybnsr_zb, zzsxgmnsr writes row 7 of
                // tcvat_xgm_zb, and any other type skips it.
                if ("zzsybnsr".equals(type) || "zzsybnsr_ybhz".equals(type)) {
                    jbrdzKey = "tcvat_ybnsr_zb#5#jbrdz";
                 } else if ("zzsxgmnsr".equals(type)) {
                    jbrdzKey = "tcvat_xgm_zb#7#jbrdz";
                }

                if (jbrdzKey != null) {
                    // Looks up the division's full name by the registeraddress id. Underscores in
                    // the name are removed before the detail address is appended.
                    DynamicObject adrs = QueryServiceHelper.queryOne("bd_admindivision", "fullname",
                            new QFilter[]{new QFilter("id", "=", Long.parseLong(registeraddress))});
                    String fullname = adrs.getString("fullname");
                    fullname = fullname.replace("_", "");
                    String jbrdz = fullname + registeraddrdetail;
                    // Written with map.put rather than set, because the key already names its own
                    // table and row and must not get the tcvat_nsrxx#1# prefix.
                    map.put(jbrdzKey,  jbrdz);
                }
            }

            String actualaddress = taxMain.getString("actualaddress");	// 实际地址
            // The business address uses the detail text only when an actual-address id is present;
            // otherwise scjydz keeps the value written above.
            if (StringUtils.isNotEmpty(actualaddress)) {
                String actualaddrdetail = taxMain.getString("actualaddrdetail");	// 实际地址详细地址
                set(map, "scjydz", actualaddrdetail);
            }

            DynamicObjectCollection bankEntries = taxMain.getDynamicObjectCollection("entryentity");
            // Only the first bank entry is used, so with several accounts khyh and yhzh come from
            // entry 0.
            if (null != bankEntries && bankEntries.size() > 0) {
                set(map, "khyh", bankEntries.get(0).getString("bankname"));
                set(map, "yhzh", bankEntries.get(0).getString("bankacct"));
            }
        }

        //未传入参数默认
        set(map, "sblx", "1");
        set(map, "serialno", "0"); //默认为0；
        // Extension parameters are applied after the sblx and serialno defaults, so a caller can
        // override them. Each value is turned into text with toString, and a null value would
        // throw.
        if (null != extendParams && extendParams.size() != 0) {
            for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
                set(map, entry.getKey(), entry.getValue().toString());
            }
        }

        set(map, "datatype", "1");
        // datatype is written after the extension loop, so it is always "1" and no extension
        // parameter can replace it.
        return map;
    }

    /**
     * Same idea as createYbnsr, but for a main table chosen by modelId, with keys written as
     * mainTable#field and no row number.
     */
    @Override
    public Map<String, String> createMultiCnDeclareMain(long modelId, String id, String billNo, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId) {

        Map<String, String> map = new HashMap<>();
        // MultiTableEnum maps the model id to its table set; only the main table name is used
        // here.
        DeclareTable declareTable = MultiTableEnum.getDeclareTable(modelId);
        String mainTable = declareTable.getMainTable();

        multiSet(map, ORGID, orgId, mainTable);
        multiSet(map, STATUS, "editing", mainTable);
        multiSet(map, PAY_STATUS, "unpaid", mainTable);
        multiSet(map, SKSSQQ, startData, mainTable);
        multiSet(map, SKSSQZ, endData, mainTable);
        multiSet(map, NSRTYPE, type, mainTable);
        if (templateId != null) {
            multiSet(map, TEMPLATE_ID, String.valueOf(templateId), mainTable);
        }

        multiSet(map, TAXLIMIT, DateUtils.getTaxLimit(DateUtils.stringToDate(startData), DateUtils.stringToDate(endData)), mainTable);
        multiSet(map, EWBLXH, "1", mainTable);

        multiSet(map, ID, id, mainTable);
        multiSet(map, "billno", StringUtil.isNotBlank(billNo) ? billNo : id, mainTable);

        DynamicObject taxMain = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(Long.parseLong(orgId)).getData();
        // Tax office and registered address are added only for tpo_declare_main_tsc. Other main
        // tables get their org details from getOrgInfoById further down.
        if (taxMain != null && "tpo_declare_main_tsc".equals(mainTable)) {

            multiSet(map, "taxauthority", taxMain.getString("taxoffice.id"), mainTable);  // 所属主管税务机关

            String registeraddress = taxMain.getString("registeraddress");	// 注册地址
            if (StringUtils.isNotEmpty(registeraddress)) {
                String registeraddrdetail = taxMain.getString("registeraddrdetail");	// 注册地址详细地址
                multiSet(map, "zcdz", registeraddrdetail, mainTable);
            }
        }

        //未传入参数默认
        multiSet(map, "sblx", "1", mainTable);
        multiSet(map, "serialno", "0", mainTable); //默认为0；
        multiSet(map, "datatype", "1", mainTable);

        // putAll runs after the defaults, so org info such as taxauthority replaces any earlier
        // value under the same key; the additional info and the extension parameters are layered
        // on afterwards.
        Map<String, String> orgInfoByIdMap = getOrgInfoById(Long.parseLong(orgId), mainTable);
        map.putAll(orgInfoByIdMap);

        // The isCreate flag goes to the helper here instead of being handled inline as in
        // createYbnsr.
        Map<String, String> additionalInfo = YbnsrServiceHelper.getAdditionalInfo(mainTable, isCreate);
        map.putAll(additionalInfo);

        if (null != extendParams && extendParams.size() != 0) {
            for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
                // Long values are turned into text. Any other non-null value is cast to String, so
                // a value of another type throws ClassCastException.
                if (entry.getValue() instanceof Long) {
                    multiSet(map, entry.getKey(), String.valueOf(entry.getValue()), mainTable);
                } else {
                    multiSet(map, entry.getKey(), (String) entry.getValue(), mainTable);
                }
            }
        }
        return map;
    }

    @Override
    public Map<String, String> getOrgInfoById(long orgId, String mainTable) {

        // With no taxpayer master data for the org, the result is an empty map.
        Map<String, String> map = new HashMap<>();
        DynamicObject taxMain = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(orgId).getData();
        if (taxMain != null) {
            DynamicObject taxorg = taxMain.getDynamicObject("taxorg");

            multiSet(map, "nsrsbh", TaxOrgUtil.getUnifiedsocialcode(taxorg), mainTable);
            multiSet(map, "nsrmc", TaxOrgUtil.getTaxpayer(taxorg), mainTable);
            multiSet(map, "taxauthority", taxMain.getString("taxoffice.id"), mainTable);  // 所属主管税务机关
            multiSet(map, "sshymc", taxMain.getString("codeandname.name"), mainTable);  // 所属行业名称
            // orgnumber comes from the tax org's own org reference, not from the master record,
            // and is not produced by createYbnsr.
            multiSet(map, "orgnumber", taxorg.getString("org.number"), mainTable);  // 纳税人编码
            multiSet(map, "fddbrxm", taxMain.getString("legalpeople"), mainTable);  // 法定代表人姓名
            multiSet(map, "registertype", taxMain.getString("registertype.name"), mainTable);   // 注册类型名称
        }
        return map;
    }

    @Override
    public Map<String, String> getOrgInfoByIdWithEx(long orgId, String mainTable, Map<String, Object> extendParams) {
        // Starts from the org details and overlays the extension parameters, which must be Strings
        // because of the cast below. Blank values leave the org value in place.
        Map<String, String> map = getOrgInfoById(orgId, mainTable);

        if (null != extendParams && extendParams.size() != 0) {
            for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
                multiSet(map, entry.getKey(), (String) entry.getValue(), mainTable);
            }
        }

        return map;
    }

    /**
     * Key example: table tpo_declare_main_tsc and key zcdz give tpo_declare_main_tsc#zcdz. Blank
     * values are dropped, so a later blank call cannot erase an earlier value.
     */
    private static void multiSet(Map<String, String> map, String key, String value, String table) {
        if (StringUtil.isNotBlank(value)) {
            map.put(table + SPLITSTRING + key, value);
        }
    }

    /**
     * Same as createYbnsrNoBillNo, with maindataid added last; a blank mainDataId is skipped by
     * set.
     */
    @Override
    public Map<String, String> createYbnsrSetMainDataId(String id, String type, String orgId, String startData, String endData, boolean isCreate, Map<String, Object> extendParams, String mainDataId, Long templateId) {
        Map<String, String> map = createYbnsrNoBillNo(id, type, orgId, startData, endData, isCreate, extendParams, templateId);
        set(map, "maindataid", mainDataId);
        return map;
    }

    /**
     * Unlike multiSet, the key always carries table tcvat_nsrxx and row 1.
     */
    private static void set(Map<String, String> map, String key, String value) {
        if (StringUtil.isNotBlank(value)) {
            map.put(TCVAT_NSRXX + SPLITSTRING + "1" + SPLITSTRING + key, value);
        }
    }

    @Override
    public String queryYbnsrPreMonth(String orgid, String type, String startData, String endData) {
        // A month offset of -1 shifts both period bounds back one month before matching.
        Long id = queryYbnsr(orgid, type, startData, endData, -1, null);
        // queryYbnsr returns 0L when nothing matches, so a missing record comes back as "0"
        // through either branch.
        return id == null ? "0" : id.toString();
    }

    @Override
    public String queryYbnsrPre(String orgid, String type, String startData, String endData, int month) {
        Long id = queryYbnsr(orgid, type, startData, endData, month, null);
        return id == null ? "0" : id.toString();
    }

    @Override
    public String queryYbnsrPreByDatePoint(String orgid, String type, String startData) {
        // Moves the period start back one month and looks for the declaration whose period
        // contains that point. A start in month M finds the record covering month M-1.
        Date datePoint = DateUtils.addMonth(DateUtils.stringToDate(startData), -1);
        Long id = queryYbnsrByDatePoint(orgid, type, datePoint);
        return id == null ? "0" : id.toString();
    }

    @Override
    public Long queryYbnsrByDatePoint(String orgid, String type, Date datePoint) {
        // A record matches when its period start is on or before the point and its period end is
        // on or after it, meaning the period contains the point.
        List<QFilter> qFilters = new ArrayList<>();
        //纳税人ID
        qFilters.add(new QFilter(ORGID, "=", Long.parseLong(orgid)));
        //申报类型
        qFilters.add(new QFilter(NSRTYPE, "=", type));
        //所属期起
        qFilters.add(new QFilter(SKSSQQ, "<=", datePoint));
        //所属期至
        qFilters.add(new QFilter(SKSSQZ, ">=", datePoint));

        DynamicObjectCollection temp = QueryServiceHelper.query(TCVAT_NSRXX, ID, qFilters.toArray(new QFilter[qFilters.size()]));
        if (null != temp && temp.size() > 0) {
            // No sort order is given, so if periods overlap, the record returned is whichever row
            // the query yields first.
            return temp.get(0).getLong(ID);
        }
        return null;
    }

    @Override
    public Long queryYbnsrWithId(String sbbid) {
        // A blank sbbid is searched as id 0. A non-numeric one throws NumberFormatException.
        QFilter qFilter = new QFilter(ID, "=", EmptyCheckUtils.isEmpty(sbbid) ? 0L : Long.parseLong(sbbid));
        // The singleton list cannot be changed, which works only because extendParams is null, so
        // getDynamicObjectByFilters adds nothing to it.
        DynamicObject dynamicObject = getDynamicObjectByFilters(null, Collections.singletonList(qFilter));
        // Returns 0L rather than null when no record exists, so callers compare against 0.
        return dynamicObject == null ? 0L : dynamicObject.getLong(ID);
    }

    @Override
    public String queryYbnsrFieldWithId(String field, String sbbid) {
        QFilter qFilter = new QFilter(ID, "=", EmptyCheckUtils.isEmpty(sbbid) ? 0L : Long.parseLong(sbbid));
        // Only the requested column is selected, so field must be a field of tcvat_nsrxx.
        DynamicObjectCollection temp = QueryServiceHelper.query(TCVAT_NSRXX, field, qFilter.toArray());
        if (null != temp && temp.size() > 0) {
            Object result = temp.get(0).get(field);
            // A stored null gives null, and any other value is turned into its String form, for
            // example a Long 5 becomes "5".
            return result == null ? null : String.valueOf(result);
        }
        return null;
    }

    @Override
    public String queryYbnsrPreYear(String orgid, String type, String startData, String endData) {
        // Only the year of startData matters: the period searched is the whole of the previous
        // year's December, with no month offset.
        int year = DateUtils.getYearOfDate(DateUtils.stringToDate(startData));
        Long id = queryYbnsr(orgid, type, (year - 1) + "-12-01", (year - 1) + "-12-31", 0, null);
        return id == null ? "0" : id.toString();
    }

    @Override
    public Long queryYbnsrWithEx(String orgid, String type, String startData, String endData, Map<String, Object> extendParams) {
        // Searches with no month offset and an exact period start, and returns 0L when nothing
        // matches.
        return queryYbnsr(orgid, type, startData, endData, 0, extendParams);
    }

    @Override
    public Long queryMultiDeclareMain(String mainTable, long orgId, String type, String startData, String endData, QFilter extendFilter) {
        // The QFilter overload is chosen here, so extendFilter is appended as given.
        List<QFilter> queryFilters = getMainTableFilter(extendFilter, orgId, startData, endData, type);

        return queryMultiDeclareMain(mainTable, queryFilters);
    }


    @Override
    public Long queryMultiDeclareMainEx(String mainTable, long orgId, String type, String startData, String endData, Map<String, Object> extendParams) {
        // The Map overload is chosen here, so the extension map is turned into a filter only by
        // the type's report handler.
        List<QFilter> queryFilters = getMainTableFilter(extendParams, orgId, startData, endData, type);
        return queryMultiDeclareMain(mainTable, queryFilters);
    }

    @Override
	public List<Long> queryMultiDeclareMainList(String mainTable, long orgId, String type, String startData, String endData, QFilter extendFilter) {
        // Unlike the single lookup, this builds its own org, template type and month-range filters
        // instead of asking a report handler.
        List<QFilter> queryFilters = getMainTableListFilter(extendFilter, orgId, startData, endData, type);
        return queryMultiDeclareMainList(mainTable, queryFilters);
	}


    /**
     * The report handler for the template type supplies the main filters and, from the map, an
     * extension filter. With no handler, the default service supplies the main filters and the map
     * is ignored.
     */
    private List<QFilter> getMainTableFilter(Map<String, Object> extendParams, long orgId, String skssqq, String skssqz, String templateType) {
        List<QFilter> queryFilters = new ArrayList<>();

        DeclareReportService declareReportService = DeclareReportFactory.createHandler(templateType);
        List<QFilter> mainQueryMainFilter = null;
        QFilter extendFilter = null;
        if (declareReportService != null) {
            extendFilter = declareReportService.getDeclareMainQueryExtendFilter(extendParams);
            mainQueryMainFilter = declareReportService.getDeclareMainQueryMainFilter(orgId, templateType, skssqq, skssqz);
        } else {
            mainQueryMainFilter = new DefaultDeclareReportService().getDeclareMainQueryMainFilter(orgId, templateType, skssqq, skssqz);
        }

        if (mainQueryMainFilter != null) {
            queryFilters.addAll(mainQueryMainFilter);
        }
        if (extendFilter != null) {
            queryFilters.add(extendFilter);
        }

        return queryFilters;
    }

    /**
     * Same as the Map overload, except that the caller's ready-made extension filter is appended
     * whatever handler is found.
     */
    private List<QFilter> getMainTableFilter(QFilter extendFilter, long orgId, String skssqq, String skssqz, String templateType) {
        List<QFilter> queryFilters = new ArrayList<>();

        DeclareReportService declareReportService = DeclareReportFactory.createHandler(templateType);
        List<QFilter> mainQueryMainFilter = null;
        if (declareReportService != null) {
            mainQueryMainFilter = declareReportService.getDeclareMainQueryMainFilter(orgId, templateType, skssqq, skssqz);
        } else {
            mainQueryMainFilter = new DefaultDeclareReportService().getDeclareMainQueryMainFilter(orgId, templateType, skssqq, skssqz);
        }
        if (mainQueryMainFilter != null) {
            queryFilters.addAll(mainQueryMainFilter);
        }
        if (extendFilter != null) {
            queryFilters.add(extendFilter);
        }
        return queryFilters;
    }

	/**
	 * Bounds are widened to whole months: the start filter is the first day of skssqq's month and
	 * the end filter the last day of skssqz's month, so every record inside those months matches.
	 * A blank bound is left out.
	 */
	private List<QFilter> getMainTableListFilter(QFilter extendFilter, long orgId, String skssqq, String skssqz, String templateType) {
		List<QFilter> queryFilters = new ArrayList<>();
		List<QFilter> qFilters = new ArrayList<>();

		//纳税人ID
		qFilters.add(new QFilter(ORGID, "=", orgId));
		//模板类型
		qFilters.add(new QFilter("templatetype", "=", templateType));
		if (StringUtil.isNotBlank(skssqq)) {
			//所属期起
			qFilters.add(new QFilter(SKSSQQ, ">=", DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(skssqq))));
		}

		if (StringUtil.isNotBlank(skssqz)) {
			//所属期至
			qFilters.add(new QFilter(SKSSQZ, "<=", DateUtils.getLastDateOfMonth(DateUtils.stringToDate(skssqz))));
		}
		// The extension filter is added after the base filters, so it narrows the result further.
		queryFilters.addAll(qFilters);

		// 追加自定义过滤条件
		if (extendFilter != null) {
			queryFilters.add(extendFilter);
		}
		return queryFilters;
	}

    /**
     * Returns the id of the first row in query order, or null when there is none.
     */
    private Long queryMultiDeclareMain(String mainTable, List<QFilter> qFilters) {
        QFilter[] qFilterArr = new QFilter[qFilters.size()];
        DynamicObjectCollection temp = QueryServiceHelper.query(mainTable, ID, qFilters.toArray(qFilterArr));

        if (temp.size() > 0) {
            return temp.get(0).getLong(ID);
        }
        return null;
    }

	/**
	 * Returns null rather than an empty list when nothing matches, so callers must check for null.
	 */
	private List<Long> queryMultiDeclareMainList(String mainTable, List<QFilter> qFilters) {
		QFilter[] qFilterArr = new QFilter[qFilters.size()];
		DynamicObjectCollection temp = QueryServiceHelper.query(mainTable, ID, qFilters.toArray(qFilterArr));
		int resultSize = temp.size();
		if (resultSize > 0) {
			List<Long> ids = new ArrayList<>(resultSize);
			for (DynamicObject obj : temp) {
				ids.add(obj.getLong(ID));
			}
			return ids;
		}

		return null;
	}

    @Override
    public List<Long> queryZzsSbb(List<String> orgList, String type, String startData, String endData) {
        // Every org id string must be numeric. An empty list still builds an in filter, with an
        // empty value list.
        QFilter orgidFilter = new QFilter(ORGID, "in", orgList.stream().map(Long::parseLong).collect(Collectors.toList()));
        QFilter stypeFilter = new QFilter(NSRTYPE, "=", type);
        // A month offset of 0 leaves the date unshifted: the period start must equal startData,
        // while the end may fall anywhere up to the last day of endData's month.
        QFilter startDataFilter = new QFilter(SKSSQQ, "=", DateUtils.addMonth(DateUtils.stringToDate(startData), 0));
        QFilter endDataFilter = new QFilter(SKSSQZ, "<=", DateUtils.getLastDateOfMonth(DateUtils.addMonth(DateUtils.stringToDate(endData), 0)));
        DynamicObjectCollection temp = QueryServiceHelper.query(TCVAT_NSRXX, "id", new QFilter[]{orgidFilter, stypeFilter, startDataFilter, endDataFilter});
        return temp.stream().map(a -> a.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public List<Long> querySbbs(List<String> orgList, String type, String taxLimit, String startData, String endData) {
        // Matches a period range inside startData and endData, unlike queryZzsSbb which fixes the
        // start exactly.
        QFilter orgidFilter = new QFilter(ORGID, "in", orgList.stream().map(Long::parseLong).collect(Collectors.toList()));
        QFilter stypeFilter = new QFilter(NSRTYPE, "=", type);
        QFilter limitFilter = new QFilter(TAXLIMIT, "=", taxLimit);
        QFilter startDataFilter = new QFilter(SKSSQQ, ">=", DateUtils.getDayFirst(DateUtils.stringToDate(startData)));
        QFilter endDataFilter = new QFilter(SKSSQZ, "<=", DateUtils.getDayLast(DateUtils.stringToDate(endData)));
        // declarestatus and org are selected but only the id is read.
        DynamicObjectCollection temp = QueryServiceHelper.query(TCVAT_NSRXX, "declarestatus,org,id", new QFilter[]{orgidFilter, stypeFilter, limitFilter, startDataFilter, endDataFilter});
        return temp.stream().map(a -> a.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public Boolean isExistsSbbs(List<String> orgList, List<String> typeList, String taxLimit, String startData, String endData) {
        QFilter orgidFilter = new QFilter(ORGID, "in", orgList.stream().map(Long::parseLong).collect(Collectors.toList()));
        // Accepts several declaration types at once, and only checks that a record exists.
        QFilter stypeFilter = new QFilter(NSRTYPE, "in", typeList);
        QFilter limitFilter = new QFilter(TAXLIMIT, "=", taxLimit);
        // The period start must equal the bound from DateUtils.getDayFirst, while the end only has
        // to be on or before the getDayLast bound.
        QFilter startDataFilter = new QFilter(SKSSQQ, "=", DateUtils.getDayFirst(DateUtils.stringToDate(startData)));
        QFilter endDataFilter = new QFilter(SKSSQZ, "<=", DateUtils.getDayLast(DateUtils.stringToDate(endData)));
        return QueryServiceHelper.exists(TCVAT_NSRXX, new QFilter[]{orgidFilter, stypeFilter, limitFilter, startDataFilter, endDataFilter});
    }

    /**
     * Adds one equality filter per extension entry to the caller's list, so the list must be
     * mutable and every key must be a field of tcvat_nsrxx.
     */
    private static DynamicObject getDynamicObjectByFilters(Map<String, Object> extendParams, List<QFilter> qFilters) {
        if (null != extendParams && extendParams.size() != 0) {
            for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
                Object value = entry.getValue();
                // groupid is turned into a Long, so a String "12" matches the numeric column.
                // Other values are compared as passed.
                if (entry.getKey().equals("groupid")) {
                    value = Long.parseLong(value.toString());
                }
                QFilter extendFilter = new QFilter(entry.getKey(), "=", value);
                qFilters.add(extendFilter);
            }
        }
        QFilter[] qFilterArr = new QFilter[qFilters.size()];
        // Only the id is selected, so the returned object carries only the id.
        DynamicObjectCollection temp = QueryServiceHelper.query(TCVAT_NSRXX, ID, qFilters.toArray(qFilterArr));

        if (null != temp && temp.size() > 0) {
            return temp.get(0);
        }
        return null;
    }

    /**
     * Exact-start lookup: the 7-argument overload with dateRange false.
     */
    public Long queryYbnsr(String orgid, String stype, String startData, String endData, int month, Map<String, Object> extendParams) {
        return queryYbnsr(orgid, stype, startData, endData, month, false, extendParams);
    }

    @Override
    public Long queryYbnsr(String orgid, String stype, String startData, String endData, int month, boolean dateRange, Map<String, Object> extendParams) {
        // The same extendParams feed both getQFilters, which decides whether to drop the org
        // filter, and getDynamicObjectByFilters, which adds their equality filters.
        List<QFilter> qFilters = getQFilters(orgid, stype, startData, endData, month, dateRange, extendParams);
        DynamicObject d = getDynamicObjectByFilters(extendParams, qFilters);
        if (null != d) {
            return d.getLong(ID);
        }
        // 0L, not null, signals no match.
        return 0L;
    }

    @Override
    public Long queryYbnsrByMainDataIdAndType(String stype, String mainDataId, Map<String, Object> extendParams) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter(NSRTYPE, "=", stype));
        // mainDataId must be numeric, since the column is compared as a Long.
        qFilters.add(new QFilter("maindataid", "=", Long.parseLong(mainDataId)));
        DynamicObject d = getDynamicObjectByFilters(extendParams, qFilters);
        if (null != d) {
            return d.getLong(ID);
        }
        return 0L;
    }

    /**
     * Both period bounds are shifted by month, while the tax period comes from the unshifted
     * dates. With month -1 the search covers the previous month but still needs the same
     * tax-period value as the given range.
     */
    private static List<QFilter> getQFilters(String orgid, String stype, String startData, String endData, int month, boolean dateRange, Map<String, Object> extendParams) {
        List<QFilter> qFilters = new ArrayList<>();
        //纳税人ID
        if (!checkGroupSubmitted(stype, extendParams)) {
            qFilters.add(new QFilter(ORGID, "=", Long.parseLong(orgid)));
        }
        //申报类型
        qFilters.add(new QFilter(NSRTYPE, "=", stype));
        // With dateRange the start only has to be on or after the shifted date; otherwise it must
        // equal it exactly.
        if (dateRange) {
            //按时间范围查询
            qFilters.add(new QFilter(SKSSQQ, ">=", DateUtils.addMonth(DateUtils.stringToDate(startData), month)));
        } else {
            //所属期起
            qFilters.add(new QFilter(SKSSQQ, "=", DateUtils.addMonth(DateUtils.stringToDate(startData), month)));
        }
        //所属期至
        qFilters.add(new QFilter(SKSSQZ, "<=", DateUtils.getLastDateOfMonth(DateUtils.addMonth(DateUtils.stringToDate(endData), month))));
        //所属期间
        qFilters.add(new QFilter(TAXLIMIT, "=", DateUtils.getTaxLimit(DateUtils.stringToDate(startData), DateUtils.stringToDate(endData))));
        return qFilters;
    }

    @Override
    public Map<String, List<Object>> queryYbnsrTableByType(String type, String sbbid, String orgId, Map<String, Object> extendParams) {
        Map<String, List<Object>> map = new HashMap<>();
        Map<String, String> tableMap;
        // Types in DECLARE_TWO_TYPE resolve their entities through TemplateUtils, all others
        // through TemplateUtilsOld; only the entity names, the keys, are used.
        if (TemplateTypeConstant.DECLARE_TWO_TYPE.contains(type)) {
            tableMap = TemplateUtils.queryEntityByTypeId(type);
        } else {
            tableMap = TemplateUtilsOld.queryEntityByTypeId(type);
        }
        for (String t : tableMap.keySet()) {
            List<Object> data = queryTable(t, sbbid, orgId, type, extendParams);
            // Tables with no rows are left out, so the result holds only tables that have data.
            if (null != data && data.size() > 0) {
                map.put(t, data);
            }
        }
        return map;
    }

    @Override
    public Map<String, List<Object>> queryYbnsrTable(String sbbid, Map<String, String> tableMap) {
        Map<String, List<Object>> map = new HashMap<>();
        for (String t : tableMap.keySet()) {
            List<Object> data = queryTable(t, sbbid);
            if (null != data && data.size() > 0) {
                map.put(t, data);
            }
        }
        return map;
    }

    private static List<Object> queryTable(String tableName, String sbbid, String orgId, String type, Map<String, Object> extendParams) {
        QFilter qFilter;
        // The main table is matched on its own id; every detail table is matched on sbbid, as text
        // unless the entity stores it as a Long.
        if (tableName.equals(TCVAT_NSRXX)) {
            qFilter = new QFilter(ID, "=", Long.parseLong(sbbid));
        }else {
            qFilter = new QFilter(SBBID, "=", sbbid);
            // 申报表ID数据类型为Long的实体单独处理
            if(DeclareConstant.LONG_SBBID_ENTITIES.contains(tableName)) {
                qFilter = new QFilter(SBBID, "=", Long.parseLong(sbbid));
            }
            // 集团报送时查询集团资料表，需再按组织过滤
            if (checkTableNeedGroupSubmitted(type, extendParams, tableName)) {
                qFilter = qFilter.and(new QFilter(ORGID, "=", Long.parseLong(orgId)));
            }
        }
        // Returns primary keys only, with an empty order string and 100000 as the row limit.
        return QueryServiceHelper.queryPrimaryKeys(tableName, new QFilter[]{qFilter}, "", 100000);
    }

    /**
     * Variant without type or group handling, used by queryYbnsrTable.
     */
    private static List<Object> queryTable(String tableName, String sbbid) {
        long fid = 0;
        try {
            // A non-numeric sbbid is logged and searched as 0 for the main and Long-typed tables,
            // while text-typed tables still use the original string.
            fid = Long.parseLong(sbbid);
        } catch (Exception e) {
            logger.error(e);
        }
        QFilter qFilter;
        // tcetr_declare_main is treated like tcvat_nsrxx and matched on id.
        if(tableName.equals(TCVAT_NSRXX) || tableName.equals("tcetr_declare_main")) {
            qFilter = new QFilter(ID, "=", fid);
        }else {
            // 申报表ID数据类型为Long的实体单独处理
            if(DeclareConstant.LONG_SBBID_ENTITIES.contains(tableName)) {
                qFilter = new QFilter(SBBID, "=", fid);
            }else {
                qFilter = new QFilter(SBBID, "=", sbbid);
            }
        }

        List<Object> temp = null;
        // A failed query logs the table's fields, the filter and the message and returns null;
        // queryYbnsrTable checks for null before using the result.
        try{
            temp = QueryServiceHelper.queryPrimaryKeys(tableName, new QFilter[]{qFilter}, "", 100000);
        }catch(Exception e){
            logger.error("AllField=" + MetadataUtil.getAllFieldStringNoCollection(tableName));
            logger.error("qFilter=" + qFilter.toString());
            logger.error("tableName=" + tableName, e.getMessage());
        }
        return temp;
    }

    @Override
    public Boolean deleteYbnsrTable(String type, String sbbid, String orgId, Map<String, Object> extendParams) {
        // Both text and Long sbbid filters, and the org filter, are built before the loop. A
        // non-numeric sbbid or orgId throws before anything is deleted.
        QFilter qFilter = new QFilter(SBBID, "=", sbbid);
        QFilter longSbbidFilter = new QFilter(SBBID, "=", Long.parseLong(sbbid));
        QFilter orgFilter = new QFilter(ORGID, "=", Long.parseLong(orgId));
        Map<String, String> tableMap;
        if (TemplateTypeConstant.DECLARE_TWO_TYPE.contains(type)) {
            tableMap = TemplateUtils.queryEntityByTypeId(type);
        } else {
            tableMap = TemplateUtilsOld.queryEntityByTypeId(type);
        }
        for (String t : tableMap.keySet()) {
            // 主表和预缴申报表不在此删除
            if(t.equals(TCVAT_NSRXX) || t.equals("tcvat_prepay_declare_bill")) {
                continue;
            }
            // Under group submission the group register table is deleted only for this org, which
            // leaves other orgs' rows under the same sbbid.
            if (checkTableNeedGroupSubmitted(type, extendParams, t)) {
                if(DeclareConstant.LONG_SBBID_ENTITIES.contains(t)) {
                    DeleteServiceHelper.delete(t, new QFilter[]{longSbbidFilter, orgFilter});
                }else {
                    DeleteServiceHelper.delete(t, new QFilter[]{qFilter, orgFilter});
                }
            } else {
                if(DeclareConstant.LONG_SBBID_ENTITIES.contains(t)) {
                    DeleteServiceHelper.delete(t, new QFilter[]{longSbbidFilter});
                }else {
                    DeleteServiceHelper.delete(t, new QFilter[]{qFilter});
                }
            }
        }
        // Always TRUE; the delete results are not checked.
        return Boolean.TRUE;
    }

    @Override
    public Boolean deleteYbnsrTableByTableMap(String type, String sbbid, String orgId, Map<String, Object> extendParams, Map<String, String> tableMap) {
        QFilter qFilter = new QFilter(SBBID, "=", sbbid);
        QFilter orgFilter = new QFilter(ORGID, "=", Long.parseLong(orgId));
        // A null map deletes nothing and still returns TRUE.
        if (tableMap != null) {
            for (String t : tableMap.keySet()) {
                // 主表和预缴申报表不在此删除
                if(t.equals(TCVAT_NSRXX) || t.equals("tcvat_prepay_declare_bill")) {
                    continue;
                }
                // As in deleteYbnsrTable, entities that store sbbid as a Long are matched on the number.
                QFilter sbbidFilter = DeclareConstant.LONG_SBBID_ENTITIES.contains(t) ? new QFilter(SBBID, "=", Long.parseLong(sbbid)) : qFilter;
                if (checkTableNeedGroupSubmitted(type, extendParams, t)) {
                    DeleteServiceHelper.delete(t, new QFilter[]{sbbidFilter, orgFilter});
                } else {
                    DeleteServiceHelper.delete(t, new QFilter[]{sbbidFilter});
                }
            }
        }
        return Boolean.TRUE;
    }

    @Override
    public Boolean deleteYbnsrTableById(String sbbid) {
        // A blank id returns FALSE at once; every other path returns TRUE.
        if(StringUtils.isBlank(sbbid)) {
            return Boolean.FALSE;
        }
        // The main record is loaded before anything is deleted, so its template id and type can
        // still be read after the main row is gone.
        DynamicObject declareMain = BusinessDataServiceHelper.loadSingle(sbbid, TCVAT_NSRXX);
        String strTempId = declareMain.getString(TEMPLATE_ID);

        // Without a template id nothing at all is deleted, yet the method still returns TRUE.
        if (StringUtils.isNotBlank(strTempId)) {
            Long templateId = Long.parseLong(strTempId);
            // The template's table list comes from the remote TemplateService getMetadata call;
            // only its keys, the entity names, are used.
            Map<String, String> metadataMap = (Map<String, String>)DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "TemplateService", "getMetadata", new Object[] {templateId});

            // The main row is deleted first, and the loop skips tcvat_nsrxx so it is not deleted a
            // second time.
            DeleteServiceHelper.delete(TCVAT_NSRXX,  new QFilter[]{new QFilter(ID, "=", Long.parseLong(sbbid))});
            QFilter qFilter = new QFilter(SBBID, "=", sbbid);
            if (metadataMap != null) {
                for (String t : metadataMap.keySet()) {
                    // Long-typed entities are deleted with a numeric sbbid filter and then skip
                    // the text-filter branch.
                    if (DeclareConstant.LONG_SBBID_ENTITIES.contains(t)) {
                        DeleteServiceHelper.delete(t,  new QFilter[]{new QFilter(SBBID, "=", Long.parseLong(sbbid))});
                        continue;
                    }

                    if (!TCVAT_NSRXX.equals(t)) {
                        DeleteServiceHelper.delete(t,  new QFilter[]{qFilter});
                    }
                }
            }

            // Source entities are removed using the type read from the already loaded main record,
            // then payment records matched by sbbid as text.
            SourceOperateHelper.deleteSourceEntity(declareMain.getString("type"), Long.parseLong(sbbid));
            DeleteServiceHelper.delete("bdtaxr_pay_record",  new QFilter[]{qFilter});
        }

        return Boolean.TRUE;
    }

    @Override
    public Boolean resetYbnsrTable(String sbbid, String strTempId) {
        if(StringUtils.isBlank(sbbid)) {
            return Boolean.FALSE;
        }

        // Loaded before the template check; only the ewblxh step below uses it.
        DynamicObject declareMain = BusinessDataServiceHelper.loadSingle(sbbid, TCVAT_NSRXX);
        logger.info("重置该模板数据" + strTempId);
        if (StringUtils.isNotBlank(strTempId)) {

            Long templateId = Long.parseLong(strTempId);
            Map<String, String> metadataMap = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "TemplateService", "getMetadata", new Object[]{templateId});
            logger.info("重置该模板数据1" + (metadataMap == null ? "" : metadataMap.size()));

            // 查询表头所有字段
            EntityInfo entityInfo = MetadataUtil.getEntityById(TCVAT_NSRXX);
            // Walks every header field but acts only on ewblxh, setting it to null on the loaded
            // object.
            for (EntityField entityField : entityInfo.getFieldList()) {
                String fieldId = entityField.getFieldId();
                if (EWBLXH.equals(fieldId)) {
                    declareMain.set(fieldId, null);
                }
            }

            QFilter qFilter = new QFilter(SBBID, "=", sbbid);
            if (metadataMap != null) {
                // Same loop as in deleteYbnsrTableById: Long-typed entities are deleted by numeric
                // sbbid, other tables by text sbbid, and tcvat_nsrxx is never deleted.
                for (String t : metadataMap.keySet()) {
                    if (DeclareConstant.LONG_SBBID_ENTITIES.contains(t)) {
                        logger.info("删除nxx表以外的数据");
                        DeleteServiceHelper.delete(t,  new QFilter[]{new QFilter(SBBID, "=", Long.parseLong(sbbid))});
                        continue;
                    }

                    if (!TCVAT_NSRXX.equals(t)) {
                        logger.info("删除nxx表以外的数据");
                        DeleteServiceHelper.delete(t, new QFilter[]{qFilter});
                    }
                }
            }
        }

        // TRUE both when tables were cleared and when strTempId was blank and nothing happened.
        return Boolean.TRUE;
    }

    /**
     * Group submission means type qhjtbs with a non-blank groupid in the extension parameters.
     * Both getQFilters and the group-register checks depend on this rule.
     */
    private static boolean checkGroupSubmitted(String type, Map<String, Object> extendParams) {
        return StringUtils.equals("qhjtbs", type)
                && EmptyCheckUtils.isNotEmpty(extendParams)
                && StringUtils.isNotBlank(extendParams.get("groupid"));
    }

    /**
     * True only for the group register table under group submission; every other table is filtered
     * and deleted by sbbid alone.
     */
    private static boolean checkTableNeedGroupSubmitted(String type, Map<String, Object> extendParams, String t) {
        // 集团报送时，集团资料表需再按组织过滤
        return checkGroupSubmitted(type, extendParams) && StringUtils.equals(GROUP_REGISTER_TABLE, t);
    }
}
