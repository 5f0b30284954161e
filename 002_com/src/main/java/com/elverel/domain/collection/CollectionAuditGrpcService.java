/*
 * Receives collection audit events over gRPC and hands each one to the injected audit service.
 * Every handler follows the same path: it reads the site id from the actor context carried by the
 * request, passes the request's fields and that site id to the matching audit method, then answers
 * with a single empty message and completes the call. If anything in that step throws, the
 * exception is sent to the caller through onError and the handler returns without a response.
 */
package com.elverel.domain.collection;

import com.vallalor.content.collections.v1.CollectionAuditServiceGrpc;
import com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditAddItemToCollectionRequest;
import com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditChangeCollectionDescriptionRequest;
import com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditCreateCollectionRequest;
import com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditDeleteCollectionRequest;
import com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditRemoveItemFromCollectionRequest;
import com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditRenameCollectionRequest;
import com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditSetCollectionOwnerRequest;
import com.vallalor.content.collections.v1.CollectionAuditServiceOuterClass.AuditUpdateCollectionSettingRequest;
import com.vallalor.content.collections.v1.EmptyOuterClass.Empty;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.elverel.core.grpc.SharedService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.IAuditService;

import io.grpc.stub.StreamObserver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SharedService(featureFlag = "DeployCollections")
@Component
public class CollectionAuditGrpcService extends CollectionAuditServiceGrpc.CollectionAuditServiceImplBase
{
    /**
     * Audit sink shared by every handler; it is assigned once in the constructor and never
     * replaced.
     */
    private final IAuditService m_auditService;
    /**
     * Protobuf default instances are immutable, so this one empty message serves as the reply to
     * every call.
     */
    private static final Empty EMPTY_RESPONSE = Empty.getDefaultInstance();

    /**
     * Spring supplies the audit service through this constructor when it creates the component.
     */
    @Autowired
    public CollectionAuditGrpcService(IAuditService auditService)
    {
        m_auditService = auditService;
    }

    @Instrumented("grpc.collectionAuditService.auditSetCollectionOwner")
    @Override
    public void auditSetCollectionOwner(AuditSetCollectionOwnerRequest request, StreamObserver<Empty> responseObserver)
    {
        // The try covers both the context lookup and the audit call, so a failure in either one
        // reaches the caller as a gRPC error rather than escaping the handler.
        try
        {
            // The site id is not a request field; it comes from the actor context attached to the
            // request, and the boxed Integer is passed on unchanged.
            final Integer siteId = ActorV1Context.get(request).getSiteId();
            // Arguments go in the order action user, collection name, collection id, site, then
            // new owner before former owner; swapping the last two would record the ownership
            // change backwards.
            m_auditService.auditSetCollectionOwner(request.getActionUserId(),
                    request.getCollectionName(),
                    request.getCollectionLuid(),
                    siteId,
                    request.getNewUserId(),
                    request.getFormerUserId());
        } catch (Exception e)
        {
            // The exception goes to the client as the call's terminal signal.
            responseObserver.onError(e);
            // Returning here matters because gRPC forbids further calls on an observer after
            // onError, so onNext and onCompleted must not run on this path.
            return;
        }
        // For this unary call, exactly one empty message followed by completion tells the caller
        // that the audit was recorded.
        responseObserver.onNext(EMPTY_RESPONSE);
        responseObserver.onCompleted();
    }

    @Instrumented("grpc.collectionAuditService.auditRenameCollection")
    @Override
    public void auditRenameCollection(AuditRenameCollectionRequest request, StreamObserver<Empty> responseObserver)
    {
        try
        {
            final Integer siteId = ActorV1Context.get(request).getSiteId();
            // The new name comes before the former name, the same order used for owners and
            // settings.
            m_auditService.auditRenameCollection(request.getActionUserId(),
                    request.getCollectionName(),
                    request.getCollectionLuid(),
                    siteId,
                    request.getNewName(),
                    request.getFormerName());
        } catch (Exception e)
        {
            responseObserver.onError(e);
            return;
        }
        responseObserver.onNext(EMPTY_RESPONSE);
        responseObserver.onCompleted();
    }

