/*
 * Answers one gRPC call by resolving the caller's session to a user, building an IN filter over
 * the requested target ids, running the subscription lookup inside a single-site query for that
 * user's site, and returning each matching target id as a subscription in one response. A missing
 * actor or an unresolved session yields INVALID_ARGUMENT, and any exception is logged and yields
 * INTERNAL. The three collaborators are injected once and shared by every call.
 */
package com.elverel.grpc.subscriptions;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.subscriptions.v2.ListSubscriptionsRequest;
import com.vallalor.subscriptions.v2.ListSubscriptionsResponse;
import com.vallalor.subscriptions.v2.Subscription;
import com.vallalor.subscriptions.v2.SubscriptionsServiceGrpc;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.instrumentation.Instrumented;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The subscriptions service of the shared gRPC server (service monolith_grpc), which the recommendations server's
 * IRemoteSubscriptionsService calls: the targets of the actor's subscriptions of the given type ("View", "Workbook")
 * among the given ids, in one page.
 */
@SharedService
@Component
public class SubscriptionsGrpcService extends SubscriptionsServiceGrpc.SubscriptionsServiceImplBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionsGrpcService.class);

    private final IAuthenticationService m_authenticationService;
    private final ISubscriptionService m_subscriptionService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public SubscriptionsGrpcService(IAuthenticationService authenticationService, ISubscriptionService subscriptionService,
                                    ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_authenticationService = authenticationService;
        m_subscriptionService = subscriptionService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Instrumented("grpc.subscriptionsService.listSubscriptions")
    @Override
    public void listSubscriptions(ListSubscriptionsRequest request, StreamObserver<ListSubscriptionsResponse> responseObserver) {
        try {
            final ProtobufActor actor = ActorV1Context.get(request);
            // A request without actor context and a session that does not resolve both end in the
            // same null check below, so the client gets the same status for either.
            final IAuthenticatedUser user = actor == null ? null : m_authenticationService.resolveSessionId(actor.getSessionId(), false);
            if (user == null) {
                // The return is needed so that no onNext or onCompleted follows the error on the
                // same observer.
                responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
                return;
            }
            // The filter gets the ids as decimal text, so target ids 12 and 40 become "12" and
            // "40".
            final List<String> ids = request.getTargetIdFilter().getTargetIdList().stream().map(String::valueOf).collect(Collectors.toList());
            final FilterParams filter = new FilterParams(true, Collections.singletonList(new FilterClause("targetId", FilterClause.Operator.IN, ids)));
            // The lookup runs inside the lambda so that it executes within the single-site scope
            // of the user's site, including the parsing of the request's target type.
            final List<Integer> targetIds = m_singleSiteQueryHandler.makeSingleSiteQuery(user.getSiteId(),
                    () -> m_subscriptionService.getSubscriptionTargetIds(user, ContentType.fromString(request.getTargetType()), filter));
            // The page token is always empty because every match is returned in this single
            // response.
            final ListSubscriptionsResponse.Builder response = ListSubscriptionsResponse.newBuilder().setNextPageToken("");
            for (Integer id : targetIds) {
                response.addSubscriptions(Subscription.newBuilder().setTargetId(id));
            }
            // Exactly one message is sent before completion, with one subscription per returned
            // target id in the order the service gave them.
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
        } catch (Exception ex) {
            LOGGER.error("Listing subscriptions failed", ex);
            responseObserver.onError(new StatusRuntimeException(Status.INTERNAL));
        }
    }
}
