/*
 * Removes one view and the records tied to it: subscriptions, default and customized views, shared
 * content, usage stats, permissions, tags, exports, the search index entry and change observers.
 * deleteView is the entry point. It loads the view first, then calls each collaborator in turn and
 * deletes the view row only after its dependents. Of the calls that take a user, all except
 * subscription removal run as the site's service-process user. The private helper destroys
 * customized views one at a time through the data service.
 */
package com.elverel.domain.content.views;

import com.google.common.collect.Lists;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.customizedviews.CustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.customizedviews.dao.ICustomizedViewDao;
import com.elverel.domain.content.customizedviews.dao.IUserDefaultCustomizedViewDao;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.views.metadata.IViewChangeMetadata;
import com.elverel.domain.content.views.observers.ViewChangesObservationSupport;
import com.elverel.domain.content.views.usage.IViewUsageStatRecorder;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.ISheetExportDeletionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class WorkbookViewDeleteAction {

    private final IAuthorizationService m_authorizationService;
    private final ISubscriptionService m_subscriptionService;
    private final IUserDefaultCustomizedViewDao m_userDefaultCustomizedViewDao;
    private final ISharedViewContentService m_sharedViewContentService;
    private final IViewUsageStatRecorder m_viewUsageRecorder;
    private final ITagService m_tagService;
    private final ISheetExportDeletionService m_sheetExportDeletionService;
    private final IViewDao m_viewDao;
    private final ICustomizedViewDao m_customizedViewDao;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final ISiteService m_siteService;
    private final ViewChangesObservationSupport m_viewChangeObservers;

    @Autowired
    public WorkbookViewDeleteAction(
            IAuthorizationService authorizationService,
            ISubscriptionService subscriptionService,
            IUserDefaultCustomizedViewDao userDefaultCustomizedViewDao,
            ISharedViewContentService sharedViewContentService,
            IViewUsageStatRecorder viewUsageRecorder,
            ITagService tagService,
            ISheetExportDeletionService sheetExportDeletionService,
            IViewDao viewDao,
            ICustomizedViewDao customizedViewDao,
            ICustomizedViewDataService customizedViewDataService,
            ISiteService siteService,
            @Lazy ViewChangesObservationSupport viewChangesObservationSupport) {
        m_authorizationService = authorizationService;
        m_subscriptionService = subscriptionService;
        m_userDefaultCustomizedViewDao = userDefaultCustomizedViewDao;
        m_sharedViewContentService = sharedViewContentService;
        m_viewUsageRecorder = viewUsageRecorder;
        m_tagService = tagService;
        m_sheetExportDeletionService = sheetExportDeletionService;
        m_viewDao = viewDao;
        m_customizedViewDao = customizedViewDao;
        m_customizedViewDataService = customizedViewDataService;
        m_siteService = siteService;
        m_viewChangeObservers = viewChangesObservationSupport;
    }

    /**
     * viewId must name an existing view, because its site id and entity are read before anything
     * is deleted. The given tracker collects the search-index removal alongside the direct
     * deletions.
     */
    public void deleteView(IAuthenticatedUser user, IPendingItemsTracker pendingItemsTracker, int viewId) {
        // The entity is loaded up front so it is still available for building the delete metadata
        // after its row is gone.
        View view = m_viewDao.findById(viewId);
        // Record all view-related things for deletion as the ServiceProcess user
        IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(view.getSiteId());
        // Subscriptions are removed on behalf of the requesting user, the only user-taking call
        // here not made as the service-process user. The id is wrapped in a one-element list to
        // fit the bulk method.
        m_subscriptionService.deleteViewAndCustomizedViewSubscriptions(user, Lists.newArrayList(viewId));
        m_userDefaultCustomizedViewDao.deleteByView(viewId);

        // Customized views whose view or start view is this one are destroyed before the shared
        // content, stats and permissions that refer to the view are removed.
        deleteCustomizedViewsByView(viewId);
        m_sharedViewContentService.deleteByBaseViewId(serviceProcessUser, viewId);
        m_viewUsageRecorder.deleteViewsStatsByView(serviceProcessUser, viewId);
        m_authorizationService.deletePermissionsForContent(serviceProcessUser, AuthorizableType.VIEW, viewId);
        m_tagService.removeTaggingByContent(viewId, ContentType.VIEW);
        // Clear the view export as well
        m_sheetExportDeletionService.deleteByViewId(viewId);
        // delete the view
        m_viewDao.deleteById(viewId);
        // schedule the view for removal from the search index
        pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.VIEW, IPendingSearchUpdate.IndexOperation.DELETE, viewId);

        // The site luid is looked up for the service-process user of the view's site. It goes into
        // the delete metadata with the entity loaded before deletion.
        String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(serviceProcessUser);
        IViewChangeMetadata viewChangeMetadata = ViewChangesObservationSupport
                .buildViewChangeMetaDataForDelete(serviceProcessUser, siteLuid, view);
        // Observer notification is handed to the after-commit path of the observation support, as
        // the last step after every deletion and the index update have been issued.
        m_viewChangeObservers.notifyObserversAfterTransactionCommit(viewChangeMetadata);
    }

    /**
     * Destroys all CustomizedViews whose view or start view is the given View.
     *
     * @param viewId the View id
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void deleteCustomizedViewsByView(int viewId) {
        // An empty result leaves nothing to destroy. Each entity is converted only to read its id,
        // and destruction goes through the data service, not the DAO.
        List<CustomizedViewEntity> customizedViews = m_customizedViewDao.findByViewOrStartView(viewId);

        for (CustomizedViewEntity customizedViewEntity : customizedViews) {
            ICustomizedView customizedView = CustomizedView.toICustomizedView(customizedViewEntity);
            m_customizedViewDataService.destroyCustomizedView(customizedView.getId());
        }
    }

}
