/* Replacement for the tax base application's template structure options: the sheets wanted (null for all). */
package kd.taxc.bdtaxr.common.vo;

import java.util.List;

public class TemplateBuildOptions {
    private List<String> sheets;

    public List<String> getSheets() {
        return sheets;
    }

    public void setSheets(List<String> sheets) {
        this.sheets = sheets;
    }
}
