/*
 * Answers ListFavorites by resolving the request's actor session to a user. Only when the type
 * filter includes View does it load that user's favorite view ids, inside a query scoped to the
 * user's site, and keep the requested ids found among them. Every response is one page with an
 * empty next-page token. Failure to identify the user becomes INVALID_ARGUMENT, and any exception
 * becomes INTERNAL, logged with its details.
 */
package com.elverel.grpc.favorites;

import com.vallalor.favorites.v2.Favorite;
import com.vallalor.favorites.v2.FavoritesServiceGrpc;
import com.vallalor.favorites.v2.ListFavoritesRequest;
import com.vallalor.favorites.v2.ListFavoritesResponse;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.instrumentation.Instrumented;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The favorites service of the shared gRPC server (service monolith_grpc), which the recommendations server's
 * IRemoteFavoritesService calls: the actor's favorite views among the given ids, in one page. Views are the only type
 * it lists.
 */
@SharedService
@Component
public class FavoritesGrpcService extends FavoritesServiceGrpc.FavoritesServiceImplBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(FavoritesGrpcService.class);
    /**
     * Serves both as the content type matched in the filter and as the type set on each returned
     * favorite.
     */
    private static final String VIEW = "View";

    private final IAuthenticationService m_authenticationService;
    private final IWorkbookService m_workbookService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public FavoritesGrpcService(IAuthenticationService authenticationService, IWorkbookService workbookService,
                                ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_authenticationService = authenticationService;
        m_workbookService = workbookService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Instrumented("grpc.favoritesService.listFavorites")
    @Override
    public void listFavorites(ListFavoritesRequest request, StreamObserver<ListFavoritesResponse> responseObserver) {
        try {
            final ProtobufActor actor = ActorV1Context.get(request);
            final IAuthenticatedUser user = actor == null ? null : m_authenticationService.resolveSessionId(actor.getSessionId(), false);
            // A missing actor, or a session that resolves to no user, ends the call with
            // INVALID_ARGUMENT and no response message.
            if (user == null) {
                responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
                return;
            }
            final ListFavoritesResponse.Builder response = ListFavoritesResponse.newBuilder().setNextPageToken("");
            // Without View in the type filter, the response has no favorites.
            if (request.getTypeFilter().getContentTypeList().contains(VIEW)) {
                final Set<Integer> favorites = m_singleSiteQueryHandler.makeSingleSiteQuery(user.getSiteId(),
                        () -> m_workbookService.getFavoriteViewIds(user));
                // Results follow the order of the requested ids, and a repeated id repeats: ids 3,
                // 7, 3 with favorites {3} give two entries for 3.
                for (Integer id : request.getIdFilter().getIdList()) {
                    if (favorites.contains(id)) {
                        response.addFavorites(Favorite.newBuilder().setContentId(id).setContentType(VIEW));
                    }
                }
            }
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
        } catch (Exception ex) {
            // The client sees only INTERNAL; the cause is in the log.
            LOGGER.error("Listing favorites failed", ex);
            responseObserver.onError(new StatusRuntimeException(Status.INTERNAL));
        }
    }
}
