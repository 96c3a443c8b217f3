/* Replacement for the tax base application's what a declaration save is given. */
package kd.taxc.bdtaxr.common.dto;

import java.util.Map;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class TaxDeclareSaveDataDto {
    private Long modelId;
    private Long orgId;
    private Long sbbId;
    private String skssqq;
    private String skssqz;
    private String templateType;
    private Boolean refresh;
    private String customEvent;
    private String uniKey;
    private Map<String, String> currMap;
    private Map<String, EntityField> typeMap;
    private Map<String, String> newMaps;
    private Map<String, Object> extendParams;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getSbbId() {
        return sbbId;
    }

    public void setSbbId(Long sbbId) {
        this.sbbId = sbbId;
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

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Boolean getRefresh() {
        return refresh;
    }

    public void setRefresh(Boolean refresh) {
        this.refresh = refresh;
    }

    public String getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
    }

    public String getUniKey() {
        return uniKey;
    }

    public void setUniKey(String uniKey) {
        this.uniKey = uniKey;
    }

    public Map<String, String> getCurrMap() {
        return currMap;
    }

    public void setCurrMap(Map<String, String> currMap) {
        this.currMap = currMap;
    }

    public Map<String, EntityField> getTypeMap() {
        return typeMap;
    }

    public void setTypeMap(Map<String, EntityField> typeMap) {
        this.typeMap = typeMap;
    }

    public Map<String, String> getNewMaps() {
        return newMaps;
    }

    public void setNewMaps(Map<String, String> newMaps) {
        this.newMaps = newMaps;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }
}
