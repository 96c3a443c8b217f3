/*
 * Passes a rule download for one organization to RuleService and wraps the returned message in a
 * TaxResult.
 */
package kd.taxc.tpo.service.impl;

import java.util.Collections;
import java.util.List;

import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.tpo.business.rule.RuleService;
import kd.taxc.tpo.service.PresetRuleService;

public class PresetRuleServiceImpl implements PresetRuleService {

    @Override
    public TaxResult<String> downloadRule(List<Long> ruleList, Long org, String ruleType) {
        // The single org is wrapped in a one-element list because RuleService takes a list of
        // orgs.
        String resultMsg = RuleService.downloadRule(ruleList, Collections.singletonList(org), ruleType);
        return new TaxResult<>(resultMsg);
    }
}
