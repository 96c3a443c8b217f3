/* Replacement for the tax base application's common declaration parameters. */
package kd.taxc.bdtaxr.common.declare.initparam;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.taxorg.TaxOrgUtil;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class InitParamsService {

    private final String templateType;

    private InitParamsService(String templateType) {
        this.templateType = templateType;
    }

    /** The parameter builder of a template type. */
    public static InitParamsService getInitParams(String templateType) {
        return new InitParamsService(templateType);
    }

    /**
     * orgid, skssqq, skssqz, templatetype, taxlimit, and nsrsbh, nsrmc from the org's tax master data
     * when there is one.
     */
    public Map<String, String> buildBizParam(DeclareRequestModel request) {
        Map<String, String> map = new HashMap<>();
        map.put("orgid", request.getOrgId() == null ? null : String.valueOf(request.getOrgId()));
        map.put("skssqq", request.getSkssqq());
        map.put("skssqz", request.getSkssqz());
        map.put("templatetype", templateType);
        if (request.getSkssqq() != null && request.getSkssqz() != null) {
            map.put("taxlimit", DateUtils.getTaxLimit(DateUtils.stringToDate(request.getSkssqq()), DateUtils.stringToDate(request.getSkssqz())));
        }
        if (request.getOrgId() != null) {
            DynamicObject taxMain = TaxcMainDataServiceHelper.queryTaxcMainByOrgId(request.getOrgId()).getData();
            if (taxMain != null) {
                DynamicObject taxorg = taxMain.getDynamicObject("taxorg");
                map.put("nsrsbh", TaxOrgUtil.getUnifiedsocialcode(taxorg));
                map.put("nsrmc", TaxOrgUtil.getTaxpayer(taxorg));
            }
        }
        return map;
    }
}
