/*
 * Turns flow run failures into localization keys and into TableauRuntimeException values. One
 * static map from error codes to key fragments drives the three key getters and the choice made in
 * getFlowRunError, with null or unmapped errors falling back to a generic fragment.
 * fromFlowRunError builds an exception from the string data in a FlowRunStatus, while
 * toTableauRuntimeException wraps an arbitrary Throwable and uses STATUS_CODE_MAP for client
 * exceptions. The class keeps no per-instance state, and all shared data lives in immutable static
 * maps.
 */
package com.elverel.domain.content.flows.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.vallalor.flow.orchestration.FlowRunError;
import com.vallalor.flow.orchestration.FlowRunStatus;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.client.RemoteOperationArgumentInvalidException;
import com.vallalor.microservices.status.client.RemoteResourceExhaustedException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.service.StatusException;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRunError;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowRunErrorCode;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Helper class to glean error details from {@link IFlowOutputStepRun} and {@link IFlowRunError}
 */
public class FlowErrorHelper {
    /**
     * These keys label the extra details map in every ServerStatusInfo built here; the generic
     * values are used when no specific error type or exception class is known.
     */
    public static final String FLOW_RUN_ERROR_TYPE_KEY = "FlowRunErrorType";
    public static final String FLOW_RUN_ERROR_TYPE_GENERIC = "Error";
    public static final String FLOW_RUN_ERROR_EXCEPTION_CLASS_KEY = "FlowRunErrorExceptionClass";
    public static final String FLOW_RUN_ERROR_EXCEPTION_CLASS_GENERIC = "FlowRunError";

    /**
     * The worker name is the default service name for wrapped Throwables and is replaced only by a
     * StatusException's own service name; the processor name is always used for errors read from a
     * FlowRunStatus.
     */
    private static final String RUN_FLOW_WORKER_SERVICE_NAME = "RunFlowWorker";
    private static final String FLOW_PROCESSOR_SERVICE_NAME = "FlowProcessor";

    /**
     * Keys are built as prefix + fragment + suffix, so the TIMEOUT_ERROR code yields
     * "backgrounder.notification.flowrun.flowTimeout.message", ".shortMessage" or ".action".
     */
    private static final String BASE_KEY_PREFIX = "backgrounder.notification.flowrun.";
    private static final String ERROR_SUFFIX = ".message";
    private static final String SHORT_ERROR_SUFFIX = ".shortMessage";
    private static final String ACTION_SUFFIX = ".action";
    private static final String GENERIC_ERROR_KEY = "genericError";

