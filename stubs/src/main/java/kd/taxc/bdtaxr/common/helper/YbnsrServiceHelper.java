/* Replacement for the tax base application's declaration main-row bookkeeping fields. */
package kd.taxc.bdtaxr.common.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class YbnsrServiceHelper {

    /**
     * mainTable#billstatus A, #modifier and #modifytime; on create also #creator, #createtime and
     * #archivestatus unfiled.
     */
    public static Map<String, String> getAdditionalInfo(String mainTable, boolean isCreate) {
        Map<String, String> map = new HashMap<>();
        String user = RequestContext.get().getUserId();
        String now = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        String prefix = mainTable + "#";
        map.put(prefix + "billstatus", "A");
        map.put(prefix + "modifier", user);
        map.put(prefix + "modifytime", now);
        if (isCreate) {
            map.put(prefix + "creator", user);
            map.put(prefix + "createtime", now);
            map.put(prefix + "archivestatus", "unfiled");
        }
        return map;
    }
}
