/* Replacement for the tax base application's declaration display over the old template store. */
package kd.taxc.bdtaxr.common.taxdeclare.template;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class TemplateShowUtils {

    /** Every value of the declaration in the tables of the type's templates, keyed table + sep + ewblxh + sep + field. */
    public static Map<String, String> queryData(String type, String sbbId, String sep) {
        return kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils.queryValues(TemplateUtilsOld.queryEntityByTypeId(type).keySet(), sbbId, sep);
    }

    /** As the new store's getDownResultExcelFile (the templates have the same shape). */
    public static InputStream getDownResultExcelFile(DynamicObject template, List<String> hideSheets, Map<String, String> values) throws IOException {
        return kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils.getDownResultExcelFile(template, hideSheets, values);
    }
}
