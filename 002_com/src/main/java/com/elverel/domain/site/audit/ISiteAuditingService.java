/*
 * Each audit call takes the acting user's id and the site that was affected.
 */
package com.elverel.domain.site.audit;

import com.elverel.domain.site.ISite;

/**
 * Records changes of sites in the audit history.
 */
public interface ISiteAuditingService {

    void auditCreateSite(Integer actorUserId, ISite site);

    void auditDeleteSite(Integer actorUserId, ISite site);

    void auditUpdateSite(Integer actorUserId, ISite site);

    void auditActivateSite(Integer actorUserId, ISite site);

    void auditSuspendSite(Integer actorUserId, ISite site);

    void auditLockSite(Integer actorUserId, ISite site);

    /**
     * Unlike the others, this takes the actor id as a primitive int, so no null actor can be
     * passed, plus a free-form details string.
     */
    void auditSiteExtractEncryptionModeChange(int actorUserId, ISite site, String details);

    void auditUpdatePublicCollectionSiteSetting(Integer actorUserId, Integer siteId, String newSetting,
                                                String formerSetting);
}
