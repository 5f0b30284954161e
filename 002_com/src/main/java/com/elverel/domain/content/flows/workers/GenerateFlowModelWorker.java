/*
 * Runs a background job that builds, enriches and stores the data model of one flow on one site,
 * then records the stored model's data id for that flow. execute reads the flow id from the job
 * arguments and calls executeInternal inside a single-site query scope. executeInternal notes any
 * existing model, then generateFlowModelForFlow asks the helper for a model under the flow owner's
 * actor identity. It then populates the model, resolves datasource connections, persists database
 * and file content, and serializes the result. A null data id means failure; on regeneration the
 * previous id is recorded instead, so a working model is kept.
 */
package com.elverel.domain.content.flows.workers;

import com.google.common.annotations.VisibleForTesting;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.FlowEventParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowModel;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.loom.content.flow.FlowModel;
import com.elverel.loom.content.flow.FlowOutputStep;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * m_currentJob and m_backgroundJobService, used below, are not declared here and so come from
 * AbstractWorker.
 */
@Component
public class GenerateFlowModelWorker extends AbstractWorker {

    /**
     * Read only for the feature flag that decides whether generation runs at all.
     */
    private final IAppConfig m_app;
    private final GenerateFlowModelWorkerHelper m_generateFlowModelWorkerHelper;
    private final IFlowService m_flowService;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    /**
     * Confines the work of each job to the site the job was queued for.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IUserService m_userService;

    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateFlowModelWorker.class);

    @Autowired
    public GenerateFlowModelWorker(
            IAppConfig app,
            IBackgroundJobService backgroundJobService,
            IInternationalizationService i18nService,
            GenerateFlowModelWorkerHelper generateFlowModelWorkerHelper,
            IFlowService flowService,
            IAuthorizationService authorizationService,
            ISiteService siteService,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            IVizportalNotificationService vizportalNotificationService,
            IUserService userService) {
        // The job and localization services go only to the base class and are not kept in this
        // class.
        super(backgroundJobService, i18nService);
        this.m_app = app;
        this.m_generateFlowModelWorkerHelper = generateFlowModelWorkerHelper;
        this.m_flowService = flowService;
        this.m_authorizationService = authorizationService;
        this.m_siteService = siteService;
        this.m_singleSiteQueryHandler = singleSiteQueryHandler;
        this.m_vizportalNotificationService = vizportalNotificationService;
        this.m_userService = userService;
    }

    @Instrumented("worker.generateFlowModel.execute")
    @Trace(dispatcher = true, metricName = "worker.generateFlowModel.execute")
    @Override
    public void execute(Object... args) throws Exception {
        // The first job argument must be a List whose first element is the Integer flow id; any
        // other shape fails these casts with a ClassCastException.
        final List<?> argsList = (List<?>) args[0];
        final int flowId = (int) argsList.get(0);
        final int siteId = m_currentJob.getSiteId();

        LOGGER.info("Generating flow model for flow {}", flowId);

        // The handler expects a value-returning callback, so the lambda returns null, and that
        // value is ignored.
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
            executeInternal(siteId, flowId);

            return null;
        });
    }

    private void executeInternal(int siteId, int flowId) {
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        final IFlowModel originalModel = m_flowService.getFlowModelForFlow(serviceUser, flowId);
        // A regeneration is a run where the flow already has a model with a data id; that id is
        // the fallback if the new run fails.
        final String originalModelDataId = originalModel == null ? null : originalModel.getDataId();
        final boolean isModelRegeneration = originalModelDataId != null;
        String newModelDataId = null;

        try {
            // With the flag off the method returns early, but the finally block still records a
            // result: null on first generation, or the old id on regeneration.
            if (!m_app.getBool("features.MaestroInDataCatalog")) {
                return;
            }

            final IFlow flow = m_flowService.getFlow(serviceUser, flowId);

            newModelDataId = generateFlowModelForFlow(serviceUser, flow, isModelRegeneration);
        } catch (com.elverel.domain.exceptions.NotFoundException e) {
            LOGGER.warn("Tried generating model for flow {}, but no flow was found.", flowId);
        } finally {
            // Example: an old model id "m1" with a failed run records "m1", while a failed first
            // generation records null.
            if (newModelDataId == null && isModelRegeneration) {
                newModelDataId = originalModelDataId;
                LOGGER.warn("Flow model generation failed. Using previous flow model for flow {}.", flowId);
            }
            m_flowService.recordFlowModelGenerationResults(serviceUser, flowId, newModelDataId);
        }
    }

    /**
     * Builds an actor from the site and the owner's id, qualified name and luid, and runs the
     * runnable with that actor in ActorV1Context, so calls made inside it act as the flow owner.
     */
    private void runWithFlowOwnerActor(
            Runnable runnable,
            int siteId,
            String siteLuid,
            IUser owner) {
        final ProtobufActor actor =
                ProtobufActor.newBuilder()
                        .setSiteId(siteId)
                        .setSiteLuid(siteLuid)
                        .setUserId(owner.getId())
                        .setUsername(owner.getQualifiedName())
                        .setUserLuid(owner.getLuid())
                        .build();
        ActorV1Context.with(actor).run(runnable);
    }

