/*
 * Collects the update instants that bear on a view: the view itself, each datasource of its
 * workbook, and each published datasource listed for the view. Each instant is wrapped as a
 * ViewChange of the matching type. The public method unwraps remote users and delegates to a
 * package-visible overload that tests can call with local users directly.
 */
package com.elverel.recommendations.datamonitoring;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.recommendations.proxies.AuthenticatedUserWrapper;
import com.elverel.recommendations.datamonitoring.interfaces.IViewChange;
import com.elverel.recommendations.datamonitoring.interfaces.IViewChangeFetcher;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ViewChangeFetcher implements IViewChangeFetcher {

    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;

    @Autowired
    public ViewChangeFetcher(IDatasourceService datasourceService, IWorkbookService workbookService) {
        m_datasourceService = datasourceService;
        m_workbookService = workbookService;
    }

    /*
        Return the last update times of the view and of the embedded and published datasources it uses.
     */
    public Set<IViewChange> getLastViewChanges(IRemoteAuthenticatedUser serviceProcessUser, IRemoteAuthenticatedUser viewUser,
            ViewIdentifier viewIdentifier) {
        // The two users play different roles downstream: the service process user only lists
        // published datasource ids, while the view user reads the view and every datasource.
        IAuthenticatedUser authServiceProcessUser = AuthenticatedUserWrapper.getUser(serviceProcessUser);
        IAuthenticatedUser authViewUser = AuthenticatedUserWrapper.getUser(viewUser);
        return getLastViewChanges(authServiceProcessUser, authViewUser, viewIdentifier);
    }



    @VisibleForTesting
    Set<IViewChange> getLastViewChanges(IAuthenticatedUser authServiceProcessUser, IAuthenticatedUser authViewUser, ViewIdentifier viewIdentifier) {
        // A HashSet of ViewChange merges entries with equal identifier, timestamp and type: two
        // embedded datasources last updated at the same instant yield a single
        // EMBEDDED_DATASOURCE_CHANGE entry.
        Set<IViewChange> result = new HashSet<>();

        final IView view = m_workbookService.getView(authViewUser, viewIdentifier.getServerViewId());
        result.add(new ViewChange(viewIdentifier, view.getUpdatedAt().toInstant(), IViewChange.ChangeType.VIEW_CHANGE));

        // These datasources are keyed by the view's workbook id rather than by the view id.
        for (IDatasource datasource : m_datasourceService.getDatasourcesForWorkbook(authViewUser, view.getWorkbookId())) {
            result.add(new ViewChange(viewIdentifier, datasource.getUpdatedAt().toInstant(), IViewChange.ChangeType.EMBEDDED_DATASOURCE_CHANGE));
        }

        // Published datasource ids are listed by view id under the service process user, then each
        // one is loaded under the view user.
        for (Integer datasourceId : m_datasourceService.getPublishedDatasourceIdsForViewId(authServiceProcessUser, viewIdentifier.getServerViewId())) {
            IDatasource datasource = m_datasourceService.getDatasource(authViewUser, datasourceId);
            result.add(new ViewChange(viewIdentifier, datasource.getUpdatedAt().toInstant(), IViewChange.ChangeType.PUBLISHED_DATASOURCE_CHANGE));
        }
        return result;
    }
}
