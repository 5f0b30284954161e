package nlp;

import com.vallalor.semantics.FieldConceptOuterClass.FieldConcept;
import com.vallalor.semantics.FieldConceptServiceGrpc;
import com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.GetFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.GetFieldConceptResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsResponse;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the semantics (nlp) service, a service of the server's maker that can't be had here: the gRPC service
 * vallalor.semantics.fieldconceptservice.FieldConceptService that vizportal's data roles and semantics calls reach
 * (domain/content/dataroles/grpc/IFieldConceptService, api/rest/semantics/grpc/IFieldConceptService, found as service
 * nlp at the settings' nlp.host and nlp.port). It keeps the field concepts in memory: an inserted one gets the uri
 * "fc:N" and the key "N"; it is read by data role id or key, listed, deleted by uri; an unknown one is NOT_FOUND. Its
 * other calls are not served (UNIMPLEMENTED).
 * Usage: java -cp ... nlp.FieldConceptService PORT (loopback).
 */
public final class FieldConceptService extends FieldConceptServiceGrpc.FieldConceptServiceImplBase {

    private final Map<String, FieldConcept> m_concepts = new ConcurrentHashMap<>();
    private final AtomicInteger m_next = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0])).awaitTermination();
    }

    /** The service on 127.0.0.1:port, started. */
    public static Server start(int port) throws IOException {
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(new FieldConceptService()).build().start();
    }

    @Override
    public void insertFieldConcept(InsertFieldConceptRequest request, StreamObserver<InsertFieldConceptResponse> answer) {
        final String key = Integer.toString(m_next.incrementAndGet());
        final FieldConcept concept = request.getFieldConcept().toBuilder().setUri("fc:" + key).setKey(key).build();
        m_concepts.put(concept.getUri(), concept);
        answer.onNext(InsertFieldConceptResponse.newBuilder().setFieldConcept(concept).build());
        answer.onCompleted();
    }

    @Override
    public void getFieldConcept(GetFieldConceptRequest request, StreamObserver<GetFieldConceptResponse> answer) {
        for (FieldConcept concept : m_concepts.values()) {
            if (request.hasFieldConceptKey() ? concept.getKey().equals(request.getFieldConceptKey()) : concept.getDataRoleId() == request.getDataRoleId()) {
                answer.onNext(GetFieldConceptResponse.newBuilder().setFieldConcept(concept).build());
                answer.onCompleted();
                return;
            }
        }
        answer.onError(Status.NOT_FOUND.withDescription("no field concept " + request).asRuntimeException());
    }

    @Override
    public void listFieldConcepts(ListFieldConceptsRequest request, StreamObserver<ListFieldConceptsResponse> answer) {
        answer.onNext(ListFieldConceptsResponse.newBuilder().addAllFieldConcepts(m_concepts.values()).build());
        answer.onCompleted();
    }

    @Override
    public void deleteFieldConcept(DeleteFieldConceptRequest request, StreamObserver<DeleteFieldConceptResponse> answer) {
        if (m_concepts.remove(request.getFieldConceptUri()) == null) {
            answer.onError(Status.NOT_FOUND.withDescription("no field concept " + request.getFieldConceptUri()).asRuntimeException());
            return;
        }
        answer.onNext(DeleteFieldConceptResponse.getDefaultInstance());
        answer.onCompleted();
    }
}
