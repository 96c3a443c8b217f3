/* Replacement for the tax base application's tax master data lookup. */
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {

    /** The org's tctb_tax_main row as the data (null data when there is none). */
    public static TaxResult<DynamicObject> queryTaxcMainByOrgId(Long orgId) {
        return new TaxResult<>(BusinessDataServiceHelper.loadSingle("tctb_tax_main", new QFilter[]{new QFilter("org", "=", orgId)}));
    }
}
