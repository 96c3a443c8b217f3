/*
 * Finds a declaration header id from field-value criteria. Each params entry becomes an equality
 * QFilter, and the filter list goes to the Nxx or the multi-table header lookup, depending on
 * modelId. The id is returned as the data of a success result map.
 */
package kd.taxc.tpo.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tpo.business.declare.NxxDeclareMainService;
import kd.taxc.tpo.business.multidideclare.MultiDeclareMainService;
import kd.taxc.tpo.service.DeclareMainService;

public class DeclareMainServiceImpl implements DeclareMainService {
    @Override
    public Map<String, Object> queryDeclareMainId(Long modelId, Map<String, String> params) {
        // Sized to params because createQFilter adds exactly one filter per entry; an empty map
        // yields an empty filter list.
        List<QFilter> filterList=new ArrayList<>(params.size());
        createQFilter(params,filterList);
        Long mainId;

        // A null modelId selects the Nxx declaration table; any other value resolves its table
        // through MultiTableEnum.
        if(modelId==null){
            mainId=NxxDeclareMainService.queryDeclareMainId(filterList);
        }else{
            mainId = MultiDeclareMainService.queryDeclareMainId(MultiTableEnum.getDeclareTable(modelId),filterList);
        }

        // The result is always marked successful with code 000000; mainId is returned without any
        // check.
        return ServiceResultUtils.returnResultHandler(true,"000000","success", mainId);
    }

    private void createQFilter(Map<String, String> params,List<QFilter> filterList){
        for (Map.Entry<String, String> entry : params.entrySet()) {
            filterList.add(new QFilter(entry.getKey(),"=",entry.getValue()));
        }
    }
}
