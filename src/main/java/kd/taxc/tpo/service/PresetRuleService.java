package kd.taxc.tpo.service;

import java.util.List;

import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Rule download for preset templates.
 */
public interface PresetRuleService {

    /**
     * 下载模板规则
     * @param dataPointIds 数据点id
     * @param orgId 组织id
     * @param sbbType 申报表类型
     * @return filePath 文件路径
     */
    TaxResult<String> downloadRule(List<Long> dataPointIds, Long orgId, String sbbType);


    
}
