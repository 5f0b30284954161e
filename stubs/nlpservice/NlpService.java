package nlpservice;

import com.google.protobuf.Timestamp;
import com.vallalor.semantics.FieldConceptOuterClass.FieldConcept;
import com.vallalor.semantics.FieldConceptServiceGrpc;
import com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.FieldConceptFilter;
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

import com.vallalor.semantics.MatchServiceGrpc;
import com.vallalor.semantics.MatchServiceOuterClass.FieldMatch;
import com.vallalor.semantics.MatchServiceOuterClass.MatchFieldRequest;
import com.vallalor.semantics.MatchServiceOuterClass.MatchFieldResponse;
import com.vallalor.semantics.MatchServiceOuterClass.MatchValuesRequest;
import com.vallalor.semantics.MatchServiceOuterClass.MatchValuesResponse;
import com.vallalor.semantics.MatchServiceOuterClass.ValueMatch;
import com.vallalor.semantics.MatchServiceOuterClass.ValueMatchSignature;
import com.vallalor.semantics.ValueOuterClass.DistinctValue;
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
 * concept, counted and listed by field concept, name and URI. Sent values are kept at once, so a field concept's indexing
 * status is complete, its indexed values' version the number of value writes (insert, replace) it has had. A field
 * concept is also named by the URI form the program's semantics API builds, ontologies/<ontology>/fieldConcepts/<key>
 * (one ontology here). Matching (MatchService): a field matches the field concepts (of the filter) that have its name
 * (weight 1) or whose value concepts hold its sample values (the share of their frequency); values match the value
 * concepts of a field concept that hold them or have them as a name (weight 1), their average weight in percent.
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
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(service).addService(service.new Values())
                .addService(service.new Matches()).build().start();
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
        final FieldConcept old = concept(request.getFieldConcept().getUri());
        if (old == null) {
            answer.onError(Status.NOT_FOUND.withDescription("No field concept " + request.getFieldConcept().getUri()).asRuntimeException());
            return;
        }
        final FieldConcept concept = request.getFieldConcept().toBuilder().setUri(old.getUri()).setKey(old.getKey()).setDataRoleId(old.getDataRoleId()).setCreatedAt(old.getCreatedAt())
                .setUpdatedAt(Timestamp.newBuilder().setSeconds(System.currentTimeMillis() / 1000)).build();
        m_concepts.put(concept.getUri(), concept);
        reply(answer, UpdateFieldConceptResponse.newBuilder().setFieldConcept(concept).build());
    }

    @Override
    public void deleteFieldConcept(DeleteFieldConceptRequest request, StreamObserver<DeleteFieldConceptResponse> answer) {
        final FieldConcept concept = concept(request.getFieldConceptUri());
        if (concept == null) {
            answer.onError(Status.NOT_FOUND.withDescription("No field concept " + request.getFieldConceptUri()).asRuntimeException());
            return;
        }
        m_values.values().removeIf(v -> v.getFieldConceptUri().equals(concept.getUri()));
        m_valueVersions.remove(concept.getUri());
        m_concepts.remove(concept.getUri());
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
            final java.util.List<String> fields = filter.getFieldConceptUrisList().stream().map(NlpService.this::concept)
                    .filter(java.util.Objects::nonNull).map(FieldConcept::getUri).collect(java.util.stream.Collectors.toList());
            return m_values.values().stream().filter(v -> (filter.getFieldConceptUrisList().isEmpty() || fields.contains(v.getFieldConceptUri()))
                    && (filter.getValueConceptUrisList().isEmpty() || filter.getValueConceptUrisList().contains(v.getUri()))
                    && (filter.getName().isEmpty() || v.getNamesList().stream().anyMatch(n -> n.getName().equalsIgnoreCase(filter.getName()))
                        || v.getValue().getStringValue().equalsIgnoreCase(filter.getName())));
        }
    }

    /** Fields and values matched to the field concepts and their value concepts. */
    final class Matches extends MatchServiceGrpc.MatchServiceImplBase {
        @Override
        public void matchField(MatchFieldRequest request, StreamObserver<MatchFieldResponse> answer) {
            final FieldConceptFilter filter = request.getFieldConceptFilter();
            final java.util.List<FieldMatch> matches = new java.util.ArrayList<>();
            m_concepts.values().stream().filter(c -> (filter.getFieldConceptUrisList().isEmpty() || filter.getFieldConceptUrisList().stream()
                    .map(NlpService.this::concept).anyMatch(c::equals)) && (filter.getObjectConceptUri().isEmpty()
                    || filter.getObjectConceptUri().equals(c.getObjectConceptUri())) && (filter.getDataTypeValue() == 0
                    || c.getDataTypesList().contains(filter.getDataType())) && (filter.getFieldRoleValue() == 0 || c.getFieldRolesList().contains(filter.getFieldRole())))
                .forEach(c -> {
                    final java.util.List<ValueMatch> values = request.getField().getSampleValuesList().stream()
                            .map(v -> valueMatch(c, v, true, false)).filter(v -> v.getWeight() > 0).collect(java.util.stream.Collectors.toList());
                    final double weight = Math.max(c.getNamesList().stream().anyMatch(n -> n.getName().equalsIgnoreCase(request.getField().getName())) ? 1 : 0,
                            share(request.getField().getSampleValuesList(), values));
                    if (weight > 0) {
                        final FieldMatch.Builder match = FieldMatch.newBuilder().setFieldConceptUri(c.getUri()).setWeight(weight);
                        if (request.getFieldMatchIncludes().getIncludeFieldConcepts()) {
                            match.setFieldConcept(c);
                        }
                        if (request.getFieldMatchIncludes().getIncludeValueMatches()) {
                            match.addAllValueMatches(values);
                        }
                        matches.add(match.build());
                    }
                });
            matches.sort((a, b) -> Double.compare(b.getWeight(), a.getWeight()));
            reply(answer, MatchFieldResponse.newBuilder().addAllMatches(matches).build());
        }

        @Override
        public void matchValues(MatchValuesRequest request, StreamObserver<MatchValuesResponse> answer) {
            final FieldConcept concept = concept(request.getFieldConceptUri());
            if (concept == null) {
                answer.onError(Status.NOT_FOUND.withDescription("No field concept " + request.getFieldConceptUri()).asRuntimeException());
                return;
            }
            final java.util.List<ValueMatch> values = request.getDistinctValuesList().stream().map(v -> valueMatch(concept, v,
                    request.getIncludes().getValueMatchIncludes().getIncludeSignatures(), request.getIncludes().getValueMatchIncludes().getIncludeValueConcepts()))
                    .filter(v -> v.getWeight() > 0).collect(java.util.stream.Collectors.toList());
            final MatchValuesResponse.Builder matched = MatchValuesResponse.newBuilder().setAverageMatchWeight(100 * share(request.getDistinctValuesList(), values))
                    .setValueMatchResponseSet(request.getIncludes().getValueMatchResponseSet());
            if (request.getIncludes().getIncludeValueMatches()) {
                matched.addAllMatches(values);
            }
            reply(answer, matched.build());
        }

        /** The value matched to the concept's value concept that holds it or has it as a name (weight 1), or unmatched (weight 0). */
        private ValueMatch valueMatch(FieldConcept concept, DistinctValue value, boolean signature, boolean valueConcept) {
            final ValueMatch.Builder match = ValueMatch.newBuilder().setValue(value.getValue());
            m_values.values().stream().filter(v -> v.getFieldConceptUri().equals(concept.getUri()) && (v.getValue().equals(value.getValue())
                    || v.getNamesList().stream().anyMatch(n -> !value.getValue().getStringValue().isEmpty() && n.getName().equalsIgnoreCase(value.getValue().getStringValue()))))
                .findFirst().ifPresent(v -> {
                    match.setWeight(1);
                    if (signature) {
                        match.setSignature(ValueMatchSignature.newBuilder().setFieldConceptUri(concept.getUri()).setValueConceptUri(v.getUri()));
                    }
                    if (valueConcept) {
                        match.setValueConcept(v);
                    }
                });
            return match.build();
        }

        /** The share of the values' frequency (each at least 1) that the matches hold. */
        private double share(java.util.List<DistinctValue> values, java.util.List<ValueMatch> matches) {
            final long all = values.stream().mapToLong(v -> Math.max(1, v.getFrequency())).sum();
            final long matched = values.stream().filter(v -> matches.stream().anyMatch(m -> m.getValue().equals(v.getValue())))
                    .mapToLong(v -> Math.max(1, v.getFrequency())).sum();
            return all == 0 ? 0 : (double) matched / all;
        }
    }

    /** The field concept a URI names: its own, or ontologies/<ontology>/fieldConcepts/<key> (the program's form); null if none. */
    private FieldConcept concept(String uri) {
        final String key = uri.substring(uri.lastIndexOf('/') + 1);
        return m_concepts.containsKey(uri) || !uri.startsWith("ontologies/") ? m_concepts.get(uri)
                : m_concepts.values().stream().filter(c -> c.getKey().equals(key)).findFirst().orElse(null);
    }

    private static <T> void reply(StreamObserver<T> answer, T value) {
        answer.onNext(value);
        answer.onCompleted();
    }
}
