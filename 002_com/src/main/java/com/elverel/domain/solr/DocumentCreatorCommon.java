/*
 * Shared helpers for building Solr input documents. They collect ids from batches of content items
 * and fetch the related projects, users, views, customized views and workbooks in bulk, each
 * wrapped in an id-keyed ReferencedObjects that a builder can query per item. They also resolve
 * localized display names, form per-language field names and document ids, and gather workbook
 * usage statistics. setReservedFields has to run after every other field is set, because the
 * checksum it stores covers only the fields present at that moment. An instance holds only a
 * logger and injected services, and the static helpers need no instance at all.
 */
package com.elverel.domain.solr;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.IL10nInfo;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.content.workbooks.WorkbookSolrStatType;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.exception.EntityGoneException;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.user.schema.PrincipalDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so its ten service dependencies are supplied through the
 * constructor.
 */
@Component
public class DocumentCreatorCommon {

    /**
     * Used only to note that workbook hit statistics are skipped when indexing them is disabled.
     */
    private final Logger m_logger = LoggerFactory.getLogger(DocumentCreatorCommon.class);

    private final IAppConfig m_app;
    private final IInternationalizationService m_i18nService;
    private final ILocalizedStrings m_localizedStrings;
    private final IProjectService m_projectService;
    private final IUserService m_userService;
    private final IUsageStatsService m_usageStatsService;
    private final IFavoritesService m_favoritesService;
    private final IWorkbookService m_workbookService;
    private final IFeatureActivationService m_featureActivationService;
    private final IAuthorizationService m_authorizationService;

    /**
     * Localization key passed to m_localizedStrings; the guest name is resolved in the requested
     * language, falling back to the default language.
     */
    private final static String GUEST_FRIENDLY_NAME = "local_names.system_user.guest.name";
    /**
     * Localization key for the personal space name, which is always resolved in the default
     * language.
     */
    private final static String PERSONAL_SPACE_FRIENDLY_NAME = "local_names.containers.personal_space.name";

    /**
     * Written into the Solr version field by setReservedFields; in Solr's optimistic concurrency a
     * negative version asks that the document not already exist.
     */
    public final static Long DEFAULT_DOCUMENT_VERSION_NUMBER = -1L;

    /**
     * Stands in for a language id when there is no preference, e.g. getDocumentIdWithLanguage(42,
     * null) yields "42_all".
     */
    private static final String ALL_LANGUAGE = "all";

