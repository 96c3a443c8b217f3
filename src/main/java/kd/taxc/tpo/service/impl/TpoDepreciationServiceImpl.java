package kd.taxc.tpo.service.impl;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tpo.service.TpoDepreciationService;

/**
 * Reads the general-taxpayer depreciation switch of the template parameters, entity tpo_template_param.
 */
public class TpoDepreciationServiceImpl implements TpoDepreciationService {

    private static final String TEMPLATE_PARAM = "tpo_template_param";

    private static final String ENABLE = "ybdepreciationenable";

    @Override
    public Map<String, Object> loadTpoYbDepreciationEnable(Long orgId, Long templateId) {
        QFilter filter = new QFilter("org", "=", orgId).and("template", "=", templateId);
        return enabled(new QFilter[]{filter});
    }

    @Override
    public Map<String, Object> loadTpoYbDepreciationEnable() {
        // An empty filter array selects every parameter row, so this is true when the switch is on
        // for any org and template.
        return enabled(new QFilter[0]);
    }

    /**
     * Data true when any parameter row the filters select has the switch on.
     */
    private Map<String, Object> enabled(QFilter[] filters) {
        // Gives false when no row matches.
        boolean enable = QueryServiceHelper.query(TEMPLATE_PARAM, ENABLE, filters).stream().anyMatch(r -> r.getBoolean(ENABLE));
        return ServiceResultUtils.returnResultHandler(enable);
    }
}
