/*
 * Answers the table relevance gRPC call. The handler copies the request's query map, adds the
 * caller's site id under "siteId", and passes that map with the known tables to the table
 * relevance service. The domain result is converted to its protobuf form by the generic conversion
 * utility and then wrapped in the response. Runtime exceptions are mapped to a status and sent
 * through onError.
 */
package com.elverel.recommendations.grpc;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.conversion.ConversionUtils;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.TableRelevanceResponse;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceGrpc;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceOuterClass;
import com.elverel.recommendations.service.TableRelevanceService;

import io.grpc.stub.StreamObserver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TableRelevanceGrpcService extends TableRelevanceServiceGrpc.TableRelevanceServiceImplBase {

    private final TableRelevanceService m_tableRelevanceService;
    private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("recommendations");

    @Inject
    public TableRelevanceGrpcService(TableRelevanceService tableRelevanceService) {
        m_tableRelevanceService = tableRelevanceService;
    }

    /**
     * Any runtime exception from the service or the conversion is reported to the client through
     * onError, mapped to a status by the status factory. A null actor fails at the siteId lookup.
     */
    @Override
    public void getTableRelevance(TableRelevanceServiceOuterClass.GetTableRelevanceRequest request, StreamObserver<TableRelevanceServiceOuterClass.GetTableRelevanceResponse> responseObserver) {
        // The actor lookup sits outside the try, so any exception thrown by ActorV1Context.get
        // itself is not passed to onError by this handler.
        IActor actor = ActorV1Context.get(request);

        try {
            // The entries are copied into a mutable map because the protobuf map getter returns an
            // unmodifiable view.
            Map<String, String> queryValueMap = new HashMap<String, String>();
            queryValueMap.putAll(request.getQueryValueMapMap());
            // This put runs after putAll, so a client-supplied "siteId" entry is always
            // overwritten by the actor's site id.
            queryValueMap.put("siteId", Integer.toString(actor.getSiteId()));

            Collection<String> knownTables = request.getKnownTablesList();
            TableRelevanceResponse tableRelevanceResponse =
                    m_tableRelevanceService.get(queryValueMap, knownTables);

            com.elverel.domain.recommendations.protobuf.TableRelevanceServiceOuterClass.TableRelevanceResponse
                    pbTableRelevanceResponse = (TableRelevanceServiceOuterClass.TableRelevanceResponse) ConversionUtils.convertJavaToProtoBuf(tableRelevanceResponse);

            TableRelevanceServiceOuterClass.GetTableRelevanceResponse response = TableRelevanceServiceOuterClass.GetTableRelevanceResponse.newBuilder()
                    .setTableRelevanceResponse(pbTableRelevanceResponse)
                    .build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (final RuntimeException e) {
            responseObserver.onError(m_statusServerFactory.getProtoException("getTableRelevance", e));
        }
    }
}
