/*
 * Keeps tax refund records in tpo_tax_refund_info. Both save methods go through save. It first
 * checks every row for the required fields and returns a failed ResultResponse listing the gaps
 * before anything is written. It then builds one record per row, converting org and tax category
 * to Long, the period bounds through toDate and amount to BigDecimal, and saves them all in one
 * call. Deletion goes by declare number. The query narrows by org, declare type and tax category
 * in the database, then by period in memory.
 */
package kd.taxc.tpo.business.taxrefund;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tpo.common.vo.ResultResponse;

/**
 * Saves, deletes and finds tax refund records, entity tpo_tax_refund_info.
 */
public class TaxRefundInfoServer {

    private static final String ENTITY = "tpo_tax_refund_info";

    /**
     * Every row must have each of these present and non-blank before save writes anything.
     */
    private static final String[] REQUIRED = {"declarenum", "entrynum", "org", "declaretype", "taxcategory", "skssqq",
            "skssqz", "amount"};

    /**
     * Adds every row, or none when a row lacks a required field; a value that is no number or date
     * throws a KDBizException and saves nothing.
     */
    public ResultResponse saveTaxRefundInfo(List<Map<String, Object>> rows) {
        return save(rows, false);
    }

    /**
     * Like saveTaxRefundInfo, but a row whose declarenum and entrynum are already stored updates
     * that record.
     */
    public ResultResponse saveOrUpdateTaxRefund(List<Map<String, Object>> rows) {
        return save(rows, true);
    }

    public ResultResponse deleteTaxRefundInfo(List<String> declareNums) {
        // Every record with one of these declare numbers is removed, whatever its entry number;
        // the count is the one the delete call returns.
        int count = DeleteServiceHelper.delete(ENTITY, new QFilter[]{new QFilter("declarenum", "in", declareNums)});
        return new ResultResponse(Boolean.TRUE, "success", count);
    }

    /**
     * Ids of the records of those orgs, declare types and tax categories whose period lies within
     * one of the periods (start -> end); an empty list or map filters nothing.
     */
    public List<Long> queryTaxRefundInfo(List<Long> orgIds, List<String> declareTypes, List<Long> taxTypes, Map<Date, Date> periods) {
        List<QFilter> filters = new ArrayList<>();
        if (!CollectionUtils.isEmpty(orgIds)) {
            filters.add(new QFilter("org", "in", orgIds));
        }
        if (!CollectionUtils.isEmpty(declareTypes)) {
            filters.add(new QFilter("declaretype", "in", declareTypes));
        }
        if (!CollectionUtils.isEmpty(taxTypes)) {
            filters.add(new QFilter("taxcategory", "in", taxTypes));
        }
        List<DynamicObject> rows = QueryServiceHelper.query(ENTITY, "id,skssqq,skssqz", filters.toArray(new QFilter[0]));
        // A record is kept when its start is not before a period's start and its end is not after
        // that period's end. For example, a quarter's record fits a year-long period that contains
        // it, but not a single month inside it.
        return rows.stream().filter(r -> periods == null || periods.isEmpty() || periods.entrySet().stream().anyMatch(
                        p -> !((Date) r.get("skssqq")).before(p.getKey()) && !((Date) r.get("skssqz")).after(p.getValue())))
                .map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    private ResultResponse save(List<Map<String, Object>> rows, boolean update) {
        List<String> bad = new ArrayList<>();
        // The check pass covers all rows before any conversion, so the message names every
        // incomplete row, counted from 1, with its missing fields in REQUIRED order. For example,
        // row 2 lacking org and amount is reported with "org,amount".
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            List<String> missing = new ArrayList<>();
            for (String field : REQUIRED) {
                Object value = row.get(field);
                // A value that is null or only whitespace, such as "  ", counts as missing.
                if (value == null || String.valueOf(value).trim().isEmpty()) {
                    missing.add(field);
                }
            }
            if (!missing.isEmpty()) {
                bad.add(String.format("第%s行缺少%s", i + 1, String.join(",", missing)));
            }
        }
        if (!bad.isEmpty()) {
            // The problems go back both joined as the message and as the data list, and no record
            // is saved.
            return new ResultResponse(Boolean.FALSE, String.join("；", bad), bad);
        }
        List<DynamicObject> records = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            DynamicObject record = null;
            if (update) {
                // Update mode matches on declarenum and entrynum together, both compared as
                // strings. When nothing matches, a new record is created, so update mode still
                // inserts.
                record = BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{
                        new QFilter("declarenum", "=", String.valueOf(row.get("declarenum")))
                                .and("entrynum", "=", String.valueOf(row.get("entrynum")))});
            }
            if (record == null) {
                record = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            }
            // Text fields go through String.valueOf, so a numeric 12 is stored as "12".
            record.set("declarenum", String.valueOf(row.get("declarenum")));
            record.set("entrynum", String.valueOf(row.get("entrynum")));
            record.set("declaretype", String.valueOf(row.get("declaretype")));
            // A failed conversion throws out of the loop before the save call, so none of the rows
            // in the batch are saved.
            try {
                record.set("org", Long.valueOf(String.valueOf(row.get("org"))));
                record.set("taxcategory", Long.valueOf(String.valueOf(row.get("taxcategory"))));
                record.set("skssqq", toDate(row.get("skssqq")));
                record.set("skssqz", toDate(row.get("skssqz")));
                record.set("amount", new BigDecimal(String.valueOf(row.get("amount"))));
            } catch (NumberFormatException e) {
                // The row is counted from 1, as in the missing-field messages.
                throw new KDBizException(e, new ErrorCode("400", String.format("第%s行的组织、税种、日期或金额无法识别", i + 1)));
            }
            records.add(record);
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
        return new ResultResponse(Boolean.TRUE, "success", null);
    }

    /**
     * A Date is used as it is; anything else is parsed from its string form. A null result throws
     * NumberFormatException, so the caller's catch reports it with the row number.
     */
    private static Date toDate(Object value) {
        Date date = value instanceof Date ? (Date) value : DateUtils.stringToDate(String.valueOf(value));
        if (date == null) {
            throw new NumberFormatException(String.valueOf(value));
        }
        return date;
    }
}
