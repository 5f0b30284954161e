package nlpservice;

import com.google.protobuf.Timestamp;
import com.vallalor.semantics.FieldConceptOuterClass.FieldConcept;
import com.vallalor.semantics.FieldConceptServiceGrpc;
import com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.GetFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.GetFieldConceptResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.GetFieldConceptURIsRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.GetFieldConceptURIsResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.GetIndexingStatusRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.GetIndexingStatusResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.IndexingStatus;
import com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.UpdateFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.UpdateFieldConceptResponse;

import com.vallalor.semantics.ValueConceptOuterClass.ValueConcept;
import com.vallalor.semantics.ValueConceptServiceGrpc;
import com.vallalor.semantics.ValueConceptServiceOuterClass.CountValueConceptsRequest;
import com.vallalor.semantics.ValueConceptServiceOuterClass.CountValueConceptsResponse;
import com.vallalor.semantics.ValueConceptServiceOuterClass.InsertValueConceptsRequest;
import com.vallalor.semantics.ValueConceptServiceOuterClass.InsertValueConceptsResponse;
import com.vallalor.semantics.ValueConceptServiceOuterClass.ListValueConceptsRequest;
import com.vallalor.semantics.ValueConceptServiceOuterClass.ListValueConceptsResponse;
import com.vallalor.semantics.ValueConceptServiceOuterClass.ReplaceValueConceptsRequest;
import com.vallalor.semantics.ValueConceptServiceOuterClass.ReplaceValueConceptsResponse;
import com.vallalor.semantics.ValueConceptServiceOuterClass.ValueConceptFilter;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the nlp service, a native program of the server's maker (NLPConfiguration runs its "nlp" executable) that
 * can't be had here: the gRPC service vallalor.semantics.fieldconceptservice.FieldConceptService that vizportal's data
 * roles and semantics calls reach (domain/content/dataroles/grpc/IFieldConceptService and
 * api/rest/semantics/grpc/IFieldConceptService, found as service "nlp" at the settings' worker0.nlp.port, or nlp.host
 * and nlp.port). It keeps the field concepts in memory by URI: an insert gives a new one its URI, key and times, and
 * they are read by data role id or key, listed (all, or the URIs asked for), updated (a concept keeps its key and data role
 * id: the owner change sends neither), deleted, and their URIs given for
 * data role ids. An unknown one is NOT_FOUND. Beside them, the value concepts (ValueConceptService) sent for a field
 * concept, counted and listed by field concept. Sent values are kept at once, so a field concept's indexing status is
 * complete, its indexed values' version the number of value writes (insert, replace) it has had.
 * Usage: java -cp ... nlpservice.NlpService PORT (loopback).
 */
public final class NlpService extends FieldConceptServiceGrpc.FieldConceptServiceImplBase {

