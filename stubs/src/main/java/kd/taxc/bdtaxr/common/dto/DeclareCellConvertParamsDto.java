/* Replacement for the tax base application's cell text to stored value conversion request. */
package kd.taxc.bdtaxr.common.dto;

public class DeclareCellConvertParamsDto {
    private String cellKey;
    private String cellValueType;
    private String cellValue;

    public String getCellKey() {
        return cellKey;
    }

    public void setCellKey(String cellKey) {
        this.cellKey = cellKey;
    }

    public String getCellValueType() {
        return cellValueType;
    }

    public void setCellValueType(String cellValueType) {
        this.cellValueType = cellValueType;
    }

    public String getCellValue() {
        return cellValue;
    }

    public void setCellValue(String cellValue) {
        this.cellValue = cellValue;
    }
}
