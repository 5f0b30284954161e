package com.vallalor.microservices.status.service;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

/**
 * An error that a service reports to its caller: a gRPC error with the status code of its kind (each
 * kind is a subclass, built with its Builder) and, in its trailers, what is known about where it
 * happened. Being a gRPC error, it can be handed to a response observer as it is.
 */
public abstract class StatusException extends StatusRuntimeException {

    public static final Metadata.Key<String> ERROR_SOURCE_KEY = Metadata.Key.of("error-source", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> SERVICE_NAME_KEY = Metadata.Key.of("service-name", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> OPERATION_NAME_KEY = Metadata.Key.of("operation-name", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> RESOURCE_ID_KEY = Metadata.Key.of("resource-id", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> ATTRIBUTE_NAME_KEY = Metadata.Key.of("attribute-name", Metadata.ASCII_STRING_MARSHALLER);
    public static final Metadata.Key<String> VALIDATION_CODE_KEY = Metadata.Key.of("validation-code", Metadata.ASCII_STRING_MARSHALLER);

    private final ErrorSource m_errorSource;
    private final String m_serviceName;
    private final String m_operationName;
    private final String m_resourceId;
    private final String m_attributeName;
    private final String m_validationCode;

    protected StatusException(Builder<?, ?> builder, Status.Code code) {
        super(Status.fromCode(code).withDescription(builder.m_description).withCause(builder.m_cause), trailers(builder));
        m_errorSource = errorSource(builder);
        m_serviceName = builder.m_serviceName;
        m_operationName = builder.m_operationName;
        m_resourceId = builder.m_resourceId;
        m_attributeName = builder.m_attributeName;
        m_validationCode = builder.m_validationCode;
    }

    private static ErrorSource errorSource(Builder<?, ?> builder) {
        return builder.m_errorSource == null ? ErrorSource.NeedsClassification : builder.m_errorSource;
    }

    private static Metadata trailers(Builder<?, ?> builder) {
        final Metadata trailers = new Metadata();
        put(trailers, ERROR_SOURCE_KEY, errorSource(builder).name());
        put(trailers, SERVICE_NAME_KEY, builder.m_serviceName);
        put(trailers, OPERATION_NAME_KEY, builder.m_operationName);
        put(trailers, RESOURCE_ID_KEY, builder.m_resourceId);
        put(trailers, ATTRIBUTE_NAME_KEY, builder.m_attributeName);
        put(trailers, VALIDATION_CODE_KEY, builder.m_validationCode);
        return trailers;
    }

    /** Puts the value, if any, in the trailers; header values are printable ASCII, others become '?'. */
    public static void put(Metadata trailers, Metadata.Key<String> key, String value) {
        if (value != null && !value.isEmpty()) {
            trailers.put(key, value.replaceAll("[^\\x20-\\x7E]", "?"));
        }
    }

    /** The gRPC status code this error is sent with. */
    public Status.Code getStatusCode() {
        return getStatus().getCode();
    }

    public ErrorSource getErrorSource() {
        return m_errorSource;
    }

    public String getServiceName() {
        return m_serviceName;
    }

    public String getOperationName() {
        return m_operationName;
    }

    public String getResourceId() {
        return m_resourceId;
    }

    public String getAttributeName() {
        return m_attributeName;
    }

    /** The code of the validation rule the request failed, if any. */
    public String getValidationCode() {
        return m_validationCode;
    }

    /** What the Builders of all the kinds of error take. */
    public abstract static class Builder<E extends StatusException, B extends Builder<E, B>> {
        private String m_description;
        private Throwable m_cause;
        private ErrorSource m_errorSource;
        private String m_serviceName;
        private String m_operationName;
        private String m_resourceId;
        private String m_attributeName;
        private String m_validationCode;

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        /** What went wrong, for the caller. */
        public B withDescription(String description) {
            m_description = description;
            return self();
        }

        /** The same as {@link #withDescription(String)}. */
        public B withMessage(String message) {
            return withDescription(message);
        }

        public B withCause(Throwable cause) {
            m_cause = cause;
            return self();
        }

        public B withErrorSource(ErrorSource errorSource) {
            m_errorSource = errorSource;
            return self();
        }

        public B withServiceName(String serviceName) {
            m_serviceName = serviceName;
            return self();
        }

        public B withOperationName(String operationName) {
            m_operationName = operationName;
            return self();
        }

        public B withResourceId(String resourceId) {
            m_resourceId = resourceId;
            return self();
        }

        public B withAttributeName(String attributeName) {
            m_attributeName = attributeName;
            return self();
        }

        public B withValidationCode(String validationCode) {
            m_validationCode = validationCode;
            return self();
        }

        public abstract E build();
    }
}
