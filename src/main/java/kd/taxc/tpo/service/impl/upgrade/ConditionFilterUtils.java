/*
 * Turns a JSON array of filter rows into platform SimpleFilterRow objects, wraps them in a
 * FilterCondition, and has a FilterBuilder bound to the named entity's metadata produce the filter
 * text. Each row's "Value" entries, and its "BaseDataIds" entries when present, become FilterValue
 * lists with Id and Value read as strings. The builder is given a user service and a time service
 * before buildFilter is called, and the text is then read from the built filter object.
 */
package kd.taxc.tpo.service.impl.upgrade;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

/**
 * Renders the filter rows of a rule card's condition JSON as readable filter text.
 */
public class ConditionFilterUtils {

    /**
     * Only a static method lives here, so no instance is ever made.
     */
    private ConditionFilterUtils() {
    }

    /**
     * Converts the JSON filter rows into SimpleFilterRow objects and renders them as the display
     * text, the fields read as those of the named entity. An empty row array gives an empty string.
     */
    public static String buildFilterCondition(JSONArray filterRowArr, String entityName) {

        // filterRowArr must not be null, or size() throws NullPointerException; an empty array
        // returns "" before any metadata lookup.
        int size = filterRowArr.size();
        if (size == 0) {
            return "";
        }
        List<SimpleFilterRow> filterRow = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = filterRowArr.getJSONObject(i);
            String fieldName = jsonObject.getString("FieldName");
            String logicCode = jsonObject.getString("Logic");
            String rightBracket = jsonObject.getString("RightBracket");
            String leftBracket = jsonObject.getString("LeftBracket");
            String compareType = jsonObject.getString("CompareType");
            // "Value" is required: a row without it gives null here and the loop below throws
            // NullPointerException, and each entry must be a JSON object or the cast throws
            // ClassCastException.
            JSONArray value = jsonObject.getJSONArray("Value");
            JSONArray baseDataIds = jsonObject.getJSONArray("BaseDataIds");
            List<FilterValue> filterList = new ArrayList<>();
            for (Object val : value) {
                FilterValue filterValue = new FilterValue();
                filterValue.setId(((JSONObject) val).getString("Id"));
                filterValue.setValue(((JSONObject) val).getString("Value"));
                filterList.add(filterValue);
            }
            SimpleFilterRow row = new SimpleFilterRow(leftBracket, compareType, fieldName, rightBracket, logicCode,
                    filterList);
            // "BaseDataIds" is optional, and a row without it keeps no base-data ids.
            if (null != baseDataIds) {
                List<FilterValue> baseFilterList = new ArrayList<>();
                for (Object val : baseDataIds) {
                    FilterValue filterValue = new FilterValue();
                    filterValue.setId(((JSONObject) val).getString("Id"));
                    filterValue.setValue(((JSONObject) val).getString("Value"));
                    baseFilterList.add(filterValue);
                }
                row.setBaseDataIds(baseFilterList);
            }
            filterRow.add(row);
        }
        // Rows are set and createMetaData is called on the condition before the builder is made
        // from it.
        FilterCondition filterCondition = new FilterCondition();
        filterCondition.setFilterRow(filterRow);
        filterCondition.createMetaData();
        // Field names in the rows are read against this entity's metadata, so entityName must name
        // an entity known to the metadata cache.
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
        filterBuilder.setUserService(new UserService());
        filterBuilder.setTimeService(new TimeService());
        filterBuilder.buildFilter(false);
        return filterBuilder.getFilterObject().getFilter();
    }
}
