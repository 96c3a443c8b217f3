/* Replacement for the tax base application's field of an entity or a template: its id and value type. */
package kd.taxc.bdtaxr.common.util.metadata.domain;

public class EntityField {
    private String fieldId;
    private String fieldType;

    public EntityField() {
    }

    public EntityField(String fieldId, String fieldType) {
        this.fieldId = fieldId;
        this.fieldType = fieldType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
