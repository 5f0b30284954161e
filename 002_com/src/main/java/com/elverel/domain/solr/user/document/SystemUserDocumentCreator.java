/*
 * Builds Solr documents for system users: one per user, plus one per supported language for the
 * guest. createDocuments first splits the input into server administrators, a guest and all other
 * users. The first two are keyed by SystemUserId. It then fetches the data it needs in batches,
 * each only when its group is non-empty: the total site count for administrators and the guest,
 * last-login times for non-guests, site counts and highest site role for the others, and licensing
 * roles for non-guests. Each user's values are read from those maps and passed to
 * createSystemUserDocument, which writes the fields. Content documents are not supported.
 */
package com.elverel.domain.solr.user.document;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.IL10nInfo;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.licensing.LicensingRoleType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.site.SolrSiteRole;
import com.elverel.domain.solr.user.SolrLicensingRoleType;
import com.elverel.domain.solr.user.schema.SystemUserDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates Solr documents for {@link com.elverel.domain.user.ISystemUser}s.
 */
@Component
public class SystemUserDocumentCreator implements ISolrInputDocumentCreator<ISystemUser>
{
    private final Logger m_logger = LoggerFactory.getLogger(SystemUserDocumentCreator.class);

    private final IAuthorizationService m_authorizationService;

    private final DocumentCreatorCommon m_documentCreatorCommon;

    private final ISiteService m_siteService;

    private final IUserService m_userService;

    private final ILicensingRoleService m_licensingRoleService;

    private final IInternationalizationService m_i18nService;

    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public SystemUserDocumentCreator(IAuthorizationService authorizationService,
        DocumentCreatorCommon documentCreatorCommon, ISiteService siteService, IUserService userService,
        ILicensingRoleService licensingRoleService, IInternationalizationService i18nService,
        ICrossSiteQueryHandler crossSiteQueryHandler)
    {
        m_authorizationService = authorizationService;
        m_documentCreatorCommon = documentCreatorCommon;
        m_siteService = siteService;
        m_userService = userService;
        m_licensingRoleService = licensingRoleService;
        m_i18nService = i18nService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    @Override
    public Collection<SolrInputDocument> createDocuments(IAuthenticatedUser processUser,
        Collection<ISystemUser> systemUsers)
    {
        final Collection<SolrInputDocument> returnValue = new ArrayList<SolrInputDocument>();

        // Keyed by SystemUserId, so if the input holds two users with the same id only the later
        // one is indexed.
        final Map<SystemUserId, ISystemUser> serverAdminMap = Maps.newHashMap();
        final Map<SystemUserId, ISystemUser> nonServerAdminMap = Maps.newHashMap();
        ISystemUser guest = null;
        for (ISystemUser systemUser : systemUsers)
        {
            if (systemUser.isSystemAdmin())
            {
                serverAdminMap.put(systemUser.getSystemUserId(), systemUser);
            }
            else if (systemUser.isGuest())
            {
                // Only one guest is kept; if the input contained several, the last one wins.
                guest = systemUser;
            }
            else
            {
                nonServerAdminMap.put(systemUser.getSystemUserId(), systemUser);
            }
        }

        // Administrators and the guest are both given the total site count, so it is queried only
        // when one of them is present and stays 0 otherwise.
        long allSiteCount = 0;
        if (!serverAdminMap.isEmpty() || guest != null)
        {
            allSiteCount = m_siteService.getSiteCount(processUser);
        }

        Map<SystemUserId, Date> loginMap = null;
        // Sets.union is a live view of both key sets, and it is captured by the lambda below.
        final Set<SystemUserId> nonGuestUserIds = Sets.union(serverAdminMap.keySet(), nonServerAdminMap.keySet());
        // loginMap stays null when there are no non-guest users; the loops that read it only run
        // when one of the two maps is non-empty, which means this query ran.
        if (!nonGuestUserIds.isEmpty())
        {
            // The last-login lookup runs through the cross-site query handler, labelled with the
            // given description.
            loginMap = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "indexing system users",
                () -> m_userService.getLastLoginForSystemUserIds(processUser, nonGuestUserIds));
        }

        Map<SystemUserId, Integer> siteCountMap = null;
        Map<SystemUserId, SiteRole> siteRoleMap = null;
        // siteCountMap and siteRoleMap are filled only when non-administrators exist, and only the
        // loop over nonServerAdminMap reads them.
        if (!nonServerAdminMap.isEmpty())
        {
            siteCountMap = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "indexing system users",
                () -> m_userService.getSiteCountForSystemUserIds(processUser, nonServerAdminMap.keySet()));

            // get max siterole(highest privilege) for all systemuser in batch
            siteRoleMap = m_userService.getMaxRoleForSystemUsers(processUser, nonServerAdminMap.keySet());
        }

        // get license roles in batch
        Map<SystemUserId, LicensingRoleType> licensingRoleMap = m_licensingRoleService.getLicensingRoleBatch(processUser, Sets.union(serverAdminMap.keySet(), nonServerAdminMap.keySet()));

