/*
 * Builds the Solr input documents for the favorites core from a batch of favorites for one site.
 * createSiteScopedDocuments first loads, in one batch call per content type, the items the
 * favorites point at, and wraps each result in a ReferencedObjects map keyed by item id; the
 * workbooks include those that own favorited views. It then finds parent projects in one of two
 * ways, chosen by the "RefactorProject" feature flag: one project-service lookup keyed by content
 * type and id, or a batch load of legacy parent project ids. From these lookups it builds maps
 * keyed by favorite id (content item, owner user, parent project, tags, workbook id for views) and
 * writes one document per favorite. getProjectFromContentItem checks the same flag again for each
 * item and reads only the lookup that its mode fills, so the two checks have to agree.
 */
package com.elverel.domain.solr.content.favorites.document;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.document.SiteScopedDocumentCreator;
import com.elverel.domain.solr.content.favorites.schema.FavoriteDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component that creates the documents for Core.FAVORITE. The site-scoped work and the
 * authorization and site services are handled by SiteScopedDocumentCreator.
 */
@Component
public class FavoriteDocumentCreator extends SiteScopedDocumentCreator<IFavorite> {
	
	private final IWorkbookService m_workbookService;
    private final IUserService m_userService;
	private final IDatasourceService m_datasourceService;
	private final IProjectService m_projectService;
	private final IFlowService m_flowService;
    private final IDataRoleService m_dataRoleService;
	private final ILensService m_lensService;
    /**
     * Optional because a metric service bean may be absent. getFavoritedMetrics loads metrics only
     * when it is present.
     */
    private final Optional<IMetricService> m_metricService;
	private final IAppConfig m_appConfig;
	private final IFeatureActivationService m_featureActivationService;

    /**
     * Used here for isTopLevelProject. The checksum and version helpers are reached statically.
     */
    private final DocumentCreatorCommon m_documentCreatorCommon;

    /**
     * Spring injects all collaborators. The authorization and site services go to the superclass,
     * and the rest are kept in final fields.
     */
    @Autowired
	public FavoriteDocumentCreator(
		IAuthorizationService authorizationService,
		IWorkbookService workbookService,
        IUserService userService,
		IDatasourceService datasourceService,
		IProjectService projectService,
		IFlowService flowService,
        IDataRoleService dataRoleService,
		ILensService lensService,
        Optional<IMetricService> metricService,
		IAppConfig app,
        DocumentCreatorCommon documentCreatorCommon,
        IFeatureActivationService featureActivationService,
        ISiteService siteService
	) {
		super(authorizationService, siteService);
		m_workbookService = workbookService;
        m_userService = userService;
		m_datasourceService = datasourceService;
		m_projectService = projectService;
		m_flowService = flowService;
        m_dataRoleService = dataRoleService;
		m_lensService = lensService;
        m_metricService = metricService;
		m_appConfig = app;
        m_documentCreatorCommon = documentCreatorCommon;
        m_featureActivationService = featureActivationService;
    }

