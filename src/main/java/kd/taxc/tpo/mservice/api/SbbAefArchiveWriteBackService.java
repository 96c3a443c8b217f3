package kd.taxc.tpo.mservice.api;

import java.util.Set;

/**
 * Writes archived declaration data back for one template type and one organization. The result is
 * a message string, not a status code.
 */
public interface SbbAefArchiveWriteBackService {

    /*
     *
     * @param type
     *            申报表模板编码
     * @param orgId
     *            申报组织ID
     * @param archiveIds
     *            归档ID列表
     * @return
     *          写回消息
     */
    String writeBack(String type, String orgId, Set<Long> archiveIds);
}
