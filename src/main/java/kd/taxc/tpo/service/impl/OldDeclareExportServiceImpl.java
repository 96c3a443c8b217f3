/*
 * Exports a declaration as an Excel file and returns a temporary download URL. It reads the
 * declaration's org, type and period, and skips zero declarations for most types. It uses the new
 * or old template utilities depending on whether the type has a new template, and fills the
 * template with the declaration's values. Sheets chosen by a per-type handler are hidden, and the
 * workbook is stored in the temp file cache.
 */
package kd.taxc.tpo.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.DeclareReportHideFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tpo.service.OldDeclareExportService;

public class OldDeclareExportServiceImpl implements OldDeclareExportService {
    /**
     * This field is reassigned on every export from the factory, so it only holds the handler for
     * the type of the most recent call.
     */
    private DeclareReportHideService declareReportHideService;

    @Override
    public TaxResult<String> getExportUrlBySbbId(Long sbbId, String fileName) {
        // The declaration record supplies the org, type, period and template id used by the rest
        // of the export.
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(sbbId, "tcvat_nsrxx");
        DynamicObject org = obj.getDynamicObject("org");
        Long orgId = org.getLong("id");
        String type = obj.getString("type");
        String orgName = org.getString("name");
        // A zero declaration gives null and no file, except for the two listed types, which export
        // regardless of the zerodeclare flag.
        if (!("qtsf_tysbb".equals(type) || "qtsf_fsstysbb".equals(type))) {
            boolean zerodeclare = obj.getBoolean("zerodeclare");
            if (zerodeclare) {
                return null;
            }
        }

        QFilter qFilter = new QFilter("type", "=", type);
        // If any row in bdtaxr_template_main has this type, every later template, data and
        // workbook call uses the new template utilities. Otherwise the old ones are used.
        boolean isNewTemplate = QueryServiceHelper.exists("bdtaxr_template_main", new QFilter[]{qFilter});
        if (StringUtils.isBlank(fileName)) {
            // The default name is the type's mapped display name, or the type code when it has no
            // mapping, followed by "_" and the org name. The period month in yyyy-MM form is
            // appended further down.
            fileName = TemplateTypeConstant.getNsrtypemap().getOrDefault(type, type) + "_" + orgName;
        }
        Date startDate = (Date) obj.get("skssqq");

        Date endDate = (Date) obj.get("skssqz");
        DynamicObject template = null;
        String templateid = obj.getString("templateid");
        if (StringUtils.isNotEmpty(templateid)) {
            template = isNewTemplate ? TemplateUtils.getTemplateObjectById(type, templateid) : TemplateUtilsOld.getTemplateObjectById(type, templateid);
        }
        // When templateid is empty or finds nothing, the template is chosen from configuration for
        // the org, with startDate passed as both period bounds.
        if (template == null) {
            template = isNewTemplate ? TemplateUtils.getTemplateObjectByConfig(type, org.getString("id"), startDate, startDate) : TemplateUtilsOld.getTemplateObjectByConfig(type, org.getString("id"), startDate, startDate);
        }
        // Without any template there is nothing to export, so null is returned.
        if (template == null) {
            return null;
        }
        fileName += DateUtils.format(startDate, "yyyy-MM");
        // Cell values are keyed with "_" as separator. The new utilities look them up by template
        // id, and the old ones by type.
        Map<String, String> valMap = isNewTemplate ? TemplateShowUtils.queryData(template.getLong("id"), String.valueOf(sbbId), "_") : kd.taxc.bdtaxr.common.taxdeclare.template.TemplateShowUtils.queryData(type, String.valueOf(sbbId), "_");
        List<String> hideSheets = null;
        // A type without a handler leaves hideSheets null.
        declareReportHideService = DeclareReportHideFactory.createHandler(type);
        if (declareReportHideService != null) {
            DeclareRequestModel requestModel = new DeclareRequestModel();
            requestModel.setOrgId(orgId);
            // The template found, by its id or through the config fallback.
            requestModel.setTemplateId(template.getLong("id"));
            requestModel.setTemplateType(type);
            requestModel.setSkssqq(DateUtils.format(startDate));
            requestModel.setSkssqz(DateUtils.format(endDate));
            hideSheets = declareReportHideService.hideSheets(requestModel);
        }
        // try-with-resources closes the workbook stream after the cache has stored it. An
        // IOException is rethrown as a KDBizException with an empty error code.
        try (InputStream in = isNewTemplate ? TemplateShowUtils.getDownResultExcelFile(template, hideSheets, valMap) : kd.taxc.bdtaxr.common.taxdeclare.template.TemplateShowUtils.getDownResultExcelFile(template, hideSheets, valMap)) {
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName + ".xlsx", in, 5000);
            TaxResult<String> result = new TaxResult<>();
            result.setData(url);
            return result;
        } catch (IOException e) {
            throw new KDBizException(e, new ErrorCode("", e.toString()));
        }
    }
}