    @Instrumented("grpc.collectionAuditService.auditAddItemToCollection")
    @Override
    public void auditAddItemToCollection(AuditAddItemToCollectionRequest request, StreamObserver<Empty> responseObserver)
    {
        try
        {
            final Integer siteId = ActorV1Context.get(request).getSiteId();
            // Only the item's name is recorded, with no separate item identifier.
            m_auditService.auditAddItemToCollection(request.getActionUserId(),
                    request.getCollectionName(),
                    request.getCollectionLuid(),
                    siteId,
                    request.getItemName());
        } catch (Exception e)
        {
            responseObserver.onError(e);
            return;
        }
        responseObserver.onNext(EMPTY_RESPONSE);
        responseObserver.onCompleted();
    }

    @Instrumented("grpc.collectionAuditService.auditRemoveItemFromCollection")
    @Override
    public void auditRemoveItemFromCollection(AuditRemoveItemFromCollectionRequest request, StreamObserver<Empty> responseObserver)
    {
        try
        {
            final Integer siteId = ActorV1Context.get(request).getSiteId();
            // The arguments mirror the add handler, so add and remove events carry the same
            // fields.
            m_auditService.auditRemoveItemFromCollection(request.getActionUserId(),
                    request.getCollectionName(),
                    request.getCollectionLuid(),
                    siteId,
                    request.getItemName());
        } catch (Exception e)
        {
            responseObserver.onError(e);
            return;
        }
        responseObserver.onNext(EMPTY_RESPONSE);
        responseObserver.onCompleted();
    }

    @Instrumented("grpc.collectionAuditService.auditChangeCollectionDescription")
    @Override
    public void auditChangeCollectionDescription(AuditChangeCollectionDescriptionRequest request, StreamObserver<Empty> responseObserver)
    {
        try
        {
            final Integer siteId = ActorV1Context.get(request).getSiteId();
            // Only the collection's identity and site are recorded; neither the old nor the new
            // description text is passed to the audit service.
            m_auditService.auditChangeCollectionDescription(request.getActionUserId(),
                    request.getCollectionName(),
                    request.getCollectionLuid(),
                    siteId);
        } catch (Exception e)
        {
            responseObserver.onError(e);
            return;
        }
        responseObserver.onNext(EMPTY_RESPONSE);
        responseObserver.onCompleted();
    }

    @Instrumented("grpc.collectionAuditService.auditUpdateCollectionSetting")
    @Override
    public void auditUpdateCollectionSetting(AuditUpdateCollectionSettingRequest request, StreamObserver<Empty> responseObserver)
    {
        try
        {
            final Integer siteId = ActorV1Context.get(request).getSiteId();
            // The new setting comes before the former setting, matching the new-then-former order
            // of the owner and rename handlers.
            m_auditService.auditUpdateCollectionSetting(request.getActionUserId(),
                    request.getCollectionName(),
                    request.getCollectionLuid(),
                    siteId,
                    request.getNewSetting(),
                    request.getFormerSetting());
        } catch (Exception e)
        {
            responseObserver.onError(e);
            return;
        }
        responseObserver.onNext(EMPTY_RESPONSE);
        responseObserver.onCompleted();
    }

    @Instrumented("grpc.collectionAuditService.auditDeleteCollection")
    @Override
    public void auditDeleteCollection(AuditDeleteCollectionRequest request, StreamObserver<Empty> responseObserver)
    {
        try
        {
            final Integer siteId = ActorV1Context.get(request).getSiteId();
            // Deletion is audited with identity fields only: acting user, collection name,
            // collection id and site.
            m_auditService.auditDeleteCollection(request.getActionUserId(),
                    request.getCollectionName(),
                    request.getCollectionLuid(),
                    siteId);
        } catch (Exception e)
        {
            responseObserver.onError(e);
            return;
        }
        responseObserver.onNext(EMPTY_RESPONSE);
        responseObserver.onCompleted();
    }

    @Instrumented("grpc.collectionAuditService.auditCreateCollection")
    @Override
    public void auditCreateCollection(AuditCreateCollectionRequest request, StreamObserver<Empty> responseObserver)
    {
        try
        {
            // The context lookup sits inside the try like every other handler, so a request
            // without usable actor context fails the call instead of auditing with a missing site.
            final Integer siteId = ActorV1Context.get(request).getSiteId();

            // Creation takes the same four identity fields as deletion.
            m_auditService.auditCreateCollection(request.getActionUserId(),
                    request.getCollectionName(),
                    request.getCollectionLuid(),
                    siteId);
        } catch (Exception e)
        {
            // The same error path as the other handlers: report the error, then skip the success
            // response.
            responseObserver.onError(e);
            return;
        }
        responseObserver.onNext(EMPTY_RESPONSE);
        // Completion ends the call.
        responseObserver.onCompleted();
    }
}
