/*
 * Implements the site auditing interface by forwarding each call to the matching IAuditService
 * method, adding no checks or state of its own.
 */
package com.elverel.model.auditing;

import com.elverel.domain.site.ISite;
import com.elverel.domain.site.audit.ISiteAuditingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.context.annotation.Lazy;

@Component
public class SiteAuditingBridge implements ISiteAuditingService {
    private final IAuditService m_auditService;

    @Autowired
    SiteAuditingBridge(@Lazy IAuditService auditService) {
        m_auditService = auditService;
    }

    @Override
    public void auditCreateSite(Integer actorUserId, ISite site) {
        m_auditService.auditCreateSite(actorUserId, site);
    }

    @Override
    public void auditDeleteSite(Integer actorUserId, ISite site) {
        m_auditService.auditDeleteSite(actorUserId, site);
    }

    @Override
    public void auditUpdateSite(Integer actorUserId, ISite site) {
        m_auditService.auditUpdateSite(actorUserId, site);
    }

    @Override
    public void auditActivateSite(Integer actorUserId, ISite site) {
        m_auditService.auditActivateSite(actorUserId, site);
    }

    @Override
    public void auditSuspendSite(Integer actorUserId, ISite site) {
        m_auditService.auditSuspendSite(actorUserId, site);
    }

    @Override
    public void auditLockSite(Integer actorUserId, ISite site) {
        m_auditService.auditLockSite(actorUserId, site);
    }

    /**
     * The actor id is a primitive here, so callers cannot pass null. The delegate takes the site
     * before the actor id, so the arguments are reordered.
     */
    @Override
    public void auditSiteExtractEncryptionModeChange(int actorUserId, ISite site, String details) {
        m_auditService.auditSiteExtractEncryptionModeChange(site, actorUserId, details);
    }

    /**
     * This call takes a site id rather than an ISite and passes both the new and the former
     * setting values through.
     */
    @Override
    public void auditUpdatePublicCollectionSiteSetting(Integer actorUserId, Integer siteId, String newSetting, String formerSetting) {
        m_auditService.auditUpdatePublicCollectionSiteSetting(actorUserId, siteId, newSetting, formerSetting);
    }
}