    private String generateFlowModelForFlow(
            IAuthenticatedUser serviceUser,
            IFlow flow,
            boolean isModelRegeneration) {
        final int flowId = flow.getId();
        final int siteId = flow.getSiteId();
        final String siteLuid = m_siteService.getSite(siteId).getLuid();
        final int flowOwnerId = flow.getOwnerId();
        // A missing owner becomes the same NotFoundException that executeInternal catches, so it
        // is logged with the flow-not-found warning.
        final IUser flowOwner = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserForId(serviceUser, flowOwnerId));
        if (flowOwner == null) {
            throw new NotFoundException(
                    CommonErrorCode.SITE_USER_NOT_FOUND,
                    "Flow owner with ID " + flowOwnerId + " could not be found.");
        }

        // The lambda can only capture effectively final locals, so the generated model is carried
        // out of the runnable through this reference.
        final AtomicReference<FlowModel> atomicFlowModel = new AtomicReference<>();
        runWithFlowOwnerActor(
                () -> atomicFlowModel.set(m_generateFlowModelWorkerHelper.generateFlowModel(flowId)),
                siteId,
                siteLuid,
                flowOwner);

        FlowModel flowModel = atomicFlowModel.get();
        // A null model on regeneration ends the run so the old model is kept; on first generation
        // an empty FlowModel is used instead, so that some model is still built and recorded.
        if (flowModel == null) {
            if (isModelRegeneration) {
                LOGGER.error("Model generation for flow {} failed. Finishing job.", flowId);
                return null;
            }

            flowModel = new FlowModel();
        }

        // The same map is passed to populateFlowModel and later to output datasource population,
        // so project ids gathered in the first step are available to the second.
        final Map projectIdsByLuids = new HashMap<>();

        if (!m_generateFlowModelWorkerHelper.populateFlowModel(
                serviceUser,
                flow,
                flowModel,
                projectIdsByLuids)) {
            LOGGER.error("Model population for flow {} failed. Finishing job.", flowId);
            return null;
        }

        // Each node's field list is handled in turn with one shared lookup map; the first node
        // that fails aborts the whole model, and the method returns null.
        if (flowModel.getDatasourceInputFieldsByNodeId() != null) {
            final Map projectUrisDsNamesAndDsUrisByDsRepoUrls =
                    new HashMap<>();

            for (List flowFields : flowModel.getDatasourceInputFieldsByNodeId().values()) {
                if (!m_generateFlowModelWorkerHelper.populateConnectionModelsForInputDatasource(
                        serviceUser,
                        flowFields,
                        projectUrisDsNamesAndDsUrisByDsRepoUrls)) {
                    LOGGER.error("Datasource input connection population for flow {} failed. Finishing job.", flowId);
                    return null;
                }
            }
        }

        if (flowModel.getDatasourceOutputFieldsByNodeId() != null) {
            final Map projectIdsByNames = new HashMap<>();

            // The owner is authenticated once, before the loop, and that single identity is reused
            // for every output node; any exception here aborts generation.
            final IAuthenticatedUser authenticatedFlowOwner;
            try {
                authenticatedFlowOwner = m_flowService.generateAuthenticatedUserForFlowOwner(serviceUser, flow.getOwnerId());
            } catch (Exception e) {
                LOGGER.error("Error authenticating owner for flow {}. Finishing job.", flowId);
                return null;
            }

            for (List flowFields : flowModel.getDatasourceOutputFieldsByNodeId().values()) {
                if (!m_generateFlowModelWorkerHelper.populateConnectionModelsForOutputDatasource(
                        serviceUser,
                        flowFields,
                        projectIdsByLuids,
                        projectIdsByNames,
                        authenticatedFlowOwner)) {
                    LOGGER.error("Datasource output connection population for flow {} failed. Finishing job.", flowId);
                    return null;
                }
            }
        }

        // Persistence errors are logged with their stack trace and end the run with null, so
        // nothing half-built is serialized.
        try {
            persistExternalContentTransactional(serviceUser, flowModel, flow);
        } catch (Exception e) {
            LOGGER.error("Error persisting external content for flow " + flow.getId(), e);
            return null;
        }

        // A null id is logged and still returned, which lets executeInternal fall back to the
        // previous model on regeneration.
        final String flowModelDataId = m_generateFlowModelWorkerHelper.serializeFlowModel(flowId, flowModel);
        if (flowModelDataId == null) {
            LOGGER.error("Model serialization for flow {} failed. Finishing job.", flowId);
        }

