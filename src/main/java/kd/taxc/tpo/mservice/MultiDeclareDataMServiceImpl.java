package kd.taxc.tpo.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tpo.mservice.api.MultiDeclareDataMService;

/**
 * Reads a multi-dimension declaration's main row, entity tpo_declare_main_tsc.
 */
public class MultiDeclareDataMServiceImpl implements MultiDeclareDataMService {

    private static final String[] FIELDS = {"id", "billno", "org", "skssqq", "skssqz", "templatetype", "templateid",
            "declarestatus", "trafttype", "taxtype"};

    /**
     * The main row's fields (references as their ids) as the result's data; null data when there
     * is no such row.
     */
    @Override
    public Map<String, Object> create(String declareId) {
        // A declareId that is null or not a number throws NumberFormatException.
        DynamicObject main = QueryServiceHelper.queryOne("tpo_declare_main_tsc", String.join(",", FIELDS),
                new QFilter[]{new QFilter("id", "=", Long.valueOf(declareId))});
        // Stays null when no row is found, so the result then carries null data.
        Map<String, Object> fields = null;
        if (main != null) {
            fields = new HashMap<>(FIELDS.length);
            for (String field : FIELDS) {
                fields.put(field, main.get(field));
            }
        }
        return ServiceResultUtils.returnResultHandler(fields);
    }
}
