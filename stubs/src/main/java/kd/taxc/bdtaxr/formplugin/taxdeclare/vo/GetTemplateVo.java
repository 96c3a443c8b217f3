/* Replacement for the tax base application's template request: a template id, or model, type, org and period. */
package kd.taxc.bdtaxr.formplugin.taxdeclare.vo;

/**
 * Only stores and returns six fields through plain accessors, and nothing is checked, defaulted or
 * derived between them.
 */
public class GetTemplateVo {
    private Long templateId;
    private Long modelId;
    private String templateType;
    private Long orgId;
    private String skssqq;
    private String skssqz;

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }
}
