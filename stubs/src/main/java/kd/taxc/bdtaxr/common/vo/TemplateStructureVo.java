/* Replacement for the tax base application's template structure: its sheets (name -> cells) and dynamic-row areas. */
package kd.taxc.bdtaxr.common.vo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public class TemplateStructureVo {
    private Long templateId;
    private Map<String, List<Map<String, Object>>> sheets = new LinkedHashMap<>();
    private List<DynamicRowModel> dynRows = new ArrayList<>();

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Map<String, List<Map<String, Object>>> getSheets() {
        return sheets;
    }

    public void setSheets(Map<String, List<Map<String, Object>>> sheets) {
        this.sheets = sheets;
    }

    public List<DynamicRowModel> getDynRows() {
        return dynRows;
    }

    public void setDynRows(List<DynamicRowModel> dynRows) {
        this.dynRows = dynRows;
    }
}
