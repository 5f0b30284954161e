/*
 * Builds structured log messages stamped with request context read from the SLF4J MDC: the
 * requestId and dataSourceName keys, and an operation path made of the MDC uri, a slash and the
 * given path. newStructuredMessage also starts an operation monitor on that path and wraps it in a
 * MonitoredLogMessage, while newCreateSessionMessage sets the path directly on the message. Every
 * populateStructuredMessage overload applies the MDC fields first. The overloads taking a
 * SessionInfo or a success then add the site name and session id, and the failure overload adds
 * site name, status, error code, source and cause. MDC values are per thread, so these methods
 * must run on the request's thread.
 */
package com.elverel.controller.dataserver;

import com.elverel.controller.dataserver.logging.MonitoredLogMessage;
import com.elverel.controller.dataserver.logging.StructuredLogMessage;
import com.elverel.controller.dataserver.monitoring.OperationMonitor;
import com.elverel.controller.dataserver.monitoring.OperationMonitorFactory;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StructuredLogBuilder {

    @Autowired
    public StructuredLogBuilder(OperationMonitorFactory monitorFactory) {
        m_monitorFactory = monitorFactory;
    }

    public StructuredLogMessage newStructuredMessage(String operationPath, String initialMessage) {
        // The monitor is started when the message is created, under the same uri/path form that
        // newCreateSessionMessage records.
        OperationMonitor monitor = m_monitorFactory.startMonitor(generateOperationUri(operationPath));
        StructuredLogMessage logMessage = new MonitoredLogMessage(initialMessage, monitor);
        return populateStructuredMessage(logMessage);
    }

    public CreateSessionStructuredLogMessage newCreateSessionMessage(String operationPath, String initialMessage) {
        CreateSessionStructuredLogMessage result = new CreateSessionStructuredLogMessage(initialMessage);
        populateStructuredMessage(result)
            .withOperationPath(generateOperationUri(operationPath));
        return result;
    }

    private String generateOperationUri(String operationPath) {
        // Example: an MDC uri of /dataserver/sessions and a path of create give
        // /dataserver/sessions/create. With no uri in the MDC, String.format writes null, giving
        // null/create.
        return String.format("%s/%s", MDC.get("uri"), operationPath);
    }

    public StructuredLogMessage populateStructuredMessage(StructuredLogMessage logMessage, SessionInfo sessionInfo) {
        return populateStructuredMessage(logMessage)
                .withSiteName(sessionInfo.sitename)
                .withDataServerSessionId(sessionInfo.dataServerSessionId);
    }

    public StructuredLogMessage populateStructuredMessage(StructuredLogMessage logMessage, DataServerSuccess success) {
        return populateStructuredMessage(logMessage)
                .withSiteName(success.getSiteName())
                .withDataServerSessionId(success.getSessionId());
    }

    public StructuredLogMessage populateStructuredMessage(StructuredLogMessage logMessage, DataServiceFailure failure) {
        return populateStructuredMessage(logMessage)
                .withSiteName(failure.getSiteName())
                .withGrpcStatusCode(failure.getStatusCode().name())
                .withTabErrorCode(failure.getTableauError().toString())
                .withErrorSource(failure.getErrorSrc().toString())
                .withException(failure.getCause());
    }

    public StructuredLogMessage populateStructuredMessage(StructuredLogMessage logMessage) {
        return logMessage
                .withRequestId(MDC.get("requestId"))
                .withDataSourceName(MDC.get("dataSourceName"));
    }

    private final OperationMonitorFactory m_monitorFactory;
}
