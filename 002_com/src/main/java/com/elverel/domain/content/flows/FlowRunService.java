/*
 * Keeps run records for flows: one flow run per execution plus one output-step run per output
 * step, with progress, finish code, timing and errors. createOrUpdateFlowRun is the write path: it
 * resolves the run spec, then creates a run (flushing to get its id before adding step runs) or
 * updates an existing one under a per-site, per-run lock that markFlowRunAsCancelled also takes.
 * Reads go through the DAOs and wrap each entity in FlowRunImpl or FlowOutputStepRunImpl. Before a
 * step-run query, filters and sorts on the virtual field "status" are rewritten in place into
 * progress and finish-code clauses. Progress 100 means finished, and a finished run cannot move to
 * Cancelled.
 */
package com.elverel.domain.content.flows;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepRunDao;
import com.elverel.domain.content.flows.dao.IFlowRunDao;
import com.elverel.domain.content.flows.dao.IFlowRunErrorDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.entity.FinishCode;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStepRun;
import com.elverel.domain.content.flows.entity.FlowRun;
import com.elverel.domain.content.flows.entity.FlowRunError;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.entity.FlowRunSpecOutputStep;
import com.elverel.domain.content.flows.exceptions.TaskNotFoundException;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component whose public write methods run in a Spring transaction that rolls back on any
 * exception, checked or not. With REQUIRED they join a caller's transaction if one exists, so a
 * failure in any step undoes all of that transaction's writes.
 */
@Component
public class FlowRunService implements IFlowRunService
{ 
    
    protected Logger m_logger = LoggerFactory.getLogger(FlowRunService.class);
    
    private final IDataConnectionDao m_dataConnectionDao;
    private final IFlowOutputStepDao m_flowOutputStepDao;
    private final IFlowOutputStepRunDao m_flowOutputStepRunDao;
    private final IFlowRunDao m_flowRunDao;
    private final IFlowRunErrorDao m_flowRunErrorDao;
    private final IFlowRunSpecDao m_flowRunSpecDao;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final ILockService m_lockService;
    private final ISchedulingService m_schedulingService;

    /**
     * Progress value that marks a run or step run as finished; any lower value counts as still
     * running in the cancel checks and in the status filter mapping.
     */
    protected static final int PROGRESS_FINISH = 100;
    /**
     * Middle part of the lock key (siteId, this namespace, flowRunId) shared by
     * markFlowRunAsCancelled and updateFlowRun, so both contend for the same key for a given run.
     */
    private static final String LOCK_NAMESPACE_FLOW_RUN = "flowRun";

    @Autowired
    public FlowRunService(IDataConnectionDao dataConnectionDao,
                          IFlowOutputStepDao flowOutputStepDao,
                          IFlowOutputStepRunDao flowOutputStepRunDao,
                          IFlowRunDao flowRunDao,
                          IFlowRunErrorDao flowRunErrorDao,
                          IFlowRunSpecDao flowRunSpecDao,
                          IPersistenceContextDao persistenceContextDao,
                          ILockService lockService,
                          ISchedulingService schedulingService)
    {
        m_dataConnectionDao = dataConnectionDao;
        m_flowOutputStepDao = flowOutputStepDao;
        m_flowOutputStepRunDao = flowOutputStepRunDao;
        m_flowRunDao = flowRunDao;
        m_flowRunErrorDao = flowRunErrorDao;
        m_flowRunSpecDao = flowRunSpecDao;
        m_persistenceContextDao = persistenceContextDao;
        m_lockService = lockService;
        m_schedulingService = schedulingService;
    }

    @Override
    public Map<Integer, IFlowRun> getLatestRunForFlows(Set<Integer> flowIds)
    {
        // The second argument is false here and true in the completed-only variant; that flag is
        // the only difference between the two methods.
        List<FlowRun> latestRun = m_flowRunDao.getLatestRunForFlows(flowIds, false);
        // Collectors.toMap throws IllegalStateException if the DAO returns two runs with the same
        // flow id, so the DAO result is expected to hold at most one run per flow. Flows with no
        // run are simply absent from the map.
        return latestRun.stream()
                        .map(FlowRunImpl::new)
                        .collect(Collectors.toMap(IFlowRun::getFlowId, Function.identity()));
    }

    @Override
    public Map<Integer, IFlowRun> getLatestCompletedRunForFlows(Set<Integer> flowIds)
    {
        List<FlowRun> latestRun = m_flowRunDao.getLatestRunForFlows(flowIds, true);
        return latestRun.stream()
                .map(FlowRunImpl::new)
                .collect(Collectors.toMap(IFlowRun::getFlowId, Function.identity()));
    }

