package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.elverel.api.webclient.viewmodels.DataConnectionViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceConnectionDetailViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceNameViewModel;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component that turns the data connections referenced by a flow's output steps into web
 * client view models.
 */
@Component
public class FlowDataConnectionViewModelAdapter
{
    private static final String ID_FILTER_FIELD = "id";

    private final IDataConnectionService m_dataConnectionService;
    private final IAuthorizationService m_authorizationService;
    private final WebClientCommon m_webClientCommon;

    @Autowired
    public FlowDataConnectionViewModelAdapter(final IDataConnectionService dataConnectionService,
                                              final IAuthorizationService authorizationService,
                                              final WebClientCommon webClientCommon)
    {
        m_dataConnectionService = dataConnectionService;
        m_authorizationService = authorizationService;
        m_webClientCommon = webClientCommon;
    }

    /**
     * Builds viewable DataConnectionViewModels for a flow and its output steps. Filters out data connections whose IDs are not referenced by any output step.
     *
     * @param user
     *            who is requesting data
     * @param allFlowOutputSteps
     *            All flow output steps for the Flow we want DataConnection view model for.
     * @param effectiveLocalization
     *            The EffectiveLocalization object to be used
     *
     * @return list of DataConnectionViewModels, representing data connections that belong to any of the flow's output steps.
     */
    public List<DataConnectionViewModel> buildDataConnectionViewModels(final IAuthenticatedUser user,
                                                                       final Set<IFlowOutputStep> allFlowOutputSteps,
                                                                       final LocalizationInfo effectiveLocalization)
    {
        Collection<IUnifiedDataConnection> dataConnections = getUnifiedDataConnections(user, allFlowOutputSteps);
        return convertToDataConnectionViewModel(dataConnections, effectiveLocalization);
    }

    /**
     * Builds viewable DataConnectionViewModels and DatasourceNameViewModels for a flow and its output steps.
     * Filters out data connections whose IDs are not referenced by any output step.
     *
     * @param user                  who is requesting data
     * @param allFlowOutputSteps    All flow output steps for the Flow we want DataConnection view model for.
     * @param effectiveLocalization The EffectiveLocalization object to be used
     *
     * @return a list of DataConnectionViewModels and a list of DatasourceNameViewModels
     * representing data connections belonging to any of the flow's output steps.
     */
    public ImmutablePair<List<DataConnectionViewModel>, List<DatasourceNameViewModel>> buildDataConnectionAndDataSourceViewModels(final IAuthenticatedUser user,
                                                                                                                                  final Set<IFlowOutputStep> allFlowOutputSteps,
                                                                                                                                  final LocalizationInfo effectiveLocalization)
    {
        // Connections are fetched once and reused for both lists, so the connection view models
        // and the datasource name view models always describe the same set.
        Collection<IUnifiedDataConnection> dataConnections = getUnifiedDataConnections(user, allFlowOutputSteps);

        return new ImmutablePair<>(
                convertToDataConnectionViewModel(dataConnections, effectiveLocalization),
                m_webClientCommon.createDatasourceNameViewModels(Lists.newArrayList(dataConnections)));
    }

    private Collection<IUnifiedDataConnection> getUnifiedDataConnections(final IAuthenticatedUser user,
                                                                         final Set<IFlowOutputStep> allFlowOutputSteps)
    {

        // Connections are read as the service process user of the requesting user's site, not as
        // the requesting user; the user only supplies the site ID.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Get all distinct data connection IDs referenced by flow output steps. NOTE: Multiple data connection IDs can be referenced by an output step.
        Set<Integer> dataConnectionIds = allFlowOutputSteps.stream()
                .flatMap(outputStep -> outputStep.getAllDataConnectionIds().stream())
                .collect(Collectors.toSet());

        // Get the list of data connections corresponding to the data connection IDs referenced by flow output steps.
        FilterParams filterParams = getFilterParamsForDataConnectionIds(dataConnectionIds);
        // Asks for one page from offset 0 with Integer.MAX_VALUE as its size, so only itemsInPage
        // is read and no further page is ever requested.
        return m_dataConnectionService.getDataConnections(serviceProcessUser, filterParams, null, new PagingParams(0, Integer.MAX_VALUE))
                .itemsInPage;
    }

    /**
     * Builds a single "id IN (...)" clause over unified data connection IDs, which the service
     * maps from the plain data connection IDs. The filter matches the mapped IDs, not the input
     * ones: input {3, 7} mapped to, say, 12 and 15 gives id IN ["12", "15"].
     */
    FilterParams getFilterParamsForDataConnectionIds(final Set<Integer> dataConnectionIds)
    {
        // Mapped IDs are converted to strings because that is the form the filter clause values
        // take here.
        List<String> unifiedDataConnectionIds = m_dataConnectionService.getUnifiedDataConnectionIdsFromDataConnectionIds(dataConnectionIds)
                .stream()
                .map(String::valueOf)
                .collect(Collectors.toList());

        final FilterClause filterClause = new FilterClause(ID_FILTER_FIELD, FilterClause.Operator.IN, unifiedDataConnectionIds);
        final List<FilterClause> filterClauses = new ArrayList<>();
        filterClauses.add(filterClause);

        return new FilterParams(true, filterClauses);
    }

    /**
     * One view model per connection, in the collection's iteration order. Each gets a detail view
     * model and a localized type name, and both boolean flags are always false.
     */
    List<DataConnectionViewModel> convertToDataConnectionViewModel(final Collection<IUnifiedDataConnection> unifiedDatasources,
                                                                   final LocalizationInfo effectiveLocalization)
    {
        return unifiedDatasources.stream()
                .map(ud ->
                {
                    // Create data connection detail view model
                    DatasourceConnectionDetailViewModel dcdvm = m_webClientCommon.createDatasourceConnectionDetailViewModel(ud, null, null, Optional.empty());

                    // The type name is localized for the DB class using the language code; a null
                    // effectiveLocalization throws a NullPointerException here.
                    String name = m_dataConnectionService.getFriendlyConnectionTypeName(ud.getDBClass(), effectiveLocalization.getLanguageCode());
                    // Create data connection view model
                    DataConnectionViewModel dcvm = new DataConnectionViewModel(ud, false, false);
                    dcvm.setDatasourceConnectionDetails(dcdvm);
                    dcvm.setConnectionTypeDisplayName(name);
                    return dcvm;
                })
                .collect(Collectors.toList());
    }
}