    /**
     * Several codes share a fragment, for example NODE_EXECUTION_ERROR and NODE_COMPILATION_ERROR
     * both map to genericNodeError. Being in this map also decides which error getFlowRunError
     * prefers. ImmutableMap.Builder.build rejects duplicate keys, so putting the same code twice
     * fails when the class is initialized. Codes not listed resolve to the genericError fragment.
     */
    @VisibleForTesting
    static final Map<IErrorCode, String> ERROR_CODE_TO_KEY_MAP =
            new ImmutableMap.Builder<IErrorCode, String>()
                    .put(FlowRunErrorCode.NODE_EXECUTION_ERROR, "genericNodeError")
                    .put(FlowRunErrorCode.INPUT_CONNECTIVITY_ERROR, "inputConnectivityError")
                    .put(FlowRunErrorCode.OUTPUT_CONNECTIVITY_ERROR, "outputConnectivityError")
                    .put(FlowRunErrorCode.PUBLISHING_OUTPUT_ERROR, "publishingNodeError")
                    .put(FlowRunErrorCode.INVALID_INPUT_CREDENTIALS_ERROR, "invalidCredentials")
                    .put(FlowRunErrorCode.MISSING_INPUT_DRIVER_ERROR, "driverError")
                    .put(FlowRunErrorCode.UNAPPROVED_INPUT_FILE_PATH_ERROR, "unapprovedInput")
                    .put(FlowRunErrorCode.UNAPPROVED_OUTPUT_FILE_PATH_ERROR, "unapprovedOutput")
                    .put(FlowRunErrorCode.NODE_COMPILATION_ERROR, "genericNodeError")
                    .put(FlowRunErrorCode.NODE_EXPRESSION_ERROR, "expressionError")
                    .put(FlowRunErrorCode.TIMEOUT_ERROR, "flowTimeout")
                    .put(FlowRunErrorCode.THROTTLE_ERROR, "flowThrottle")
                    .put(FlowRunErrorCode.PUBLISH_DATASOURCE_PERMISSIONS_ERROR, "publishPermissions")
                    .put(FlowRunErrorCode.UNSUPPORTED_DOCUMENT_FEATURE_ERROR, "unsupportedFeatures")
                    .put(FlowRunErrorCode.WRITE_TO_DB_DISABLED_ERROR, "writeToDatabaseDisabledError")
                    .put(FlowRunErrorCode.WRITE_TO_DB_WINDOWS_AUTH_ERROR, "writeToDatabaseWindowsAuthError")
                    .put(FlowRunErrorCode.PUBLISH_FAILED_PERMISSION_DENIED_ERROR, "publishPermissions")
                    .put(FlowRunErrorCode.FLOW_TRANSIENT_EXECUTION_ERROR, "flowExecutionError")
                    .put(FlowRunErrorCode.FLOW_EXECUTION_ERROR, "flowExecutionError")
                    .put(FlowRunErrorCode.PYTHON_SCRIPT_EXECUTION_ERROR, "pythonScriptExecutionError")
                    .put(FlowRunErrorCode.FAILED_TO_CONNECT_EXTERNAL_RESOURCE_ERROR, "failedToConnectExternalResourceError")
                    .put(FlowRunErrorCode.MISSING_CONNECTION_INFORMATION_ERROR, "missingConnectionInfoError")
                    .put(FlowRunErrorCode.CANNOT_CONNECT_INPUT_DATASOURCE_ERROR, "cannotConnectInputDatasource")
                    .put(FlowRunErrorCode.INPUT_DATASOURCE_MISSING_DB_NAME_ERROR, "inputDatasourceMissingDBName")
                    .put(FlowRunErrorCode.INPUT_DATASOURCE_HAS_USER_REFERENCE_ERROR, "inputDatasourceHasUserReference")
                    .put(FlowRunErrorCode.PUBLISH_PROJECT_NOT_FOUND_ERROR, "publishProjectNotFound")
                    .put(FlowRunErrorCode.PUBLISH_DATASOURCE_FAILED_ERROR, "publishDatasourceFailed")
                    .put(FlowRunErrorCode.PUBLISH_DATAROLE_FAILED_ERROR, "publishDataRoleFailed")
                    .put(FlowRunErrorCode.GENERAL_PUBLISHING_ERROR, "generalPublishingError")
                    .put(FlowRunErrorCode.PUBLISH_OUTPUT_MISSING_URL_ERROR, "publishOutputMissingURL")
                    .put(FlowRunErrorCode.OUTPUTS_LOCATION_CONFLICT_ERROR, "outputsLocationConflict")
                    .put(FlowRunErrorCode.OUTPUT_LOCATION_CONFLICT_WITH_INPUT_ERROR, "outputLocationConflictWithInput")
                    .put(FlowRunErrorCode.CANNOT_WRITE_TO_DATABASE_ERROR, "cannotWriteToDatabase")
                    .put(FlowRunErrorCode.MISSING_TABLE_NAME_FOR_WRITE_TO_DATABASE_ERROR, "missingTableNameForWriteToDatabase")
                    .put(FlowRunErrorCode.INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_TOGETHER_ERROR, "incrementalRefreshOutputMustRunTogether")
                    .put(FlowRunErrorCode.INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_IN_SAME_MODE_ERROR, "incrementalRefreshOutputMustRunInSameMode")
                    .put(FlowRunErrorCode.INCREMENTAL_REFRESH_FILTER_IS_NULL_ERROR, "incrementalRefreshFilterIsNull")
                    .put(FlowRunErrorCode.INCREMENTAL_REFRESH_FAILED_ERROR, "incrementalRefreshFailed")
                    .put(FlowRunErrorCode.VIZPORTAL_AUTHENTICATION_ERROR, "vizportalAuthenticationError")
                    .put(FlowRunErrorCode.WRITE_TO_TDE_IS_DEPRECATING, "WriteToTdeIsDeprecating")
                    .put(FlowRunErrorCode.WRITE_OPTION_NOT_SPECIFIED, "WriteOptionNotSpecified")
                    .put(FlowRunErrorCode.MISSING_OUTPUT_STEP, "missingOutputStep")
                    .put(FlowRunErrorCode.MISSING_OUTPUT_STEP_WITH_SCHEDULE, "missingOutputStepWithSchedule")
                    .put(FlowRunErrorCode.UPSTREAM_LINKED_TASK_STEP_FAILED, "upstreamLinkedTaskStepFailed")
                    .build();

