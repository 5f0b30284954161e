package tdsservice;

import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;
import com.google.protobuf.Timestamp;
import com.vallalor.tdsdocumentservice.v1.DeleteAllOnSitesRequest;
import com.vallalor.tdsdocumentservice.v1.DeleteTDSModelByLuidsRequest;
import com.vallalor.tdsdocumentservice.v1.GetAllKnownSiteLuidsRequest;
import com.vallalor.tdsdocumentservice.v1.GetAllKnownSiteLuidsResponse;
import com.vallalor.tdsdocumentservice.v1.GetAllTDSModelLuidsRequest;
import com.vallalor.tdsdocumentservice.v1.GetAllTDSModelLuidsResponse;
import com.vallalor.tdsdocumentservice.v1.GetTDSRequest;
import com.vallalor.tdsdocumentservice.v1.GetTDSResponse;
import com.vallalor.tdsdocumentservice.v1.PutTDSRequest;
import com.vallalor.tdsdocumentservice.v1.PutTDSResponse;
import com.vallalor.tdsdocumentservice.v1.TDSDocumentServiceGrpc;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the TDS service, a service of the server's maker that can't be had here: the gRPC service
 * vallalor.tdsdocumentservice.v1.TDSDocumentService that the backgrounder's TDS model reconcile and data source transfer
 * reach (domain/content/datasources/tdsservice/TdsServiceClientService, found as service tds_service at the settings'
 * tds_service.host and tds_service.port, or worker0.tds_service.port). It keeps the data source documents (models) in
 * memory by site luid and data source luid, each with the time it was last written: a put (the site first, then the
 * document in chunks) stores a new model under a new luid and answers it; a get streams it back in chunks (NOT_FOUND
 * when unknown); the model luids of a site last written before a time, and the luids of the sites it holds models of, are
 * listed; models are deleted by luid, and all of a site's by site luid. Its other calls are not served (UNIMPLEMENTED).
 * Usage: java -cp ... tdsservice.TdsDocumentService PORT (loopback).
 */
public final class TdsDocumentService extends TDSDocumentServiceGrpc.TDSDocumentServiceImplBase {

    private static final int CHUNK = 1024;

    /** A stored model: its document and when it was last written. */
    private static final class Model {
        final ByteString m_document;
        final Instant m_updatedAt;

        Model(ByteString document, Instant updatedAt) {
            m_document = document;
            m_updatedAt = updatedAt;
        }
    }

    private final Map<String, Map<String, Model>> m_sites = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0])).awaitTermination();
    }

    /** The service on 127.0.0.1:port, started. */
    public static Server start(int port) throws IOException {
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(new TdsDocumentService()).build().start();
    }

    @Override
    public StreamObserver<PutTDSRequest> putTDS(StreamObserver<PutTDSResponse> answer) {
        return new StreamObserver<>() {
            private String m_siteLuid;
            private ByteString m_document = ByteString.EMPTY;

            @Override
            public void onNext(PutTDSRequest part) {
                if (part.hasContentProperties()) {
                    m_siteLuid = part.getContentProperties().getSiteLuid();
                } else {
                    m_document = m_document.concat(part.getContent().getChunk());
                }
            }

            @Override
            public void onError(Throwable error) {
                // the client ended the upload in error: nothing is stored
            }

            @Override
            public void onCompleted() {
                if (m_siteLuid == null || m_siteLuid.isEmpty()) {
                    answer.onError(Status.INVALID_ARGUMENT.withDescription("No site luid before the document").asRuntimeException());
                    return;
                }
                final String luid = UUID.randomUUID().toString();
                m_sites.computeIfAbsent(m_siteLuid, site -> new ConcurrentHashMap<>()).put(luid, new Model(m_document, Instant.now()));
                answer.onNext(PutTDSResponse.newBuilder().setDataSourceLuid(luid).build());
                answer.onCompleted();
            }
        };
    }

    @Override
    public void getTDS(GetTDSRequest request, StreamObserver<GetTDSResponse> answer) {
        final Model model = m_sites.getOrDefault(request.getSiteLuid(), Map.of()).get(request.getDataSourceLuid());
        if (model == null) {
            answer.onError(Status.NOT_FOUND.withDescription("No model " + request.getDataSourceLuid() + " on site " + request.getSiteLuid())
                .asRuntimeException());
            return;
        }
        for (int from = 0; from < model.m_document.size(); from += CHUNK) {
            answer.onNext(GetTDSResponse.newBuilder().setData(model.m_document.substring(from, Math.min(from + CHUNK, model.m_document.size()))).build());
        }
        answer.onCompleted();
    }

    @Override
    public void getAllTDSModelLuids(GetAllTDSModelLuidsRequest request, StreamObserver<GetAllTDSModelLuidsResponse> answer) {
        final Timestamp before = request.getLastUpdatedBefore();
        final Instant cutoff = Instant.ofEpochSecond(before.getSeconds(), before.getNanos());
        final GetAllTDSModelLuidsResponse.Builder luids = GetAllTDSModelLuidsResponse.newBuilder();
        m_sites.getOrDefault(request.getSiteLuid(), Map.of()).forEach((luid, model) -> {
            if (model.m_updatedAt.isBefore(cutoff)) {
                luids.addTdsModelLuids(luid);
            }
        });
        answer.onNext(luids.build());
        answer.onCompleted();
    }

    @Override
    public void deleteTDSModelByLuids(DeleteTDSModelByLuidsRequest request, StreamObserver<Empty> answer) {
        final Map<String, Model> models = m_sites.get(request.getSiteLuid());
        if (models != null) {
            models.keySet().removeAll(request.getTdsModelLuidsList());
            m_sites.remove(request.getSiteLuid(), Map.of());
        }
        answer.onNext(Empty.getDefaultInstance());
        answer.onCompleted();
    }

    @Override
    public void deleteAllOnSites(DeleteAllOnSitesRequest request, StreamObserver<Empty> answer) {
        m_sites.keySet().removeAll(request.getSiteLuidsList());
        answer.onNext(Empty.getDefaultInstance());
        answer.onCompleted();
    }

    @Override
    public void getAllKnownSiteLuids(GetAllKnownSiteLuidsRequest request, StreamObserver<GetAllKnownSiteLuidsResponse> answer) {
        answer.onNext(GetAllKnownSiteLuidsResponse.newBuilder().addAllSiteLuids(m_sites.keySet()).build());
        answer.onCompleted();
    }
}
