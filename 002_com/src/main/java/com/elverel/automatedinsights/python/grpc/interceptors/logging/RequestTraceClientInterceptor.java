/*
 * Wraps each outgoing gRPC call so that, at start, a RequestTrace protobuf is built from the SLF4J
 * MDC and sent in a binary request header. The response listener is wrapped as well. When response
 * headers arrive, it parses a ResponseTrace, compares its trace and parent ids with those sent,
 * and logs the elapsed microseconds. On close it logs again only for non-OK statuses, reading the
 * same key from the trailers. The MDC is per-thread state that buildRequestTrace may write a
 * generated id into, so later calls on that thread reuse it.
 */
package com.elverel.automatedinsights.python.grpc.interceptors.logging;

import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.microservices.common.v1.RequestTrace;
import com.vallalor.microservices.common.v1.ResponseTrace;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * gRPC client interceptor that attaches a request trace to outgoing calls and logs the traces of the responses.
 */
public class RequestTraceClientInterceptor implements ClientInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestTraceClientInterceptor.class);

    /**
     * MDC keys read by buildRequestTrace: requestId is preferred over jobId as the trace id, and
     * serviceName becomes the client name.
     */
    @VisibleForTesting
    static final String MDC_GLOBAL_REQUEST_ID_KEY = "requestId";
    @VisibleForTesting
    static final String MDC_JOB_ID_KEY = "jobId";
    private static final String MDC_SERVICE_NAME_KEY = "serviceName";

    /**
     * gRPC requires binary metadata keys to end in -bin. The request key carries the serialized
     * RequestTrace, and the response key is read from both headers and trailers.
     */
    private static final Metadata.Key<byte[]> REQUEST_HEADER = Metadata.Key.of("tableau-request-trace-bin", Metadata.BINARY_BYTE_MARSHALLER);
    private static final Metadata.Key<byte[]> RESPONSE_HEADER = Metadata.Key.of("tableau-response-trace-bin", Metadata.BINARY_BYTE_MARSHALLER);
    /**
     * Called once per call for the parent id, plus once more for the trace id when the MDC has
     * none.
     */
    private final IRequestTraceIdGenerator m_traceIdGenerator;

    /**
     * Divides System.nanoTime differences down to microseconds; e.g. 2,500,000 ns / 1000 = 2500
     * micros.
     */
    private static final long NANOS_PER_MICROS = 1000l;

    public RequestTraceClientInterceptor(IRequestTraceIdGenerator traceIdGenerator) {
        m_traceIdGenerator = traceIdGenerator;
    }

    /**
     * next.newCall creates the real call, while all trace work waits until start, so a call that
     * is never started sends no trace header.
     */
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {

            @Override
            public void start(ClientCall.Listener<RespT> responseListener, Metadata requestHeaders) {

                final String methodName = method.getFullMethodName();
                final String authority = next.authority();

                // Must run before super.start so the trace header is already in requestHeaders
                // when they are sent; the returned trace is captured by the listener for
                // comparison.
                final RequestTrace sentRequestTrace = handleRequest(requestHeaders, methodName, authority);

                super.start(
                        new ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {

                            // Start of the call, used to measure the durations of the responses
                            long m_startTime = System.nanoTime();

                            @Override
                            public void onHeaders(Metadata responseHeaders) {
                                // Duration runs from listener creation in start to header arrival,
                                // and the trace is logged before the headers reach the wrapped
                                // application listener.
                                final byte[] serializedResponseTrace = responseHeaders.get(RESPONSE_HEADER);
                                final long duration = (System.nanoTime() - m_startTime) / NANOS_PER_MICROS;
                                handleResponse(sentRequestTrace, serializedResponseTrace, methodName, duration);
                                super.onHeaders(responseHeaders);
                            }

                            @Override
                            public void onClose(Status status, Metadata trailers) {
                                // Trailers are searched with the same key as the headers, and
                                // handleStatus writes nothing when the status is OK.
                                final byte[] serializedResponseTrace = trailers.get(RESPONSE_HEADER);
                                final long duration = (System.nanoTime() - m_startTime) / NANOS_PER_MICROS;
                                handleStatus(sentRequestTrace, serializedResponseTrace, methodName, status, duration);
                                super.onClose(status, trailers);
                            }
                        }, requestHeaders);
            }
        };
    }

    @VisibleForTesting
    RequestTrace handleRequest(Metadata requestHeaders, String methodName, String authority) {
        final RequestTrace requestTrace = buildRequestTrace();
        requestHeaders.put(REQUEST_HEADER, requestTrace.toByteArray());
        LOGGER.info("Calling {} with parent id {} on {}", methodName, requestTrace.getParentId(), authority);
        return requestTrace;
    }

    @VisibleForTesting
    void handleResponse(RequestTrace sentRequestTrace, byte[] serializedResponseTrace, String methodName, long duration) {
        if (serializedResponseTrace != null) {
            try {
                ResponseTrace trace = ResponseTrace.parseFrom(serializedResponseTrace);
                // A mismatch in either id only adds this extra log line; the normal receipt line
                // below is still written and the call proceeds.
                if (!sentRequestTrace.getTraceId().equals(trace.getTraceId()) || !sentRequestTrace.getParentId().equals(trace.getParentId())) {
                    LOGGER.info(
                            "Response to {} with parent id '{}' returned invalid traceid/parent id '{}/{}' in {} micros.  The received response id may be incorrect.",
                            methodName,
                            sentRequestTrace.getParentId(),
                            trace.getTraceId(),
                            trace.getParentId(),
                            duration);
                }
                LOGGER.info("Received response id {} for {} with parent id {} in {} micros", trace.getResponseId(), methodName, sentRequestTrace.getParentId(), duration);
            } catch (InvalidProtocolBufferException ipbe) {
                LOGGER.info(
                        "Invalid response trace header received to {} with parent id {} in {} micros: {}",
                        methodName, sentRequestTrace.getParentId(), duration, ipbe);
            }
        } else {
            LOGGER.info("No response trace header was received to {} with parent id {} in {} micros", methodName, sentRequestTrace.getParentId(), duration);
        }
    }

    @VisibleForTesting
    void handleStatus(RequestTrace sentRequestTrace, byte[] serializedResponseTrace, String methodName, Status status, long duration) {
        final Status.Code code = status.getCode();
        // Trace information was already logged when response headers are received, just move on if the status is OK
        if (code.equals(Status.OK.getCode())) {
            return;
        }
        // Build a nice message (vs calling status.toString() which is ugly)
        StringBuilder messageBuilder = new StringBuilder("Received exception");
        if (serializedResponseTrace != null) {
            try {
                final ResponseTrace trace = ResponseTrace.parseFrom(serializedResponseTrace);
                messageBuilder.append(" with response id ");
                messageBuilder.append(trace.getResponseId());
            } catch (InvalidProtocolBufferException ipbe) {
                messageBuilder.append(" with invalid response trailers");
            }
        } else {
            messageBuilder.append(" without response trailers");
        }
        messageBuilder.append(" for ");
        messageBuilder.append(methodName);
        messageBuilder.append(" with parent id ");
        messageBuilder.append(sentRequestTrace.getParentId());
        messageBuilder.append(" with status ");
        messageBuilder.append(code);
        String description = status.getDescription();
        // Null and empty descriptions are treated alike.
        if (description != null && !description.isEmpty()) {
            messageBuilder.append(": ");
            messageBuilder.append(description);
        } else {
            messageBuilder.append(" and no description");
        }
        Throwable cause = status.getCause();
        // Only the cause's message is appended, not its stack trace.
        if (cause != null) {
            messageBuilder.append(" and cause: ");
            messageBuilder.append(cause.getMessage());
        }
        messageBuilder.append(" in ");
        messageBuilder.append(duration);
        messageBuilder.append(" micros");

        LOGGER.info(messageBuilder.toString());
    }

    /**
     * Builds a gRPC RequestTrace object for the given call
     */
    @VisibleForTesting
    RequestTrace buildRequestTrace() {
        // The client name is set only for a non-empty serviceName; otherwise the protobuf default
        // is left in place.
        RequestTrace.Builder traceBuilder = RequestTrace.newBuilder();

        String serviceName = MDC.get(MDC_SERVICE_NAME_KEY);
        if (serviceName != null && !serviceName.isEmpty()) {
            traceBuilder.setClientName(serviceName);
        }

        // Trace id precedence is MDC requestId, then MDC jobId, then a newly generated id; e.g.
        // with requestId unset and jobId "j1" the trace id is j1 and the MDC is left unchanged.
        String traceId = MDC.get(MDC_GLOBAL_REQUEST_ID_KEY);

        // Fall back to the job id from the logging context
        if (traceId == null || traceId.isEmpty()) {
            traceId = MDC.get(MDC_JOB_ID_KEY);
        }

        // If we can't find any cross-service information on our own (such as for unit tests),
        // then just cut a new ID and put it in the logging context
        if (traceId == null || traceId.isEmpty()) {
            traceId = m_traceIdGenerator.generateId();
            // Storing the generated id under requestId makes later calls on this thread share it
            // as their trace id.
            MDC.put(MDC_GLOBAL_REQUEST_ID_KEY, traceId);
            LOGGER.info("No request trace information found in the logging context.  Generated new global request id {}", traceId);
        }
        traceBuilder.setTraceId(traceId);

        // Generate a new parent ID
        String parentId = m_traceIdGenerator.generateId();
        // A fresh parent id per call tells apart calls that share one trace id, and handleResponse
        // checks that the response echoes it back.
        traceBuilder.setParentId(parentId);

        return traceBuilder.build();
    }
}
