/*
 * Implements OldDeclareDataService with both queries returning null for any sbbid, so callers get
 * no BaseResult data.
 */
package kd.taxc.tpo.service.impl;

import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.tpo.service.OldDeclareDataService;

public class OldDeclareDataServiceImpl implements OldDeclareDataService {
    @Override
    public BaseResult queryDeclareData(String sbbid) {


        return null;
    }

    @Override
    public BaseResult queryDeclareTaxSourceData(String sbbid) {

        return null;
    }
}
