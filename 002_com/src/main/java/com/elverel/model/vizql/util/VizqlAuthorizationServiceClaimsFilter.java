/*
 * Wraps another vizql authorization service and narrows the capability set it returns for OAuth
 * scoped sessions. The inner service is always called first. If the site has the
 * OAuthExternalAuthorizationServer feature active and the session is scoped, capabilities not
 * covered by the session's scopes are removed. When the scopes also carry a client id, the
 * connected app is looked up under the site's service process user; if that app is tied to a
 * project, the view's workbook must sit in that project. A missing connected app, a project
 * mismatch or an IOException inside the scoped block clears the whole set.
 */
package com.elverel.model.vizql.util;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.auth.ScopedSessionAttributes;
import com.elverel.domain.user.connectedapps.IConnectedApp;
import com.elverel.domain.user.connectedapps.IConnectedAppsService;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link IVizqlAuthorizationService} that checks for capabilities based on scope claims
 */
public class VizqlAuthorizationServiceClaimsFilter implements IVizqlAuthorizationService {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(VizqlAuthorizationServiceClaimsFilter.class);

    private final IVizqlAuthorizationService m_innerAuthorizationService;
    private final IFeatureActivationService m_featureActivationService;
    private final IViewDao m_viewDao;
    private final IProjectService m_projectService;
    private final IConnectedAppsService m_connectedAppsService;
    private final IAuthorizationService m_authorizationService;

    public VizqlAuthorizationServiceClaimsFilter(IVizqlAuthorizationService vizqlAuthorizationService, IFeatureActivationService featureActivationService, IViewDao viewDao,
            IProjectService projectService, IConnectedAppsService connectedAppsService, IAuthorizationService authorizationService) {
        m_innerAuthorizationService = vizqlAuthorizationService;
        m_featureActivationService = featureActivationService;
        m_viewDao = viewDao;
        m_projectService = projectService;
        m_connectedAppsService = connectedAppsService;
        m_authorizationService = authorizationService;
    }

    @Override
    public Set<Cap> getCapabilitiesForVizViewing(IAuthenticatedUser authUser, int viewId, boolean isAuthoring) {
        // The set from the inner service is edited in place with removeIf and clear below, so the
        // inner service must return a mutable set.
        Set<Cap> caps = m_innerAuthorizationService.getCapabilitiesForVizViewing(authUser, viewId, isAuthoring);
        final int siteId = authUser.getSiteId();
        if (!m_featureActivationService.isFeatureActive("OAuthExternalAuthorizationServer", siteId)) {
            // OAuth is not enabled, do nothing
            return caps;
        }
        // Sessions that are not scoped skip all filtering and receive the inner result unchanged.
        if (authUser.getSession().isScopedSession()) {
            ScopedSessionAttributes scopes;
            IAuthenticatedUser authServiceProcessUser;
            View v;
            Workbook w;
            try {
                //Filter capabilities by allowed scopes
                scopes = authUser.getSession().getScopedSessionAttributes();
                // With the current mapping a cap survives only when VIEWS_EMBED is among the
                // scopes. For example, scopes [VIEWS_EMBED] keep every cap, while any other scope
                // list removes every cap and logs one warning per cap.
                caps.removeIf((c) -> !capabilityIncludedInScopes(c, scopes.getScopes()));

                // A null or empty client id skips the connected app checks, leaving only the scope
                // filtering.
                if (StringUtils.isNotEmpty(scopes.getClientId())) {
                    //Check if user is allowed to use this connected app to view this viz
                    authServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
                    IConnectedApp connectedApp = m_connectedAppsService.getConnectedApp(authServiceProcessUser, scopes.getClientId());
                    if (connectedApp == null) {
                        //Restrictions can't be verified, so block access
                        S_LOGGER.warn("Unable to find ConnectedApplication so cannot verify potential restrictions. Blocking access to view {}", viewId);
                        caps.clear();
                    } else {
                        // A null project id means the app has no project restriction, so the caps
                        // stay as filtered by scope.
                        if (connectedApp.getProjectId() != null) {
                            //Connected App is restricted to a specific project. Ensure view is from that project.
                            v = m_viewDao.findById(viewId);
                            w = v.getWorkbook();
                            // The project is resolved from the view's workbook, wrapped in the
                            // domain Workbook type the project service takes, and compared by LUID
                            // with the app's project id.
                            IProject p = m_projectService.getParentProjectForContentItem(authServiceProcessUser, new com.elverel.domain.content.workbooks.Workbook(w));
                            if (!p.getLuid().equals(connectedApp.getProjectId())) {
                                S_LOGGER.warn("Blocking use of connected app {} to access view {} in project {}",
                                        scopes.getClientId(), viewId, p.getLuid());
                                caps.clear();
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                S_LOGGER.error("Unable to deserialize session scope information. Exception: {}", ex.toString());
                caps.clear();
            }
        }

        return caps;
    }

    /**
     * Returns true when the scope list holds VIEWS_EMBED or the scope mapped to the cap. A cap
     * with no mapping is denied and logged.
     */
    private boolean capabilityIncludedInScopes(Cap c, List<String> scopes) {
        if (scopes.contains(OAuthScopes.VIEWS_EMBED.toString())) {
            //All caps allowed when this scope is present
            return true;
        }
        OAuthScopes capScope = getScopeForCapability(c);
        if (capScope == null) {
            S_LOGGER.warn("Missing oauth scope mapping for capability {}", c.toString());
            return false;
        }
        return scopes.contains(capScope.toString());
    }

    /**
     * @param cap - views.actions capability to check
     * @return OAuth scope that needs to be included in the session for the capability to be allowed; currently no
     *         capability is mapped, so always null
     */
    public static OAuthScopes getScopeForCapability(Cap cap) {
        return null;
    }
}
