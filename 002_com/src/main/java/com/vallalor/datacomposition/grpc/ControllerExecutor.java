/*
 * Runs one controller method per gRPC call. Validators matching the request run first, then the
 * function, and the result goes to the call's StreamObserver followed by onCompleted. Any
 * Exception from validation or the function is translated and sent with onError instead, and the
 * call ends there.
 */
package com.vallalor.datacomposition.grpc;

import com.vallalor.datacomposition.grpc.errorhandling.ServerStatusExceptionTranslatorTemplate;
import com.vallalor.datacomposition.grpc.validation.RequestValidator;
import com.vallalor.grpc.status.StatusServerFactory;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.stream.Stream;

/**
 * Runs controller methods for gRPC calls: validates the request with every validator of its type,
 * calls the method, sends the response(s) and completes the call. Errors are translated into
 * status exceptions and sent to the caller as gRPC errors.
 */
public class ControllerExecutor {
    private final List<RequestValidator> m_validators;
    private final StatusServerFactory m_statusServerFactory;
    private final ServerStatusExceptionTranslatorTemplate m_exceptionTranslator;

    public ControllerExecutor(List<RequestValidator> validators, StatusServerFactory statusServerFactory,
                              ServerStatusExceptionTranslatorTemplate exceptionTranslator) {
        // List.copyOf throws NullPointerException on a null list or a null element, and later
        // changes to the caller's list do not reach this one.
        m_validators = List.copyOf(validators);
        m_statusServerFactory = statusServerFactory;
        m_exceptionTranslator = exceptionTranslator;
    }

    public <RequestT, ResponseT> void executeControllerMethod(ControllerExecutorParams<RequestT, ResponseT> params) {
        final StreamObserver<ResponseT> observer = params.getResponseObserver();
        final ResponseT response;
        try {
            validate(params.getRequest());
            response = params.getFunction().apply(params.getRequest());
        } catch (Exception e) {
            observer.onError(toGrpcError(params.getOperationName(), e));
            return;
        }
        // Sending stays outside the try, so an exception from the observer itself is not reported
        // again through onError.
        observer.onNext(response);
        observer.onCompleted();
    }

    public <RequestT, ResponseT> void executeControllerMethod(ControllerExecutorStreamingParams<RequestT, ResponseT> params) {
        final StreamObserver<ResponseT> observer = params.getResponseObserver();
        try {
            validate(params.getRequest());
            try (Stream<ResponseT> responses = params.getFunction().apply(params.getRequest())) {
                // A failure after some responses were already sent still ends in onError;
                // try-with-resources closes the stream on every path.
                responses.forEachOrdered(observer::onNext);
            }
        } catch (Exception e) {
            observer.onError(toGrpcError(params.getOperationName(), e));
            return;
        }
        observer.onCompleted();
    }

    @SuppressWarnings("unchecked")
    private void validate(Object request) {
        for (RequestValidator validator : m_validators) {
            // isInstance also matches subclasses, so several validators may check one request; a
            // request that no validator matches passes unchecked.
            if (validator.getInputType().isInstance(request)) {
                validator.validate(request);
            }
        }
    }

    private Throwable toGrpcError(String operationName, Exception error) {
        // StatusExceptions pass through the translator as they are; other errors become the
        // translator's own exception before the factory turns them into a gRPC error.
        return m_statusServerFactory.getProtoException(operationName, m_exceptionTranslator.translate(error, operationName));
    }
}