    /**
     * Resolve the error key for the provided error
     *
     * @param error an {@link IFlowRunError}
     * @return L10N key for the detailed, localized error message
     */
    public String getErrorMessageKey(final IFlowRunError error) {
        // A null error and a code missing from the map both give "genericError", so the result is
        // always a complete key ending in ".message".
        String errorKey = error == null ? GENERIC_ERROR_KEY : ERROR_CODE_TO_KEY_MAP.getOrDefault(
                error.getFlowRunErrorCode(), GENERIC_ERROR_KEY);
        return BASE_KEY_PREFIX + errorKey + ERROR_SUFFIX;
    }

    /**
     * Resolve the short error key for the provided error
     *
     * @param error an {@link IFlowRunError}
     * @return L10N key for the short, localized error message
     */
    public String getShortErrorMessageKey(final IFlowRunError error) {
        // Same lookup as getErrorMessageKey; only the suffix differs, so both keys for one error
        // always share the same fragment.
        String errorKey = error == null ? GENERIC_ERROR_KEY : ERROR_CODE_TO_KEY_MAP.getOrDefault(
                error.getFlowRunErrorCode(), GENERIC_ERROR_KEY);
        return BASE_KEY_PREFIX + errorKey + SHORT_ERROR_SUFFIX;
    }

    /**
     * Resolve the action key for the provided error
     *
     * @param error an {@link IFlowRunError}
     * @return L10N key for the localized action message
     */
    public String getActionMessageKey(final IFlowRunError error) {
        // Same lookup again with the action suffix; a caller that changes the fragment logic here
        // must change all three methods to keep the keys consistent.
        String errorKey = error == null ? GENERIC_ERROR_KEY : ERROR_CODE_TO_KEY_MAP.getOrDefault(
                error.getFlowRunErrorCode(), GENERIC_ERROR_KEY);
        return BASE_KEY_PREFIX + errorKey + ACTION_SUFFIX;
    }

    /**
     * Find the first {@link IFlowRunError} that we have a localized message so that we can return a detailed error
     * message. Defaults to returning the first {@link IFlowRunError} if we don't have a localized message.
     *
     * @param flowOutputStepRuns the list of {@link IFlowOutputStepRun}
     * @return the {@link IFlowRunError} with a corresponding localized message or the first error if none of the errors
     * match a localized message key
     */
    public IFlowRunError getFlowRunError(final List<IFlowOutputStepRun> flowOutputStepRuns) {
        // Steps are scanned in list order and each step's errors in their own order. The first
        // error whose code is in the map is returned at once; otherwise the first error seen is
        // kept. The result is null when the list is empty or holds no errors.
        IFlowRunError firstError = null;
        // A null flowOutputStepRuns list throws NullPointerException here; a null error list
        // inside a step is skipped just below.
        for (IFlowOutputStepRun flowOutputStepRun : flowOutputStepRuns) {
            List<IFlowRunError> errors = flowOutputStepRun.getFlowRunErrors();
            if (errors != null) {
                for (IFlowRunError error : errors) {
                    // A mapped error wins even if it comes later, e.g. step 1 has only an unmapped
                    // code and step 2 has TIMEOUT_ERROR, so the TIMEOUT_ERROR error is returned.
                    if (ERROR_CODE_TO_KEY_MAP.containsKey(error.getFlowRunErrorCode())) {
                        return error;
                    }
                    // Only the very first error across all steps is remembered as the fallback.
                    if (firstError == null) {
                        firstError = error;
                    }
                }
            }
        }
        return firstError;
    }

