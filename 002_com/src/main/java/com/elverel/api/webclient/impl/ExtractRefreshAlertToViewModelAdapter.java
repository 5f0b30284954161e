/*
 * Converts extract alerts of the increment, refresh and create types into an alert list view
 * model. The alert classifier calls shouldAdapt to route each alert here, then passes the whole
 * batch to adapt. adapt collects the distinct datasource ids and impacted workbook ids, and loads
 * their data connections and workbooks with one service call each. It then builds id/name view
 * models, plus a map of published connections that the alert conversion uses. The total count is
 * the number of alerts converted.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.api.webclient.viewmodels.AlertListViewModel;
import com.elverel.api.webclient.viewmodels.AlertViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ExtractRefreshAlertToViewModelAdapter implements IAlertViewModelAdapter {
    /**
     * Alerts of any other type fall through to later adapters in the classifier's list, because it
     * stops at the first adapter that accepts an alert.
     */
    private static final Set<AlertType> ALERT_TYPES_TO_ADAPT = ImmutableSet.of(AlertType.IncrementExtract, AlertType.RefreshExtract, AlertType.CreateExtracts);
    private final IDataConnectionService m_dataConnectionService;
    private final WebClientCommon m_webClientCommon;
    private final CommonAppService m_commonAppService;

    @Autowired
    ExtractRefreshAlertToViewModelAdapter(IDataConnectionService dataConnectionService,
                                          WebClientCommon webClientCommon,
                                          CommonAppService commonAppService) {
        m_dataConnectionService = dataConnectionService;
        m_webClientCommon = webClientCommon;
        m_commonAppService = commonAppService;
    }

    @Override
    public boolean shouldAdapt(AlertData.Alert alert) {
        return ALERT_TYPES_TO_ADAPT.contains(alert.alertType);
    }

    @Override
    public AlertListViewModel adapt(List<AlertData.Alert> alerts) {
        // The sets remove duplicates, so several alerts that share a datasource or workbook cause
        // only one lookup per id. Alerts with a null datasourceId add nothing here.
        Set<Integer> datasourceIds = Sets.newHashSet();
        Set<Integer> workbookIds = Sets.newHashSet();

        for (AlertData.Alert alert : alerts) {
            if (alert.datasourceId != null) {
                datasourceIds.add(alert.datasourceId);
            }
            // Each alert must carry a non-null impactedWorkbookIds collection, and every id in it
            // is added.
            workbookIds.addAll(new ArrayList<>(alert.impactedWorkbookIds));
        }

        Collection<IUnifiedDataConnection> unifiedDataConnectionList = m_dataConnectionService.createUnifiedDataConnectionListByPublishedDatasourceId(datasourceIds);
        Map<Integer, IWorkbook> idToWorkbookMap = m_commonAppService.createIdToWorkbookMap(workbookIds);

        Map<Integer, IUnifiedDataConnection> publishedIdToDataConnectionMap = Maps.newHashMap();
        List<IdNameViewModel> datasourceViewModels = new ArrayList<>();
        // Every returned connection gets a datasource view model, but only published datasources
        // go into the map. They are keyed by getParentId rather than getId, and that key is what
        // the alert conversion looks up.
        for (IUnifiedDataConnection dataConnection : unifiedDataConnectionList) {
            datasourceViewModels.add(new IdNameViewModel(dataConnection.getId(), dataConnection.getName()));
            if (dataConnection.isPublishedDatasource()) {
                publishedIdToDataConnectionMap.put(dataConnection.getParentId(), dataConnection);
            }
        }

        List<IdNameViewModel> workbookViewModels = idToWorkbookMap.values().stream()
                .map(workbook -> new IdNameViewModel(workbook.getId(), workbook.getName()))
                .collect(Collectors.toList());

        // This count covers only the alerts converted here; the classifier adds the counts of all
        // adapters together through addCount.
        List<AlertViewModel> alertList = m_webClientCommon.convertAlertsToAlertViewModels(alerts, publishedIdToDataConnectionMap);
        return new AlertListViewModelBuilder()
                .withTotalCount(alertList.size())
                .addAlerts(alertList)
                .addDatasources(datasourceViewModels)
                .addWorkbooks(workbookViewModels)
                .build();
    }
}
