/*
 * Turns site users into Solr documents. Hidden users are skipped; guests get one document per
 * supported language, and every other user gets one document with no language. Group ids come from
 * one of two sources chosen by the config flag searchserver.index.bulk_query_user_groups: a single
 * bulk user-to-group query for the whole batch, or a separate group query per document. Both paths
 * end in the three-argument createUserDocument, which writes the fields. Content documents are not
 * supported.
 */
package com.elverel.domain.solr.user.document;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.IL10nInfo;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.site.SolrSiteRole;
import com.elverel.domain.solr.user.schema.UserDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates Solr documents for {@link IUser}s.
 */
@Component
public class UserDocumentCreator implements ISolrInputDocumentCreator<IUser>
{
    private final Logger m_logger = LoggerFactory.getLogger(UserDocumentCreator.class);

    private final IAuthorizationService m_authorizationService;

    private final DocumentCreatorCommon m_documentCreatorCommon;

    private final IInternationalizationService m_i18nService;

    private final IAppConfig m_app;

    private final IGroupService m_groupService;

    @Autowired
    public UserDocumentCreator(IAuthorizationService authorizationService,
        DocumentCreatorCommon documentCreatorCommon,
        IInternationalizationService i18nService,
        IAppConfig app, IGroupService groupService)
    {
        m_authorizationService = authorizationService;
        m_documentCreatorCommon = documentCreatorCommon;
        m_i18nService = i18nService;
        m_app = app;
        m_groupService = groupService;
    }

    @Override
    public Collection<SolrInputDocument> createDocuments(IAuthenticatedUser authUser,
                                                         Collection<IUser> users)
    {
        final Collection<SolrInputDocument> returnValue = new ArrayList<>();
        // Supported languages are fetched once per batch, even if the batch holds no guest.
        final Collection<IL10nInfo> supportedLanguages = m_i18nService.getSupportedLanguages();

        // The flag is checked on each call and picks one of the two ways of loading group
        // memberships for the whole batch.
        if (m_app.getBool("searchserver.index.bulk_query_user_groups"))
        {
            // get all the user ids first
            final List<Integer> userIds = new ArrayList<>(users.size());
            for (final IUser user : users)
            {
                userIds.add(user.getId());
            }

            // use a bulk query to get all the user/group mappings at once
            final ListMultimap<Integer, Integer> userToGroupMapping = m_groupService.getGroupUserMappingForUsers(authUser, userIds);

            users.stream().filter(user -> !user.isHidden()).forEach(user -> {
                if (user.isGuest())
                {
                    // Each guest language document gets the same group id list from the multimap.
                    returnValue.addAll(supportedLanguages.stream().map(l -> createUserDocument(user, l, userToGroupMapping.get(user.getId()))).collect(Collectors.toList()));
                }
                else
                {
                    // Guava's ListMultimap.get returns an empty list rather than null for a user
                    // with no groups, so GROUP_COUNT becomes 0.
                    returnValue.add(createUserDocument(user, null, userToGroupMapping.get(user.getId())));
                }
            });
        }
        else
        {
            // use individual queries to get user/group mappings
            users.stream().filter(user -> !user.isHidden()).forEach(user -> {
                if (user.isGuest())
                {
                    returnValue.addAll(supportedLanguages.stream().map(l -> createUserDocument(user, l)).collect(Collectors.toList()));
                }
                else
                {
                    returnValue.add(createUserDocument(user, null));
                }
            });
        }

        return returnValue;
    }

    @Override
    public Core getCore()
    {
        return Core.USER;
    }

    @Override
    public Class<IUser> getSearchServiceItemClass()
    {
        return IUser.class;
    }

    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument sourceDocument)
    {
        throw new NotImplementedException("Unable to create a content document from a " + getCore());
    }

    /**
     * Used only by the per-user path; it runs the group lookup as the service process user of the
     * user's own site.
     */
    private SolrInputDocument createUserDocument(IUser user, IL10nInfo language)
    {
        // look up the groups as the service process user of the user's site
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Lists.transform gives a lazy view of ids over the fetched groups; the groups themselves
        // are fetched once, when this line runs.
        final List<Integer> userGroupIds = Lists.transform(
                CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.getGroupsForUser(authUser, user.getId())),
                ISearchServiceItem::getId);

        return createUserDocument(user, language, userGroupIds);
    }

    private SolrInputDocument createUserDocument(IUser user, IL10nInfo language, List<Integer> groupIds)
    {
        final SolrInputDocument document = new SolrInputDocument();
        // The name, domain and local-user flag come from the linked system user; the email, login
        // time and site role come from the site user itself.
        final ISystemUser systemUser = user.getSystemUser();

        // The language is null for non-guests, so only guest documents get language-specific keys.
        document.setField(UserDocumentFields.ID.getName(), DocumentCreatorCommon.getDocumentIdWithLanguage(user.getId(), language));
        document.setField(UserDocumentFields.DB_ID.getName(), user.getId());
        document.setField(UserDocumentFields.LUID.getName(), user.getLuid());
        document.setField(UserDocumentFields.SITE_ID.getName(), user.getSiteId());
        document.setField(UserDocumentFields.SYSTEM_USER_ID.getName(), systemUser.getId());
        document.setField(UserDocumentFields.GROUP_IDS.getName(), groupIds);
        // GROUP_COUNT is always the size of the same list stored in GROUP_IDS.
        document.setField(UserDocumentFields.GROUP_COUNT.getName(), groupIds.size());
        document.setField(UserDocumentFields.NAME.getName(), systemUser.getName());
        document.setField(UserDocumentFields.FRIENDLY_NAME.getName(), m_documentCreatorCommon.getUserFriendlyName(user, language));
        document.setField(UserDocumentFields.DOMAIN_NAME.getName(), systemUser.getDomain().getName());
        document.setField(UserDocumentFields.EMAIL.getName(), user.getEmail());
        document.setField(UserDocumentFields.SITE_ROLE.getName(), getExtendedSiteRole(user));
        document.setField(UserDocumentFields.LAST_LOGIN_TIME.getName(), user.getLoginAt());
        document.setField(UserDocumentFields.IS_LOCAL_USER.getName(), systemUser.isLocalUser());
        document.setField(UserDocumentFields.LANGUAGE.getName(), DocumentCreatorCommon.getLanguageStringFromLanguagePref(language));

        return DocumentCreatorCommon.setReservedFields(document);
    }

    private String getExtendedSiteRole(IUser user)
    {
        // System administrators are indexed with the fixed string "ServerAdministrator" whatever
        // their site role. This is the same value SystemUserDocumentCreator gives them, so
        // administrator rows can be matched by one value.
        if (user.isSystemAdmin())
        {
            return "ServerAdministrator";
        }
        else
        {
            return SolrSiteRole.fromSiteRole(user.getSiteRole()).getSolrName();
        }

    }
}