	/**
	 * The load order matters. Views come first because their workbook ids feed the workbook load.
	 * Parent projects come after every content type is loaded, because they are found from those
	 * items. The content-item map must exist before the user and tag maps are built, because both
	 * read it.
	 */
	@Override
	public Collection<SolrInputDocument> createSiteScopedDocuments(final IAuthenticatedUser processUser, Collection<IFavorite> favorites) {
		Collection<SolrInputDocument> returnValue = new ArrayList<SolrInputDocument>();

        // The site id is used only to check the "RefactorProject" flag for this batch.
        int siteId = processUser.getSiteId();

		// items() of this result gives the loaded views, whose workbook ids are added to the
		// workbook batch on the next line.
		ReferencedObjects<IView> views = getAssociatedViews(processUser, favorites);
		ReferencedObjects<IWorkbook> workbooks = getFavoritedAndAssociatedWorkbooks(processUser, favorites, views.items());
		ReferencedObjects<IDatasource> datasources = getFavoritedDatasources(processUser, favorites);
		ReferencedObjects<IProject> projects = getFavoritedProjects(processUser, favorites);
		ReferencedObjects<IFlow> flows = getFavoritedFlows(processUser, favorites);
        ReferencedObjects<IDataRole> dataRoles = getFavoritedDataRoles(processUser, favorites);
		ReferencedObjects<ILens> lenses = getFavoritedLenses(processUser, favorites);
        ReferencedObjects<IMetric> metrics = getFavoritedMetrics(processUser, favorites);

        // Exactly one of these two is filled, depending on the flag. The other stays null and is
        // passed along as is.
        Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap = null;
        ReferencedObjects<IProject> parentProjects = null;

        // With the flag on, parents come from one project-service call keyed by content type and
        // item id. With it off, parents come from each item's legacy parent project id.
        if (m_featureActivationService.isFeatureActive("RefactorProject", siteId)) {
            // Ids are grouped by type. Each type's ids are first collected into a set, so one id
            // is not listed twice under the same type. Views are not added because their parent is
            // read through their workbook, which is already in the WORKBOOK ids.
            Multimap<ContentType, Integer> contentTypeIdMap = ArrayListMultimap.create();

            contentTypeIdMap.putAll(ContentType.WORKBOOK, workbooks.items().stream().map(ISearchServiceItem::getId).collect(Collectors.toSet()));
            contentTypeIdMap.putAll(ContentType.DATASOURCE, datasources.items().stream().map(ISearchServiceItem::getId).collect(Collectors.toSet()));
            contentTypeIdMap.putAll(ContentType.FLOW, flows.items().stream().map(ISearchServiceItem::getId).collect(Collectors.toSet()));
            contentTypeIdMap.putAll(ContentType.DATAROLE, dataRoles.items().stream().map(ISearchServiceItem::getId).collect(Collectors.toSet()));
            contentTypeIdMap.putAll(ContentType.LENS, lenses.items().stream().map(ISearchServiceItem::getId).collect(Collectors.toSet()));
            contentTypeIdMap.putAll(ContentType.METRIC, metrics.items().stream().map(ISearchServiceItem::getId).collect(Collectors.toSet()));

            // Top-level projects are left out because they have no parent. Their favorites get no
            // parent-project entry later.
            contentTypeIdMap.putAll(ContentType.PROJECT, (projects.items().stream().filter(x -> !m_documentCreatorCommon.isTopLevelProject(x))
                    .map(IContainerItem::getId).collect(Collectors.toSet())));

            // The result is nested as content type, then item id, then parent project.
            // getProjectFromContentItem reads it in that order.
            contentTypeIdProjectMap = m_projectService.getContentTypeIdProjectMap(processUser, contentTypeIdMap);
        } else {
            // Loads every legacy parent project id in one batch call.
            parentProjects = getAssociatedParentProjects(processUser, workbooks, datasources, projects, flows, dataRoles, lenses, metrics);
        }

        // Only view favorites whose view was loaded get an entry here.
        Map<Integer, Integer> favoriteIdToWorkbookIdMap = getFavoriteIdToWorkbookIdMapForViews(favorites, views);
        Map<Integer, IContentItem> favoriteIdToContentItemMap = getFavoriteIdToContentItemMap(favorites, views, workbooks, datasources, flows, dataRoles, lenses, metrics, projects);
        // Owners are looked up from the resolved content items, so a favorite whose target did not
        // load gets no owner.
        Map<Integer, IUser> favoriteIdToUserMap = getFavoriteIdToUserMap(processUser, favorites, favoriteIdToContentItemMap);
        Map<Integer, IProject> favoriteIdToProjectMap = getFavoriteIdToParentProjectMap(favorites, views, workbooks, datasources, flows, dataRoles, lenses, projects, metrics, parentProjects, contentTypeIdProjectMap);
        Map<Integer, Collection<String>> favoriteIdToTagsMap = getFavoriteIdToTagsMap(favorites, favoriteIdToContentItemMap);

		// Each map lookup below can return null. This happens when the target, owner or parent was
		// not returned by its service, or when the favorite's type has no entry. The matching
		// fields are then written as null.
		for (IFavorite favorite : favorites) {
			SolrInputDocument document = new SolrInputDocument();
			int favoriteId = favorite.getId();
			IProject project = favoriteIdToProjectMap.get(favoriteId);
			IContentItem content = favoriteIdToContentItemMap.get(favoriteId);
			IUser user = favoriteIdToUserMap.get(favoriteId);

            // Skip flows and lenses while their features are disabled, and skip collections
            if (favorite != null && (favorite.getType() == ContentType.FLOW && !m_flowService.isMaestroServerV1Enabled() ||
					  favorite.getType() == ContentType.LENS && !m_lensService.isNLPAskDataLensFavoritingEnabled() ||
                      favorite.getType() == ContentType.COLLECTION)) {
				continue;
			}

			// Fields are filled from the favorite itself where possible, and from the loaded
			// target for owner, parent project, modified time and tags.
			document.setField(FavoriteDocumentFields.ID.getName(), favoriteId);
			// The UUID is the target's site id and luid joined by a dash. For example, site 3 and
			// luid "abc" give "3-abc". It is null when the target was not loaded.
			document.setField(FavoriteDocumentFields.UUID.getName(), content == null ? null : String.valueOf(content.getSiteId()) + "-" + content.getLuid());
			document.setField(FavoriteDocumentFields.SITE_ID.getName(), favorite.getSiteId());
			document.setField(FavoriteDocumentFields.OWNER_ID.getName(), favorite.getOwnerId());
			document.setField(FavoriteDocumentFields.TARGET_ID.getName(), favorite.getTargetId());
			// Only views carry a parent id, which is the id of their workbook.
			if (favorite.getType() == ContentType.VIEW) {
				document.setField(FavoriteDocumentFields.TARGET_PARENT_ID.getName(), favoriteIdToWorkbookIdMap.get(favoriteId));
			}
			document.setField(FavoriteDocumentFields.TARGET_NAME.getName(), favorite.getTargetName());
			document.setField(FavoriteDocumentFields.TARGET_TYPE.getName(), favorite.getType().toString());
			document.setField(FavoriteDocumentFields.DATE_ADDED.getName(), favorite.getDateAdded());
			document.setField(FavoriteDocumentFields.TARGET_OWNER_ID.getName(), user == null ? null : user.getId());
			// The owner name comes from the user's system user, not from the site user record.
			document.setField(FavoriteDocumentFields.TARGET_OWNER_NAME.getName(), user == null ? null : user.getSystemUser().getName());
			document.setField(FavoriteDocumentFields.PARENT_PROJECT_ID.getName(), project == null ? null : project.getId());
			document.setField(FavoriteDocumentFields.PARENT_PROJECT_NAME.getName(), project == null ? null : project.getName());
			document.setField(FavoriteDocumentFields.TARGET_MODIFIED_TIME.getName(), content == null ? null : content.getUpdatedAt());
			// Tags are stored only for views, workbooks, datasources and flows. Other types read
			// null here.
			document.setField(FavoriteDocumentFields.TARGET_TAGS.getName(), favoriteIdToTagsMap.get(favoriteId));
			document.setField(FavoriteDocumentFields.POSITION.getName(), favorite.getPosition());

			// The checksum is taken from the document as it stands, before the CHECKSUM and
			// _VERSION_ fields are added. The default version number is then written after it.
			document.setField(FavoriteDocumentFields.CHECKSUM.getName(), DocumentCreatorCommon.getChecksum(document));
			document.setField(FavoriteDocumentFields._VERSION_.getName(), DocumentCreatorCommon.DEFAULT_DOCUMENT_VERSION_NUMBER);

			returnValue.add(document);
		}

		return returnValue;
	}

