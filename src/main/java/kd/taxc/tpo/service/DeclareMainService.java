package kd.taxc.tpo.service;

import java.util.Map;

/**
 * Queries declaration main records.
 */
public interface DeclareMainService {

    /**
     * 根据主键查
     * @param declareId
     * @param arsValue
     * @return
     */
    Map<String, Object> queryDeclareMainId(Long declareId,Map<String,String> arsValue);
}