    @Override
    public Map<Integer, IFlowRun> getLatestRunForTasks(Set<Integer> taskIds)
    {
        // Keyed by task id rather than flow id; the same duplicate-key rule as the flow variants
        // applies, so two runs for one task make toMap throw.
        List<FlowRun> latestRun = m_flowRunDao.getLatestRunForTasks(taskIds);
        return latestRun.stream()
                .map(FlowRunImpl::new)
                .collect(Collectors.toMap(IFlowRun::getTaskId, Function.identity()));
    }

    @Override
    public Map<Integer, IFlowRun> getLatestCompletedRunForTasks(Set<Integer> taskIds)
    {
        List<FlowRun> latestRun = m_flowRunDao.getLatestRunForTasks(taskIds, true);
        return latestRun.stream()
                .map(FlowRunImpl::new)
                .collect(Collectors.toMap(IFlowRun::getTaskId, Function.identity()));
    }

    @Override
    public Map<Integer, List<IFlowOutputStepRun>> getFlowOutputStepRunsForFlowRuns(Set<Integer> flowRunIds)
    {
        // A single DAO query for all requested runs; the loop below groups the rows by their flow
        // run's id.
        List<FlowOutputStepRun> flowOutputStepRuns = m_flowOutputStepRunDao.getByFlowRunIds(flowRunIds);
        
        // Each list keeps the DAO's row order. Flow runs that have no step runs get no entry at
        // all, not an empty list.
        Map<Integer, List<IFlowOutputStepRun>> result = new HashMap<>();
        for (FlowOutputStepRun flowOutputStepRun : flowOutputStepRuns)
        {
            int flowRunId = flowOutputStepRun.getFlowRun().getId();
            if (!result.containsKey(flowRunId))
            {
                result.put(flowRunId, new ArrayList<>());
            }
            result.get(flowRunId).add(new FlowOutputStepRunImpl(flowOutputStepRun));
        } 
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowRun createOrUpdateFlowRun(FlowRunParams flowRunParams, List<FlowOutputStepRunParams> flowOutputStepRunParamsList)
    {
        // A null flowRunId means create. A non-null id that matches no row also leads to the
        // create branch below, which builds a new run with a fresh id rather than failing.
        FlowRun existingFlowRun = (flowRunParams.getFlowRunId() == null)?
                                  null :
                                  m_flowRunDao.findById(flowRunParams.getFlowRunId());
        // The spec is looked up before branching because both create and update need its flow,
        // site and incremental settings. A missing spec throws NotFoundException, which rolls back
        // the transaction.
        FlowRunSpec flowRunSpec = m_flowRunSpecDao.findById(flowRunParams.getFlowRunSpecId());
        if (flowRunSpec == null)
        {
            throw new NotFoundException(FlowErrorCode.FLOW_RUN_SPEC_NOT_FOUND, "Flow run spec with id "
                    + flowRunParams.getFlowRunSpecId() + " could not be found.");
        }
        if (existingFlowRun == null)              
        {
            return new FlowRunImpl(createFlowRun(flowRunParams, flowOutputStepRunParamsList, flowRunSpec));
        }
        else
        {              
            return new FlowRunImpl(updateFlowRun(existingFlowRun.getId(), flowRunParams, flowOutputStepRunParamsList, flowRunSpec));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void markFlowRunAsCancelled(int flowRunId, int siteId)
    {
        // Uses the same lock key as updateFlowRun, so a cancel and a status update for one run on
        // one site contend for one lock. The run is read only after the lock call, so the progress
        // check sees the row as it stands then.
        m_lockService.lockOnStringsWithoutBlocking(String.valueOf(siteId), LOCK_NAMESPACE_FLOW_RUN, String.valueOf(flowRunId));
        FlowRun existingFlowRun = m_flowRunDao.findById(flowRunId);
        // Cancelling is only allowed while progress is below 100; a run that already finished,
        // whatever its finish code, is rejected.
        if (existingFlowRun.getProgress() == PROGRESS_FINISH)
        {
            throw new IllegalStateException("The progress of existing flow run id " + flowRunId +
                                            " is already marked as finished, illegal to mark it as cancelled.");
        }
        existingFlowRun.setProgress(PROGRESS_FINISH);
        existingFlowRun.setFinishCode(FinishCode.Cancelled);
        existingFlowRun.setCompletedAt(new Date());
        m_flowRunDao.persist(existingFlowRun);

        // Every step run of this flow run is visited. Those already at progress 100 keep their own
        // finish code and completion time, and only unfinished ones are marked Cancelled with the
        // current time.
        List<FlowOutputStepRun> existingFlowOutputStepRuns = m_flowOutputStepRunDao.getByFlowRunIds(ImmutableSet.of(flowRunId));
        for (FlowOutputStepRun flowOutputStepRun : existingFlowOutputStepRuns)
        {
            if (flowOutputStepRun != null && flowOutputStepRun.getProgress() != PROGRESS_FINISH)
            {
                flowOutputStepRun.setProgress(PROGRESS_FINISH);
                flowOutputStepRun.setFinishCode(FinishCode.Cancelled);
                flowOutputStepRun.setCompletedAt(new Date());
                m_flowOutputStepRunDao.persist(flowOutputStepRun);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void createFlowRunErrors(FlowRunParams flowRunParams, List<FlowRunErrorParams> flowRunErrorParams)
    {
        // Both lookups must succeed; checkNotNull throws NullPointerException otherwise, so an
        // error batch for an unknown run or spec writes nothing and rolls back.
        FlowRun existingFlowRun = m_flowRunDao.findById(flowRunParams.getFlowRunId());
        FlowRunSpec flowRunSpec = m_flowRunSpecDao.findById(flowRunParams.getFlowRunSpecId());

        Preconditions.checkNotNull(existingFlowRun);
        Preconditions.checkNotNull(flowRunSpec);

        Flow flow = flowRunSpec.getFlow();
        // Maps each step run of this flow run by its output step's step id, which is what each
        // error param names in getFlowOutputStepStepId. toMap throws if two step runs share a step
        // id.
        List<FlowOutputStepRun> flowOutputStepRuns = m_flowOutputStepRunDao.getByFlowRunIds(ImmutableSet.of(flowRunParams.getFlowRunId()));
        Map<String, FlowOutputStepRun> flowOutputStepRunsMap = flowOutputStepRuns.stream().collect(Collectors.toMap(fosr -> fosr.getFlowOutputStep().getStepId(), c -> c));
        // Connections are keyed by name. On duplicate names the merge function keeps the first one
        // found, so toMap does not throw here.
        List<DataConnection> flowDataConnections = m_dataConnectionDao.findByFlowId(flow.getId());
        Map<String, Integer> flowConnectionGuidToDataConnectionIdMap = flowDataConnections.stream().collect(Collectors.toMap(DataConnection::getName, DataConnection::getId, (dc1, dc2) -> dc1));

        for (FlowRunErrorParams param : flowRunErrorParams)
        {
            // One FlowRunError entity is built and persisted per param; params are handled
            // independently, and a skipped one does not stop the rest.
            FlowRunError error = new FlowRunError();
            error.setErrorType(param.getErrorType());
            // Whether the error is stored depends on getFlowRunErrorCode() of the new entity after
            // only setErrorType has been called. When it returns null, the param is logged at info
            // level and no row is written.
            if (error.getFlowRunErrorCode() != null)
            {
                error.setFlow(flow);
                error.setFlowRun(existingFlowRun);

                // The param's step id picks the step run; the error is attached both to that step
                // run and to its output step.
                FlowOutputStepRun flowOutputStepRun = flowOutputStepRunsMap.get(param.getFlowOutputStepStepId());
                error.setFlowOutputStepRun(flowOutputStepRun);
                error.setFlowOutputStep(flowOutputStepRun.getFlowOutputStep());

                // The connection name from the param is used as the key into the name-to-id map
                // built above. The stored object id is the data connection's numeric id, written
                // as text.
                String connId = param.getConnectionId();
                if (!Strings.isNullOrEmpty(connId))
                {
                    Integer dataConnectionId = flowConnectionGuidToDataConnectionIdMap.get(connId);
                    error.setObjectId(String.valueOf(dataConnectionId));
                    error.setObjectType(FlowRunError.ObjectType.Connection);
                    error.setObjectName(param.getConnectionName());
                }

                // The node block runs after the connection block, so when a param carries both a
                // connection id and a node id, the node's id, type and name overwrite the
                // connection's.
                String nodeId = param.getNodeId();
                if (!Strings.isNullOrEmpty(nodeId))
                {
                    error.setObjectId(nodeId);
                    error.setObjectType(FlowRunError.ObjectType.Node);
                    error.setObjectName(param.getNodeName());
                }

                error.setErrorMessage(param.getErrorMessage());
                error.setExceptionClass(param.getExceptionClassName());
                error.setStackTrace(param.getStacktrace());
                error.setErrorMessageParams(param.getErrorMessageParams());
                error.setErrorSource(param.getErrorSource());
                // The site id comes from each param, not from the flow run or spec.
                error.setSiteId(param.getSiteId());

                m_flowRunErrorDao.persist(error);
            }
            else
            {
                m_logger.info("Not creating flow run error for unknown error for flow run: {} flow: {}",
                              existingFlowRun.getId(),
                              flow.getId());
            }
        }
    }

    private FlowRun createFlowRun(FlowRunParams flowRunParams,
                                  List<FlowOutputStepRunParams> flowOutputStepRunParamsList,
                                  FlowRunSpec flowRunSpec)
    {
        // The new run is filled from the params and spec, then persisted before any step runs are
        // built, since each step run references it.
        FlowRun flowRun = new FlowRun();
        populateFlowRun(flowRun, flowRunSpec, flowRunParams);
        m_flowRunDao.persist(flowRun);
        
        // Ensures that the flow run has been assigned an id for when we create our flow output step runs in this loop.
        m_persistenceContextDao.flush();
        
        // Creates all flow output step runs transactionally with the flow run
        Map<String, FlowOutputStep> stepIdToFlowOutputStepMap = createStepIdToFlowOutputStepMap(flowRunSpec.getFlow().getId(),
                                                                                               flowOutputStepRunParamsList);
        // One new step run per param. The output step for each one comes from the map built above
        // with a single query, not from a lookup per param.
        for (FlowOutputStepRunParams flowOutputStepRunParams : flowOutputStepRunParamsList)
        {
            FlowOutputStepRun flowOutputStepRun = new FlowOutputStepRun();
            populateFlowOutputStepRun(flowOutputStepRun,
                                      flowRunSpec,
                                      flowRun,
                                      flowOutputStepRunParams,
                                      stepIdToFlowOutputStepMap);
            m_flowOutputStepRunDao.persist(flowOutputStepRun);
        }
        
        return flowRun;
    }
    
    private FlowRun updateFlowRun(int existingFlowRunId, FlowRunParams flowRunParams, List<FlowOutputStepRunParams> flowOutputStepRunParamsList, FlowRunSpec flowRunSpec)
    {
        // The lock is keyed by the spec's site id and the run id. The run is loaded again after
        // locking, so the checks below work on its state at that point.
        m_lockService.lockOnStringsWithoutBlocking(String.valueOf(flowRunSpec.getSiteId()), LOCK_NAMESPACE_FLOW_RUN, String.valueOf(existingFlowRunId));

        FlowRun existingFlowRun = m_flowRunDao.findById(existingFlowRunId);
        // A task id that the scheduling service cannot find fails the whole update with
        // TaskNotFoundException. A null task id skips the check and is written as null by
        // populateFlowRun.
        if ((flowRunParams.getTaskId() != null) && (m_schedulingService.gentlyFindTaskById(flowRunParams.getTaskId()) == null))
        {
            throw new TaskNotFoundException(flowRunParams.getTaskId());
        }
        // Converts the param finish code to the entity enum through its int value, the same
        // conversion populateFlowRun uses.
        FinishCode updateFinishCode = FinishCode.fromIntValue(flowRunParams.getFinishCode().getValue());
        // Only the finished-to-Cancelled transition is refused. A finished run may still be
        // updated with any other finish code, and an unfinished run may be cancelled here as well
        // as through markFlowRunAsCancelled.
        if (existingFlowRun.getProgress() == PROGRESS_FINISH && updateFinishCode.equals(FinishCode.Cancelled))
        {
            throw new IllegalStateException("The progress of existing flow run id " + existingFlowRunId + 
                                            " is already marked as finished, prohibiting illegal transitions.");
        }
        populateFlowRun(existingFlowRun, flowRunSpec, flowRunParams);
        m_flowRunDao.persist(existingFlowRun);

        // Loaded once for the whole loop; each param is then matched against this list by output
        // step id instead of querying per step.
        List<FlowOutputStepRun> existingFlowOutputStepRuns = m_flowOutputStepRunDao.getByFlowRunIds(ImmutableSet.of(existingFlowRunId));
        Map<String, FlowOutputStep> stepIdToFlowOutputStepMap = createStepIdToFlowOutputStepMap(flowRunSpec.getFlow().getId(),
                                                                                               flowOutputStepRunParamsList);
        for (FlowOutputStepRunParams flowOutputStepRunParams : flowOutputStepRunParamsList)
        {
            // Param step ids are resolved to output steps first, because existing step runs are
            // matched by the output step's numeric id, not by the step id text.
            FlowOutputStep flowOutputStep = stepIdToFlowOutputStepMap.get(flowOutputStepRunParams.getFlowOutputStepStepId());
            FlowOutputStepRun existingFlowOutputStepRun = findExistingFlowOutputStepRun(flowOutputStep.getId(),
                                                                                        existingFlowOutputStepRuns,
                                                                                        existingFlowRunId);
            // No step run yet for this output step means the step started reporting after the run
            // was created, so a new step run is added to the same flow run.
            if (existingFlowOutputStepRun == null)
            {
                FlowOutputStepRun flowOutputStepRun = new FlowOutputStepRun();
                populateFlowOutputStepRun(flowOutputStepRun,
                                          flowRunSpec,
                                          existingFlowRun,
                                          flowOutputStepRunParams,
                                          stepIdToFlowOutputStepMap);
                m_flowOutputStepRunDao.persist(flowOutputStepRun);                
            }
            else
            {
                populateFlowOutputStepRun(existingFlowOutputStepRun,
                                          flowRunSpec,
                                          existingFlowRun,
                                          flowOutputStepRunParams,
                                          stepIdToFlowOutputStepMap);
                m_flowOutputStepRunDao.persist(existingFlowOutputStepRun);
            }
        }

        return existingFlowRun;
    }

    private void populateFlowRun(FlowRun target,
                                 FlowRunSpec flowRunSpec,
                                 FlowRunParams flowRunParams)
    {
        // When only completedAt is given, it is also used as startedAt, so a run reported only at
        // completion still gets a start time. For example, startedAt null and completedAt 10:05
        // gives both values 10:05; startedAt 10:00 with completedAt 10:05 keeps 10:00.
        Date startedAt = (flowRunParams.getStartedAt() == null && flowRunParams.getCompletedAt() != null)?
                         flowRunParams.getCompletedAt() : flowRunParams.getStartedAt();

        target.setFlowId(flowRunSpec.getFlow().getId());
        // A null user id leaves the stored user untouched, so an update that omits the user keeps
        // the one set at creation. The other fields below are written as given, even when null.
        if (flowRunParams.getUserId() != null)
        {
            target.setUserId(flowRunParams.getUserId());
        }
        target.setFlowProcessorRunId(flowRunParams.getFlowProcessorRunId());
        target.setFlowRunSpec(flowRunSpec);
        target.setStartedAt(startedAt);
        target.setCompletedAt(flowRunParams.getCompletedAt());
        target.setTaskId(flowRunParams.getTaskId());
        target.setProgress(flowRunParams.getProgress());
        target.setFinishCode(FinishCode.fromIntValue(flowRunParams.getFinishCode().getValue()));
        target.setSiteId(flowRunParams.getSiteId());
        // Notes go through addNote, not a plain setter like the other fields; its effect depends
        // on the entity.
        target.addNote(flowRunParams.getNotes());
        // Shared by create and update, so an update rewrites the whole run from the params except
        // for the user id rule above.
        target.setBackgroundJobId(flowRunParams.getBackgroundJobId());
    }

    private void populateFlowOutputStepRun(FlowOutputStepRun target,
                                           FlowRunSpec flowRunSpec,
                                           FlowRun flowRun,
                                           FlowOutputStepRunParams flowOutputStepRunParams,
                                           Map<String, FlowOutputStep> stepIdToFlowOutputStepMap)
    {
        // The flow id and site id come from the spec, not from the params, so every step run
        // carries the same flow and site as its spec.
        int flowId = flowRunSpec.getFlow().getId();
        // Same start-time fallback as populateFlowRun: with no startedAt but a completedAt, the
        // completion time is used for both.
        Date startedAt = (flowOutputStepRunParams.getStartedAt() == null && flowOutputStepRunParams.getCompletedAt() != null)?
                         flowOutputStepRunParams.getCompletedAt() : flowOutputStepRunParams.getStartedAt();

        target.setFlowId(flowId);
        target.setFlowRun(flowRun);
        // The output step is resolved from the map built from the same param list, so a step id
        // that the query did not return leaves the output step null.
        FlowOutputStep outputStep = stepIdToFlowOutputStepMap.get(flowOutputStepRunParams.getFlowOutputStepStepId());
        target.setFlowOutputStep(outputStep);
        target.setStartedAt(startedAt);
        target.setCompletedAt(flowOutputStepRunParams.getCompletedAt());
        target.setProgress(flowOutputStepRunParams.getProgress());
        target.setFinishCode(FinishCode.fromIntValue(flowOutputStepRunParams.getFinishCode().getValue()));
        target.setRowsProduced(flowOutputStepRunParams.getRowsProduced());
        target.addNote(flowOutputStepRunParams.getNotes());
        // Computed from the spec and the output step on every populate, so an update recomputes it
        // rather than keeping the stored value.
        target.setIsIncremental(getIsIncrementalForOutputStep(flowRunSpec, outputStep));
        target.setSiteId(flowRunSpec.getSiteId());
    }

    /**
     * Decides in three stages whether a step run counts as incremental. First, a step that does
     * not allow incremental runs is never incremental. Second, when the spec runs all outputs, the
     * spec-wide flag applies, or the step's default if the flag is null. Third, otherwise the
     * spec's entry for this step decides. Example: step enabled, runAllOutputs false, no spec
     * entry for the step gives false.
     */
    private boolean getIsIncrementalForOutputStep(FlowRunSpec flowRunSpec, FlowOutputStep flowOutputStep)
    {
        if (!flowOutputStep.getIsIncrementalEnabled())
        {
            return false;
        }

        if (flowRunSpec.getRunAllOutputs())
        {
            // A null isIncremental in flowRunSpec indicates no user preference has been set and
            // we use the default from the flow definition in that case.
            if (flowRunSpec.getIsIncremental() == null)
            {
                return flowOutputStep.getIsIncrementalDefault();
            }
            return flowRunSpec.getIsIncremental();
        }
        else
        {
            // Looks for the spec's entry whose output step id equals this step's id and takes its
            // flag. A step missing from the spec's list falls back to false.
            return flowRunSpec.getOutputSteps()
                              .stream()
                              .filter(step -> step.getFlowOutputStepId() == flowOutputStep.getId())
                              .map(FlowRunSpecOutputStep::getIsIncremental)
                              .findFirst()
                              .orElse(false);
        }
    }

    /**
     * Returns null when no existing step run matches, and the single match when there is one. More
     * than one match for the same output step in a flow run throws, since the update could not
     * tell which row to change.
     */
    private FlowOutputStepRun findExistingFlowOutputStepRun(int flowOutputStepId,
                                                            List<FlowOutputStepRun> existingFlowOutputStepRuns,
                                                            int flowRunId)
    {
        List<FlowOutputStepRun> matches = existingFlowOutputStepRuns.stream()
                                                                    .filter(e -> e.getFlowOutputStep().getId() == flowOutputStepId)
                                                                    .collect(Collectors.toList());
        if (matches.size() == 0)
        {
            return null;
        }
        if (matches.size() == 1)
        {
            return matches.get(0);
        }

        throw new UnsupportedOperationException("Found multiple existing FlowOutputStepRuns with flowRunId "
                                                + flowRunId
                                                + " and flowOuputStepId "
                                                + flowOutputStepId);
    }

    /**
     * Fetches a list of flow runs that satisfies the given filter, sort and paging.
     */
    @Override
    public List<IFlowRun> getFlowRuns(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        // The filter clauses are logged as one joined string; a null filterParams logs an empty
        // list.
        m_logger.info("getFlowRuns() Filter Clauses: {}", filterParams == null ? Collections.emptyList() :
                                                          filterParams.clauses.stream()
                                                              .map(clause -> " fieldShortName " + clause.fieldShortName 
                                                                      + " operator: " + clause.operator + " value: " + clause.value)
                                                              .collect(Collectors.joining(", ")));
        // Filtering, sorting and paging all happen in the DAO; this method only wraps the entities
        // and logs how many came back.
        List<IFlowRun> flowRuns = m_flowRunDao.getFlowRuns(filterParams, sortOrderClauses, pagingParams)
                                              .stream()
                                              .map(FlowRunImpl::new)
                                              .collect(Collectors.toList());
        m_logger.info("Returning {} flow runs.", flowRuns.size());
        return flowRuns;
    }

    @Override
    public Set<IFlowRun> getFlowRuns(Set<Integer> ids)
    {
        List<FlowRun> flowRuns = m_flowRunDao.findByIds(ids);
        // Collected into a Set, so DAO order is not kept in the result.
        return flowRuns.stream().map(FlowRunImpl::new).collect(Collectors.toSet());
    }
    
    /**
     * Fetches a list of flow output step runs that satisfies the filter and sort during the current query session.
     * Before querying for flow output step runs,
     * 1. Processes filterParams and sortOrderClauses.
     * 2. If necessary, a status filter or sort gets re-mapped down to a query of progress and/or finish code.
     * 3. Calls the specified method to get the list of flow output step runs.
     */
    @Override
    public PageOfItems<IFlowOutputStepRun> getFlowOutputStepRuns(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        // Both helpers change filterParams.clauses and the sort list in place, so callers must
        // pass mutable lists and will see the rewritten clauses afterwards.
        processFlowOutputStepRunFilterClauses(filterParams);
        processSortOrderClauses(sortOrderClauses);
        List<FlowOutputStepRun> runs = m_flowOutputStepRunDao.getFlowOutputStepRuns(filterParams, sortOrderClauses, pagingParams);
        List<IFlowOutputStepRun> iruns = runs.stream().map(FlowOutputStepRunImpl::new).collect(Collectors.toList());
        // The count given to PageOfItems is the size of the page just fetched, with false as its
        // last argument.
        return new PageOfItems<>(iruns, runs.size(), false);
    }

    /**
     * Rewrites each "status" filter (field name matched case-insensitively) into progress and
     * optional finish-code filters that the DAO understands. Only EQUALS is accepted for status.
     * The loop runs from the last clause down to the first, so clauses appended at the end are
     * never visited again.
     */
    private void processFlowOutputStepRunFilterClauses(FilterParams filterParams)
    {
        if (filterParams != null && filterParams.clauses != null)
        {
            List<FilterClause> clauses = filterParams.clauses;
            for (int i=clauses.size() - 1; i >=0; i--) 
            {
                FilterClause clause = clauses.get(i);
                if (clause.fieldShortName.equalsIgnoreCase("status"))
                {
                    if (clause.operator != FilterClause.Operator.EQUALS)
                    {
                        throw new IllegalArgumentException("Operator " + clause.operator.name() + " not supported for field status.");
                    }                  
                    IFlowRunService.Status status;
                    try
                    {
                        // Status names match case-insensitively through toUpperCase. An unknown
                        // value is rethrown as IllegalArgumentException with a clearer message,
                        // keeping the original as its cause.
                        status = IFlowRunService.Status.valueOf(clause.value.toUpperCase());
                    }
                    catch (IllegalArgumentException e)
                    {
                        throw new IllegalArgumentException("Status " + clause.value + " not recognized.", e);
                    }
                    // A status with no fixed progress becomes a range covering every unfinished
                    // value: the status clause is replaced by progress >= 0, and progress < 100 is
                    // appended. A status with a fixed progress becomes one EQUALS clause in place.
                    if ( status.getProgress() == null )
                    {
                        // a status without a fixed progress matches every progress below finished
                        FilterClause progressLowerClause = new FilterClause("progress", FilterClause.Operator.GREATER_THAN_OR_EQUALS, String.valueOf(0));
                        clauses.set(i, progressLowerClause);
                        FilterClause progressUpperClause = new FilterClause("progress", FilterClause.Operator.LESS_THAN, String.valueOf(PROGRESS_FINISH)); 
                        clauses.add(progressUpperClause);
                    }
                    else
                    {
                        // convert into a single progress filter
                        FilterClause progressClause = new FilterClause("progress", FilterClause.Operator.EQUALS, String.valueOf(status.getProgress()));
                        clauses.set(i, progressClause);
                    }
                    // If the status also fixes a finish code, an EQUALS clause on finishCode is
                    // appended. A status that maps to both progress and finish code therefore ends
                    // up as two clauses in total.
                    if (status.getFinishCode() != null)
                    {
                        // convert into a single finish code filter
                        FilterClause finishCodeClause = new FilterClause("finishCode", FilterClause.Operator.EQUALS, String.valueOf(status.getFinishCode()));
                        clauses.add(finishCodeClause);
                    }
                }
            }
        }       
    }

    /**
     * Replaces each sort on "status" (case-sensitive here, unlike the filter mapping) with two
     * sorts. For example, [status asc, name] becomes [progress asc, finishCode asc, name], and
     * [status desc] becomes [finishCode desc, progress desc].
     */
    private void processSortOrderClauses(List<SortOrderClause> sortOrderClauses)
    {
        if (sortOrderClauses != null && !sortOrderClauses.isEmpty())
        {
            for (int i = 0; i < sortOrderClauses.size(); i++)
            {
                SortOrderClause clause = sortOrderClauses.get(i);
                if (clause.fieldShortName.equals("status"))
                {
                    // replace the status sort by a progress and finish code sort
                    if (clause.ascending)
                    {
                        sortOrderClauses.set(i, new SortOrderClause("progress", true));
                        // Steps past the inserted clause so the loop continues with the clause
                        // that followed the original status sort and does not look at the one just
                        // added.
                        i++;
                        sortOrderClauses.add(i, new SortOrderClause("finishCode", true));
                    }
                    else
                    {
                        sortOrderClauses.set(i, new SortOrderClause("finishCode", false));
                        i++;
                        sortOrderClauses.add(i, new SortOrderClause("progress", false));
                    }
                }
            }
        }
    }

    /**
     * Fetches in a single query the output steps of this flow whose step ids appear in the params,
     * and keys them by step id. toMap throws if two returned steps share a step id. Step ids with
     * no matching output step get no entry.
     */
    private Map<String, FlowOutputStep> createStepIdToFlowOutputStepMap(int flowId, List<FlowOutputStepRunParams> flowOutputStepRunParamsList)
    {
        List<FlowOutputStep> flowOutputSteps = m_flowOutputStepDao.findByFlowIdAndStepIds(flowId,
                                                                                          flowOutputStepRunParamsList.stream()
                                                                                                                     .map(FlowOutputStepRunParams::getFlowOutputStepStepId)
                                                                                                                     .collect(Collectors.toList()));
        return flowOutputSteps.stream().collect(Collectors.toMap(FlowOutputStep::getStepId, Function.identity()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void reapFlowRuns(long minutesAgo)
    {
        // reap flow output step runs and flow runs completed before the start of the day minutesAgo minutes back.
        Date deleteBeforeDate = Date.from(
            LocalDateTime.now()
                         .minusMinutes(minutesAgo)
                         .truncatedTo(ChronoUnit.DAYS)
                         .toInstant(ZoneOffset.UTC));
        m_logger.info("Reaping outdated flow runs that completed before {}.", deleteBeforeDate);
        // Step runs are deleted before flow runs because each step run refers to its flow run;
        // both deletions share one transaction, so a failure in the second also undoes the first.
        m_flowOutputStepRunDao.deleteOutdatedFlowOutputStepRuns(deleteBeforeDate);
        m_logger.info("Deleted outdated flow output step runs successfully.");
        m_flowRunDao.deleteOutdatedFlowRuns(deleteBeforeDate);
        m_logger.info("Deleted outdated flow runs successfully.");
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteFlowRunsForFlowId(int flowId)
    {
        // Same order as the reaper: step runs first, then the flow runs they belong to, in one
        // transaction.
        m_flowOutputStepRunDao.deleteByFlowId(flowId);
        m_flowRunDao.deleteByFlowId(flowId);
    }

    @Override
    public IFlowRun getLastSuccessfulFlowRunByTaskId(int taskId)
    {
        final FlowRun flowRun = m_flowRunDao.findLastSuccessfulRunByTaskId(taskId);
        // Returns null when the task has no successful run, unlike getFlowRunByLuid, which throws
        // for a missing run.
        return flowRun != null ? new FlowRunImpl(flowRun) : null;
    }

    @Override
    public List<IFlowOutputStepRun> getMostRecentFlowOutputStepRunsByFlowIds(List<Integer> flowIds, boolean completedRunsOnly, boolean excludeDeleted)
    {
        return m_flowOutputStepRunDao.getMostRecentFlowOutputStepRunsForFlows(flowIds, completedRunsOnly)
                                     .stream()
                                     .filter(run -> !excludeDeleted || (run.getFlowOutputStep() != null && !run.getFlowOutputStep().getIsDeleted()))
                                     .map(FlowOutputStepRunImpl::new)
                                     .collect(Collectors.toList());
    }

    @Override
    public List<IFlowOutputStepRun> getFlowOutputStepRuns(Set<Integer> ids)
    {
        return m_flowOutputStepRunDao.findByIds(ids)
                                     .stream()
                                     .map(FlowOutputStepRunImpl::new)
                                     .collect(Collectors.toList());
    }

    /**
     * Return a mapping from flow output step ID to the number of runs of that output step, for all
     * runs filtered with the filter params
     */
    @Override
    public Map<Integer, Long> getFlowOutputStepIdToRunCountMap(FilterParams filterParams)
    {
        // Uses the same status-to-progress and finish-code rewrite as the step-run query, so
        // counts and lists use identical filter semantics. The rewrite changes filterParams in
        // place, and a later call with the same object finds no status clause left to rewrite.
        processFlowOutputStepRunFilterClauses(filterParams);
        return m_flowOutputStepRunDao.getFlowOutputStepIdToRunCountMap(filterParams);
    }

    @Override
    public IFlowRun getFlowRunByLuid(String flowRunLuid)
    {
        // A lookup by luid rather than numeric id; a miss throws NotFoundException with the common
        // flow-run-not-found code instead of returning null.
        FlowRun flowRun = m_flowRunDao.findByLuid(flowRunLuid);
        if (flowRun == null)
        {
            throw new NotFoundException(CommonErrorCode.FLOW_RUN_NOT_FOUND,
                                        "Flow run with luid " + flowRunLuid + " could not be found.");
        }
        return new FlowRunImpl(flowRun);
    }
}
