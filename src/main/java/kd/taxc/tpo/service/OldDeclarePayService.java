/*
 * Declares a single lookup keyed by declareId that returns a plain Map.
 */
package kd.taxc.tpo.service;

import java.util.Map;

public interface OldDeclarePayService {


    Map<String, Object> getDeferPayAmount(Long declareId);


}
