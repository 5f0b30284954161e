package com.elverel.recommendations.grpc;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.conversion.ConversionUtils;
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

    @Inject
    public TableRelevanceGrpcService(TableRelevanceService tableRelevanceService) {
        m_tableRelevanceService = tableRelevanceService;
    }

    /**
     * There is no try/catch here, so exceptions propagate out of this method instead of being
     * turned into an error status. A null actor fails at the siteId lookup.
     */
    @Override
    public void getTableRelevance(TableRelevanceServiceOuterClass.GetTableRelevanceRequest request, StreamObserver<TableRelevanceServiceOuterClass.GetTableRelevanceResponse> responseObserver) {
        IActor actor = ActorV1Context.get(request);

        // The request map is copied into a mutable map because the protobuf map view cannot be
        // modified. siteId is put after the copy, so the actor's site overrides any "siteId" key
        // the client sent.
        Map<String, String> queryValueMap = new HashMap<String, String>();
        queryValueMap.putAll(request.getQueryValueMapMap());
        queryValueMap.put("siteId", Integer.toString(actor.getSiteId()));

        Collection<String> knownTables = request.getKnownTablesList();
        TableRelevanceResponse tableRelevanceResponse =
                m_tableRelevanceService.get(queryValueMap, knownTables);

        // The cast assumes ConversionUtils returns the protobuf type that matches
        // TableRelevanceResponse. Any other type throws ClassCastException.
        com.elverel.domain.recommendations.protobuf.TableRelevanceServiceOuterClass.TableRelevanceResponse
                pbTableRelevanceResponse = (TableRelevanceServiceOuterClass.TableRelevanceResponse) ConversionUtils.convertJavaToProtoBuf(tableRelevanceResponse);

        TableRelevanceServiceOuterClass.GetTableRelevanceResponse response = TableRelevanceServiceOuterClass.GetTableRelevanceResponse.newBuilder()
                .setTableRelevanceResponse(pbTableRelevanceResponse)
                .build();

        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }
}
