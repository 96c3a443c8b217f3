/*
 * Declares two queries, each taking its parameters as one String and returning a BaseResult.
 */
package kd.taxc.tpo.service;

import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

public interface OldDeclareDataService {

    //查询数据（SQLForKYC对象里字段）
    BaseResult queryDeclareData(String param);

    //查询数据（具体申报表数据）
    BaseResult queryDeclareTaxSourceData(String param);
}