    /**
     * Convert string-based error data in {@link FlowRunStatus} into a {@link TableauRuntimeException}.
     *
     * @param flowRunStatus the flow run status
     * @return TableauRuntimeException containing all error data from FlowRunStatus
     */
    public TableauRuntimeException fromFlowRunError(final FlowRunStatus flowRunStatus) {
        // These defaults are kept when no output node reports an error, so the message is then
        // just the status's own message with source NeedsClassification and status UNKNOWN.
        String errorMessage = flowRunStatus.getErrorMsg();
        String errorSourceString = "NeedsClassification";
        String flowRunErrorType = FLOW_RUN_ERROR_TYPE_GENERIC;
        String exceptionClass = FLOW_RUN_ERROR_EXCEPTION_CLASS_GENERIC;
        int statusCode = TableauStatusCode.UNKNOWN.getValue();
        int errorCode = 333859371;

        // Errors of all output nodes are flattened in node order and only the first one is used.
        Optional<FlowRunError> flowRunErrorOptional = flowRunStatus.getOutputNodeStatuses().stream()
                .flatMap(o -> o.getErrors().stream())
                .findFirst();
        //Picking the first error
        if (flowRunErrorOptional.isPresent()) {
            FlowRunError flowRunError = flowRunErrorOptional.get();
            // The node error text is appended after a space to the overall status message rather
            // than replacing it.
            errorMessage += " " + flowRunError.getErrorMsg();
            errorSourceString = flowRunError.getErrorSource();
            flowRunErrorType = flowRunError.getErrorType();
            exceptionClass = flowRunError.getExceptionClassName();
            errorCode = flowRunError.getErrorCode();
            statusCode = flowRunError.getStatusCode();
        }
        TableauErrorSource errorSource;
        try {
            // TableauErrorSource.valueOf throws IllegalArgumentException for a name it does not
            // know, and the catch turns that into NeedsClassification.
            errorSource = TableauErrorSource.valueOf(errorSourceString);
        } catch (IllegalArgumentException e) {
            errorSource = TableauErrorSource.NeedsClassification;
        }

        // The numeric status code from the node error is converted with fromCodeValue; the error
        // type and exception class go into the details map.
        return new TableauRuntimeException(errorMessage, new ServerStatusInfo(
                new TableauErrorCode(errorCode),
                errorSource,
                TableauStatusCode.fromCodeValue(statusCode),
                FLOW_PROCESSOR_SERVICE_NAME,
                ImmutableMap.of(
                        FLOW_RUN_ERROR_TYPE_KEY, flowRunErrorType,
                        FLOW_RUN_ERROR_EXCEPTION_CLASS_KEY, exceptionClass
                )
        ));
    }

