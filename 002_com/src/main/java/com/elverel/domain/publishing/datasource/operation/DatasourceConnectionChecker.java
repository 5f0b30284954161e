/*
 * Decides, during a datasource publish, whether connection checks should run, and runs them.
 * checkDatasourceConnections first calls hasToCheckConnections, which reads two app config flags
 * and the request params held in the context and records its decision on the metric. Only on a
 * true result does checkConnections hand the datasource info, the plain keychain and the user to
 * PublishingHelperService, and it throws if any connection fails. The static aroundBody methods
 * carry the same calls for the AspectJ closures and take the instance as an explicit argument.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.domain.exception.PublishingConnectionCheckException;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatasourceConnectionChecker {
    protected Logger m_logger = LoggerFactory.getLogger(DatasourceConnectionChecker.class);

    private final IAppConfig m_app;
    private final PublishingHelperService m_publishingHelperService;

    @Autowired
    public DatasourceConnectionChecker(IAppConfig app, PublishingHelperService publishingHelperService) {
        this.m_app = app;
        this.m_publishingHelperService = publishingHelperService;
    }

    /**
     * Returns normally when checks are skipped or all pass; a failed check surfaces as the
     * exception thrown by checkConnections.
     */
    @PublishingInstrumented(monitorSubCalls = true)
    public void checkDatasourceConnections(IMetric metric, PublishDataSourceContext context) {
        if (hasToCheckConnections(metric, context)) {
            checkConnections(metric, context);
        }
    }

    private boolean hasToCheckConnections(IMetric metric, PublishDataSourceContext context) {
        final PublishDatasourceParams transientParams = context.getInput();
        // Starts true and is only ever turned off; only the first matching branch below runs and
        // logs.
        boolean doConnectionCheck = true;

        // Either config flag enables checking, and only both being false skips it. This test comes
        // before any client request.
        if (!(m_app.getBool("wgserver.publish.datasource.check_connection") || m_app.getBool("wgserver.publish.check_connections"))) {
            m_logger.debug("wgserver.publish.datasource.check_connection and wgserver.publish.check_connections are both disabled, skipping connection checks.");
            doConnectionCheck = false;
        } else if (transientParams.isUseRemoteQueryAgent()) {
            m_logger.debug("Skipping connection check for bridge connection");
            doConnectionCheck = false;
        } else if (!transientParams.isCheckConnection() && transientParams.getConnectionCheckRequiredConnections().isEmpty()) {
            m_logger.debug("Skipping connection checks, the client did not request it.");
            doConnectionCheck = false;
        }

        metric.annotate("do_connection_check", doConnectionCheck);

        return doConnectionCheck;
    }

    private void checkConnections(IMetric metric, PublishDataSourceContext context) {
        final PublishDatasourceParams transientParams = context.getInput();
        // Assumes the extract info is already present in the context by the time checks run.
        final DatasourceInfo datasourceInfo = context.getDatasourceExtractInfo().get().getDatasourceInfo();
        final String keychain = context.getPublishingKeychain().getNonEncryptedKeychain();

        // Can be zero when only the general check flag caused the check.
        metric.annotate( "connection_check_required_connections_count", transientParams.getConnectionCheckRequiredConnections().size());
        // The returned list is treated as the failed connection names; an empty list means every
        // checked connection passed.
        final List failedConnectionCheckConnectionNames = m_publishingHelperService.datasourceCheckConnection(
                datasourceInfo, false, transientParams.isCheckConnection(), transientParams.getConnectionCheckRequiredConnections(), keychain,
                context.getAuthenticatedUser(), context.getLanguageCode(), metric);

        // The failed list is logged and then attached to the exception, so the caller can report
        // which connections failed.
        if (!failedConnectionCheckConnectionNames.isEmpty()) {
            final String message = "Datasource connection check failed.";
            m_logger.error("{} : {}", message, failedConnectionCheckConnectionNames.toString());

            // Marks the failure as a client-side failed precondition with a fixed error code.
            ServerStatusInfo errorInfo = new ServerStatusInfo(new TableauErrorCode(-169064966), TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION);
            throw new PublishingConnectionCheckException(message, failedConnectionCheckConnectionNames, errorInfo);
        }
    }

    // Method bodies invoked by the AspectJ around closures.
    static final boolean hasToCheckConnections_aroundBody0(DatasourceConnectionChecker checker,
            DatasourceConnectionChecker target, IMetric metric, PublishDataSourceContext context, JoinPoint joinPoint) {
        return target.hasToCheckConnections(metric, context);
    }

    static final void checkConnections_aroundBody2(DatasourceConnectionChecker checker,
            DatasourceConnectionChecker target, IMetric metric, PublishDataSourceContext context, JoinPoint joinPoint) {
        target.checkConnections(metric, context);
    }

    /**
     * Repeats the logic of checkDatasourceConnections with the instance passed as checker, so the
     * two bodies must change together.
     */
    static final void checkDatasourceConnections_aroundBody4(DatasourceConnectionChecker checker, IMetric metric,
            PublishDataSourceContext context, JoinPoint joinPoint) {
        if (checker.hasToCheckConnections(metric, context)) {
            checker.checkConnections(metric, context);
        }
    }
}
