/*
 * Answers a gRPC request for views by id by resolving the caller's session, loading the views as
 * the site's service-process user inside a single-site query, and then keeping only views on the
 * caller's site whose workbook the caller may read. Each kept view becomes a sheet carrying its id
 * and its parent workbook path. A missing actor or an unresolved session yields INVALID_ARGUMENT,
 * and any exception, including a failed id conversion, is logged and yields INTERNAL for the whole
 * request.
 */
package com.elverel.grpc.workbookcontent;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.workbookcontent.protobuf.WorkbookContentServiceGrpc;
import com.vallalor.workbookcontent.protobuf.WorkbookContentServiceOuterClass.ListViewsRequest;
import com.vallalor.workbookcontent.protobuf.WorkbookContentServiceOuterClass.ListViewsResponse;
import com.vallalor.workbookcontent.protobuf.WorkbookContentServiceOuterClass.Sheet;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.instrumentation.Instrumented;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The workbook content service of the shared gRPC server (service monolith_grpc), which the recommendations server's
 * IRemoteWorkbooksService calls: the views of the given ids, of the actor's site, whose workbook the actor's session may
 * read, each with the URI of its workbook ("sites/<site id>/workbooks/<workbook id>").
 */
@SharedService
@Component
public class WorkbookContentGrpcService extends WorkbookContentServiceGrpc.WorkbookContentServiceImplBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookContentGrpcService.class);

    private final IAuthenticationService m_authenticationService;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public WorkbookContentGrpcService(IAuthenticationService authenticationService, IAuthorizationService authorizationService,
                                      IWorkbookService workbookService, ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_authenticationService = authenticationService;
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Instrumented("grpc.workbookContentService.listViews")
    @Override
    public void listViews(ListViewsRequest request, StreamObserver<ListViewsResponse> responseObserver) {
        try {
            final ProtobufActor actor = ActorV1Context.get(request);
            final IAuthenticatedUser user = actor == null ? null : m_authenticationService.resolveSessionId(actor.getSessionId(), false);
            if (user == null) {
                responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
                return;
            }
            // Each requested id goes through Integer.valueOf, so a single id that does not convert
            // fails the whole call instead of being skipped.
            final List<Integer> viewIds = request.getVizportalIdList().stream().map(Integer::valueOf).collect(Collectors.toList());
            // The views are loaded as the service-process user so that the lookup is not narrowed
            // by the caller's own rights; the caller's rights are applied per view in the loop
            // below.
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
            final ListViewsResponse.Builder response = ListViewsResponse.newBuilder();
            for (IView view : m_singleSiteQueryHandler.makeSingleSiteQuery(user.getSiteId(),
                    () -> m_workbookService.getViewsForIds(serviceProcessUser, viewIds))) {
                // Views failing either the site check or the read check on their workbook are
                // dropped silently, so asking for views 5 and 6 when workbook access to 6 is
                // denied returns one sheet.
                if (view.getSiteId() == user.getSiteId() && m_authorizationService.userHasCapabilityForContent(user,
                        AuthorizableType.WORKBOOK, view.getWorkbookId(), Cap.read)) {
                    // The id is written back as decimal text, and view 17 of workbook 3 on site 2
                    // gets the parent URI "sites/2/workbooks/3".
                    response.addSheets(Sheet.newBuilder().setVizportalId(String.valueOf(view.getId()))
                            .setParentWorkbookUri("sites/" + view.getSiteId() + "/workbooks/" + view.getWorkbookId()));
                }
            }
            // Sheets follow the order in which getViewsForIds returned the views.
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
        } catch (Exception ex) {
            LOGGER.error("Listing views failed", ex);
            responseObserver.onError(new StatusRuntimeException(Status.INTERNAL));
        }
    }
}