    private final Map<String, FieldConcept> m_concepts = new ConcurrentHashMap<>();
    private final Map<String, ValueConcept> m_values = new ConcurrentHashMap<>();
    private final Map<String, Long> m_valueVersions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0])).awaitTermination();
    }

    /** The service on 127.0.0.1:port, started. */
    public static Server start(int port) throws IOException {
        final NlpService service = new NlpService();
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(service).addService(service.new Values()).build().start();
    }

    @Override
    public void insertFieldConcept(InsertFieldConceptRequest request, StreamObserver<InsertFieldConceptResponse> answer) {
        final String key = UUID.randomUUID().toString();
        final Timestamp now = Timestamp.newBuilder().setSeconds(System.currentTimeMillis() / 1000).build();
        final FieldConcept concept = request.getFieldConcept().toBuilder().setUri("urn:fieldconcept:" + key).setKey(key)
                .setCreatedAt(now).setUpdatedAt(now).build();
        m_concepts.put(concept.getUri(), concept);
        reply(answer, InsertFieldConceptResponse.newBuilder().setFieldConcept(concept).build());
    }

    @Override
    public void getFieldConcept(GetFieldConceptRequest request, StreamObserver<GetFieldConceptResponse> answer) {
        final Optional<FieldConcept> concept = m_concepts.values().stream().filter(c -> request.getKeyCase() == GetFieldConceptRequest.KeyCase.DATA_ROLE_ID
                ? c.getDataRoleId() == request.getDataRoleId() : c.getKey().equals(request.getFieldConceptKey())).findFirst();
        if (concept.isEmpty()) {
            answer.onError(Status.NOT_FOUND.withDescription("No field concept " + request).asRuntimeException());
            return;
        }
        reply(answer, GetFieldConceptResponse.newBuilder().setFieldConcept(concept.get()).build());
    }

    @Override
    public void listFieldConcepts(ListFieldConceptsRequest request, StreamObserver<ListFieldConceptsResponse> answer) {
        final java.util.List<String> uris = request.getFilter().getFieldConceptUrisList();
        reply(answer, ListFieldConceptsResponse.newBuilder().addAllFieldConcepts(() -> m_concepts.values().stream()
                .filter(c -> uris.isEmpty() || uris.contains(c.getUri())).iterator()).build());
    }

    @Override
    public void updateFieldConcept(UpdateFieldConceptRequest request, StreamObserver<UpdateFieldConceptResponse> answer) {
        final FieldConcept old = m_concepts.get(request.getFieldConcept().getUri());
        if (old == null) {
            answer.onError(Status.NOT_FOUND.withDescription("No field concept " + request.getFieldConcept().getUri()).asRuntimeException());
            return;
        }
        final FieldConcept concept = request.getFieldConcept().toBuilder().setKey(old.getKey()).setDataRoleId(old.getDataRoleId()).setCreatedAt(old.getCreatedAt())
                .setUpdatedAt(Timestamp.newBuilder().setSeconds(System.currentTimeMillis() / 1000)).build();
        m_concepts.put(concept.getUri(), concept);
        reply(answer, UpdateFieldConceptResponse.newBuilder().setFieldConcept(concept).build());
    }

    @Override
    public void deleteFieldConcept(DeleteFieldConceptRequest request, StreamObserver<DeleteFieldConceptResponse> answer) {
        m_values.values().removeIf(v -> v.getFieldConceptUri().equals(request.getFieldConceptUri()));
        m_valueVersions.remove(request.getFieldConceptUri());
        if (m_concepts.remove(request.getFieldConceptUri()) == null) {
            answer.onError(Status.NOT_FOUND.withDescription("No field concept " + request.getFieldConceptUri()).asRuntimeException());
            return;
        }
        reply(answer, DeleteFieldConceptResponse.getDefaultInstance());
    }

    @Override
    public void getFieldConceptURIs(GetFieldConceptURIsRequest request, StreamObserver<GetFieldConceptURIsResponse> answer) {
        reply(answer, GetFieldConceptURIsResponse.newBuilder().addAllFieldConceptUris(() -> m_concepts.values().stream()
                .filter(c -> request.getDataRoleIdsList().contains(c.getDataRoleId())).map(FieldConcept::getUri).iterator()).build());
    }

    @Override
    public void getIndexingStatus(GetIndexingStatusRequest request, StreamObserver<GetIndexingStatusResponse> answer) {
        if (!m_concepts.containsKey(request.getFieldConceptUri())) {
            answer.onError(Status.NOT_FOUND.withDescription("No field concept " + request.getFieldConceptUri()).asRuntimeException());
            return;
        }
        reply(answer, GetIndexingStatusResponse.newBuilder().setIndexingStatus(IndexingStatus.INDEXING_COMPLETE)
                .setIndexedValueConceptsVersion(m_valueVersions.getOrDefault(request.getFieldConceptUri(), 0L)).build());
    }

    /** The value concepts of the field concepts. */
    final class Values extends ValueConceptServiceGrpc.ValueConceptServiceImplBase {
        @Override
        public void countValueConcepts(CountValueConceptsRequest request, StreamObserver<CountValueConceptsResponse> answer) {
            reply(answer, CountValueConceptsResponse.newBuilder().setCount(matching(request.getFilter()).count()).build());
        }

        @Override
        public void listValueConcepts(ListValueConceptsRequest request, StreamObserver<ListValueConceptsResponse> answer) {
            reply(answer, ListValueConceptsResponse.newBuilder().addAllValueConcepts(() -> matching(request.getFilter()).iterator()).build());
        }

        @Override
        public void insertValueConcepts(InsertValueConceptsRequest request, StreamObserver<InsertValueConceptsResponse> answer) {
            final InsertValueConceptsResponse.Builder uris = InsertValueConceptsResponse.newBuilder();
            for (ValueConcept value : request.getValueConceptsList()) {
                final ValueConcept stored = value.toBuilder().setUri("urn:valueconcept:" + UUID.randomUUID())
                        .setFieldConceptUri(request.getFieldConceptUri()).build();
                m_values.put(stored.getUri(), stored);
                uris.addUris(stored.getUri());
            }
            m_valueVersions.merge(request.getFieldConceptUri(), 1L, Long::sum);
            reply(answer, uris.build());
        }

        @Override
        public void replaceValueConcepts(ReplaceValueConceptsRequest request, StreamObserver<ReplaceValueConceptsResponse> answer) {
            final String uri = m_concepts.values().stream().filter(c -> c.getKey().equals(request.getFieldConceptKey()))
                    .map(FieldConcept::getUri).findFirst().orElse("");
            m_values.values().removeIf(v -> v.getFieldConceptUri().equals(uri));
            final ReplaceValueConceptsResponse.Builder stored = ReplaceValueConceptsResponse.newBuilder();
            for (ValueConcept value : request.getValueConceptsList()) {
                final ValueConcept one = value.toBuilder().setUri("urn:valueconcept:" + UUID.randomUUID()).setFieldConceptUri(uri).build();
                m_values.put(one.getUri(), one);
                stored.addValueConcepts(one);
            }
            m_valueVersions.merge(uri, 1L, Long::sum);
            reply(answer, stored.build());
        }

        private java.util.stream.Stream<ValueConcept> matching(ValueConceptFilter filter) {
            return m_values.values().stream().filter(v -> filter.getFieldConceptUrisList().isEmpty()
                    || filter.getFieldConceptUrisList().contains(v.getFieldConceptUri()));
        }
    }

    private static <T> void reply(StreamObserver<T> answer, T value) {
        answer.onNext(value);
        answer.onCompleted();
    }
}
