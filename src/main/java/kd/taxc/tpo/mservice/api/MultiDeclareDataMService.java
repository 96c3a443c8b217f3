package kd.taxc.tpo.mservice.api;

import java.util.Map;

/**
 * 申报数据查询Service
 */
public interface MultiDeclareDataMService {

    /**
     *
     * @param declareId  申报主表ID
     *
     * @return 申报主表信息
     */
    public Map<String, Object> create(String declareId);


}
