/*
 * Immutable bundle of what ControllerExecutor needs for a server-streaming call, built like the
 * unary params but with a function that returns a Stream. buildFromFunction seeds the builder with
 * that function, the with-methods add the operation name, request and observer, and build()
 * refuses any of the four left null.
 */
package com.vallalor.datacomposition.grpc;

import io.grpc.stub.StreamObserver;

import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * One server-streaming controller call: the controller method giving a stream of responses, its request, the operation name errors are
 * reported under, and the observer the responses go to.
 */
public final class ControllerExecutorStreamingParams<RequestT, ResponseT> {
    /**
     * ControllerExecutor reads the returned stream once, in order, and closes it afterwards.
     */
    private final Function<RequestT, Stream<ResponseT>> m_function;
    private final String m_operationName;
    private final RequestT m_request;
    private final StreamObserver<ResponseT> m_responseObserver;

    /**
     * A null part makes build() throw NullPointerException naming it, e.g. "responseObserver".
     */
    private ControllerExecutorStreamingParams(Builder<RequestT, ResponseT> builder) {
        m_function = Objects.requireNonNull(builder.m_function, "function");
        m_operationName = Objects.requireNonNull(builder.m_operationName, "operationName");
        m_request = Objects.requireNonNull(builder.m_request, "request");
        m_responseObserver = Objects.requireNonNull(builder.m_responseObserver, "responseObserver");
    }

    /**
     * The builder's type arguments are inferred from the function, so a Function<Req,
     * Stream<Resp>> yields a Builder<Req, Resp>.
     */
    public static <RequestT, ResponseT> Builder<RequestT, ResponseT> buildFromFunction(Function<RequestT, Stream<ResponseT>> function) {
        return new Builder<RequestT, ResponseT>().withFunction(function);
    }

    public Function<RequestT, Stream<ResponseT>> getFunction() {
        return m_function;
    }

    public String getOperationName() {
        return m_operationName;
    }

    public RequestT getRequest() {
        return m_request;
    }

    public StreamObserver<ResponseT> getResponseObserver() {
        return m_responseObserver;
    }

    /**
     * Mutable and unsynchronised; repeated setter calls keep the last value.
     */
    public static final class Builder<RequestT, ResponseT> {
        private Function<RequestT, Stream<ResponseT>> m_function;
        private String m_operationName;
        private RequestT m_request;
        private StreamObserver<ResponseT> m_responseObserver;

        public Builder<RequestT, ResponseT> withFunction(Function<RequestT, Stream<ResponseT>> function) {
            m_function = function;
            return this;
        }

        public Builder<RequestT, ResponseT> withOperationName(String operationName) {
            m_operationName = operationName;
            return this;
        }

        public Builder<RequestT, ResponseT> withRequest(RequestT request) {
            m_request = request;
            return this;
        }

        public Builder<RequestT, ResponseT> withResponseObserver(StreamObserver<ResponseT> responseObserver) {
            m_responseObserver = responseObserver;
            return this;
        }

        /**
         * Each call creates a new params object from the builder's current values.
         */
        public ControllerExecutorStreamingParams<RequestT, ResponseT> build() {
            return new ControllerExecutorStreamingParams<>(this);
        }
    }
}