    /**
     * Process generic exceptions and convert them into a TableauRuntimeException.
     * @param t Throwable to process - if the Throwable is a TableauRuntimeException, it will be returned as is
     * @param errorCode error code for the new TableauRuntimeException
     * @return the provided TableauRuntimeException or a new TableauRuntimeException from the provided Throwable
     */
    public TableauRuntimeException toTableauRuntimeException(final Throwable t, final int errorCode) {
        // These defaults hold for any Throwable that is not one of the specifically handled
        // exception types.
        TableauErrorSource errorSource = TableauErrorSource.NeedsClassification;
        TableauStatusCode statusCode = TableauStatusCode.UNKNOWN;
        String message = "An error occurred.";
        String serviceName = RUN_FLOW_WORKER_SERVICE_NAME;
        // The simple class name is taken from the original Throwable before dispatch, so it is
        // recorded for every branch, including ClientException and StatusException.
        String exceptionClass = t.getClass().getSimpleName();

        try {
            // Rethrowing lets the catch clauses pick a branch by type, and the first matching
            // clause wins. A TableauRuntimeException is returned unchanged, so the errorCode
            // argument is ignored for it.
            throw t;
        } catch (final TableauRuntimeException tre) {
            return tre;
        } catch (final ClientException ce) {
            // The client's error source enum is mapped by constant name, which requires
            // TableauErrorSource to have a constant with the same name; valueOf throws otherwise.
            errorSource = TableauErrorSource.valueOf(ce.getErrorSource().name());
            message = ce.getMessage();
            // Lookup uses the exact runtime class, so a subclass of a listed exception falls back
            // to UNKNOWN; RemoteResourceNotFoundException itself maps to NOT_FOUND.
            statusCode = STATUS_CODE_MAP.getOrDefault(ce.getClass(), TableauStatusCode.UNKNOWN);
        } catch (final StatusException se) {
            errorSource = TableauErrorSource.valueOf(se.getErrorSource().name());
            serviceName = se.getServiceName();
            message = se.getMessage();
            // The StatusException is converted to a gRPC status, and its numeric code is mapped
            // back to a TableauStatusCode.
            statusCode = TableauStatusCode.fromCodeValue(new StatusServerFactory("")
                    .getProtoException("", se)
                    .getStatus()
                    .getCode()
                    .value());
        } catch (final Throwable other) {
            // The throwable's message is appended only when present, e.g. "An error occurred.
            // timeout"; otherwise the default text stands alone.
            if (!Strings.isNullOrEmpty(other.getMessage())) {
                message += " " + other.getMessage();
            }
        }
        // The original Throwable is passed as the cause so its stack trace is kept.
        return new TableauRuntimeException(message, new ServerStatusInfo(
                new TableauErrorCode(errorCode),
                errorSource,
                statusCode,
                serviceName,
                ImmutableMap.of(
                        FLOW_RUN_ERROR_TYPE_KEY, FLOW_RUN_ERROR_TYPE_GENERIC,
                        FLOW_RUN_ERROR_EXCEPTION_CLASS_KEY, exceptionClass
                )
        ), t);
    }

    /**
     * Declared after the methods, but it is a static field, so it is initialized with the class
     * before any method can read it.
     */
    private static final Map<Class<? extends ClientException>, TableauStatusCode> STATUS_CODE_MAP = new ImmutableMap.Builder<Class<? extends ClientException>, TableauStatusCode>()
            .put(RemoteResourceExhaustedException.class, TableauStatusCode.RESOURCE_EXHAUSTED)
            .put(RemoteOperationArgumentInvalidException.class, TableauStatusCode.INVALID_ARGUMENT)
            .put(RemoteResourceNotFoundException.class, TableauStatusCode.NOT_FOUND)
            .build();

    /**
     * Collect all the flow run errors
     *
     * @param flowOutputStepRuns the list of {@link IFlowOutputStepRun}
     * @return the list of {@link IFlowRunError}
     */
    public List<IFlowRunError> getFlowRunErrors(final List<IFlowOutputStepRun> flowOutputStepRuns) {
        // Errors are concatenated in step order with duplicates kept; steps with a null error list
        // add nothing, and the result is an empty list when no errors exist.
        final List<IFlowRunError> flowRunErrors = new ArrayList<>();
        for (IFlowOutputStepRun flowOutputStepRun : flowOutputStepRuns) {
            List<IFlowRunError> errors = flowOutputStepRun.getFlowRunErrors();
            if (errors != null) {
                flowRunErrors.addAll(errors);
            }
        }

        return flowRunErrors;
    }
}
