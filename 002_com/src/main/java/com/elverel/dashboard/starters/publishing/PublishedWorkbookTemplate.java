/*
 * A handle on a newly published workbook, bound to the user who published it. Each getter calls
 * the workbook, site or scheduling service with that user and the workbook's id on every call.
 * Nothing is cached, so results reflect the service state at the moment of the call.
 */
package com.elverel.dashboard.starters.publishing;

import com.elverel.core.controller.EditViewUrlHelper;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public class PublishedWorkbookTemplate {

    private IAuthenticatedUser m_user;
    private IWorkbook m_workbook;
    private IWorkbookService m_workbookService;
    private ISchedulingService m_schedulingService;
    private IDataConnectionService m_dataConnectionService;
    private ISiteService m_siteService;

    public PublishedWorkbookTemplate(
            IAuthenticatedUser user, IWorkbook workbook, IWorkbookService workbookService,
            IKeychainService keychainService, ISchedulingService schedulingService,
            IDataConnectionService dataConnectionService, ISiteService siteService) {
        m_user = user;
        m_workbook = workbook;
        m_workbookService = workbookService;
        m_schedulingService = schedulingService;
        m_dataConnectionService = dataConnectionService;
        m_siteService = siteService;
    }

    /**
     * Schedules an extract task for this workbook on the user's site with the given credential id,
     * and returns the id of the background job.
     */
    public Integer startExtractRefreshToRetrieveUsersOwnData(Integer credentialId) {
        IBackgroundJob backgroundJob =
                m_schedulingService.runStartersExtractTask(m_user, m_workbook.getId(), m_workbook.getName(),
                        m_user.getSiteId(), credentialId);
        return backgroundJob.getId();
    }

    public IView getDefaultView() {
        return m_workbookService.getDefaultView(m_user, m_workbook.getId());
    }

    /**
     * Builds the URL from the site prefix, the repository URL and the default view's sheet id.
     * This makes two service lookups: one for the default view and one for the site.
     */
    public String getEditUrl() {
        String defaultSheetId = getDefaultView().getSheetId();
        String repoUrl = m_workbook.getRepositoryUrl();
        String sitePrefix = getSite().getPrefix();
        return EditViewUrlHelper.getEditViewUrl(sitePrefix, repoUrl, defaultSheetId);
    }

    public String getViewUrl() {
        // Each call looks up the default view again through the workbook service.
        return getDefaultView().getPath();
    }

    public int getId() {
        return m_workbook.getId();
    }

    public String getName() {
        return m_workbook.getName();
    }

    public List<IDataConnection> getDataConnections() {
        return m_workbookService.getDataConnectionsForWorkbook(m_user, m_workbook.getId());
    }

    private ISite getSite() {
        return m_siteService.getSite(m_user, m_user.getSiteId());
    }
}
