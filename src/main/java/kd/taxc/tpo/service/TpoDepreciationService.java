package kd.taxc.tpo.service;

import java.util.Map;

/**
 * @Description : 折旧抵扣管理
 */
public interface TpoDepreciationService {

    /**
     * 根据组织id和模板id查询是否可以使用一般纳税人折旧功能
     *
     * @param orgId      组织id
     * @param templateId 模板id
     * @return
     */
    Map<String, Object> loadTpoYbDepreciationEnable(Long orgId, Long templateId);

    /**
     * 查询租户下的所有模板参数表中是否可以使用一般纳税人折旧功能
     * @return
     */
    Map<String, Object> loadTpoYbDepreciationEnable();
}
