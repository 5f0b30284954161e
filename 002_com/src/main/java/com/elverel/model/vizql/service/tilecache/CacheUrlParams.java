/*
 * Carries a session id and sheet name to the tile-cache service, with a forceCache flag that
 * defaults to false.
 */
package com.elverel.model.vizql.service.tilecache;

import com.elverel.model.vizql.session.VizqlParams;

public class CacheUrlParams extends VizqlParams
{
    public boolean forceCache = false;

    public CacheUrlParams(String sessionId, String sheetName)
    {
        super(sessionId, null, sheetName);    
    }
    
}
