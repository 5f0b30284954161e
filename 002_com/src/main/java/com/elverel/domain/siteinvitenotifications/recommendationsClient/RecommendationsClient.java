/*
 * Fetches recommended views for a user from the remote recommendations gRPC service and turns them
 * into view objects found for that user on their site. The constructor takes a channel factory and
 * a property resolver from the Spring context and wires service discovery and a channel cache into
 * a ProxyClientFactory. It then builds the proxy once. getVizRecommendations runs each remote call
 * inside an actor context built from the user's session, site and user ids, then looks up the
 * returned ids through the workbook service. Any failure is logged, recorded and rethrown as a
 * runtime exception.
 */
package com.elverel.domain.siteinvitenotifications.recommendationsClient;

import com.vallalor.grpc.channels.ChannelCache;
import com.vallalor.grpc.channels.IManagedChannelPairFactory;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.conversion.ConversionUtils;
import com.vallalor.grpc.discovery.ServiceDiscoveryFactory;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.PropertyResolver;
import org.springframework.stereotype.Component;

@Component
public class RecommendationsClient {

    Logger m_logger = LoggerFactory.getLogger(RecommendationsClient.class);

    /**
     * Created once in the constructor and reused for every call. The identity for each call comes
     * from the surrounding ActorV1Context, not from the proxy.
     */
    private final IRemoteRecommendationsServiceProxy m_vizRecService;
    private final ApplicationContext m_applicationContext;
    private final IWorkbookService m_workbookService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public RecommendationsClient(ApplicationContext appContext,
                                 IWorkbookService workbookService,
                                 IAuthorizationService authorizationService) {
        this.m_applicationContext = appContext;
        this.m_workbookService = workbookService;
        this.m_authorizationService = authorizationService;
        // proxyClientFactory reads m_applicationContext, so that field must be assigned before
        // this line runs.
        ProxyClientFactory proxyClientFactory = proxyClientFactory();
        m_vizRecService = proxyClientFactory.createClient(IRemoteRecommendationsServiceProxy.class);
    }

    /**
     * Service discovery is driven by the resolved properties and the managed channel pair factory.
     * The channel cache combines that same factory with the discovery it produced.
     */
    private ProxyClientFactory proxyClientFactory() {
        IManagedChannelPairFactory managedChannelPairFactory = m_applicationContext.getBean(IManagedChannelPairFactory.class);
        PropertyResolver propertyResolver = m_applicationContext.getBean(PropertyResolver.class);
        ServiceDiscoveryFactory serviceDiscoveryFactory = new ServiceDiscoveryFactory(
                propertyResolver,
                managedChannelPairFactory);
        var channelCache = new ChannelCache(
                managedChannelPairFactory,
                serviceDiscoveryFactory.getIServiceDiscovery());
        return new ProxyClientFactory(channelCache, propertyResolver);
    }

    // Warms up the ConversionUtils conversion map
    @PostConstruct
    private void recommendationsWarmUp() {
        try {
            m_logger.info("Warming up ConversionUtils");
            // The result is ignored. The call runs at startup, after construction, for its side
            // effect of building the conversion map before the first recommendations request.
            ConversionUtils.isConvertibleToJava("WarmupString");
        } catch (Exception e) {
            m_logger.info("Attempting to warmup the ConversionUtils map failed", e);
            // A failed warm-up is not fatal; startup continues.
        }
    }

    /**
     * Every field is copied straight from the authenticated user, so the remote service sees the
     * same session, site and user.
     */
    private ProtobufActor createActor(IAuthenticatedUser authenticatedUser) {
        return ProtobufActor.newBuilder()
                .setSessionId(authenticatedUser.getSessionId())
                .setSiteId(authenticatedUser.getSiteId())
                .setUserId(authenticatedUser.getUserId())
                .build();
    }

    /**
     * The result holds the views the workbook lookup returns for the recommended ids, not the raw
     * remote response.
     */
    public List<IView> getVizRecommendations(IAuthenticatedUser invitedUser)
    {
        try {
            // The actor context wraps both the remote call and the view lookup. The lambda's value
            // is returned, or its exception reaches the catch below.
            return ActorV1Context.with(createActor(invitedUser)).call(() -> {
                var vizRecsResponse = m_vizRecService.getVizRecs();
                var vizRecs = vizRecsResponse.getVizzesList();
                return convertVizToIViews(invitedUser,vizRecs);
            });
        } catch (Exception e) {
            // The original exception is logged, sent to monitoring and kept as the cause of the
            // rethrown runtime exception. Callers therefore get one exception type for remote
            // failures and lookup failures alike.
            m_logger.warn("Getting the list of recommended views failed", e);
            Monitoring.recordException(e);
            // The exception is handled further up the call stack.
            throw new TableauRuntimeException(
                new ServerStatusInfo(
                    new TableauErrorCode(-1029945360),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    private List<IView> convertVizToIViews(IAuthenticatedUser user, List<VizRecServiceOuterClass.Viz> vizRecs) {
        // Ids are turned into strings for the filter clause in response order. For example, vizzes
        // 12 and 40 give ["12", "40"].
        List<String> vizIds = vizRecs.stream().map(viz -> String.valueOf(viz.getVizId())).collect(Collectors.toList());
        // A single IN clause on "id" restricts the lookup to the recommended views.
        FilterClause filterClause = new FilterClause("id", FilterClause.Operator.IN, vizIds);
        FilterParams filterParams = new FilterParams(true, Collections.singletonList(filterClause));
        // No sort clauses and default paging. Only the items in the returned page are used.
        return m_workbookService.getViewsForUserSite(user,
                filterParams,
                Collections.emptyList(),
                new PagingParams()).itemsInPage;
    }
}
