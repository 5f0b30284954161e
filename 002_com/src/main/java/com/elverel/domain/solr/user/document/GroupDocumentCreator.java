/*
 * Builds Solr input documents for groups, with DocumentCreatorCommon.createGroupDocuments driving
 * a per-document callback that receives a group and an IL10nInfo. The full callback combines the
 * group's own fields with two extras: a user count fetched as the site's service process user, and
 * a localized name for the all-users group. createGroupUserCountOnlyDocuments goes through the
 * same helper with a different callback. That callback yields partial-update documents that
 * replace only the user count and require the target document to exist already. Content documents
 * are not supported for this core.
 */
package com.elverel.domain.solr.user.document;

import com.google.common.collect.Maps;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.IL10nInfo;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.site.SolrSiteRole;
import com.elverel.domain.solr.user.schema.GroupDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates Solr documents for {@link IGroup}s.
 */
@Component
public class GroupDocumentCreator implements ISolrInputDocumentCreator<IGroup>
{
    private final Logger m_logger = LoggerFactory.getLogger(GroupDocumentCreator.class);

    private final DocumentCreatorCommon m_documentCreatorCommon;

    private final IInternationalizationService m_i18nService;

    private final IGroupService m_groupService;

    private final ILocalizedStrings m_localizedStrings;

    private final IAuthorizationService m_authorizationService;

    @Autowired
    public GroupDocumentCreator(DocumentCreatorCommon documentCreatorCommon,
        IInternationalizationService i18nService, IGroupService groupService,
        ILocalizedStrings localizedStrings, IAuthorizationService authorizationService)
    {
        m_documentCreatorCommon = documentCreatorCommon;
        m_i18nService = i18nService;
        m_groupService = groupService;
        m_localizedStrings = localizedStrings;
        m_authorizationService = authorizationService;
    }

    @Override
    public Collection<SolrInputDocument> createDocuments(IAuthenticatedUser authUser,
        Collection<IGroup> groups)
    {
        // An empty input returns an immutable empty list without calling the common helper;
        // createGroupUserCountOnlyDocuments has no such shortcut.
        if (groups.isEmpty())
        {
            return Collections.emptyList();
        }

        // The method reference is the builder the helper calls for each group and language it
        // produces a document for.
        return m_documentCreatorCommon.createGroupDocuments(groups, this::createGroupDocument);
    }

    @Override
    public Core getCore()
    {
        return Core.GROUP;
    }

