package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;

/**
 * Site operations that only the online (hosted) deployment carries out; elsewhere they do nothing.
 */
public interface IOnlineSiteService {

    /**
     * Gives the site a new LUID (and moves its SAML configuration with it). A null LUID or the
     * site's current one changes nothing.
     */
    void updateSiteLuid(IAuthenticatedUser user, int siteId, String newSiteLuid);

    /**
     * Asks for sample content of the given type on the caller's site; answers how many items of
     * each kind were requested.
     */
    Map<String, Integer> requestOnDemandSamples(IAuthenticatedUser user, String sampleType);
}
