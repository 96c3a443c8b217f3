/* Replacement for the tax base application's template found for a declaration: its id and its cells as JSON. */
package kd.taxc.bdtaxr.common.vo;

public class TemplateVo {
    private Long templateId;
    private String template;

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
