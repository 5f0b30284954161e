/*
 * Keeps a flow's stored input and output step records in line with the nodes of a parsed flow
 * document, and after a run records datasource, data connection and data role ids on its output
 * steps. createOrUpdateStepsAndOutputConnections makes two passes over the nodes: input nodes are
 * persisted first, and the output node ids reachable from inputs with incremental refresh
 * configured are collected. Output nodes are then persisted with that flag and their refresh
 * options. Existing steps whose step id no longer appears are removed afterwards: inputs are
 * deleted by id, and outputs are flagged deleted and handed to the runtime owner helper.
 * updateOutputStepsWithDatasources runs in a transaction and looks up only the steps whose run
 * finished with Success at progress 100.
 */
package com.elverel.domain.content.flows;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputRefreshOptions;
import com.vallalor.loom.doc.fileformat.v2020_2_1.RefreshByOutput;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.flows.dao.IFlowInputStepDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.entity.FlowInputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStepDataConnectionEntity;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Deprecated
public class FlowStepHelper
{
    private final IFlowInputStepDao m_flowInputStepDao;
    private final IFlowOutputStepDao m_flowOutputStepDao;
    private final IDatasourceDao m_datasourceDao;
    private final IDataRoleService m_dataRoleService;
    /**
     * Receives the ids of output steps that were dropped from the document, and also the id of
     * each output step that is persisted again.
     */
    private final FlowRuntimeOwnerHelper m_flowRuntimeOwnerHelper;
    private final IFlowParameterService m_flowParameterService;
    private final IDataConnectionDao m_dataConnectionDao;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    /**
     * Creates or resolves the output data connection whose id persistOutputStep stores on each
     * output step.
     */
    @Autowired private FlowDataConnectionCreator m_flowDataConnectionCreator;

    @Autowired
    public FlowStepHelper(IFlowInputStepDao flowInputStepDao, IFlowOutputStepDao flowOutputStepDao,
        IDatasourceDao datasourceDao, @Lazy IDataRoleService dataRoleService, FlowRuntimeOwnerHelper flowRuntimeOwnerHelper,
        IFlowParameterService flowParameterService, IDataConnectionDao dataConnectionDao,
        IPendingItemsTrackerFactory trackerFactory)
    {
        m_flowInputStepDao = flowInputStepDao;
        m_flowOutputStepDao = flowOutputStepDao;
        m_datasourceDao = datasourceDao;
        m_dataRoleService = dataRoleService;
        m_flowRuntimeOwnerHelper = flowRuntimeOwnerHelper;
        m_flowParameterService = flowParameterService;
        m_dataConnectionDao = dataConnectionDao;
        m_trackerFactory = trackerFactory;
    }

