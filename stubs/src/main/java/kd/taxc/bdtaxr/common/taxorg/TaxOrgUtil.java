/* Replacement for the tax base application's tax org readers. */
package kd.taxc.bdtaxr.common.taxorg;

import kd.bos.dataentity.entity.DynamicObject;

public class TaxOrgUtil {

    /** The unified social credit code of a tax org, or null. */
    public static String getUnifiedsocialcode(DynamicObject taxorg) {
        return taxorg == null ? null : taxorg.getString("unifiedsocialcode");
    }

    /** The taxpayer name of a tax org, or null. */
    public static String getTaxpayer(DynamicObject taxorg) {
        return taxorg == null ? null : taxorg.getString("taxpayer");
    }
}
