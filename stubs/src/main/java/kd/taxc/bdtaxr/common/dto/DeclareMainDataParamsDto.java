/* Replacement for the tax base application's declaration lookup: org, declaration type, tax type and period. */
package kd.taxc.bdtaxr.common.dto;

import java.util.Date;

public class DeclareMainDataParamsDto {
    private Long orgId;
    private String declareType;
    private String taxType;
    private Date startDate;
    private Date endDate;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getDeclareType() {
        return declareType;
    }

    public void setDeclareType(String declareType) {
        this.declareType = declareType;
    }

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
