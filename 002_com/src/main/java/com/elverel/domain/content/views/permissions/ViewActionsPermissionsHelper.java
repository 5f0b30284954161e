/*
 * Decides which content actions a user may perform on a view, either one action at a time or as a
 * full action-to-boolean map for one or many views. Each supported action maps to a check object,
 * filled once after construction. A single-action call loads the user's capabilities for that view
 * and the view's site, then asks that action's check. The batch path fetches capabilities for all
 * views in one authorization call and the site once, then runs every check for every view. Checks
 * are inner classes, so they reach the helper's authorization, feature and location services.
 */
package com.elverel.domain.content.views.permissions;

import com.google.common.collect.Maps;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.BaseActionsPermissionsHelper;
import com.elverel.domain.content.CapabilityChecks;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.UserVisibilitySensitiveActionChecks;
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ViewActionsPermissionsHelper extends BaseActionsPermissionsHelper implements IContentActionsPermissions {

    private static final String STORY_SHEET_TYPE = "story";
    private static final String DASHBOARD_SHEET_TYPE = "dashboard";

    private final ISiteService m_siteService;
    private final IViewDao m_viewDao;
    private final IFeatureActivationService m_featureActivationService;
    private final ILocationService m_locationService;

    @Autowired
    public ViewActionsPermissionsHelper(final IAuthorizationService authorizationService,
                                        final ISiteService siteService,
                                        final IViewDao viewDao,
                                        final IFeatureActivationService featureActivationService,
                                        @Lazy final ILocationService locationService) {
        // The base class receives the same three services; the helper also keeps its own
        // references to the feature and location services for the inner checks.
        super(authorizationService, featureActivationService, locationService);
        m_siteService = siteService;
        m_viewDao = viewDao;
        m_featureActivationService = featureActivationService;
        m_locationService = locationService;
    }

    /**
     * Action-to-check table; an action not added in initializeActionPermissionCheckers has no
     * check, and lookups for it return null.
     */
    private Map<ContentAction, IViewActionPermissionsCheck> m_actionPermissionCheckers = Maps.newHashMap();

    /**
     * Runs once after injection. Enable and disable acceleration get separate
     * DataAccelerationCheck instances with identical rules, and tagging requires read on the view
     * plus add_tag, which ViewTaggingActionCheck checks separately.
     */
    @PostConstruct
    public void initializeActionPermissionCheckers() {
        m_actionPermissionCheckers.put(ContentAction.DELETE, new ViewCapabilityChecks(Collections.singletonList(Cap.delete)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS, new ViewCapabilityChecks(Collections.singletonList(Cap.change_permissions)));
        m_actionPermissionCheckers.put(ContentAction.ADD_REMOVE_TAGS, new ViewTaggingActionCheck(Collections.singletonList(Cap.read)));
        m_actionPermissionCheckers.put(ContentAction.LAUNCH_WEB_AUTHORING, new ViewLaunchWebAuthoringCheck(Collections.singletonList(Cap.web_authoring)));
        m_actionPermissionCheckers.put(ContentAction.ADD_COMMENT, new ViewCapabilityChecks(Collections.singletonList(Cap.add_comment)));
        m_actionPermissionCheckers.put(ContentAction.VIEW_COMMENTS, new ViewCapabilityChecks(Collections.singletonList(Cap.view_comments)));
        m_actionPermissionCheckers.put(ContentAction.SEND_EMAIL, new ViewSendEmailChecks());
        m_actionPermissionCheckers.put(ContentAction.SHARE, new ViewShareCheck());
        m_actionPermissionCheckers.put(ContentAction.WHO_HAS_SEEN_THIS_VIEW, new WhoHasSeenThisViewCheck());
        m_actionPermissionCheckers.put(ContentAction.ENABLE_ACCELERATION, new DataAccelerationCheck());
        m_actionPermissionCheckers.put(ContentAction.DISABLE_ACCELERATION, new DataAccelerationCheck());
    }

    /**
     * Service-process users get true before any lookup, whatever the action. For others, the
     * action must be registered, since its check is called directly on the map result;
     * capabilities and site are fetched fresh on every call.
     */
    public boolean canPerformAction(final ContentAction action, final IAuthenticatedUser user, final View view) {
        if (user.isServiceProcessUser()) {
            return true;
        }

        final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, view.getId(), AuthorizableType.VIEW);
        final ISite site = m_siteService.getSite(user, view.getSiteId());

        return m_actionPermissionCheckers.get(action).isAllowed(user, capabilitiesMap, view, site);
    }

    @Override
    public boolean isActionEnabled(ContentAction action) {
        // Only DataAccelerationCheck can return false here; every other check always reports
        // enabled.
        return m_actionPermissionCheckers.get(action).isEnabled();
    }

    @Override
    public boolean canPerformAction(final ContentAction action, final IAuthenticatedUser user, int viewId) {
        // The view is looked up within the user's own site, and the delegate reads its id, so
        // viewId must name a view in that site.
        final View view = m_viewDao.findBySiteIdAndId(user.getSiteId(), viewId);
        return canPerformAction(action, user, view);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.VIEW;
    }

    public Map<ContentAction, Boolean> getActionsMap(final IAuthenticatedUser user, final View view) {
        // Wraps the view in a one-element set and picks its entry out of the batch result, so
        // single and batch callers get the same map.
        return getActionsMap(user, Collections.singleton(view)).get(view.getId());
    }

    public Map<Integer, Map<ContentAction, Boolean>> getActionsMap(final IAuthenticatedUser user, final Collection<View> views) {
        // Empty input returns early, skipping the authorization and site calls.
        if (views.isEmpty()) {
            return Collections.emptyMap();
        }

        final List<Integer> viewIds = views.stream()
            .map(View::getId)
            .collect(Collectors.toList());

        // One authorization call covers all ids; a view with no entry in the result passes a null
        // capability map to its checks.
        final Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> viewIdToCapabilitiesMap =
            m_authorizationService.getUserCapabilitiesForContents(user, AuthorizableType.VIEW, viewIds);

        // The site comes from the user here, whereas the single-action path uses the view's site
        // id; every view in the batch is checked against this one site.
        final ISite site = m_siteService.getSite(user);

        final Map<Integer, Map<ContentAction, Boolean>> viewIdToActions = Maps.newHashMap();

        // Results are keyed by view id, so duplicate views overwrite the earlier entry; views 7
        // and 9 give {7: {DELETE: …, SHARE: …}, 9: {…}}.
        for (final View view : views) {
            final Map<ContentAction, Boolean> actions = buildActionPermissionsFromViewCapabilities(
                user,
                viewIdToCapabilitiesMap.get(view.getId()),
                view,
                site
            );
            viewIdToActions.put(view.getId(), actions);
        }

        return viewIdToActions;
    }

    private Map<ContentAction, Boolean> buildActionPermissionsFromViewCapabilities(
        final IAuthenticatedUser user, final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap,
        final View view, final ISite site) {

        final Map<ContentAction, Boolean> actions = Maps.newHashMap();

        // Every registered action gets an entry; isEnabled is not consulted, so acceleration
        // actions appear as false while their feature flag is off.
        for (Map.Entry<ContentAction, IViewActionPermissionsCheck> entry : m_actionPermissionCheckers.entrySet()) {
            actions.put(entry.getKey(), entry.getValue().isAllowed(user, capabilitiesMap, view, site));
        }

        return actions;
    }

    /**
     * isAllowed receives a precomputed capability map so batch callers avoid per-view
     * authorization calls; isEnabled says whether the action is switched on at all.
     */
    interface IViewActionPermissionsCheck {
        boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, View view, ISite site);
        boolean isEnabled();
    }

    /**
     * Allows the action when CapabilityChecks accepts the capability map for the listed
     * capabilities; user, view and site are ignored.
     */
    class ViewCapabilityChecks extends CapabilityChecks implements IViewActionPermissionsCheck {

        public ViewCapabilityChecks(final List<Cap> capababilities) {
            super(capababilities, ViewActionsPermissionsHelper.this.m_authorizationService);
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, View view, ISite site) {
            return isAllowed(capabilitiesMap);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    class ViewTaggingActionCheck extends CapabilityChecks implements IViewActionPermissionsCheck {
        public ViewTaggingActionCheck(final List<Cap> capababilities) {
            super(capababilities, ViewActionsPermissionsHelper.this.m_authorizationService);
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, View view, ISite site) {
            // Besides read on the view, add_tag must be held, checked through a separate
            // authorization call that passes the user's own id rather than the view's.
            return isAllowed(capabilitiesMap) && m_authorizationService.userHasCapability(user, user.getUserId(), Cap.add_tag);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    class ViewLaunchWebAuthoringCheck extends CapabilityChecks implements IViewActionPermissionsCheck {
        public ViewLaunchWebAuthoringCheck(final List<Cap> capababilities) {
            super(capababilities, ViewActionsPermissionsHelper.this.m_authorizationService);
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, View view, ISite site) {
            // The user, site and capability tests run first with short-circuit evaluation, so the
            // location lookup happens only when all three pass.
            boolean isWebAuthoringAllowed = canUserAuthorOnWeb(user) && site.isAuthoringEnabled() && isAllowed(capabilitiesMap);

            if(!isWebAuthoringAllowed) {
                return false;
            }

            // The writeable-container test is made on the view's workbook, not on the view itself.
            return m_locationService.isContentInWriteableContainer(
                user,
                new ContentParams(view.getWorkbook().getId(), ContentType.WORKBOOK)
            );
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    class ViewSendEmailChecks extends UserVisibilitySensitiveActionChecks implements IViewActionPermissionsCheck {
        public ViewSendEmailChecks() {
            // Requires write, with the decision made by UserVisibilitySensitiveActionChecks, which
            // also receives the user.
            super(ViewActionsPermissionsHelper.this.m_authorizationService, Collections.singletonList(Cap.write));
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas, View view, ISite site) {
            return isAllowed(user, capabilitiesUserHas);
        }
    }

    class ViewShareCheck implements IViewActionPermissionsCheck {
        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, View view, ISite site) {
            // Refused when the view's workbook lies in a personal space on this site; capabilities
            // play no part.
            return !isContentInPersonalSpace(user, ContentType.WORKBOOK, view.getWorkbookId(), site.getId());
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    class WhoHasSeenThisViewCheck implements IViewActionPermissionsCheck {
        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, View view, ISite site) {
            // Same rule as sharing: refused when the view's workbook lies in a personal space on
            // this site.
            return !isContentInPersonalSpace(user, ContentType.WORKBOOK, view.getWorkbookId(), site.getId());
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    class DataAccelerationCheck implements IViewActionPermissionsCheck {
        @Override
        public boolean isEnabled() {
            // Reads the feature flag on every call rather than caching it.
            return m_featureActivationService.isFeatureActive("WorkbookAccelerationUIEnabled");
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas, View view, ISite site) {
            // Repeats the feature-flag test so the batch map, which skips isEnabled, still denies
            // the action while the flag is off; otherwise isAdminOrResourceOwner decides from the
            // view's owner id and the site id.
            return isEnabled() && isAdminOrResourceOwner(user, view.getOwnerId(), site.getId());
        }
    }
}
