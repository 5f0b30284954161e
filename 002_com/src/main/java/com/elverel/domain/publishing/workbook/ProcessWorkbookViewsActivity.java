package com.elverel.domain.publishing.workbook;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.tags.ITagging;
import com.elverel.domain.content.views.WorkbookViewDeleteAction;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.views.metadata.IViewChangeMetadata;
import com.elverel.domain.content.views.observers.ViewChangesObservationSupport;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public final class ProcessWorkbookViewsActivity
{
    protected Logger m_logger = LoggerFactory.getLogger(ProcessWorkbookViewsActivity.class);

    private final IViewDao m_viewDao;

    private final IPersistenceContextDao m_persistenceContextDao;

    private final ITagService m_tagService;

    private final IUsageService m_usageService;

    private final IAuthorizationService m_authorizationService;

    private final IRegistry m_registry;

    private final IPendingItemsTrackerFactory m_trackerFactory;

    private final PublishingHelperService m_publishingHelperService;
    private final WorkbookViewDeleteAction m_viewDeleteAction;
    private final ViewChangesObservationSupport m_viewChangeObservers;

    @Autowired
    public ProcessWorkbookViewsActivity(
                                        IViewDao viewDao,
                                        IAuthorizationService authorizationService,
                                        ITagService tagService,
                                        IUsageService usageService,
                                        IPersistenceContextDao persistenceContextDao,
                                        PublishingHelperService publishingHelperService,
                                        IRegistry registry,
                                        IPendingItemsTrackerFactory trackerFactory,
                                        @Lazy ViewChangesObservationSupport viewChangeObservers,
                                        WorkbookViewDeleteAction viewDeleteAction
                                        )
    {
        m_viewDao = viewDao;
        m_authorizationService = authorizationService;
        m_tagService = tagService;
        m_usageService = usageService;
        m_persistenceContextDao = persistenceContextDao;
        m_publishingHelperService = publishingHelperService;
        m_registry = registry;
        m_viewDeleteAction = viewDeleteAction;
        m_trackerFactory = trackerFactory;
        m_viewChangeObservers = viewChangeObservers;
    }

    /**
     * Creates or updates one view per published entry, in list order. Unmatched old views are
     * deleted, and the workbook's view list, default index and count are replaced.
     */
    @PublishingInstrumented(monitorSubCalls = true)
    public void createOrUpdateViewsAndAssociatedEntities(
        IPublishWorkbookContext context,
        Workbook workbook,
        List<PublishViewParams> viewParamsList,
        Date publishDateUtc,
        Optional<IWorkbook> existingWorkbook,
        IMetric metric
    )
    {
        ISite site = context.getSite();
        String workbookDefaultViewName = context.getWorkbookDefaultView();
        LanguageCode language = context.getLanguageCode();
        PublishWorkbookParams workbookParams = context.getInput();

        IAuthenticatedUser authUser = context.getAuthenticatedUser();

        ThumbnailCreationStrategy thumbnailCreationStrategy;
        ExplicitPermissionsData explicitPermissionsData = workbookParams.getExplicitPermissionsData();
        Set<String> workbookTags = workbookParams.getTags();

        boolean isDisplayTabsRemoved = isDisplayTabRemovedFromWorkbook(existingWorkbook, workbookParams);
        boolean updateThumbnailFile = true;

        if (!existingWorkbook.isPresent())
        {
            // workbook was just created
            updateThumbnailFile = true;
        }
        else
        {
            // when an existing workbook is updated/replaced, fetch thumbnail file
            // only if the thumbnail creation strategy is synchronous.
            thumbnailCreationStrategy = context.getThumbnailCreationStrategy();
            // A new workbook always uploads thumbnails. An existing one uploads them unless
            // thumbnails are generated asynchronously.
            updateThumbnailFile = (thumbnailCreationStrategy != ThumbnailCreationStrategy.ASYNCHRONOUS);
        }

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();

        ArrayList<String> usedSheetIds = new ArrayList<>();
        List<View> views = new ArrayList<>();
        HashSet<View> deletedViews = new HashSet<View>();
        Integer defaultViewIndex = null;

        metric.annotate("update_thumbnail_file", updateThumbnailFile);

        // a service process publishes on behalf of the workbook owner
        if (authUser.isServiceProcessUser())
        {
            // impersonate the owner to retrieve the owner's permissions.
            Integer ownerId = workbook.getOwnerId();
            // From here on, tagging, usage, deletions and change notifications act as the
            // impersonated owner.
            authUser = m_authorizationService.impersonateUser(authUser, ownerId);
        }

        // get existing views for workbook, if this is an overwrite of an existing workbook
        List<View> existingViews = workbook.getViews();
        List<Integer> existingViewIds = new ArrayList<>();
        if (existingViews != null)
        {
            // Every existing view starts as a deletion candidate. Each one matched by name is
            // taken out below, and whatever remains is deleted after the loop.
            deletedViews.addAll(existingViews);
            for (View view : existingViews)
            {
                // Existing sheet IDs are reserved up front, so a new view cannot take the ID of an
                // old view, even one deleted later in this publish.
                usedSheetIds.add(view.getSheetId());
                existingViewIds.add(view.getId());
            }
        }

        // Computed once from the views as they were before this publish. Empty when the workbook
        // has no views.
        Set<String> existingViewsCommonTags = m_tagService.getCommonTagNames(
                existingViews == null ? new ArrayList<Integer>()
                        : existingViews.stream().map(View::getId).collect(Collectors.toList()));

        // Linked so duplicate taggings collapse and usage is recorded in creation order.
        Set<ITagging> newlyCreatedTaggings = new LinkedHashSet<ITagging>();
        int viewIndex = 0;
        int nbOfExistingViews = 0;
        int nbOfNewViews = 0;

        for (PublishViewParams viewParams : viewParamsList)
        {
            String publishedName = viewParams.getPublishedName();

            View existingView = getViewByName(existingViews, publishedName);

            // unpublished views are processed as deletions in the `deletedViews` set
            Boolean isUnpublished = viewParams.isUnpublished();
            if (isUnpublished == null)
            {
                // With no explicit flag, a republish treats any name not matching an existing view
                // as unpublished and skips it. A non-empty or empty existing list both count as a
                // republish; only a null list publishes every view.
                isUnpublished = existingViews != null && existingView == null;
            }
            if (isUnpublished)
            {
                continue;
            }
            // For a new view existingView is null, and removing null from the set changes nothing.
            deletedViews.remove(existingView);

            String sheetId;

            if (existingView != null)
            {
                // use the sheet ID of the existing view if available
                sheetId = existingView.getSheetId();
                nbOfExistingViews++;
            }
            else
            {
                // sheet IDs are limited to 255 characters
                final String sheetName = viewParams.getName();
                sheetId = generateUniqueSheetId(sheetName, viewIndex, usedSheetIds);
                nbOfNewViews++;
            }

            View view = createOrUpdateView(existingView,
                    site,
                    workbook,
                    viewIndex,
                    sheetId,
                    viewParams,
                    publishDateUtc,
                    updateThumbnailFile,
                    authUser);

            // remember the index of the view named as the workbook's default view
            if (defaultViewIndex == null && view.getName().equals(workbookDefaultViewName))
            {
                // View indexes are 1-based, set as viewIdx + 1, so the stored default index is
                // too. The first view with the default name wins.
                defaultViewIndex = view.getIndex();
            }

            // flush pending changes before tagging the view
            m_persistenceContextDao.flush();

            addTagsToView(authUser,
                    workbookTags,
                    language,
                    existingViewsCommonTags,
                    newlyCreatedTaggings,
                    view,
                    metric
            );

            // Tag names shown on the view: the existing common tags first, then the workbook tags,
            // in insertion order and without duplicates.
            Set<String> viewTags = Sets.newLinkedHashSet();
            viewTags.addAll(existingViewsCommonTags);
            viewTags.addAll(workbookTags);
            view.setTagNames(viewTags);

            // Reserves this view's sheet ID for the new views that follow. Existing views end up
            // listed twice, which only widens the suffix search bound.
            usedSheetIds.add(view.getSheetId());

            views.add(view);

            viewIndex++;
        }

        metric.annotate("nb_views", viewParamsList == null ? 0 : viewParamsList.size());
        metric.annotate("nb_old_views", existingViews == null ? 0 : existingViews.size());
        metric.annotate("nb_existing_views", nbOfExistingViews);
        metric.annotate("nb_new_views", nbOfNewViews);

        // Usage is recorded once per new tagging, after all views are processed. Tagging itself is
        // done with recording turned off.
        for(ITagging tagging : newlyCreatedTaggings)
        {
            m_usageService.recordTagUsage(authUser,
                    tagging.getTag().getId(),
                    tagging.getTag().getName());
        }

        processDeletedViews(tracker, authUser, deletedViews);

        // set the list of views into the workbook
        workbook.setViews(views);

        // set the index of the default view, or null if no view matched its name
        workbook.setDefaultViewIndex(defaultViewIndex);

        // set the number of published views
        workbook.setViewCount(views.size());
    }

    private boolean isDisplayTabRemovedFromWorkbook(Optional<IWorkbook> existingWorkbook,
        PublishWorkbookParams workbookParams)
    {
        // new workbook, so doesn't matter
        if (!existingWorkbook.isPresent())
        {
            return false;
        }
        // tabs can only be removed from a workbook that currently displays them
        IWorkbook existingBook = existingWorkbook.get();
        // A workbook that did not show tabs cannot have them removed.
        if (!existingBook.getDisplayTabs())
        {
            return false;
        }
        return !workbookParams.isDisplayTabs();
    }

    private View getViewByName(List<View> existingViews, String publishedName)
    {
        assert publishedName != null;
        if (existingViews == null)
        {
            // ok, no views
            return null;
        }
        for (View view : existingViews)
        {
            // Exact, case-sensitive match; the first view with that name wins.
            if (publishedName.equals(view.getName()))
            {
                return view;
            }
        }

        return null;
    }

    /**
     * Generate a unique sheet ID from a given name and an index
     *
     * @param viewName Sheet name to generate the ID from
     * @param viewIndex Sheet global index, this index is global for the workbook
     * @param usedSheetIds Array of currently used sheet IDs
     * @return A valid, unique sheet ID for the workbook
     */
    private String generateUniqueSheetId(String viewName, int viewIndex, ArrayList<String> usedSheetIds)
    {
        // Checked only when assertions are enabled. Callers must pass a non-empty name.
        assert viewName != null && !viewName.isEmpty() && usedSheetIds != null;
        String sheetId = m_publishingHelperService.normalizeForUrl(viewName);

        // The name has no characters usable in a URL
        if (sheetId.isEmpty())
        {
            // The fallback depends on position; for example, the third view (index 2) becomes
            // "sheet2".
            sheetId = "sheet" + viewIndex;
        }

        // If there are no conflicts, render the sheet ID
        if (!usedSheetIds.contains(sheetId))
        {
            return sheetId;
        }

        // Append a numeric suffix until the ID is unique, truncating the base
        // so that the result stays within 255 characters
        String truncatedId = sheetId;
        // Tries one more suffix than there are used IDs. For example, with 3 used IDs it tries _1
        // through _4 before giving up.
        for (int suffixCounter = 1; suffixCounter <= usedSheetIds.size() + 1; suffixCounter++)
        {
            String collisionSuffix = "_" + suffixCounter;
            // truncatedId keeps its shortened length for later suffixes. For example, a
            // 254-character base with "_1" would be 256 characters, so the base is cut to 253 and
            // the result is exactly 255.
            if ((truncatedId.length() + collisionSuffix.length()) > 255)
            {
                truncatedId = truncatedId.substring(0, 255-collisionSuffix.length());
            }
            sheetId = truncatedId + collisionSuffix;
            assert sheetId.length() <= 255;
            if (!usedSheetIds.contains(sheetId))
            {
                return sheetId;
            }
        }

        // No free suffix was found
        throw new TableauRuntimeException("Internal server error.  Unexpected failure.",
                new ServerStatusInfo(new TableauErrorCode(1626461862), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    /**
     * Create a new view or update an existing view based on the given params
     *
     * @param existingView A view to be updated or null if no view with that name exists
     * @param site The site the view belongs to
     * @param workbook The workbook the view belongs to
     * @param viewIdx The index of the view as parsed from the workbook
     * @param sheetId The sheet ID to be used for the view
     * @param viewParams Parameters as provided by the user during publishing
     * @param gmt - time of publishing, used as the first-published date of a new view
     * @param updateThumbnailFile Whether the view's thumbnail needs to be updated
     * @param serviceProcessUser User reported as the actor in view change notifications
     * @return View updated / created
     */
    @VisibleForTesting
    protected View createOrUpdateView(View existingView,
                                      ISite site,
                                      Workbook workbook,
                                      int viewIdx,
                                      String sheetId,
                                      PublishViewParams viewParams,
                                      Date gmt,
                                      boolean updateThumbnailFile,
                                      IAuthenticatedUser serviceProcessUser)
    {
        // set thumbnail location for view, if we're updating thumbnails //
        String thumbnailFileName = null;
        // it's already determined by update thumbnail file flag whether we have async thumbnail generation
        if (updateThumbnailFile)
        {
            final IAccess thumbNailAccess = m_registry.getAccess("view_thumbnail");
            // Only reached when uploading, so getThumbnailPath must not be null here; new
            // File(null) throws NullPointerException.
            final File viewThumbnail = new File(viewParams.getThumbnailPath());
            thumbnailFileName = thumbNailAccess.putFile(viewThumbnail);
        }
        else // use the existing thumbnail ID
        {
            // A new view with no upload is left with a null thumbnail ID.
            if (existingView != null)
            {
                thumbnailFileName = existingView.getThumbnailId();
            }
        }

        String viewTitle = viewParams.getTitle();
        // A missing or whitespace-only title falls back to the sheet name.
        if ((viewTitle == null) || viewTitle.trim().isEmpty())
        {
            viewTitle = viewParams.getName();
        }

        View view = existingView;
        if (view == null)
        {
            view = new View();
            // A new view starts at revision "1.0" with a fresh random LUID (as a new workbook) and
            // gets its first-published date. An update only bumps the revision and keeps the date.
            view.setRevision("1.0");
            view.setLuid(UUID.randomUUID().toString());
            view.setFirstPublishedAt(gmt);
        }
        else
        {
            view.setRevision(m_publishingHelperService.incrementRevision(existingView.getRevision()));
        }

        // Must be read before setName. It is null only for a new view, which makes the
        // notification report a publish rather than an update.
        String oldName = view.getName();
        view.setName(viewParams.getName());
        view.setTitle(viewTitle);
        view.setIndex(viewIdx + 1);  // The ordinal (index) of the view, starting with 1
        view.setOwnerId(workbook.getOwnerId());
        view.setSiteId(site.getId());
        view.setFields(viewParams.getFields());
        view.setCaption(viewParams.getCaption());
        view.setThumbnailId(thumbnailFileName);
        view.setSheetType(viewParams.getSheetType());
        view.setSheetId(sheetId);
        view.setState(View.State.active);
        // For example, a workbook URL "Sales" with sheet ID "Overview" gives
        // "Sales/sheets/Overview".
        view.setRepositoryUrl(workbook.getRepositoryUrl() + "/sheets/" + sheetId);
        view.setWorkbook(workbook);

        m_viewDao.persist(view);

        notifyObserverOfNewOrUpdatedView(serviceProcessUser, site.getLuid(), view, oldName);

        return view;
    }

    private void notifyObserverOfNewOrUpdatedView(IAuthenticatedUser serviceProcessUser,
        String siteLuid, View view, String oldName)
    {
        IViewChangeMetadata viewChangeMetadata = oldName == null ?
            ViewChangesObservationSupport.buildViewChangeMetaDataForPublish(
                serviceProcessUser, siteLuid, view)
            : ViewChangesObservationSupport.buildViewChangeMetaDataForUpdate(
                serviceProcessUser, siteLuid, view, oldName);

        // Observers hear about the change only after the transaction commits, so a rolled-back
        // publish notifies nobody.
        m_viewChangeObservers
                .notifyObserversAfterTransactionCommit(viewChangeMetadata);
    }

    private void addPermissionsForView(int siteId, ExplicitPermissionsData explicitPermissionsData, View view,
            View existingView, LanguageCode language, boolean isDisplayTabsRemoved, IMetric metric)
    {
        if (explicitPermissionsData != null)
        {
            applySpecificPermissionsToView(view, explicitPermissionsData, existingView, language, metric);
        }
        else
        {
            // when there are no explicit permissions, update the
            // child view permissions only if it's a new view or
            // when isDisplayTabsRemoved is true. If this is an existing view and
            // permissions are not explicitly provided, the existing views permissions
            // should be retained.
            if (existingView == null || isDisplayTabsRemoved)
            {
                copyPermissionsFromWorkbookToChildView(view.getWorkbook().getId(),
                        view.getId(), siteId);
            }
        }
    }

    private List<View> getViewsFromExistingWorkbook(Optional<IWorkbook> existingWorkbook)
    {
        if(existingWorkbook.isEmpty())
        {
            return null;
        }
        // The structural object is treated as a Workbook. Null yields no existing views.
        Workbook existingBook = (Workbook) existingWorkbook.get().getStructuralObject();
        return existingBook != null ? existingBook.getViews() : null;
    }

    /**
     * Update the permissions for the given views based on explicit permissions data if provided,
     * workbook permissions, or existing view permissions if the view has already been published
     *
     * @param metric - metric context
     * @param context - the publish workbook context
     * @param views - Views to update permissions for
     * @param existingWorkbook - Workbook that's being replaced or overwritten
     */
    protected void addPermissionsForViews(IMetric metric,
                                          IPublishWorkbookContext context,
                                          List<View> views,
                                          Optional<IWorkbook> existingWorkbook)
    {
        // Existing views are matched to the saved views by name, the same way as during creation.
        boolean isDisplayTabsRemoved = isDisplayTabRemovedFromWorkbook(existingWorkbook, context.getInput());
        List<View> existingViews = getViewsFromExistingWorkbook(existingWorkbook);
        ExplicitPermissionsData explicitPermissionsData = context.getInput().getExplicitPermissionsData();
        int siteId = context.getSite().getId();

        for (View view : views)
        {
            addPermissionsForView(
                siteId,
                explicitPermissionsData,
                view,
                getViewByName(existingViews, view.getName()),
                context.getLanguageCode(),
                isDisplayTabsRemoved,
                metric);
        }
    }

    /**
     * Populate the appropriate permissions for the view, using the view permissions provided by
     * the user if provided, otherwise the base permissions provided by the user
     *
     * @param view View to populate permissions for
     * @param explicitPermissionsData Permissions provided by the user for the view
     * @param existingView Existing view definition, or null if this is a new view being added
     * @param language - language of the request
     * @param metric metric context for collecting metrics
     */
    private void applySpecificPermissionsToView(View view,
            ExplicitPermissionsData explicitPermissionsData, View existingView, LanguageCode language, IMetric metric)
    {
        if (explicitPermissionsData != null)
        {
            // add view-level permissions provided with the request
            List viewPermissions = explicitPermissionsData.getViewPermissions(
                    view.getRepositoryUrl(), view.getName());
            // View-specific permissions take precedence over base permissions. If neither is
            // given, nothing is applied and the view keeps its current rules.
            if (viewPermissions != null)
            {
                m_publishingHelperService.applyPermissions(view, viewPermissions, language, metric);
            }
            else
            {
                // if no permissions are available for the view, fall back to the base permissions
                List basePermissions = explicitPermissionsData.getBasePermissions();
                if (basePermissions != null)
                {
                    m_publishingHelperService.applyPermissions(view, basePermissions, language, metric);
                }
            }
        }
    }

    @VisibleForTesting
    void copyPermissionsFromWorkbookToChildView(int workbookId, int viewId, int siteId)
    {
        // Permission changes run as the site's service process user, not as the publishing user.
        IAuthenticatedUser serviceProcessUser =
            m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // delete the default permissions for the view before copying over the permission rules
        // from the workbook
        m_authorizationService.deletePermissionsForContent(
            serviceProcessUser, AuthorizableType.VIEW, viewId);

        // Only the workbook's valid rules are copied, after the view's own rules were cleared
        // above, so the view ends up mirroring the workbook.
        m_authorizationService.copyValidPermissionsFromContainer(
            serviceProcessUser, AuthorizableType.VIEW, viewId, AuthorizableType.WORKBOOK, workbookId);
    }

    private void addTagsToView(IAuthenticatedUser authUser,
                               Set<String> workbookTags,
                               LanguageCode language,
                               Set<String> existingViewsCommonTags,
                               Set<ITagging> newlyCreatedTaggings,
                               View view, IMetric metric)
    {
        try
        {
            // The result is discarded, so only taggings from the workbook tags have their usage
            // recorded afterwards.
            m_tagService.addViewTaggingsWithoutRecordingUsage(
                    authUser, view.getId(), existingViewsCommonTags, language.getLocale());

            if (!workbookTags.isEmpty())
            {
                newlyCreatedTaggings.addAll(m_tagService.addViewTaggingsWithoutRecordingUsage(
                        authUser, view.getId(), workbookTags, language.getLocale()));
            }
        }
        catch (IllegalArgumentException ex)
        {
            // The tag service's argument errors surface as a publishing failure that keeps the
            // original message and cause.
            throw new PublishingException(ex.getMessage(), new ServerStatusInfo(new TableauErrorCode(882500320), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        }
    }

    private void processDeletedViews(IPendingItemsTracker tracker, IAuthenticatedUser authUser,
                                     HashSet<View> deletedViews)
    {
        // delete any views that are no longer in the workbook
        for (View deletedView : deletedViews)
        {
            // Runs only after every published view has been saved and tagged.
            m_viewDeleteAction.deleteView(authUser, tracker, deletedView.getId());
        }
    }
}
