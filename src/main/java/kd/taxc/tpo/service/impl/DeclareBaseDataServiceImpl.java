/*
 * Exposes base-data reference checks as service calls. Each method passes its arguments to
 * MultiBaseDataService and wraps the returned value in a TaxResult through
 * ServiceInvokeUtils.buildTaxResult, so callers always get the same result envelope. No state is
 * kept between calls.
 */
package kd.taxc.tpo.service.impl;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.utils.ServiceInvokeUtils;
import kd.taxc.tpo.business.multidideclare.MultiBaseDataService;
import kd.taxc.tpo.service.DeclareBaseDataService;

public class DeclareBaseDataServiceImpl implements DeclareBaseDataService {


    @Override
    public TaxResult<Map<String,Boolean>> checkReferenceBatch(Map<String, List<Long>> paramMap) {
        Map<String,Boolean> result = MultiBaseDataService.checkReferenceBatch(paramMap);
        // The raw Map class is given as the result type because Java has no class literal for a
        // parameterized type such as Map<String,Boolean>.
        return ServiceInvokeUtils.buildTaxResult(Map.class,result);
    }


    @Override
    public TaxResult<Boolean> checkReference(String entityName, List<Long> ids){
        Boolean result = MultiBaseDataService.checkReference(entityName,ids);
        return ServiceInvokeUtils.buildTaxResult(Boolean.class,result);
    }

    /**
     * 某个基础资料是否被引用
     * @param entityName
     * @param ids
     * @return
     */
    @Override
    public TaxResult<Map<Long,Boolean>> checkSingleReference(String entityName,List<Long> ids){
        Map<Long, Boolean> result = MultiBaseDataService.checkSingleReference(entityName, ids);
        return ServiceInvokeUtils.buildTaxResult(Map.class,result);

    }

}