    @Deprecated
    @VisibleForTesting
    public void createOrUpdateStepsAndOutputConnections(IAuthenticatedUser user, Map<String, Node> nodes, int siteId,
        int flowId, Map<String, Integer> connLuidsToIds, List<FlowInputStep> existingFlowInputSteps,
        List<FlowOutputStep> existingFlowOutputSteps, ParameterScope parameterScope)
    {
        // Passing null node properties makes getNodeProperty return null for every node, so no
        // output is marked incremental and every output gets the default refresh options.
        createOrUpdateStepsAndOutputConnections(user, nodes, null, siteId, flowId, connLuidsToIds, existingFlowInputSteps, existingFlowOutputSteps, parameterScope);
    }
    @Deprecated
    public void createOrUpdateStepsAndOutputConnections(IAuthenticatedUser user, Map<String, Node> nodes,
        Map<String, Map<String, NodeProperty>> nodeProperties, int siteId, int flowId, Map<String, Integer> connLuidsToIds,
        List<FlowInputStep> existingFlowInputSteps, List<FlowOutputStep> existingFlowOutputSteps,
        ParameterScope parameterScope)
    {
        // Starts with every existing input id. persistInputStep removes each id it matches, so the
        // ids left after the first pass belong to inputs that are no longer in the document.
        Set<Integer> deletedFlowInputStepIds =
            Sets.newHashSet(existingFlowInputSteps.stream().map(FlowInputStep::getId).collect(Collectors.toSet()));
        // Same bookkeeping for outputs, but keyed by entity. persistOutputStep removes the very
        // instance it found in existingFlowOutputSteps, so the removal matches.
        Set<FlowOutputStep> deletedFlowOutputSteps = new HashSet<>(existingFlowOutputSteps);
        Set<String> outputsWithIncrementalEnabled = new HashSet<>();

        // This pass must finish before the output pass, because outputsWithIncrementalEnabled has
        // to be complete before any output step reads its incremental flag.
        for (Node node : nodes.values())
        {
            if (node.getBaseType() == NodeBaseType.input)
            {
                persistInputStep(siteId, flowId, existingFlowInputSteps, deletedFlowInputStepIds, node, connLuidsToIds);

                RefreshByOutput refreshByOutput =
                    getNodeProperty(node, nodeProperties, RefreshByOutput.class);

                if (isIncrementalConfigured(refreshByOutput))
                {
                    // Example: input A feeds clean step B, which feeds output C, and A has a full
                    // RefreshByOutput. C's id is added here, so C is later persisted with
                    // isIncrementalEnabled true.
                    outputsWithIncrementalEnabled.addAll(findConnectedOutputs(node, nodes));
                }
            }
        }

        for (Node node : nodes.values())
        {
            if (node.getBaseType() == NodeBaseType.output)
            {
                OutputRefreshOptions outputRefreshOptions =
                    getNodeProperty(node, nodeProperties, OutputRefreshOptions.class);
                try
                {
                    persistOutputStep(user, siteId, flowId, existingFlowOutputSteps, deletedFlowOutputSteps, node, connLuidsToIds,
                        outputsWithIncrementalEnabled.contains(node.getId()), outputRefreshOptions, parameterScope);
                }
                catch (InvalidMaestroDocumentException e)
                {
                    // The document exception raised while persisting an output is rethrown as an
                    // InvalidParameterException with FLOW_FILE_INVALID_DOCUMENT. Steps already
                    // persisted earlier in this call are not undone here.
                    throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT,
                        "Problem reading the provided Flow file: ", e);
                }
            }
        }

        // Delete inputs that were part of the flow prior to the updated flow file
        for (int id : deletedFlowInputStepIds)
        {
            m_flowInputStepDao.deleteById(id);
        }

        for (FlowOutputStep flowOutputStep : deletedFlowOutputSteps)
        {
            // Removed outputs are soft-deleted by setting only the flag; there is no persist call
            // for them in this method.
            flowOutputStep.setIsDeleted(true);
        }
        final Collection<Integer> stepIds =
            deletedFlowOutputSteps.stream()
                .map(FlowOutputStep::getId)
                .collect(Collectors.toList());

