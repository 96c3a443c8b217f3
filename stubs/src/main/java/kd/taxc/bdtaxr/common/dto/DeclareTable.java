/* Replacement for the tax base application's main and detail table names of a multi-dimension declaration model. */
package kd.taxc.bdtaxr.common.dto;

public class DeclareTable {
    private String mainTable;
    private String detailTable;

    public DeclareTable() {
    }

    public DeclareTable(String mainTable, String detailTable) {
        this.mainTable = mainTable;
        this.detailTable = detailTable;
    }

    public String getMainTable() {
        return mainTable;
    }

    public void setMainTable(String mainTable) {
        this.mainTable = mainTable;
    }

    public String getDetailTable() {
        return detailTable;
    }

    public void setDetailTable(String detailTable) {
        this.detailTable = detailTable;
    }
}
