package kd.taxc.tpo.service;

import java.util.List;

import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * Rule download for preset templates.
 */
public interface PresetRuleService {

    /**
     * 下载模板规则
     * @param ruleList 规则id
     * @param org 组织id
     * @param ruleType 规则实体
     * @return filePath 文件路径
     */
    TaxResult<String> downloadRule(List<Long> ruleList, Long org, String ruleType);


    
}