    @Autowired
    public DocumentCreatorCommon(
            IAppConfig app,
            IUserService userService,
            IProjectService projectService,
            IInternationalizationService i18nService,
            ILocalizedStrings localizedStrings,
            IUsageStatsService usageStatsService,
            IFavoritesService favoritesService,
            IWorkbookService workbookService,
            IAuthorizationService authorizationService,
            IFeatureActivationService featureActivationService) {

        m_app = app;
        m_userService = userService;
        m_projectService = projectService;
        m_i18nService = i18nService;
        m_localizedStrings = localizedStrings;
        m_usageStatsService = usageStatsService;
        m_favoritesService = favoritesService;
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Collects into a Set, so duplicate owners collapse: items owned by users 3, 3 and 7 give {3,
     * 7}.
     */
    public static Collection<Integer> collectOwnerIds(Collection<? extends IContentItem> resources) {
        return resources.stream().map(IContentItem::getOwnerId).collect(Collectors.toSet());
    }

    /**
     * The "RefactorProject" feature flag for the user's site picks the path. When it is on, all
     * content ids go to the project service in one call and the parent projects' ids come back.
     * When it is off, each item's legacy parent id is read directly, null ids are skipped and
     * duplicates are kept, so two items in project 5 give [5, 5].
     */
    public Collection<Integer> collectParentProjectIdsForContents(IAuthenticatedUser authUser,
                                                                  ContentType contentType,
                                                                  Collection<? extends IContentItem> contents) {

        if (m_featureActivationService.isFeatureActive("RefactorProject", authUser.getSiteId())) {
            Collection<Integer> contentIds = contents.stream().map(ISearchServiceItem::getId).collect(Collectors.toSet());
            List<IProject> projects = m_projectService.getParentProjectsForContentIds(authUser, contentType, contentIds);
            // Lists.transform returns a lazy view, so getId runs on each access to the returned
            // collection rather than once here.
            return Lists.transform(projects, IContainerItem::getId);
        }

        Collection<Integer> projectIds = new ArrayList<>();
        for (IContentItem content : contents) {
            // Every item must implement IContentItemWithProjectId on this path, or the cast throws
            // ClassCastException.
            Integer projectId = ((IContentItemWithProjectId) content).getParentProjectIdLegacy();
            if (projectId != null)
                projectIds.add(projectId);
        }
        return projectIds;
    }

    /**
     * Joins name and language with an underscore, e.g. ("name", "en") becomes "name_en".
     */
    public static String createMultilingualFieldName(String fieldname, String language) {
        return String.format("%s_%s", fieldname, language);
    }

    public static String getDocumentIdWithLanguage(int objectId, IL10nInfo language) {
        return String.format("%d_%s", objectId, getLanguageStringFromLanguagePref(language));
    }

    /**
     * Maps a core to the Solr field holding the database id. PRINCIPALS has a fixed field, and
     * CONTENT is rejected because it mixes content types. Any other core is resolved through its
     * public ID field, and an IllegalArgumentException from that lookup is rethrown as
     * NotImplementedException.
     */
    static String getDbIdDocumentField(CoreProperties coreProps) {
        Core solrCore = coreProps.getSolrCore();
        if (solrCore == Core.PRINCIPALS) {
            return PrincipalDocumentFields.ID.getName();
        }
        if (solrCore == Core.CONTENT) {
            throw new NotImplementedException("The DBID for content core is useless as it contains mixed content.");
        }
        try {
            return coreProps.getByPublicField(PublicField.ID).getSolrName();
        } catch (IllegalArgumentException e) {
            throw new NotImplementedException("No DBID for unknown core '" + solrCore.name() + "\"", e);
        }
    }

    /**
     * The parent lookup runs as the service process user of the project's site; a null parent
     * means the project is top level.
     */
    public boolean isTopLevelProject(IProject project) {
        return m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(project.getSiteId()), project) == null;
    }

    /**
     * A Set, so workbooks last modified by the same user contribute that user id once.
     */
    public static Collection<Integer> collectModifiedByUserIdsForWorkbooks(Collection<IWorkbook> workbooks) {
        Collection<Integer> modifiedByUserIds = workbooks.stream().map(IWorkbook::getModifiedByUserId).collect(Collectors.toSet());
        return modifiedByUserIds;
    }

    public String getUserFriendlyName(IUser user, IL10nInfo language) {
        // Delegates with the user's system user and guest flag.
        return getUserFriendlyName(user.getSystemUser(), language, user.isGuest());
    }

    /**
     * Guests get the localized guest name, in the language built from language's locale id or in
     * the default language when language is null. Other users get the system user's own friendly
     * name. For guests, user is not read.
     */
    public String getUserFriendlyName(ISystemUser user, IL10nInfo language, boolean isGuest) {
        if (isGuest) {
            // if language is null, use default.
            LanguageCode lang = language == null ? m_i18nService.getDefaultLanguage() : new LanguageCode(language.getLocaleId());
            return m_localizedStrings.get(GUEST_FRIENDLY_NAME, lang);
        }
        return user.getFriendlyName();
    }

    public String getPersonalSpaceName() {
        LanguageCode lang = m_i18nService.getDefaultLanguage();
        return m_localizedStrings.get(PERSONAL_SPACE_FRIENDLY_NAME, lang);
    }

    public ReferencedObjects<IProject> getAssociatedProjects(IAuthenticatedUser user, Collection<Integer> projectIds) {
        Collection<IProject> projects = m_projectService.getProjectsForIds(user, projectIds);
        // Maps.uniqueIndex throws if two projects share an id. Requested ids that the service does
        // not return are simply absent, so ReferencedObjects.get throws EntityGoneException for
        // them.
        Map<Integer, IProject> map = Maps.uniqueIndex(projects, ISearchServiceItem::getId);
        return new ReferencedObjects<>(map);
    }