        return flowModelDataId;
    }

    @VisibleForTesting
    Map<String, String> getFieldIdToPrepFlowOutputLuid(FlowModel flowModel) {
        final Map<String, String> ret = new HashMap<>();
        if (flowModel == null || flowModel.getFlowOutputSteps() == null) {
            return ret;
        }

        final List<FlowOutputStep> outputSteps = flowModel.getFlowOutputSteps();
        for (FlowOutputStep outputStep : outputSteps) {
            final List<String> outputFieldIds = outputStep.getOutputFieldIds();
            final String stepId = outputStep.getStepId();
            for (String outputFieldId : outputFieldIds) {
                ret.put(outputFieldId, stepId);
            }
        }

        return ret;
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    private void persistExternalContentTransactional(
            final IAuthenticatedUser serviceUser,
            final FlowModel flowModel,
            final IFlow flow) {
        // Computed first because both the database and file output steps below need the
        // field-to-output-step mapping.
        final Map<String, String> fieldIdToPrepFlowOutputLuid = getFieldIdToPrepFlowOutputLuid(flowModel);

        // Shared by database input and output population across all nodes, so a database met at
        // several nodes is looked up through one map.
        final Map databasesByUrls = new HashMap<>();

        if (flowModel.getDatabaseInputFieldsByNodeId() != null) {
            for (List flowFields : flowModel.getDatabaseInputFieldsByNodeId().values()) {
                m_generateFlowModelWorkerHelper.populateConnectionModelsForInputDatabaseTable(
                        serviceUser,
                        flowFields,
                        flow,
                        databasesByUrls,
                        flowModel);
            }
        }

        if (flowModel.getDatabaseOutputFieldsByNodeId() != null) {
            for (List flowFields : flowModel.getDatabaseOutputFieldsByNodeId().values()) {
                m_generateFlowModelWorkerHelper.populateConnectionModelsForOutputDatabaseTable(
                        serviceUser,
                        flowFields,
                        flow,
                        databasesByUrls,
                        flowModel,
                        fieldIdToPrepFlowOutputLuid);
            }
        }

        // Shared by file input and output population, the same way databasesByUrls is shared by
        // the database steps.
        final Map databaseIdsByFilePaths = new HashMap<>();

        if (flowModel.getFileInputFieldsByNodeId() != null) {
            for (List flowFields : flowModel.getFileInputFieldsByNodeId().values()) {
                m_generateFlowModelWorkerHelper.populateConnectionModelsForInputFileTable(
                        serviceUser,
                        flowFields,
                        flow,
                        databaseIdsByFilePaths,
                        flowModel);
            }
        }

        if (flowModel.getFileOutputFieldsByNodeId() != null) {
            for (List flowFields : flowModel.getFileOutputFieldsByNodeId().values()) {
                m_generateFlowModelWorkerHelper.populateConnectionModelsForOutputFileTable(
                        serviceUser,
                        flowFields,
                        flow,
                        databaseIdsByFilePaths,
                        flowModel,
                        fieldIdToPrepFlowOutputLuid);
            }
        }

        // Used only by cloud file input population; cloud file outputs are not handled here.
        final Map databaseIdsByCloudFilePaths = new HashMap<>();

        if (flowModel.getCloudFileInputFieldsByNodeId() != null) {
            for (List flowFields : flowModel.getCloudFileInputFieldsByNodeId().values()) {
                m_generateFlowModelWorkerHelper.populateConnectionModelsForCloudFileTable(
                        serviceUser,
                        flowFields,
                        flow,
                        databaseIdsByCloudFilePaths,
                        flowModel);
            }
        }
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Jobs of this type do not run while their site is suspended.
        return false;
    }

    @Override
    public IBackgroundJob addTaskToBackgroundJobQueueAndReturnJob(ITask task) {
        // The assert is checked only when JVM assertions are enabled; otherwise a task of another
        // type is queued without any error.
        assert (task.getType() == ITask.TaskType.GenerateFlowModelTask);

        LOGGER.debug("Adding GenerateFlowModel task to background worker queue.");

        // The task's target id is queued as the job argument together with the task's site id;
        // execute later takes the site from the current job, not from the arguments.
        return m_backgroundJobService.queueJob(
                BackgroundJobParams.builder(BackgroundJobType.GenerateFlowModel)
                        .withArgs(task.getTargetId())
                        .withSiteId(task.getSiteId())
                        .build());
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        // Ties this worker to GenerateFlowModel jobs.
        return BackgroundJobType.GenerateFlowModel;
    }

    @Override
    public void sendNotificationOnFailure(Object... args) {
        // Reads the flow id the same way execute does, so it has the same requirements on the
        // argument shape.
        final List<?> argsList = (List<?>) args[0];
        final int flowId = (int) argsList.get(0);
        final int siteId = m_currentJob.getSiteId();

        final FlowEventParams params =
                new FlowEventParams(flowId, siteId);
        // Publishes a FLOW_MODEL_FAILED event carrying the flow and site ids.
        m_vizportalNotificationService.publish(Topic.FLOW_MODEL_FAILED, params);
    }
}