        // Administrators get a null language, the total site count and the fixed role string
        // "ServerAdministrator".
        for (Entry<SystemUserId, ISystemUser> entry : serverAdminMap.entrySet())
        {
            // A user with no recorded login gets null here, and that null is stored as the last
            // login time.
            Date date = loginMap.get(entry.getKey());
            // fail if the licensing role cannot be found
            LicensingRoleType licensingRole = Preconditions.checkNotNull(licensingRoleMap.get(entry.getKey()), "licensing role for system_user id: " + entry.getKey());

            returnValue.add(createSystemUserDocument(entry.getValue(), null, date, allSiteCount,
                "ServerAdministrator", licensingRole));
        }

        for (Entry<SystemUserId, ISystemUser> entry : nonServerAdminMap.entrySet())
        {
            Date date = loginMap.get(entry.getKey());
            // Either map may have no entry for a user, which the defaults below handle.
            Integer siteCount = siteCountMap.get(entry.getKey());
            SiteRole maxSiteRole = siteRoleMap.get(entry.getKey());
            // get licensing role for all site
            LicensingRoleType licensingRole = Preconditions.checkNotNull(licensingRoleMap.get(entry.getKey()), "licensing role for system_user id: " + entry.getKey());

            // A missing count means 0 sites, and a missing role means SiteRole.UNLICENSED. For
            // example, a user with no site memberships is indexed with a site count of 0 and
            // UNLICENSED's Solr name.
            if (siteCount == null)
            {
                siteCount = 0;
            }

            if (maxSiteRole == null)
            {
                maxSiteRole = SiteRole.UNLICENSED;
            }

            returnValue.add(createSystemUserDocument(entry.getValue(), null, date, siteCount, SolrSiteRole.fromSiteRole(maxSiteRole).getSolrName(), licensingRole));
        }

        // The guest never enters the licensing batch; each of its per-language documents uses a
        // null last login, the total site count, the GUEST role identifier and the GUEST licensing
        // role.
        if (guest != null)
        {
            final Collection<IL10nInfo> supportedLanguages = m_i18nService.getSupportedLanguages();
            for (IL10nInfo language : supportedLanguages)
            {
                returnValue.add(createSystemUserDocument(guest, language, null, allSiteCount,
                    SiteRole.GUEST.getStrIdentifier(), LicensingRoleType.GUEST));
            }
        }

        // Documents come in three runs: administrators, then other users, then guest languages.
        // Within the first two runs the order follows HashMap iteration, not the input order.
        return returnValue;
    }

    @Override
    public Core getCore()
    {
        return Core.SYSTEM_USER;
    }

    @Override
    public Class<ISystemUser> getSearchServiceItemClass()
    {
        return ISystemUser.class;
    }

    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument sourceDocument)
    {
        // Always throws; this core has no content documents.
        throw new NotImplementedException("Unable to create a content document from a " + getCore());
    }

    private SolrInputDocument createSystemUserDocument(ISystemUser systemUser, IL10nInfo language, Date lastLogin,
            long siteCount, String maxSiteRole, LicensingRoleType licensingRole)
    {
        final SolrInputDocument document = new SolrInputDocument();

        // The language is null for every document except the guest's, so only guest keys vary by
        // language.
        document.setField(SystemUserDocumentFields.ID.getName(), DocumentCreatorCommon.getDocumentIdWithLanguage(systemUser.getId(), language));
        document.setField(SystemUserDocumentFields.DB_ID.getName(), systemUser.getId());
        document.setField(SystemUserDocumentFields.NAME.getName(), systemUser.getName());
        // The guest flag is passed so the common helper can choose the friendly name for the
        // guest.
        document.setField(SystemUserDocumentFields.FRIENDLY_NAME.getName(), m_documentCreatorCommon.getUserFriendlyName(systemUser, language, systemUser.isGuest()));
        document.setField(SystemUserDocumentFields.DOMAIN_NAME.getName(), systemUser.getDomain().getName());
        document.setField(SystemUserDocumentFields.EMAIL.getName(), systemUser.getEmail());
        document.setField(SystemUserDocumentFields.MAX_SITE_ROLE.getName(), maxSiteRole);
        // The same licensing role is written to both the seat field and the subscription field
        // below.
        document.setField(SystemUserDocumentFields.SEAT_LICENSING_ROLE.getName(), SolrLicensingRoleType.fromLicensingRoleType(licensingRole).getSolrName());
        // set subscription role
        document.setField(SystemUserDocumentFields.SUBSCRIPTION_LICENSING_ROLE.getName(), SolrLicensingRoleType.fromLicensingRoleType(licensingRole).getSolrName());
        document.setField(SystemUserDocumentFields.LAST_LOGIN_TIME.getName(), lastLogin);
        document.setField(SystemUserDocumentFields.SITE_COUNT.getName(), siteCount);
        document.setField(SystemUserDocumentFields.IS_LOCAL_USER.getName(), systemUser.isLocalUser());
        document.setField(SystemUserDocumentFields.LANGUAGE.getName(), DocumentCreatorCommon.getLanguageStringFromLanguagePref(language));

        // Reserved fields are added after all user fields.
        return DocumentCreatorCommon.setReservedFields(document);
    }

}
