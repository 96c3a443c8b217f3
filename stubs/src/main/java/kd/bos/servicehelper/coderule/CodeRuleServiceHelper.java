/* Stand-in for the host platform's coding rules: one number sequence per entity. */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> SEQUENCES = new HashMap<>();

    /** The next number of the entity's sequence, e.g. "tcsd_rule_zjzb-00001". */
    public static synchronized String getNumber(String entity, DynamicObject dataEntity, String orgId) {
        int next = SEQUENCES.merge(entity, 1, Integer::sum);
        return String.format("%s-%05d", entity, next);
    }
}
