/*
 * Serves table relevance recommendations: it calls a remote table relevance service over gRPC on
 * behalf of the authenticated user, then converts the protobuf reply into JAXB view models built
 * through ObjectFactory. The public method makes the call and passes the inner
 * TableRelevanceResponse to a chain of converters, one per message type. These descend from the
 * response to ranked tables, their join relations, clauses and expressions. Relations and
 * expressions are converted recursively, so the view model tree matches the nesting of the
 * protobuf messages. Any failure of the remote call becomes Return404Exception, and conversion
 * makes no remote calls.
 */
package com.elverel.api.clientxml.impl;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.channels.IManagedChannelPairFactory;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.elverel.api.clientxml.IClientXmlRecommendationsAppService;
import com.elverel.api.clientxml.viewmodels.JoinExpressionResponseViewModel;
import com.elverel.api.clientxml.viewmodels.JoinRelationResponseViewModel;
import com.elverel.api.clientxml.viewmodels.ObjectFactory;
import com.elverel.api.clientxml.viewmodels.RankedTableViewModel;
import com.elverel.api.clientxml.viewmodels.TableRelevanceRecommendationsViewModel;
import com.elverel.api.support.LocalHostPreferredServiceDiscovery;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.recommendations.protobuf.JoinClauseResponseOuterClass;
import com.elverel.domain.recommendations.protobuf.JoinExpressionResponseOuterClass;
import com.elverel.domain.recommendations.protobuf.JoinRelationResponseOuterClass;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceOuterClass;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClientXmlRecommendationsAppService implements IClientXmlRecommendationsAppService {

    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlRecommendationsAppService.class);

    private final ObjectFactory m_objectFactory = new ObjectFactory();

    /**
     * Proxy client for the remote service, fixed at construction; it is either built from service
     * discovery or injected directly for tests.
     */
    private final IRemoteTableRelevanceService m_tableRelevanceService;

    @Autowired
    public ClientXmlRecommendationsAppService(IAppConfig app,
                                              IServiceDiscovery defaultServiceDiscovery,
                                              IWorkerIdentityService workerIdentityService,
                                              IManagedChannelPairFactory managedChannelPairFactory) {
        // Wraps the injected discovery in LocalHostPreferredServiceDiscovery and builds its own
        // ChannelCache and ProxyClientFactory over it, using the application's properties, so this
        // service's client resolves endpoints through that wrapper.
        LocalHostPreferredServiceDiscovery localPreferredServiceDiscovery = new LocalHostPreferredServiceDiscovery(app,
                defaultServiceDiscovery, workerIdentityService, managedChannelPairFactory);
        ProxyClientFactory localPreferredClientFactory = new ProxyClientFactory(new ChannelCache(managedChannelPairFactory,
                localPreferredServiceDiscovery), app.getAllProperties());
        m_tableRelevanceService = localPreferredClientFactory.createClient(IRemoteTableRelevanceService.class);
    }

    /**
     * Test entry point that skips discovery and channel setup and uses the given client as it is.
     */
    @VisibleForTesting
    ClientXmlRecommendationsAppService(IRemoteTableRelevanceService tableRelevanceService) {
        m_tableRelevanceService = tableRelevanceService;
    }
    
    /**
     * @param user The authenticated user.
     * @param queryValuesMap Map of query parameters.
     * @param knownTables List of known tables.
     * @return The ranked list of table relevance recommendations.
     */
    @Override
    public JAXBElement<TableRelevanceRecommendationsViewModel> getTableRelevanceRecommendations(IAuthenticatedUser user, Map<String, String> queryValuesMap, List<String> knownTables) {
        m_logger.info("Starting gRPC call and service discovery in getTableRelevanceRecommendations");
        // Only the nested TableRelevanceResponse of the reply is used; the rest of
        // GetTableRelevanceResponse is ignored.
        TableRelevanceServiceOuterClass.TableRelevanceResponse tableRelevance = getTableRelevanceFromRecommendationsService(user, queryValuesMap, knownTables).getTableRelevanceResponse();
        m_logger.info("Processing gRPC call and service discovery in getTableRelevanceRecommendations is completed");
        TableRelevanceRecommendationsViewModel tableRelevanceViewModel = createTableRelevanceRecommendationsViewModel(tableRelevance);
        return m_objectFactory.createTableRelevanceRecommendations(tableRelevanceViewModel);
    }

    private TableRelevanceServiceOuterClass.GetTableRelevanceResponse getTableRelevanceFromRecommendationsService(IAuthenticatedUser user, Map<String, String> queryValuesMap, List<String> knownTables) {

        // The actor carries the user's ID, site, name and session ID, so the remote call is made
        // as this user.
        ProtobufActor actor = ProtobufActor.newBuilder().setUserId(user.getUserId()).setSiteId(user.getSiteId()).setUsername(user.getName()).setSessionId(user.getSessionId()).build();
        try {
            // The call runs inside the actor context, and the query map and known table names are
            // passed through unchanged.
            return ActorV1Context.with(actor).call(() -> m_tableRelevanceService.get(queryValuesMap, knownTables));
        } catch (Exception e) {
            // Every exception, whether from discovery, transport or the service itself, surfaces
            // as Return404Exception, with the original exception passed along.
            throw new Return404Exception(e);
        }
    }

    private TableRelevanceRecommendationsViewModel createTableRelevanceRecommendationsViewModel(TableRelevanceServiceOuterClass.TableRelevanceResponse tableRelevance) {
        TableRelevanceRecommendationsViewModel tableRelevanceViewModel = m_objectFactory.createTableRelevanceRecommendationsViewModel();
        tableRelevanceViewModel.setUuid(tableRelevance.getUuid());
        tableRelevanceViewModel.setAlgorithm(tableRelevance.getAlgorithm());
        
        // The ranked tables container is always attached, so a response with no ranked tables
        // still yields an empty container rather than none.
        TableRelevanceRecommendationsViewModel.RankedTables rankedTableViewModelList = m_objectFactory.createTableRelevanceRecommendationsViewModelRankedTables();
        tableRelevanceViewModel.setRankedTables(rankedTableViewModelList);
        
        if (tableRelevance.getRankedTablesCount() != 0) {
            // Tables keep the order in which the service listed them.
            for (TableRelevanceServiceOuterClass.RankedTable table : tableRelevance.getRankedTablesList()) {
                RankedTableViewModel tableViewModel = createRankedTableViewModel(table);
                tableRelevanceViewModel.getRankedTables().getRankedTable().add(tableViewModel);
            }
        }
        
        return tableRelevanceViewModel;
    }

    private RankedTableViewModel createRankedTableViewModel(TableRelevanceServiceOuterClass.RankedTable table) {
        RankedTableViewModel tableViewModel = m_objectFactory.createRankedTableViewModel();
        tableViewModel.setName(table.getName());
        tableViewModel.setRank(table.getRank());

        // Details are always attached, and each map entry becomes a key/value entry, so an empty
        // map gives an empty details element.
        tableViewModel.setDetails(m_objectFactory.createRankedTableViewModelDetails());
        for (Map.Entry<String, String> entry : table.getDetailsMap().entrySet()) {
            RankedTableViewModel.Details.Entry entryViewModel = m_objectFactory.createRankedTableViewModelDetailsEntry();
            entryViewModel.setKey(entry.getKey());
            entryViewModel.setValue(entry.getValue());
            tableViewModel.getDetails().getEntry().add(entryViewModel);
        }

        // A join is produced only when the table has a join that itself carries a relation; a join
        // without a relation is dropped.
        if (table.hasJoin() && table.getJoin().hasRelation()) {
            RankedTableViewModel.Join joinViewModel = m_objectFactory.createRankedTableViewModelJoin();
            JoinRelationResponseViewModel relationViewModel = createJoinRelationResponseViewModel(table.getJoin().getRelation());
            joinViewModel.setRelation(relationViewModel);
            tableViewModel.setJoin(joinViewModel);
        }

        return tableViewModel;
    }

    /**
     * Converts one relation and, recursively, its child relations. For example, a relation with
     * two children, one of which has its own child, yields three view models nested under the
     * root.
     */
    private JoinRelationResponseViewModel createJoinRelationResponseViewModel(JoinRelationResponseOuterClass.JoinRelationResponse relation) {
        JoinRelationResponseViewModel relationViewModel = m_objectFactory.createJoinRelationResponseViewModel();
        relationViewModel.setType(relation.getType());
        relationViewModel.setJoin(relation.getJoin());
        relationViewModel.setName(relation.getName());
        relationViewModel.setTable(relation.getTable());

        if (relation.getRelationCount() != 0) {
            for (JoinRelationResponseOuterClass.JoinRelationResponse childRelation : relation.getRelationList()) {
                JoinRelationResponseViewModel childRelationViewModel = createJoinRelationResponseViewModel(childRelation);
                relationViewModel.getRelation().add(childRelationViewModel);
            }
        }
        
        // The clause is optional; without one, the view model's clause stays unset.
        if (relation.hasClause()) {
            JoinRelationResponseViewModel.Clause clauseViewModel = createJoinClauseResponseViewModel(relation.getClause());
            relationViewModel.setClause(clauseViewModel);
        }

        return relationViewModel;
    }

    /**
     * Copies the clause type and converts each top-level expression; deeper expressions are
     * handled by the expression converter.
     */
    private JoinRelationResponseViewModel.Clause createJoinClauseResponseViewModel(JoinClauseResponseOuterClass.JoinClauseResponse clause) {
        JoinRelationResponseViewModel.Clause clauseViewModel = m_objectFactory.createJoinRelationResponseViewModelClause();
        clauseViewModel.setType(clause.getType());
        
        if (clause.getExpressionCount() != 0) {
            for (JoinExpressionResponseOuterClass.JoinExpressionResponse expression : clause.getExpressionList()) {
                JoinExpressionResponseViewModel expressionViewModel = createJoinExpressionResponseViewModel(expression);
                clauseViewModel.getExpression().add(expressionViewModel);
            }            
        }

        return clauseViewModel;
    }

    /**
     * Recursively converts an expression tree: each node keeps its operator and gets its children
     * converted in order, so an expression with no children becomes a leaf.
     */
    private JoinExpressionResponseViewModel createJoinExpressionResponseViewModel(JoinExpressionResponseOuterClass.JoinExpressionResponse expression) {
        JoinExpressionResponseViewModel expressionViewModel = m_objectFactory.createJoinExpressionResponseViewModel();
        expressionViewModel.setOp(expression.getOp());
        
        if (expression.getExpressionCount() != 0) {
            for (JoinExpressionResponseOuterClass.JoinExpressionResponse childExpression : expression.getExpressionList()) {
                JoinExpressionResponseViewModel childExpressionViewModel = createJoinExpressionResponseViewModel(childExpression);
                expressionViewModel.getExpression().add(childExpressionViewModel);
            }            
        }

        return expressionViewModel;
    }
}
