/*
 * Spring service that asks the internal command service to fill the cache for a session's sheet,
 * then turns the returned string into a PNG URL. The tile factor and the base URL are read from
 * application config on every call. Any exception from the command service or config reaches the
 * caller.
 */
package com.elverel.model.vizql.service.tilecache;

import com.vallalor.core.config.IAppConfig;
import com.elverel.model.vizql.service.command.IInternalCommandService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TileCacheServiceImpl implements ITileCacheService
{
    @Autowired
    private IAppConfig m_app;
    
    @Autowired
    private IInternalCommandService m_internalService;
    
    @Override
    public CacheUrlResponse cacheUrl(final CacheUrlParams params) throws Exception
    {
        CacheUrlResponse res = new CacheUrlResponse();

        String cacheStr = m_internalService.fillCache(params.session, params.getSessionIdString(), params.sheetName, m_app.getInt("vizqlserver.tile.factor"), params.forceCache);
        
        // A null or empty result means there is no cache entry, so the caller gets url "-1" with
        // useUrl false. Otherwise the configured base is put in front and ".png" is added, so a
        // result of abc becomes the base followed by abc.png.
        if(cacheStr != null && cacheStr.length() != 0)
        {
            res.url = m_app.getString("vizqlserver.tilecache.url") + cacheStr + ".png";  
            res.useUrl = true;
        }
        else
        {
            res.url = "-1";
            res.useUrl = false;
        }
        return res;
    }
}