    public ReferencedObjects<IProject> getContentIdToProjectMap(IAuthenticatedUser user, Collection<Integer> contentIds, ContentType contentType) {
        // Unlike getAssociatedProjects, this map is keyed by content id, and several content ids
        // can map to the same project.
        Map<Integer, IProject> map = m_projectService.getContentIdToProjectMap(user, contentType, contentIds);
        return new ReferencedObjects<>(map);
    }

    public ReferencedObjects<IUser> getAssociatedUsers(IAuthenticatedUser authUser, Collection<Integer> userIds) {
        // The user fetch runs inside CheckedExceptionHandler.wrapUserVisibilityException rather
        // than being called directly.
        Collection<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsersForIds(authUser, userIds));
        Map<Integer, IUser> map = Maps.uniqueIndex(users, ISearchServiceItem::getId);
        return new ReferencedObjects<>(map);
    }

    public ReferencedObjects<IView> getAssociatedViews(IAuthenticatedUser authUser, Collection<Integer> viewIds) {
        Collection<IView> views = m_workbookService.getViewsForIds(authUser, viewIds);
        // A null result from the service becomes an empty map, so every later get on it throws
        // EntityGoneException.
        if (views == null) {
            return new ReferencedObjects<>(Collections.emptyMap());
        }
        ImmutableMap<Integer, IView> map = Maps.uniqueIndex(views, ISearchServiceItem::getId);
        return new ReferencedObjects<>(map);
    }

    public ReferencedObjects<ICustomizedView> getAssociatedCustomizedViews(IAuthenticatedUser authUser, Collection<Integer> customizedViewIds) {

        // Makes one service call per id and drops ids that yield null. If the same id appears
        // twice, two views share it and uniqueIndex throws IllegalArgumentException.
        List<ICustomizedView> customizedViews = customizedViewIds.stream()
            .map(id -> m_workbookService.getCustomizedView(authUser, id))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        ImmutableMap<Integer, ICustomizedView> map = Maps.uniqueIndex(customizedViews, ICustomizedView::getId);

        return new ReferencedObjects<>(map);
    }

    /**
     * Adds the checksum and version fields to the document. Any field added to the document
     * after this method is called makes the checksum inaccurate.
     *
     * @param document
     * @return the document with the reserved fields set
     */
    public static SolrInputDocument setReservedFields(SolrInputDocument document) {

        // checksum
        document.setField(UnifiedDatasourceDocumentFields.CHECKSUM.getName(), getChecksum(document));

        // Solr's technical version field, used for optimistic concurrency
        document.setField(UnifiedDatasourceDocumentFields._VERSION_.getName(), DEFAULT_DOCUMENT_VERSION_NUMBER);

        // Returns the same instance it received, now mutated.
        return document;
    }

    /**
     * Sums the hash codes of all field values except the checksum and version fields, so any
     * earlier reserved values do not affect the result. Field order does not matter, and a null
     * value counts as 0. For example, values "a" (hash 97) and Integer 5 (hash 5) give 102. The
     * int sum wraps silently on overflow.
     */
    public static int getChecksum(SolrInputDocument doc) {

        return doc.getFieldNames()
            .stream()
            //Ignore the fields which can interfere with checksum verification
            .filter(name -> !BaseDocumentFields.CHECKSUM.getName().equals(name) && !BaseDocumentFields._VERSION_.getName().equals(name))
            .map(doc::getFieldValue)
            .mapToInt(val -> {
                if(val == null)
                    return 0;
                return val.hashCode();
            })
            .sum();
    }

    /**
     *
     * @param languagePref - An IL10nInfo object on a user's preferences indicating language preferences. If null,
     *      this indicates no preference for any language.
     */
    public static String getLanguageStringFromLanguagePref(IL10nInfo languagePref) {
        return languagePref == null ? ALL_LANGUAGE : languagePref.getLanguageId();
    }

    /**
     * Returns a List, so duplicate ids are kept, unlike collectOwnerIds.
     */
    public Collection<Integer> collectIds(Collection<? extends IContentItem> resources) {
        return resources.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
    }

    /**
     * Retrieve usage data for a collection of workbooks
     *
     * @return a map from stat type to usage data for the workbooks, keyed by workbook id
     */
    public Map<WorkbookSolrStatType, Map<Integer, Long>> getWorkbookUsageStats(IAuthenticatedUser processUser, Collection<Integer> workbookIds) {
        // Outer key is the stat type; each inner map goes from workbook id to that stat's value.
        Map<WorkbookSolrStatType, Map<Integer, Long>> usageInfoMap = Maps.newHashMap();

        // Set hit stats if indexing of hits is enabled
        if (m_app.getBool("searchserver.index.hitcounts.enabled")) {
            usageInfoMap.put(WorkbookSolrStatType.HITS_TOTAL, m_usageStatsService.getTotalHitsMap(processUser, ContentType.WORKBOOK, workbookIds));
            usageInfoMap.put(WorkbookSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL, m_usageStatsService.getLastTwoWeeksTotalHitsMap(processUser, ContentType.WORKBOOK, workbookIds));
            usageInfoMap.put(WorkbookSolrStatType.HITS_LAST_ONE_MONTH_TOTAL, m_usageStatsService.getLastOneMonthTotalHitsMap(processUser, ContentType.WORKBOOK, workbookIds));
            usageInfoMap.put(WorkbookSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL, m_usageStatsService.getLastThreeMonthsTotalHitsMap(processUser, ContentType.WORKBOOK, workbookIds));
            usageInfoMap.put(WorkbookSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL, m_usageStatsService.getLastTwelveMonthsTotalHitsMap(processUser, ContentType.WORKBOOK, workbookIds));
        } else {
            m_logger.info("Indexing of workbook hit stats is not enabled");
        }

        // favorites total is always added
        usageInfoMap.put(WorkbookSolrStatType.FAVORITES_TOTAL, m_favoritesService.getTotalFavoritesForContentMap(processUser, workbookIds, ContentType.WORKBOOK));

        return usageInfoMap;
    }

    /**
     * The "All Users" group yields one document per supported language; every other group yields
     * one document built with a null language. For example, with three supported languages, groups
     * [All Users, Sales] produce four documents. The language list is fetched once, before the
     * loop.
     */
    public Collection<SolrInputDocument> createGroupDocuments(Collection<IGroup> groups, BiFunction<IGroup, IL10nInfo, SolrInputDocument> groupDocumentCreatingFunction) {

        Collection<SolrInputDocument> returnValue = new ArrayList<>();

        Collection<IL10nInfo> supportedLanguages = m_i18nService.getSupportedLanguages();

        for (IGroup group : groups) {

            // The 'All Users' group gets one document per supported language
            if (group.isAllUsersGroup()) {
                returnValue.addAll(supportedLanguages.stream().map(language -> groupDocumentCreatingFunction.apply(group, language)).collect(Collectors.<SolrInputDocument>toList()));
            } else {
                returnValue.add(groupDocumentCreatingFunction.apply(group, null));
            }

        }

        return returnValue;
    }

    public ReferencedObjects<IWorkbook> getAssociatedWorkbooks(IAuthenticatedUser user, Collection<Integer> workbookIds) {
        Collection<IWorkbook> workbooks = m_workbookService.getWorkbooksForIds(user, workbookIds);
        Map<Integer, IWorkbook> map = Maps.uniqueIndex(workbooks, ISearchServiceItem::getId);
        return new ReferencedObjects<>(map);
    }

    /**
     * Wraps an id-keyed map so that required lookups (get) fail with EntityGoneException while
     * optional ones (getOrDefault) fall back to a value.
     */
    public static class ReferencedObjects<T> {

        /**
         * Stored as given, without copying; items() exposes this map's values view.
         */
        private final Map<Integer, T> m_map;

        public ReferencedObjects(Map<Integer, T> map) {
            m_map = map;
        }

        public T get(Integer id) {

            // A null id throws NullPointerException before any lookup.
            Preconditions.checkNotNull(id);

            T item = m_map.get(id);

            // A missing item is reported as gone
            if (item == null)
                throw new EntityGoneException(id.toString());

            return item;
        }

        public T getOrDefault(Integer id, T defaultVal) {
            Preconditions.checkNotNull(id);
            // The default is returned as is and may be null.
            return m_map.getOrDefault(id, defaultVal);
        }

        public Collection<T> items() {
            return m_map.values();
        }

        public boolean containsKey(Integer key) {
            // Unlike get and getOrDefault, this does no null check on the key.
            return m_map.containsKey(key);
        }
    }
}