    @Override
    public Class<IGroup> getSearchServiceItemClass()
    {
        return IGroup.class;
    }

    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument sourceDocument)
    {
        // Always throws, so callers must not ask this creator for content documents.
        throw new NotImplementedException("Unable to create a content document from a " + getCore());
    }

    /**
     * Create a Solr document for an {@link IGroup}
     * @param group The group to create the document for
     * @param language The target language
     * @return A "language" specific document
     */
    private SolrInputDocument createGroupDocument(IGroup group, IL10nInfo language)
    {
        SolrInputDocument document = new SolrInputDocument();
        // The key is derived from both the group id and the language, so it must be built the same
        // way here and in createGroupUserCountOnlyDocument for partial updates to hit the right
        // document; DB_ID keeps the raw id.
        document.setField(GroupDocumentFields.ID.getName(), DocumentCreatorCommon.getDocumentIdWithLanguage(group.getId(), language));
        document.setField(GroupDocumentFields.DB_ID.getName(), group.getId());
        document.setField(GroupDocumentFields.DOMAIN_ID.getName(), group.getDomain().getId());
        document.setField(GroupDocumentFields.SITE_ID.getName(), group.getSiteId());
        document.setField(GroupDocumentFields.LUID.getName(), group.getLuid());
        // Only the all-users group gets a language-dependent name here; see getGroupName.
        document.setField(GroupDocumentFields.NAME.getName(), getGroupName(group, language));
        // The service process user of the group's own site is used only for the user-count lookup
        // below, not the caller's user.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(group.getSiteId());
        document.setField(GroupDocumentFields.DOMAIN_NAME.getName(), group.getDomain().getName());
        document.setField(GroupDocumentFields.DOMAIN_SHORT_NAME.getName(), group.getDomain().getShortName());
        // IS_SYSTEM_GROUP comes from isAllUsersGroup, the same test getGroupName uses to pick the
        // localized name.
        document.setField(GroupDocumentFields.IS_SYSTEM_GROUP.getName(), group.isAllUsersGroup());
        document.setField(GroupDocumentFields.IS_LOCAL_GROUP.getName(), group.isLocalGroup());
        // The count query runs in a lambda handed to
        // CheckedExceptionHandler.wrapUserVisibilityException, and whatever that returns is stored
        // as the count.
        document.setField(GroupDocumentFields.USER_COUNT.getName(), CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.getNumberOfUsersForGroup(authUser, group.getId())));
        document.setField(GroupDocumentFields.LANGUAGE.getName(), DocumentCreatorCommon.getLanguageStringFromLanguagePref(language));
        // A missing minimum role is written as an explicit null instead of being passed to
        // SolrSiteRole.fromSiteRole; otherwise the role is stored under its Solr name.
        if (group.getMinimumSiteRole() == null)
        {
            document.setField(GroupDocumentFields.MINIMUM_SITE_ROLE.getName(), null);
        }
        else
        {
            final SolrSiteRole solrSiteRole = SolrSiteRole.fromSiteRole(group.getMinimumSiteRole());
            document.setField(GroupDocumentFields.MINIMUM_SITE_ROLE.getName(), solrSiteRole.getSolrName());
        }

        // The grant license mode is stored as its string identifier, or null when the group has
        // none.
        String grantLicenseModeValue = null;
        if (group.getGrantLicenseMode() != null)
        {
            grantLicenseModeValue = group.getGrantLicenseMode().getStrIdentifier();
        }
        document.setField(GroupDocumentFields.GRANT_LICENSE_MODE.getName(), grantLicenseModeValue);

        // Reserved fields are added last, after every group field is set.
        return DocumentCreatorCommon.setReservedFields(document);
    }

    private String getGroupName(IGroup group, IL10nInfo language)
    {
        // For the all-users group the stored name is the localized string under
        // ALL_USERS_FRIENDLY_NAME in the target language; every other group keeps its own name
        // whatever the language.
        if (group.isAllUsersGroup()) {
            return m_localizedStrings.get(ALL_USERS_FRIENDLY_NAME, getLanguageCodeFromLanguagePref(language));
        }
        return group.getName();
    }

    private LanguageCode getLanguageCodeFromLanguagePref(IL10nInfo language)
    {
        // A null language or one with no locale id falls back to the service's default language;
        // otherwise the locale id is wrapped in a LanguageCode.
        final String locale = (language == null) ? null : language.getLocaleId();
        return (locale != null) ? new LanguageCode(locale) : m_i18nService.getDefaultLanguage();
    }

    /**
     * This method is used to update User Count only
     * @param groups - the collection of Groups
     * @return Solr Document with only User Count populated
     */
    public Collection<SolrInputDocument> createGroupUserCountOnlyDocuments(Collection<IGroup> groups)
    {
        // Unlike createDocuments there is no empty-input shortcut, so an empty collection goes
        // straight to the helper.
        return m_documentCreatorCommon.createGroupDocuments(groups, this::createGroupUserCountOnlyDocument);
    }

    /**
     * @param group - the group being updated
     * @param language - the target language/doc creation
     * @return A Solr document with a user count
     */
    private SolrInputDocument createGroupUserCountOnlyDocument(IGroup group, IL10nInfo language)
    {
        // Only the key, the user count and _version_ are set, so the key must match the one the
        // full document got for the same group and language.
        SolrInputDocument document = new SolrInputDocument();
        document.setField(GroupDocumentFields.ID.getName(), DocumentCreatorCommon.getDocumentIdWithLanguage(group.getId(), language));

        // A map keyed by "set" is Solr's atomic-update form: it replaces just this field on the
        // stored document and leaves the others as indexed.
        Map<String, Object> fieldModifier = Maps.newHashMapWithExpectedSize(1);
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(group.getSiteId());
        // The count is fetched the same way as in createGroupDocument, as the service process user
        // of the group's site.
        fieldModifier.put("set", CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.getNumberOfUsersForGroup(authUser, group.getId())));
        document.setField(GroupDocumentFields.USER_COUNT.getName(), fieldModifier);

        // In Solr, a _version_ of 1 means the update is rejected unless a document with this key
        // already exists, so this cannot create a bare count-only document.
        document.setField(GroupDocumentFields._VERSION_.getName(), DOCUMENT_MUST_EXIST_VERSION_NUMBER);

        // Reserved fields are not added here, unlike the full document.
        return document;
    }


    /**
     * Used for setting _VERSION_ on partial document updates,
     * requiring the SolrDocument to exist
     */
    private static final Long DOCUMENT_MUST_EXIST_VERSION_NUMBER = 1L;

    private static final String ALL_USERS_FRIENDLY_NAME = "local_names.group.all_users.name";
}