        // Passes the ids of every output step that was absent from the document, after all present
        // steps have been persisted.
        m_flowRuntimeOwnerHelper.handleDeletedFlowOutputSteps(stepIds);

    }

    @Deprecated
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateOutputStepsWithDatasources(IAuthenticatedUser user, int flowId,
            List<FlowOutputStepRunParams> flowOutputStepRunParamsList)
    {
        // Example: params for "o1" (Success, 100) and "o2" (Success, 80) yield only "o1", so only
        // that step is fetched.
        List<String> stepIds =
                flowOutputStepRunParamsList.stream()
                        .filter(p -> p.getFinishCode() == IFlowService.FinishCode.Success && p.getProgress() == 100)
                        .map(FlowOutputStepRunParams::getFlowOutputStepStepId)
                        .collect(Collectors.toList());

        // No output finished successfully, so the DAO is not queried and nothing changes.
        if (stepIds.isEmpty())
        {
            return;
        }

        Map<String, FlowOutputStep> stepIdToStepMap = Maps.newHashMap();
        for (FlowOutputStep step : m_flowOutputStepDao.findByFlowIdAndStepIds(flowId, stepIds))
        {
            stepIdToStepMap.put(step.getStepId(), step);
        }

        for (FlowOutputStepRunParams flowOutputStepRunParams : flowOutputStepRunParamsList)
        {
            // Params whose step was not fetched, such as unfinished runs, get null here, and every
            // persist helper returns early on a null step.
            FlowOutputStep flowOutputStep = stepIdToStepMap.get(flowOutputStepRunParams.getFlowOutputStepStepId());
            // Order per step: datasource id first, then data connections (only when both parameter
            // feature flags are on), then data role. Each helper persists the step on its own when
            // it changes something.
            persistFlowOutputStepDatasourceId(flowOutputStep, flowOutputStepRunParams.getDatasourceId());

            if (m_flowParameterService.isFlowParametersFeatureFlagEnabled(user)
                    && m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled(user))
            {
                persistFlowOutputStepsDataConnections(flowOutputStep, flowOutputStepRunParams.getDataConnectionId(),
                                                      flowOutputStepRunParams.getDatasourceId());
            }
            persistFlowOutputStepDataRoleId(user, flowOutputStep, flowOutputStepRunParams.getDataRoleId());
        }
    }


    private void persistFlowOutputStepsDataConnections(FlowOutputStep flowOutputStep,
                                                       Integer dataConnectionId,
                                                       Integer datasourceId)
    {
        // A null step means its run did not qualify or the step was not found for this flow.
        if (flowOutputStep == null)
        {
            return;
        }
        if (dataConnectionId == null)
        {
            // Without a connection id, the existing connection links are updated instead. If the
            // datasource id is also null, nothing is changed or persisted.
            if(datasourceId != null)
            {
                Set<Integer> existingConnectionIds = flowOutputStep.getDataConnections().stream()
                        .map(FlowOutputStepDataConnectionEntity::getDataConnectionId)
                        .collect(Collectors.toSet());

                String datasourceName = m_datasourceDao.findById(datasourceId).getName();

                Map<Integer, DataConnection> idToDataConnection = m_dataConnectionDao
                        .findByIds(existingConnectionIds).stream()
                        .collect(Collectors.toMap(DataConnection::getId, Function.identity()));

                // A link gets the datasource id only when its connection has DB class
                // "tableau-server-site" and the same name as the datasource. Links that do not
                // match are left untouched.
                for (FlowOutputStepDataConnectionEntity fosdc : flowOutputStep.getDataConnections())
                {
                    final DataConnection dataConnection = idToDataConnection.get(fosdc.getDataConnectionId());
                    if (dataConnection != null
                            && dataConnection.getDBClass() != null
                            && dataConnection.getDBClass().equals("tableau-server-site")
                            && dataConnection.getName() != null
                            && dataConnection.getName().equals(datasourceName))
                    {
                        fosdc.setDatasourceId(datasourceId);
                    }
                }

                m_flowOutputStepDao.persist(flowOutputStep);
            }
        }
        else
        {
            // With a connection id, the step's whole connection set is replaced by one new link
            // that carries the connection, the datasource and the step's site.
            FlowOutputStepDataConnectionEntity flowOutputStepDataConnectionEntity = new FlowOutputStepDataConnectionEntity();
            flowOutputStepDataConnectionEntity.setFlowOutputStep(flowOutputStep);
            flowOutputStepDataConnectionEntity.setDataConnectionId(dataConnectionId);
            flowOutputStepDataConnectionEntity.setDatasourceId(datasourceId);
            flowOutputStepDataConnectionEntity.setSiteId(flowOutputStep.getSiteId());
            flowOutputStep.setDataConnections(Collections.singleton(flowOutputStepDataConnectionEntity));

            m_flowOutputStepDao.persist(flowOutputStep);
        }
    }

    private void persistFlowOutputStepDatasourceId(FlowOutputStep flowOutputStep, Integer datasourceId)
    {
        // Returns without persisting when the value is unchanged; this includes both being null.
        if (flowOutputStep == null || Objects.equals(datasourceId, flowOutputStep.getDatasourceId()))
        {
            return;
        }

        if (datasourceId == null)
        {
            flowOutputStep.setDatasourceId(null);
        }
        else
        {
            // The id is written only if the datasource exists. If it does not, the old id stays,
            // but the step is still persisted.
            Datasource datasourceEntity = m_datasourceDao.findById(datasourceId);
            if (datasourceEntity != null)
            {
                flowOutputStep.setDatasourceId(datasourceEntity.getId());
            }
        }

        m_flowOutputStepDao.persist(flowOutputStep);
    }

    private void persistFlowOutputStepDataRoleId(IAuthenticatedUser user,
        FlowOutputStep flowOutputStep, Integer dataRoleId)
    {
        // Same no-op rule as the datasource helper. A non-null role is set only when the data role
        // service returns metadata for it for this user. Otherwise the old value is kept, and the
        // step is still persisted.
        if (flowOutputStep == null || Objects.equals(dataRoleId, flowOutputStep.getDataRoleId()))
        {
            return;
        }

        if (dataRoleId == null)
        {
            flowOutputStep.setDataRoleId(null);
        }
        else if (m_dataRoleService.getDataRoleMetadata(user, dataRoleId) != null)
        {
            flowOutputStep.setDataRoleId(dataRoleId);
        }

        m_flowOutputStepDao.persist(flowOutputStep);
    }

    private void persistInputStep(
        int siteId, int flowId, List<FlowInputStep> existingFlowInputSteps, Set<Integer> deletedFlowInputStepIds, Node node,
        Map<String, Integer> connLuidsToIds)
    {
        // Matches an existing record by step id equal to the node id and takes the first match.
        Optional<FlowInputStep> existingInputStepTable =
            existingFlowInputSteps.stream().filter(fis -> fis.getStepId().equals(node.getId())).findFirst();

        FlowInputStep flowInputStep;
        if (existingInputStepTable.isPresent())
        {
            flowInputStep = existingInputStepTable.get();
            // Claiming the id here keeps this input out of the deletions done at the end of the
            // update.
            deletedFlowInputStepIds.remove(flowInputStep.getId());
        }
        else
        {
            flowInputStep = new FlowInputStep();
            flowInputStep.setFlowId(flowId);
            // Only new steps get a fresh random luid and the flow, step and site ids. Reused steps
            // keep theirs, and only the name and connection are refreshed.
            flowInputStep.setLuid(UUID.randomUUID().toString());
            flowInputStep.setStepId(node.getId());
            flowInputStep.setSiteId(siteId);
        }

        flowInputStep.setName(node.getName());
        // The cast holds because only input nodes reach this method. The node's connection luid is
        // mapped through connLuidsToIds, and the id is null when the luid is not in the map.
        flowInputStep.setDataConnectionId(connLuidsToIds.get(((InputNode) node).getConnectionId()));
        m_flowInputStepDao.persist(flowInputStep);
    }


    private void persistOutputStep(
            IAuthenticatedUser user,
            int siteId,
            int flowId,
            List<FlowOutputStep> existingFlowOutputSteps,
            Set<FlowOutputStep> deletedFlowOutputSteps,
            Node node,
            Map<String, Integer> connLuidsToIds,
            boolean isIncrementalEnabled,
            OutputRefreshOptions oderRefreshOptions,
            ParameterScope parameterScope)
            throws InvalidMaestroDocumentException
    {
        Optional<FlowOutputStep> existingOutputStepTable =
                existingFlowOutputSteps.stream().filter(fis -> fis.getStepId().equals(node.getId())).findFirst();

        FlowOutputStep flowOutputStep;
        if (existingOutputStepTable.isPresent())
        {
            flowOutputStep = existingOutputStepTable.get();
            // Removing the matched step keeps it from being soft-deleted at the end of the update.
            deletedFlowOutputSteps.remove(flowOutputStep);
        }
        else
        {
            flowOutputStep = new FlowOutputStep();
            flowOutputStep.setFlowId(flowId);
            flowOutputStep.setLuid(UUID.randomUUID().toString());
            flowOutputStep.setStepId(node.getId());
            flowOutputStep.setSiteId(siteId);
        }
        flowOutputStep.setName(node.getName());

        // The step's own id goes to the same handler used for removed outputs. isDeleted is then
        // cleared, so a previously soft-deleted step that appears in the document again becomes
        // active.
        final Collection<Integer> stepIds =
                Collections.singletonList(flowOutputStep.getId());

        m_flowRuntimeOwnerHelper.handleDeletedFlowOutputSteps(stepIds);

        flowOutputStep.setIsDeleted(false);

        // Called for every output on each update, so the stored connection id always comes from
        // the current document.
        final int connectionId = m_flowDataConnectionCreator
                .createOutputDataConnection(user, node, flowId, connLuidsToIds, parameterScope);

        if (m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled(user))
        {
            FlowOutputStepDataConnectionEntity flowOutputStepDataConnectionEntity = new FlowOutputStepDataConnectionEntity();
            flowOutputStepDataConnectionEntity.setDataConnectionId(connectionId);
            flowOutputStepDataConnectionEntity.setSiteId(siteId);
            flowOutputStepDataConnectionEntity.setFlowOutputStep(flowOutputStep);

            // Under the SP2 flag, the connection collection is cleared and refilled with one link
            // to the new connection. The scalar dataConnectionId below is set whether or not the
            // flag is on.
            flowOutputStep.getDataConnections().clear();
            flowOutputStep.getDataConnections().add(flowOutputStepDataConnectionEntity);
        }

        flowOutputStep.setDataConnectionId(connectionId);
        flowOutputStep.setIsIncrementalEnabled(isIncrementalEnabled);

        if (oderRefreshOptions != null)
        {
            //Output refresh options are present: set isIncrementalDefault, outputOperationType and incrementalOutputOperationType
            flowOutputStep.setIsIncrementalDefault(oderRefreshOptions.isIncrementalDefault());
            // Each document enum is converted through its name with fromStringValue.
            flowOutputStep.setOutputOperationType(FlowOutputOperationType.fromStringValue(oderRefreshOptions.getOutputOperationType().name()));
            flowOutputStep.setIncrementalOutputOperationType(FlowOutputOperationType.fromStringValue(oderRefreshOptions.getIncrementalOutputOperationType().name()));
        }
        else
        {
            //No output refresh options: setting default values
            flowOutputStep.setIsIncrementalDefault(false);
            // Without refresh options, a step is non-incremental by default, with create for a
            // full run and append for an incremental run.
            flowOutputStep.setOutputOperationType(FlowOutputOperationType.outputOperationTypeCreate);
            flowOutputStep.setIncrementalOutputOperationType(FlowOutputOperationType.outputOperationTypeAppend);
        }

        m_flowOutputStepDao.persist(flowOutputStep);
    }

    /**
     * Returns the first property in the node's map that is an instance of clazz. The isInstance
     * check makes the unchecked cast hold. The result is null when the map is null, the node has
     * no entry, or no property matches.
     */
    private <T> T getNodeProperty(Node node, Map<String, Map<String, NodeProperty>> nodeProperties, Class<T> clazz)
    {
        if (nodeProperties != null && nodeProperties.containsKey(node.getId()))
        {
            Map<String, NodeProperty> propertyMap = nodeProperties.get(node.getId());
            for (NodeProperty property : propertyMap.values())
            {
                if (clazz.isInstance(property))
                {
                    return (T)property;
                }
            }
        }
        return null;
    }

    /**
     * All four conditions must hold: incremental is enabled and the control field, output field
     * and output node id are all non-empty. The output node id is only tested for presence; the
     * outputs that are flagged come from the graph walk.
     */
    private boolean isIncrementalConfigured(RefreshByOutput refreshByOutput)
    {
        return refreshByOutput != null
                && refreshByOutput.isIncrementalEnabled()
                && !Strings.isNullOrEmpty(refreshByOutput.getControlFieldName())
                && !Strings.isNullOrEmpty(refreshByOutput.getOutputFieldName())
                && !Strings.isNullOrEmpty(refreshByOutput.getOutputNodeId());
    }

    /**
     * Breadth-first walk from the input through each node's next edges. The walk stops at output
     * nodes and collects their ids. It has no visited set, so a node reachable by two paths is
     * walked twice, and the returned set removes duplicate outputs.
     */
    private Set<String> findConnectedOutputs(Node inputNode, Map<String, Node> nodes)
    {
        Set<String> output = new HashSet<>();

        final LinkedList<NodeEdge> nextNodes = new LinkedList<>();
        // Seeds the queue with an edge that points at the input node itself, so the loop starts by
        // expanding the input's next nodes.
        nextNodes.add(new NodeEdge(inputNode.getId()));
        while (!nextNodes.isEmpty())
        {
            final NodeEdge nextNodeEdge = nextNodes.removeFirst();
            Node node = nodes.get(nextNodeEdge.nextNodeId);

            if (node.getBaseType() == NodeBaseType.output)
            {
                output.add(node.getId());
                // Edges leaving an output are not followed, so an output placed after another
                // output is not collected from this input.
                continue;
            }

            nextNodes.addAll(node.getNextNodes());
        }

        return output;
    }
}
