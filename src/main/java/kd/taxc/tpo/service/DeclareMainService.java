package kd.taxc.tpo.service;

import java.util.Map;

/**
 * Queries declaration main records.
 */
public interface DeclareMainService {

    /**
     * 根据主键查
     * @param modelId
     * @param params
     * @return
     */
    Map<String, Object> queryDeclareMainId(Long modelId,Map<String,String> params);
}
