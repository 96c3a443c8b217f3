/*
 * Loads the rule cards of one entity that match both the given ids and orgs, and flattens them
 * into one sheet of an in-memory xlsx workbook, one row per entry, with the card's fields repeated
 * in front of each entry's fields. An id query runs first, so only the matching keys are then
 * loaded as full cards with their entries. The finished bytes go to the temp file cache, and its
 * URL is returned. An IOException from the workbook or the streams becomes a KDBizException.
 */
package kd.taxc.tpo.business.rule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes rule cards (entities such as tcsd_rule_yshtpz) to an xlsx file.
 */
public class RuleService {

    /** Card fields, then entry fields, each written in a column of its own under these heads. */
    private static final String[] HEADS = {"编码", "名称", "组织", "税目", "规则类型", "序号", "业务名称", "取数表", "金额字段", "过滤条件"};

    /**
     * Dotted paths read through referenced objects. These fill columns 0 to 4, so their order must
     * match the first five heads.
     */
    private static final String[] CARD_FIELDS = {"number", "name", "org.name", "taxitem.number", "ruletype"};

    /**
     * These are read from each entry and fill columns 5 to 9, matching the last five heads. Adding
     * a field here needs a head added at the same place.
     */
    private static final String[] ENTRY_FIELDS = {"seq", "bizname", "table.name", "amountfield.name", "filtercondition"};

    private RuleService() {
    }

    /**
     * Writes the cards of entity ruleType with these ids and orgs, one line an entry, to an xlsx in
     * the temp file cache and gives its URL.
     */
    public static String downloadRule(List<Long> ids, List<Long> orgs, String ruleType) {
        // Both conditions must hold, so a listed id whose org is not listed is left out.
        QFilter filter = new QFilter("id", "in", ids).and("org", "in", orgs);
        Object[] pks = QueryServiceHelper.query(ruleType, "id", new QFilter[]{filter}).stream()
                .map(r -> r.getLong("id")).toArray();
        // Loading by key gives whole cards with their entryentity collections, which the plain id
        // query does not return.
        DynamicObject[] cards = BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType(ruleType));
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(ruleType);
            Row head = sheet.createRow(0);
            for (int i = 0; i < HEADS.length; i++) {
                head.createCell(i).setCellValue(HEADS[i]);
            }
            for (DynamicObject card : cards) {
                for (DynamicObject entry : card.getDynamicObjectCollection("entryentity")) {
                    // The head is row 0, so the first entry lands on row 1 and each later entry
                    // goes just below the previous one. A card with no entries writes no row.
                    Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                    for (int i = 0; i < CARD_FIELDS.length; i++) {
                        row.createCell(i).setCellValue(text(card.get(CARD_FIELDS[i])));
                    }
                    for (int i = 0; i < ENTRY_FIELDS.length; i++) {
                        // Entry columns are shifted by CARD_FIELDS.length; for example, seq goes
                        // to column 5.
                        row.createCell(CARD_FIELDS.length + i).setCellValue(text(entry.get(ENTRY_FIELDS[i])));
                    }
                }
            }
            // The whole workbook is written into the byte buffer before the cache reads it back as
            // a stream.
            workbook.write(out);
            try (InputStream in = new ByteArrayInputStream(out.toByteArray())) {
                return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(ruleType + ".xlsx", in, 5000);
            }
        } catch (IOException e) {
            throw new KDBizException(e, new ErrorCode("", e.toString()));
        }
    }

    /**
     * Null becomes an empty cell; any other value is written through String.valueOf.
     */
    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
