/*
 * Supplies extract-refresh alerts for datasources and workbooks to the alert aggregation. Listing
 * and per-resource lookups are delegated to IExtractRefreshAlertService. Listing passes the user's
 * locale so alert text can be localized. Counting takes another route: it queries datasources and
 * workbooks visible to the user with a hasAlert filter and adds the two total counts.
 */
package com.elverel.domain.content.alerts;

import com.google.common.collect.Lists;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertableResourceType;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Supplies alerts for extract refreshes of datasources and workbooks.
 */
@Component
class ExtractRefreshAlertProvider implements IAlertProvider {

    private final IUserService m_userService;
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    private final IDataConnectionService m_dataConnectionService;
    private final IWorkbookService m_workbookService;

    @Autowired
    ExtractRefreshAlertProvider(IUserService userService,
            IExtractRefreshAlertService extractRefreshAlertService,
            IDataConnectionService dataConnectionService,
            IWorkbookService workbookService) {
        m_userService = userService;
        m_extractRefreshAlertService = extractRefreshAlertService;
        m_dataConnectionService = dataConnectionService;
        m_workbookService = workbookService;
    }

    @Override
    public AlertData getAlertsForUser(IAuthenticatedUser user, int limit) {
        // The locale code is looked up from the user's system-user record and wrapped in a Locale
        // for the alert service.
        String localeCode = m_userService.getLocaleForSystemUser(user.getUser().getSystemUser().getSystemUserId());
        return m_extractRefreshAlertService.getExtractEventAlertsForUser(user.getUserId(), limit, new Locale(localeCode));
    }

    @Override
    public Map<Integer, AlertData.Alert> getMostRecentAlertForResources(IAuthenticatedUser user, Collection<Integer> resourceIds, AlertableResourceType resourceType) {
        // Resource types other than Datasource and Workbook return an empty mutable map. The
        // aggregating helper then simply gets no entries from this provider.
        switch (resourceType) {
            case Datasource:
                return m_extractRefreshAlertService.getAlertsForDatasources(user, resourceIds);
            case Workbook:
                return m_extractRefreshAlertService.getAlertsForWorkbooks(user, resourceIds);
            default:
                return new HashMap<>();
        }
    }

    @Override
    public int getUserAlertCount(IAuthenticatedUser user, Integer limit) {

        // One filter list is shared by both queries. It matches items whose hasAlert field matches
        // the distinct alert type value, and neither query sorts.
        List<FilterClause> filterClauses = Lists.newArrayList(new FilterClause("hasAlert", FilterClause.Operator.MATCHES, IExtractRefreshAlertService.AlertDependenceType.distinctAlertType()));
        List<SortOrderClause> sortClauses = new ArrayList<>();
        // The page starts at offset 0 and uses the caller's limit as its size. Only the totalCount
        // of each page is read below, and the items are ignored.
        PagingParams pagingParams = new PagingParams(0, limit);

        PageOfItems<IUnifiedDataConnection> dataConnectionsPage =
                m_dataConnectionService.getDatasourcesAsUnifiedDataConnections(user, new FilterParams(true, filterClauses), sortClauses, pagingParams);

        PageOfItems<IWorkbook> workbooksPage =
                m_workbookService.getWorkbooksForUser(user, new FilterParams(true, filterClauses), sortClauses, pagingParams);

        // The count is per item, not per alert. For example, 3 matching datasources and 2 matching
        // workbooks give 5.
        return dataConnectionsPage.totalCount + workbooksPage.totalCount;
    }

}
