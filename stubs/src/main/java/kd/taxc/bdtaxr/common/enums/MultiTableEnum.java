/* Replacement for the tax base application's multi-dimension declaration models and their tables. */
package kd.taxc.bdtaxr.common.enums;

import kd.taxc.bdtaxr.common.dto.DeclareTable;

public enum MultiTableEnum {
    /** Drafts. */
    TSD001(1L, "tpo_declare_main_tsd", "tpo_declare_detail_tsd"),
    /** Declarations. */
    TSCOO1(2L, "tpo_declare_main_tsc", "tpo_declare_detail_tsc");

    private final Long modelId;
    private final String declareMainTable;
    private final String declareDetailTable;

    MultiTableEnum(Long modelId, String declareMainTable, String declareDetailTable) {
        this.modelId = modelId;
        this.declareMainTable = declareMainTable;
        this.declareDetailTable = declareDetailTable;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }

    public String getDeclareDetailTabled() {
        return declareDetailTable;
    }

    /** The tables of the model, or null for an unknown model id. */
    public static DeclareTable getDeclareTable(Long modelId) {
        for (MultiTableEnum e : values()) {
            if (e.modelId.equals(modelId)) {
                return new DeclareTable(e.declareMainTable, e.declareDetailTable);
            }
        }
        return null;
    }
}