	@Override
	public Core getCore() {
		return Core.FAVORITE;
	}

	@Override
	public Class<IFavorite> getSearchServiceItemClass() {
		return IFavorite.class;
	}

	@Override
	public SolrInputDocument createContentDocument(SolrInputDocument sourceDocument) {
		throw new NotImplementedException("Unable to create a content document from a " + getCore());
	}

	/**
	 * For the given input collection of {@code IFavorite}s, this method
	 * searches through the favorites and returns a mapping of Favorite IDs to
	 * the list of tags associated with that Favorite.
	 *
	 * @param favorites The collection of {@link IFavorite} values that are being indexed by SOLR
	 * @param favoriteIdToResourceMap Mapping from Favorite IDs to Favorite resources
	 * @return A map from Favorite ID to its tags
	 */
	private Map<Integer, Collection<String>> getFavoriteIdToTagsMap(
        Collection<IFavorite> favorites,
        Map<Integer, IContentItem> favoriteIdToResourceMap
    ) {
        // Favorites of types other than the four handled below get no key. Favorites whose target
        // did not load also get no key. Every cast holds because the content-item map stored,
        // under each favorite id, an item taken from the lookup for that favorite's own type.
        Map<Integer, Collection<String>> favoriteIdToTags = Maps.newHashMap();

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.VIEW)
            .forEach(f -> {
                // An absent or null entry means the view did not load, so no tags are stored for
                // this favorite.
                Optional<IView> view = Optional.ofNullable((IView)favoriteIdToResourceMap.get(f.getId()));
                view.ifPresent((v -> favoriteIdToTags.put(f.getId(), v.getTags())));
            });

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.WORKBOOK)
            .forEach(f -> {
                Optional<IWorkbook> workbook = Optional.ofNullable((IWorkbook)favoriteIdToResourceMap.get(f.getId()));
                workbook.ifPresent((w -> favoriteIdToTags.put(f.getId(), w.getTags())));
            });

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.DATASOURCE)
            .forEach(f -> {
                Optional<IDatasource> ds = Optional.ofNullable((IDatasource)favoriteIdToResourceMap.get(f.getId()));
                ds.ifPresent((d -> favoriteIdToTags.put(f.getId(), d.getTags())));
            });

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.FLOW)
            .forEach(favorite -> {
                Optional<IFlow> favoriteFlow = Optional.ofNullable((IFlow)favoriteIdToResourceMap.get(favorite.getId()));
                favoriteFlow.ifPresent(flow -> favoriteIdToTags.put(favorite.getId(), flow.getTags()));
            });

        return favoriteIdToTags;
	}

	/**
	 * Maps each favorite id to its loaded target by looking up the target id in the lookup for
	 * that favorite's type. If the target did not load, the key is still added with a null value.
	 * Favorites of other types, such as collections, get no key at all. The user, tag and loop
	 * code all read this map.
	 */
	private Map<Integer, IContentItem> getFavoriteIdToContentItemMap(
											Collection<IFavorite> favorites,
											ReferencedObjects<IView> favoriteViews,
											ReferencedObjects<IWorkbook> favoriteWorkbooks,
											ReferencedObjects<IDatasource> favoriteDatasources,
											ReferencedObjects<IFlow> favoriteFlows,
                                            ReferencedObjects<IDataRole> favoriteDataRoles,
											ReferencedObjects<ILens> favoriteLenses,
                                            ReferencedObjects<IMetric> favoriteMetrics,
											ReferencedObjects<IProject> favoriteProjects) {

		Map<Integer, IContentItem> favoriteIdToContent = Maps.newHashMap();

 		// Views are stored with a cast to IContentItem so they fit the common value type.
 		favorites
			.stream()
			.filter(f -> f.getType() == ContentType.VIEW)
			.forEach(f ->
				favoriteIdToContent.put(f.getId(), (IContentItem) favoriteViews.get(f.getTargetId()))
			);

		favorites
			.stream()
			.filter(f -> f.getType() == ContentType.WORKBOOK)
			.forEach(f ->
				favoriteIdToContent.put(f.getId(), favoriteWorkbooks.get(f.getTargetId()))
			);

		favorites
			.stream()
			.filter(f -> f.getType() == ContentType.DATASOURCE)
			.forEach(f ->
				favoriteIdToContent.put(f.getId(), favoriteDatasources.get(f.getTargetId()))
			);

		favorites
			.stream()
			.filter(f -> f.getType() == ContentType.FLOW)
			.forEach(f ->
				favoriteIdToContent.put(f.getId(), favoriteFlows.get(f.getTargetId()))
			);

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.DATAROLE)
            .forEach(f ->
                favoriteIdToContent.put(f.getId(), favoriteDataRoles.get(f.getTargetId()))
            );

		favorites
			.stream()
			.filter(f -> f.getType() == ContentType.LENS)
			.forEach(f ->
				favoriteIdToContent.put(f.getId(), favoriteLenses.get(f.getTargetId()))
			);

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.METRIC)
            .forEach(f ->
                         favoriteIdToContent.put(f.getId(), favoriteMetrics.get(f.getTargetId()))
            );

		favorites
			.stream()
			.filter(f -> f.getType() == ContentType.PROJECT)
			.forEach(f ->
				favoriteIdToContent.put(f.getId(), favoriteProjects.get(f.getTargetId()))
			);

		return favoriteIdToContent;
	}

	/**
	 * Finds each favorite's parent project with getProjectFromContentItem. The entry is written
	 * only when the target loaded. The result may still be null when the parent itself was not
	 * found.
	 */
	private Map<Integer, IProject> getFavoriteIdToParentProjectMap(Collection<IFavorite> favorites,
																   ReferencedObjects<IView> views,
																   ReferencedObjects<IWorkbook> workbooks,
																   ReferencedObjects<IDatasource> datasources,
																   ReferencedObjects<IFlow> flows,
                                                                   ReferencedObjects<IDataRole> dataRoles,
																   ReferencedObjects<ILens> lenses,
																   ReferencedObjects<IProject> projects,
                                                                   ReferencedObjects<IMetric> metrics,
																   ReferencedObjects<IProject> parentProjects,
                                                                   Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap) {
        Map<Integer, IProject> favoriteIdToParentProject = Maps.newHashMap();

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.WORKBOOK)
            .forEach(f -> {
                Optional<IWorkbook> workbook = Optional.ofNullable(workbooks.get(f.getTargetId()));
                workbook.ifPresent((w -> favoriteIdToParentProject.put(f.getId(), getProjectFromContentItem(parentProjects, contentTypeIdProjectMap, w))));
            });

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.DATASOURCE)
            .forEach(f -> {
                Optional<IDatasource> datasource = Optional.ofNullable(datasources.get(f.getTargetId()));
                datasource.ifPresent((d -> favoriteIdToParentProject.put(f.getId(), getProjectFromContentItem(parentProjects, contentTypeIdProjectMap, d))));
            });

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.VIEW)
            .forEach(f -> {
                // A view's parent is its workbook's parent. A view whose workbook did not load is
                // dropped and gets no entry.
                Optional<IView> view = Optional.ofNullable(views.get(f.getTargetId())).filter(v -> workbooks.containsKey(v.getWorkbookId()));
                view.ifPresent((v -> favoriteIdToParentProject.put(f.getId(), getProjectFromContentItem(parentProjects, contentTypeIdProjectMap, workbooks.get(v.getWorkbookId())))));
            });

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.FLOW)
            .forEach(f -> {
                Optional<IFlow> flow = Optional.ofNullable(flows.get(f.getTargetId()));
                flow.ifPresent((d -> favoriteIdToParentProject.put(f.getId(), getProjectFromContentItem(parentProjects, contentTypeIdProjectMap, d))));
            });

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.DATAROLE)
            .forEach(f -> {
                Optional<IDataRole> dataRole = Optional.ofNullable(dataRoles.get(f.getTargetId()));
                dataRole.ifPresent((dr -> favoriteIdToParentProject.put(f.getId(), getProjectFromContentItem(parentProjects, contentTypeIdProjectMap, dr))));
            });

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.LENS)
            .forEach(f -> {
                Optional<ILens> lens = Optional.ofNullable(lenses.get(f.getTargetId()));
                lens.ifPresent((ln -> favoriteIdToParentProject.put(f.getId(), getProjectFromContentItem(parentProjects, contentTypeIdProjectMap, ln))));
            });

        favorites
            .stream()
            .filter(f -> f.getType() == ContentType.METRIC)
            .forEach(f -> {
                Optional<IMetric> metric = Optional.ofNullable(metrics.get(f.getTargetId()));
                metric.ifPresent((m -> favoriteIdToParentProject.put(f.getId(), getProjectFromContentItem(parentProjects, contentTypeIdProjectMap, m))));
            });

        favorites
            .stream()
            // Top-level projects have no parent project, so they are left without an entry
            .filter(f -> f.getType() == ContentType.PROJECT)
            .forEach(f -> {
                Optional<IProject> project = Optional.ofNullable(projects.get(f.getTargetId()));
                project.ifPresent((p -> {
                    if (!m_documentCreatorCommon.isTopLevelProject(p)) {
                        favoriteIdToParentProject.put(f.getId(), getProjectFromContentItem(parentProjects, contentTypeIdProjectMap, p));
                    }
                }));
            });

        return favoriteIdToParentProject;
    }

    /**
     * With the flag on, the project is read from the nested map by the item's type and then its
     * id. With the flag off, the item is cast to IContentItemWithProjectId and its legacy parent
     * id is looked up in parentProjects. That returns null if the parent was not loaded.
     */
    private IProject getProjectFromContentItem(ReferencedObjects<IProject> parentProjects, Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap, IContentItem contentItem) {
        // The flag is checked against the item's own site id, and it must pick the same mode as
        // the check in createSiteScopedDocuments so the lookup read here is the one that was
        // filled.
        if (m_featureActivationService.isFeatureActive("RefactorProject", contentItem.getSiteId())) {
            return contentTypeIdProjectMap.get(contentItem.getType()).get(contentItem.getId());
        } else {
            return parentProjects.get(((IContentItemWithProjectId) contentItem).getParentProjectIdLegacy());
        }
    }

	/**
	 * Collects the distinct owner ids of all resolved targets and loads those users in one call.
	 * It then maps each favorite with a resolved target to its owner's user, or to null if that
	 * user was not returned.
	 */
	private Map<Integer, IUser> getFavoriteIdToUserMap(IAuthenticatedUser processUser,
													   Collection<IFavorite> favorites,
													   Map<Integer, IContentItem> favoriteIdToResourceMap) {
		// The set removes duplicates. For example, three favorites whose targets share one owner
		// lead to a single id in the request.
		Set<Integer> userIds = favorites.stream()
			.map(f -> favoriteIdToResourceMap.get(f.getId()))
			.filter(r -> r != null)
			.map(IContentItem::getOwnerId)
			.collect(Collectors.toSet());

		// The user service call is passed through wrapUserVisibilityException rather than called
		// directly.
		Collection<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
			() -> m_userService.getUsersForIds(processUser, userIds)
		);

		// Guava's uniqueIndex throws IllegalArgumentException if two returned users share an id.
		Map<Integer, IUser> userIdToUser = Maps.uniqueIndex(users, item -> item.getId());

		Map<Integer, IUser> favoriteIdToUser = Maps.newHashMap();

		for (IFavorite favorite : favorites) {
			Optional<IContentItem> resource = Optional.ofNullable(favoriteIdToResourceMap.get(favorite.getId()));

			resource.ifPresent(r -> {
				favoriteIdToUser.put(
					favorite.getId(),
					userIdToUser.get(r.getOwnerId())
				);
			});
		}

		return favoriteIdToUser;
	}

	/**
	 * Keyed by favorite id, this map gives the workbook id of the favorited view. Views that did
	 * not load are filtered out before the lookup, so get never returns null inside the loop.
	 */
	private Map<Integer, Integer> getFavoriteIdToWorkbookIdMapForViews(Collection<IFavorite> favorites, ReferencedObjects<IView> views) {
		Map<Integer, Integer> favoriteIdToWorkbookIdMap = Maps.newHashMap();
		favorites
			.stream()
			.filter(f->f.getType() == ContentType.VIEW)
			.filter(f -> views.containsKey(f.getTargetId()))
			.forEach(f -> {
				favoriteIdToWorkbookIdMap.put(f.getId(), views.get(f.getTargetId()).getWorkbookId());
			});
		return favoriteIdToWorkbookIdMap;
	}

	/**
	 * Collects the distinct target ids of view favorites and loads them in one call as the process
	 * user. The views are then indexed by id, and uniqueIndex rejects duplicate ids.
	 */
	private ReferencedObjects<IView> getAssociatedViews(IAuthenticatedUser processUser, Collection<IFavorite> favorites) {
		Collection<Integer> viewIds = ImmutableSet.copyOf(favorites.stream()
			.filter(favorite -> favorite.getType() == ContentType.VIEW)
			.map(IFavorite::getTargetId)
			.collect(Collectors.toSet()));

		Collection<IView> views = m_workbookService.getViewsForIds(processUser, viewIds);

		Map<Integer, IView> map = Maps.uniqueIndex(views, item -> item.getId());
		return new ReferencedObjects<>(map);
	}

	/**
	 * Loads the union of the favorited workbook ids and the workbook ids of the loaded views. The
	 * hash set merges overlaps: a favorited workbook 7 and a view inside workbook 7 lead to one
	 * request for id 7.
	 */
	private ReferencedObjects<IWorkbook> getFavoritedAndAssociatedWorkbooks(IAuthenticatedUser processUser, Collection<IFavorite> favorites, Collection<IView> views) {
		Collection<Integer> workbookIds = Sets.newHashSet();
		workbookIds.addAll(favorites.stream()
			.filter(favorite -> favorite.getType() == ContentType.WORKBOOK)
			.map(IFavorite::getTargetId)
			.collect(Collectors.toList()));
		workbookIds.addAll(views.stream()
			.map(IView::getWorkbookId)
			.collect(Collectors.toList()));

		Collection<IWorkbook> workbooks = m_workbookService.getWorkbooksForIds(processUser, workbookIds);

		Map<Integer, IWorkbook> map = Maps.uniqueIndex(workbooks, item -> item.getId());
		return new ReferencedObjects<>(map);
	}

    /**
     * Loads the targets of datasource favorites in one call, using distinct ids, and indexes them
     * by id.
     */
    private ReferencedObjects<IDatasource> getFavoritedDatasources(IAuthenticatedUser processUser, Collection<IFavorite> favorites) {
        Collection<Integer> datasourceIds = ImmutableSet.copyOf(favorites.stream()
            .filter(favorite -> favorite.getType() == ContentType.DATASOURCE)
            .map(IFavorite::getTargetId)
            .collect(Collectors.toSet()));

        Collection<IDatasource> datasources = m_datasourceService.getDatasourcesForIds(processUser, datasourceIds);

        Map<Integer, IDatasource> map = Maps.uniqueIndex(datasources, item -> item.getId());
        return new ReferencedObjects<>(map);
    }

    /**
     * Loads only the projects that are favorited themselves. Their parents come from a separate
     * load.
     */
    private ReferencedObjects<IProject> getFavoritedProjects(IAuthenticatedUser processUser, Collection<IFavorite> favorites) {
        Collection<Integer> projectIds = ImmutableSet.copyOf(favorites.stream()
            .filter(favorite -> favorite.getType() == ContentType.PROJECT)
            .map(IFavorite::getTargetId)
            .collect(Collectors.toSet()));

        Collection<IProject> projects = m_projectService.getProjectsForIds(processUser, projectIds);

        Map<Integer, IProject> map = Maps.uniqueIndex(projects, item -> item.getId());
        return new ReferencedObjects<>(map);
    }

	/**
	 * Used only when the flag is off. It gathers the legacy parent project id of each loaded item
	 * and loads those projects in one call. Each item is cast to IContentItemWithProjectId, so an
	 * item that does not implement it throws ClassCastException. Views need no entry because their
	 * workbooks are already in the workbooks lookup.
	 */
	private ReferencedObjects<IProject> getAssociatedParentProjects(
		IAuthenticatedUser processUser,
		ReferencedObjects<IWorkbook> workbooks,
		ReferencedObjects<IDatasource> datasources,
		ReferencedObjects<IProject> projects,
		ReferencedObjects<IFlow> flows,
        ReferencedObjects<IDataRole> dataRoles,
		ReferencedObjects<ILens> lenses,
        ReferencedObjects<IMetric> metrics) {
        Set<Integer> projectIds = Sets.newHashSet();

        for (IWorkbook workbook : workbooks.items()) {
            projectIds.add(((IContentItemWithProjectId) workbook).getParentProjectIdLegacy());
        }

        for (IDatasource datasource : datasources.items()) {
            projectIds.add(((IContentItemWithProjectId) datasource).getParentProjectIdLegacy());
        }

        for (IFlow flow : flows.items()) {
            projectIds.add(((IContentItemWithProjectId) flow).getParentProjectIdLegacy());
        }

        for (IDataRole dataRole : dataRoles.items()) {
            projectIds.add(((IContentItemWithProjectId) dataRole).getParentProjectIdLegacy());
        }

        for (ILens lens : lenses.items()) {
            projectIds.add(((IContentItemWithProjectId) lens).getParentProjectIdLegacy());
        }

        for (IMetric metric : metrics.items()) {
            projectIds.add(((IContentItemWithProjectId) metric).getParentProjectIdLegacy());
        }

        for (IProject project : projects.items()) {
            // A top-level project has no parent, so its id is not requested. This matches the way
            // such favorites are skipped later.
            if (!m_documentCreatorCommon.isTopLevelProject(project)) {
                projectIds.add(((IContentItemWithProjectId) project).getParentProjectIdLegacy());
            }
        }

        // The set means a project that is parent to several items is requested once.
        Collection<IProject> parentProjects = m_projectService.getProjectsForIds(processUser, projectIds);

        Map<Integer, IProject> parentProjectMap = Maps.uniqueIndex(parentProjects, item -> item.getId());

        return new ReferencedObjects<>(parentProjectMap);
	}

    /**
     * With the flow feature off, it returns an empty lookup without calling the flow service. Flow
     * favorites are skipped in the document loop in that case anyway.
     */
    private ReferencedObjects<IFlow> getFavoritedFlows(IAuthenticatedUser processUser, Collection<IFavorite> favorites) {
        if(!m_flowService.isMaestroServerV1Enabled()) {
            return new ReferencedObjects<>(new HashMap<>() );
        }

        Collection<Integer> flowIds = ImmutableSet.copyOf(favorites.stream()
        .filter(favorite -> favorite.getType() == ContentType.FLOW)
        .map(IFavorite::getTargetId)
        .collect(Collectors.toSet()));

        Collection<IFlow> flows = m_flowService.getFlowsForIds(processUser, flowIds);

        Map<Integer, IFlow> map = Maps.uniqueIndex(flows, item -> item.getId());
        return new ReferencedObjects<>(map);
    }

    /**
     * Loads the targets of data-role favorites in one call, using distinct ids. This happens
     * without any feature check.
     */
    private ReferencedObjects<IDataRole> getFavoritedDataRoles(IAuthenticatedUser processUser, Collection<IFavorite> favorites) {
        Collection<Integer> dataRoleIds = ImmutableSet.copyOf(favorites.stream()
            .filter(favorite -> favorite.getType() == ContentType.DATAROLE)
            .map(IFavorite::getTargetId)
            .collect(Collectors.toSet()));

        Collection<IDataRole> dataRoles = m_dataRoleService.getDataRolesForIds(processUser, dataRoleIds);

        Map<Integer, IDataRole> map = Maps.uniqueIndex(dataRoles, item -> item.getId());
        return new ReferencedObjects<>(map);
    }

	/**
	 * With lens favoriting off, it returns an empty lookup, which matches the lens skip in the
	 * document loop. Otherwise it uses the lens service's internal-operations lookup.
	 */
	private ReferencedObjects<ILens> getFavoritedLenses(IAuthenticatedUser processUser, Collection<IFavorite> favorites) {
		if(!m_lensService.isNLPAskDataLensFavoritingEnabled()) {
			return new ReferencedObjects<>(new HashMap<>() );
		}

		Collection<Integer> lensIds = ImmutableSet.copyOf(favorites.stream()
															.filter(favorite -> favorite.getType() == ContentType.LENS)
															.map(IFavorite::getTargetId)
															.collect(Collectors.toSet()));

		Collection<ILens> lenses = m_lensService.getLensesForIdsForInternalOperations(processUser, lensIds);

		Map<Integer, ILens> map = Maps.uniqueIndex(lenses, item -> item.getId());
		return new ReferencedObjects<>(map);
	}

    /**
     * Metrics are loaded only when a metric service is injected and "MetricsProxy" is active for
     * the process user's site. Otherwise the lookup is empty, so metric favorites get null content
     * and no parent or owner.
     */
    private ReferencedObjects<IMetric> getFavoritedMetrics(IAuthenticatedUser processUser, Collection<IFavorite> favorites) {
        if (m_metricService.isPresent() && m_featureActivationService.isFeatureActive("MetricsProxy", processUser.getSiteId())) {
            Collection<Integer> metricIds = ImmutableSet.copyOf(favorites.stream().filter(favorite -> favorite.getType() == ContentType.METRIC).map(IFavorite::getTargetId).collect(Collectors.toSet()));

            Collection<IMetric> metrics = m_metricService.get().getMetricsForIds(processUser, metricIds);

            Map<Integer, IMetric> map = Maps.uniqueIndex(metrics, item -> item.getId());
            return new ReferencedObjects<>(map);
        } else {
            return new ReferencedObjects<>(new HashMap<>());
        }
    }

	/**
	 * Read access to a map from item id to item. It is used by every lookup in this class, and get
	 * returns null for ids that were not loaded.
	 */
	static class ReferencedObjects<T> {
		private final Map<Integer, T> m_map;

		ReferencedObjects(final Map<Integer, T> map) {
			m_map = map;
		}

		public T get(final Integer id) {
			// Rejects a null id with a NullPointerException before the map lookup.
			Preconditions.checkNotNull(id);
			return m_map.get(id);
		}

		/**
		 * Returns the map's values, which the parent-project code and the multimap code walk over.
		 */
		public Collection<T> items() {
			return m_map.values();
		}

		public boolean containsKey(final Integer key) {
			return m_map.containsKey(key);
		}
	}
}
