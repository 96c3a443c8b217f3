/*
 * Sets electrictaxno and yspzno on tpo_declarepay_t records in one all-or-nothing pass: every row
 * is loaded and checked first, and the records are saved together only if no row failed.
 */
package kd.taxc.tpo.business.declare;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tpo.common.vo.ResultResponse;

/**
 * Writes tax-payment certificate numbers onto payment records, entity tpo_declarepay_t.
 */
public class DeclarePayServiceHelper {

    private static final String DECLAREPAY = "tpo_declarepay_t";

    private DeclarePayServiceHelper() {
    }

    /**
     * Each row names a record (id) with its electrictaxno and yspzno. Nothing is written when a
     * record is missing or another record already holds the row's electrictaxno.
     */
    public static ResultResponse setElectrictaxnoAndYspzno(List<Map<String, Object>> rows) {
        List<DynamicObject> records = new ArrayList<>(rows.size());
        List<String> bad = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            // The id may arrive as any type whose text is a long, e.g. Integer 7 and "7" both give
            // 7; a missing id gives "null" and throws NumberFormatException, so nothing is saved.
            Long id = Long.valueOf(String.valueOf(row.get("id")));
            Object electrictaxno = row.get("electrictaxno");
            DynamicObject record = BusinessDataServiceHelper.loadSingle(DECLAREPAY, new QFilter[]{new QFilter("id", "=", id)});
            if (record == null) {
                bad.add(String.format("缴款记录%s不存在", id));
            } else if (QueryServiceHelper.exists(DECLAREPAY, new QFilter[]{new QFilter("electrictaxno", "=", electrictaxno),
                    new QFilter("id", "!=", id)})) {
                bad.add(String.format("完税证明编号%s已被其他缴款记录使用", electrictaxno));
            } else {
                record.set("electrictaxno", electrictaxno);
                record.set("yspzno", row.get("yspzno"));
                records.add(record);
            }
        }
        // One bad row blocks the whole batch, valid rows included; the messages are joined into
        // one text and also returned as a list.
        if (!bad.isEmpty()) {
            return new ResultResponse(Boolean.FALSE, String.join("；", bad), bad);
        }
        // With an empty input list this saves nothing and still reports success.
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
        return new ResultResponse(Boolean.TRUE, "success", null);
    }
}
