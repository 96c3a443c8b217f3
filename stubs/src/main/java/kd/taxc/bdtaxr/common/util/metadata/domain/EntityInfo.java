/* Replacement for the tax base application's entity description: its name and its fields. */
package kd.taxc.bdtaxr.common.util.metadata.domain;

import java.util.ArrayList;
import java.util.List;

public class EntityInfo {
    private String entityId;
    private List<EntityField> fieldList = new ArrayList<>();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<EntityField> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<EntityField> fieldList) {
        this.fieldList = fieldList;
    }
}
