/* Replacement for the tax base application's declaration constants. */
package kd.taxc.bdtaxr.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DeclareConstant {

    /** Declaration tables whose sbbid is a Long (a string elsewhere). */
    public static final Set<String> LONG_SBBID_ENTITIES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "bdtaxr_declare_source", "tcvvt_clique_mcinfo")));
}
