package com.elverel.recommendations.datamonitoring;

import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.recommendations.proxies.AuthenticatedUserWrapper;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSessionFactory;
import com.elverel.recommendations.exceptions.UserCannotSeeException;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Factory for creating VQL sessions
 */
@Component
public class DataMonitoringVQLSessionFactory implements IDataMonitoringVQLSessionFactory
{
    /**
     * Creates a new instance of DataMonitoringVQLSessionFactory.
     */
    @Autowired
    public DataMonitoringVQLSessionFactory(IWorkbookService i_workbookService,
                                           WorkbookSessionRenderingService i_workbookSessionRenderingService)
    {
        m_workbookService = i_workbookService;
        m_workbookSessionRenderingService = i_workbookSessionRenderingService;
    }

    /**
     * Creates a new VQL session to connect to the workbook
     * @param i_remoteUser The user used to authenticate the session
     * @param i_serverViewId The view to which we're connecting
     * @throws UserCannotSeeException If the user cannot see the view
     */
    @Override
    public DataMonitoringVQLSession newSession(IRemoteAuthenticatedUser i_remoteUser, int i_serverViewId) throws UserCannotSeeException
    {
        try
        {
            IAuthenticatedUser authenticatedUser = AuthenticatedUserWrapper.getUser(i_remoteUser);
            // The view lookup runs before any session is created, so a user who cannot see the
            // view fails before a session exists.
            IView view = m_workbookService.getView(authenticatedUser, i_serverViewId);

            WorkbookSessionRenderingService.SessionAction session = m_workbookSessionRenderingService.newSessionAction(authenticatedUser);
            // The session is bound to the view only after it is created for the same authenticated
            // user.
            session.setupVQLSessionForView(authenticatedUser.getUser(), view);

            return new DataMonitoringVQLSession(session);
        }
        catch(com.elverel.domain.exceptions.UserCannotSeeException e)
        {
            // The domain exception is rethrown as the recommendations package's own
            // UserCannotSeeException, wrapping the original as its cause.
            throw new UserCannotSeeException(e);
        }
    }

    private final IWorkbookService m_workbookService;
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;
}
