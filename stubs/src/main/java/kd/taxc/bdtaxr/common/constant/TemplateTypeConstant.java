/* Replacement for the tax base application's declaration type constants. */
package kd.taxc.bdtaxr.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TemplateTypeConstant {

    /** Declaration types whose templates are kept in the new template store (bdtaxr_template_main). */
    public static final Set<String> DECLARE_TWO_TYPE = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "qtsf_tysbb", "qtsf_fsstysbb", "qhjtbs")));

    private static final Map<String, String> NSRTYPE_MAP = new HashMap<>();

    static {
        NSRTYPE_MAP.put("zzsybnsr", "增值税一般纳税人申报表");
        NSRTYPE_MAP.put("zzsybnsr_ybhz", "增值税一般纳税人汇总申报表");
        NSRTYPE_MAP.put("zzsxgmnsr", "增值税小规模纳税人申报表");
        NSRTYPE_MAP.put("qysds", "企业所得税申报表");
        NSRTYPE_MAP.put("qhjtbs", "集团报送申报表");
        NSRTYPE_MAP.put("qtsf_tysbb", "通用申报表");
        NSRTYPE_MAP.put("qtsf_fsstysbb", "非税收入通用申报表");
    }

    /** Declaration type -> display name. */
    public static Map<String, String> getNsrtypemap() {
        return Collections.unmodifiableMap(NSRTYPE_MAP);
    }
}
