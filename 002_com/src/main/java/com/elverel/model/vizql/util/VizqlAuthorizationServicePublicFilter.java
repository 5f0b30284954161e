/*
 * Wraps another vizql authorization service. When the public.enabled config flag is set, it
 * answers non-authoring requests with a fixed set of viewing capabilities instead of calling the
 * inner service. Authoring requests, and servers without the flag, go straight to the inner
 * service. In a fixed-set answer, users who are neither admin nor workbook owner lose the data
 * access caps when the workbook's view options disallow data access.
 */
package com.elverel.model.vizql.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.publicservice.viewoption.ViewOptions;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.util.HashSet;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link IVizqlAuthorizationService} that checks for capabilities on vizzes published to a public
 * site.
 */
public class VizqlAuthorizationServicePublicFilter implements IVizqlAuthorizationService {

    private final IVizqlAuthorizationService m_innerVizqlAuthorizationService;
    private final IUserService m_userService;
    private final IViewOptionService m_viewOptionService;
    private final IAppConfig m_appConfig;
    private final IViewDao m_viewDao;

    /**
     * These are the capabilities granted for viewing on a public site. The set is immutable and
     * shared across calls, so each call works on its own copy.
     */
    private final Set<Cap> m_publicVizViewCaps = ImmutableSet.of(
            Cap.url_link,
            Cap.share_view,
            Cap.read,
            Cap.export_data,
            Cap.filter,
            Cap.export_image,
            Cap.highlight,
            Cap.export_xml,
            Cap.tooltip,
            Cap.view_comments,
            Cap.select,
            Cap.add_comment,
            Cap.vud,
            Cap.explain_data
    );

    public VizqlAuthorizationServicePublicFilter(
            IVizqlAuthorizationService vizqlAuthorizationService,
            IUserService userService,
            IViewOptionService viewOptionService, IViewDao viewDao, IAppConfig appConfig) {
        m_innerVizqlAuthorizationService = vizqlAuthorizationService;
        m_userService = userService;
        m_viewOptionService = viewOptionService;
        m_viewDao = viewDao;
        m_appConfig = appConfig;
    }

    /**
     * Runs in a read-only transaction that no Exception thrown inside marks for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public Set<Cap> getCapabilitiesForVizViewing(IAuthenticatedUser authUser, int viewId, boolean isAuthoring) {
        if (!m_appConfig.getBool("public.enabled")) {
            return m_innerVizqlAuthorizationService.getCapabilitiesForVizViewing(authUser, viewId, isAuthoring);
        }

        if (isAuthoring) { //even in a public site, an authoring user should do what this service would have normally allowed
            return m_innerVizqlAuthorizationService.getCapabilitiesForVizViewing(authUser, viewId, isAuthoring);
        }

        View view = m_viewDao.findById(viewId);
        Workbook workbook = view.getWorkbook();
        final IUser user = authUser.getUser();

        // Copied into a HashSet because removeAll on the ImmutableSet would throw
        // UnsupportedOperationException.
        Set<Cap> publicVizViewCaps = new HashSet<>(m_publicVizViewCaps);
        boolean userIsAdminOrWorkbookOwner = user.isAdmin() || workbook.getOwnerId().equals(user.getId());

        if (!userIsAdminOrWorkbookOwner) {
            ViewOptions viewOptions = m_viewOptionService.getViewOptionsForWorkbook(workbook.getId());
            //capabilities for this view that will be removed if user is not the workbook owner and
            //workbook has data access turned off
            Set<Cap> viewOptionsCaps = Sets.newHashSet(Cap.vud, Cap.export_data, Cap.export_xml);

            // Example: a viewer who is neither admin nor owner, on a workbook with data access
            // off, gets the 14 caps minus vud, export_data and export_xml, which leaves 11. Admins
            // and owners always get all 14.
            if (!viewOptions.allowDataAccess) {
                publicVizViewCaps.removeAll(viewOptionsCaps);
            }
        }

        return publicVizViewCaps;
    }
}
