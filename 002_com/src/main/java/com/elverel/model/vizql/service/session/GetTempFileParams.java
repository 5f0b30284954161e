/*
 * Request for a session's temporary file, keyed by key and a layout id.
 */
package com.elverel.model.vizql.service.session;

import com.elverel.model.vizql.session.VizqlParams;

public class GetTempFileParams extends VizqlParams {

    public String key;
    /**
     * key is not set by the constructor, so callers assign it. keepfile defaults to false.
     */
    public boolean keepfile = false;

    public GetTempFileParams(String sessionId, String layoutId) {
        super(sessionId,layoutId);
    }
}
