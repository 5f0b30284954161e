/*
 * Computes a metric's value by sending a calculate-metric command to a worker and turning the
 * worker's JSON reply into a MetricDataPresModel. calculateMetric checks the site's feature flag
 * and its arguments, then builds the command with createParams, invokes the worker and passes the
 * reply to deserializeValue. The state it shares is the static ObjectMapper plus the injected
 * feature service and worker, none of which this class changes.
 */
package com.elverel.nativeapi.commands.metrics;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.utils.assertions.ObjectAssertions;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.nativeapi.commands.CommandName;
import com.elverel.nativeapi.commands.CommandNamespace;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.nativeapi.commands.Parameters;
import com.elverel.nativeapi.presmodels.MetricCalculationInfoPresModel;
import com.elverel.nativeapi.presmodels.MetricDataPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetricsCommands implements IMetricsCommands {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricsCommands.class);
    /**
     * Shared by all calls; Jackson's ObjectMapper can be used from many threads once configured,
     * and it is never reconfigured here.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Target type for the worker's JSON reply; with default mapper settings the reply may hold
     * only the properties metricData and isTrimmed, and any other property makes parsing fail.
     */
    public static class MetricDataPresModelHolder {
        public MetricDataPresModel metricData;
        public boolean isTrimmed;
    }

    private final IFeatureActivationService m_featureActivationService;
    private final IVizqlWorker m_worker;

    @Autowired
    public MetricsCommands(IFeatureActivationService featureActivationService, IVizqlWorker vizqlWorker) {
        m_featureActivationService = featureActivationService;
        m_worker = vizqlWorker;
    }

    @Override
    public MetricDataPresModel calculateMetric(
            int siteId,
            IVqlSessionId vqlSessionId,
            MetricCalculationInfoPresModel calculationInfoPresModel) {
        // The feature check runs before the null checks, so a site without the feature is rejected
        // whatever the other arguments are.
        m_featureActivationService.assertFeatureActive("MetricsProxy", siteId);
        ObjectPreconditions.requireNotNull(vqlSessionId, "vqlSessionId");
        ObjectPreconditions.requireNotNull(calculationInfoPresModel, "calculationInfoPresModel");

        LOGGER.debug("Calculating {} value for metric", calculationInfoPresModel.measureName);

        // The whole calculation info goes into the command as one parameter, and the worker call
        // returns its result directly.
        VizqlWorkerCommand.CommandParameters params = createParams(vqlSessionId, calculationInfoPresModel);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(params);

        return deserializeValue(result);
    }

    static VizqlWorkerCommand.CommandParameters createParams(
            IVqlSessionId vqlSessionId,
            MetricCalculationInfoPresModel calculationInfoPresModel) {

        // Static and free of instance state, so parameters can be built without a worker; the
        // calculation info object is added under a single parameter name.
        return Parameters
                .builder(vqlSessionId, CommandNamespace.TabDoc, CommandName.CalculateMetric)
                .add(ParamName.getDocParamMinified(7402), calculationInfoPresModel)
                .build();
    }

    private static MetricDataPresModel deserializeValue(VizqlWorkerCommand.CommandResult result) {
        ObjectAssertions.assertNotNull(result, "result");

        try {
            InputStream resultStream = result.getResult().newInput();
            ObjectAssertions.assertNotNull(resultStream, "resultStream");

            // Parsing failures, including unknown JSON properties, surface as IOException and are
            // caught below.
            return (OBJECT_MAPPER.readValue(resultStream, MetricDataPresModelHolder.class)).metricData;
        } catch (IOException ex) {
            // A read or parse failure becomes an unchecked TableauRuntimeException that keeps the
            // IOException as its cause, so callers need not handle checked exceptions.
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-1000721202),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    ex);
        }
    }
}
