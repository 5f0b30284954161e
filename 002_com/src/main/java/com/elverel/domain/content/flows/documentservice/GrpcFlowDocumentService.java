/*
 * Flow document operations are delegated to a remote gRPC flow document service, and the results
 * are persisted locally as data connections and flow steps. Calls that take a local file first
 * store it through FlowFileStoringHandler and pass the returned data id. Each remote call runs
 * inside an auth context built from the user, and failures are rethrown as
 * InvalidParameterException. An upload moves through parseFlowUpload, then
 * createInputDataConnections, whose id map createOrUpdateStepsAndOutputConnections then uses
 * inside an existing transaction. The static aroundBody methods and the closure classes route
 * transactional calls through the Spring AspectJ transaction aspect.
 */
package com.elverel.domain.content.flows.documentservice;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.vallalor.flowdocument.v1.CombineDraftFilesResponse;
import com.vallalor.flowdocument.v1.EditFlowConnectionsResponse;
import com.vallalor.flowdocument.v1.FlowDataConnection;
import com.vallalor.flowdocument.v1.FlowType;
import com.vallalor.flowdocument.v1.GetFlowConnectionsForEncryptionAtRestResponse;
import com.vallalor.flowdocument.v1.GetFlowConnectionsResponse;
import com.vallalor.flowdocument.v1.GetNonSafelistedConnectionsAndNodesResponse;
import com.vallalor.flowdocument.v1.GetSafePathsListsResponse;
import com.vallalor.flowdocument.v1.GetSupportedFlowDocumentVersionResponse;
import com.vallalor.flowdocument.v1.InputNode;
import com.vallalor.flowdocument.v1.IsFlowDocumentVersionCompatibleResponse;
import com.vallalor.flowdocument.v1.NodeIdsToNodeNamesResponse;
import com.vallalor.flowdocument.v1.OutputNode;
import com.vallalor.flowdocument.v1.ParseFlowUploadResponse;
import com.vallalor.flowdocument.v1.UnpackFlowForDraftResponse;
import com.vallalor.flowdocument.v1.UpdateFlowConnectionsForEncryptionAtRestResponse;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.elverel.domain.content.dataconnections.CreateDataConnectionParams;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.FlowDataConnectionCreator;
import com.elverel.domain.content.flows.FlowKeychainHelper;
import com.elverel.domain.content.flows.FlowRuntimeOwnerHelper;
import com.elverel.domain.content.flows.IFlowDocumentService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.dao.IFlowInputStepDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.entity.FlowInputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.parameters.PrepParameterConverter;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.utils.Pair;

import io.grpc.Context;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

public class GrpcFlowDocumentService implements IFlowDocumentService {
    private final Logger m_logger = LoggerFactory.getLogger(GrpcFlowDocumentService.class);

    /**
     * Collaborators are set only by the constructor. getFlowDocumentServiceClient asks
     * m_clientFactory for a client on every remote call rather than keeping one.
     */
    final ProxyClientFactory m_clientFactory;
    /**
     * Stores local flow files and returns the data id that the remote service reads them by. It
     * also fetches files back by data id and deletes temporary stored copies.
     */
    final FlowFileStoringHandler m_flowFileStoringHandler;
    final IDataConnectionService m_dataConnectionService;
    final IFlowInputStepDao m_flowInputStepDao;
    final IFlowOutputStepDao m_flowOutputStepDao;
    /**
     * Receives the ids of output steps that are no longer present in an uploaded document.
     */
    final FlowRuntimeOwnerHelper m_flowRuntimeOwnerHelper;
    final FlowKeychainHelper m_flowKeychainHelper;
    final PrepParameterConverter m_prepParameterConverter;
    /**
     * In createFlowKeychain, this flag decides how document connection attributes are merged. When
     * true, only what FlowKeychainHelper.extractKeychainAttributes derives from them is merged.
     * When false, they are merged whole.
     */
    private final boolean m_publishFlowExtractKeychain;

    /**
     * Static join point descriptors, built once in the static block. They are passed to the
     * transaction aspect to identify the intercepted method when createInputDataConnections or
     * createOrUpdateStepsAndOutputConnections runs through the aroundBody methods.
     */
    private static JoinPoint.StaticPart createInputDataConnectionsStaticPart;
    private static JoinPoint.StaticPart createOrUpdateStepsStaticPart;

    static {
        // The signature strings list parameter types and names in declaration order. They must be
        // kept in step with the real method signatures if those change.
        Factory factory = new Factory("GrpcFlowDocumentService.java", GrpcFlowDocumentService.class);
        createInputDataConnectionsStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createInputDataConnections",
                        "com.elverel.domain.content.flows.documentservice.GrpcFlowDocumentService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.flows.documentservice.ParsedFlowUpload",
                        "user:flowId:parseResult", "", "java.util.Map"), 254);
        createOrUpdateStepsStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createOrUpdateStepsAndOutputConnections",
                        "com.elverel.domain.content.flows.documentservice.GrpcFlowDocumentService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.flows.documentservice.ParsedFlowUpload:int:int:java.util.Map:java.util.List:java.util.List",
                        "user:parseResult:siteId:flowId:connectionUniqueIdToIds:existingFlowInputSteps:existingFlowOutputSteps",
                        "", "void"), 312);
    }

    /**
     * Stores each collaborator unchanged. publishFlowExtractKeychain is a plain injected boolean
     * that is read later by createFlowKeychain.
     */
    @Autowired
    public GrpcFlowDocumentService(ProxyClientFactory clientFactory,
                                   FlowFileStoringHandler flowFileStoringHandler,
                                   IDataConnectionService dataConnectionService,
                                   IFlowInputStepDao flowInputStepDao,
                                   IFlowOutputStepDao flowOutputStepDao,
                                   FlowRuntimeOwnerHelper flowRuntimeOwnerHelper,
                                   FlowKeychainHelper flowKeychainHelper,
                                   PrepParameterConverter prepParameterConverter,
                                   boolean publishFlowExtractKeychain) {
        m_clientFactory = clientFactory;
        m_flowFileStoringHandler = flowFileStoringHandler;
        m_dataConnectionService = dataConnectionService;
        m_flowInputStepDao = flowInputStepDao;
        m_flowOutputStepDao = flowOutputStepDao;
        m_flowRuntimeOwnerHelper = flowRuntimeOwnerHelper;
        m_flowKeychainHelper = flowKeychainHelper;
        m_prepParameterConverter = prepParameterConverter;
        m_publishFlowExtractKeychain = publishFlowExtractKeychain;
    }

    /**
     * The remote service is asked which connection ids of the flow with this data id have
     * separately stored files. Each referenced file is fetched to a local temp file, and the
     * method returns connection id to absolute path. An empty response yields an empty map.
     */
    @Override
    public Map<String, String> getFlowConnectionFilesForEncryptionAtRest(IAuthenticatedUser user, String dataId) {
        IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();
        m_logger.debug("Getting Flow Connections for Crypto, from GRPC flowdocservice");

        try {
            GetFlowConnectionsForEncryptionAtRestResponse connectionFileIds = getCurrentAuthContext(user)
                    .call(() -> documentServiceClient.getFlowConnectionsForEncryptionAtRest(dataId));
            m_logger.debug("Successfully got Flow Connections for Crypto from GRPC flowdocservice");

            Map<String, String> connectionIdsToConnectionFilepaths = new HashMap<>();
            // Files are fetched one at a time. A failure on any entry aborts the loop, and the
            // whole call is reported as an invalid flow file.
            for (Map.Entry<String, String> connIdsToDataIdsEntry : connectionFileIds.getConnectionIdsToDataIdsMap().entrySet()) {
                m_logger.debug("Getting connection file from SOS with data id [{}]", connIdsToDataIdsEntry.getValue());
                File connectionTempFile = m_flowFileStoringHandler.getFlowFile(connIdsToDataIdsEntry.getValue());
                connectionIdsToConnectionFilepaths.put(connIdsToDataIdsEntry.getKey(), connectionTempFile.getAbsolutePath());
            }

            return connectionIdsToConnectionFilepaths;
        } catch (Exception e) {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT, "Unknown problem reading the provided Flow file: ", e);
        }
    }

    /**
     * Each connection's local file is stored to obtain a data id, and the remote service then
     * rewrites the flow with data id dataId to reference the stored copies. The returned value is
     * the data id of the updated flow document.
     */
    @Override
    public String updateFlowConnectionsForEncryptionAtRest(IAuthenticatedUser user, String dataId, String outputFilePath, Map<String, String> connectionIdsToFileMap) {
        IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();
        m_logger.debug("Updating Flow Connections for Crypto, from GRPC flowdocservice");

        try {
            // Files are stored before the remote call because the service refers to them only by
            // data id. For example, {c1 -> /tmp/a} becomes {c1 -> data id of the stored /tmp/a}.
            Map<String, String> connIdsToDataIdsMap = connectionIdsToFileMap.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, c -> m_flowFileStoringHandler.saveFlowFile(c.getValue())));

            UpdateFlowConnectionsForEncryptionAtRestResponse editFlowConnectionsResponse = getCurrentAuthContext(user)
                    .call(() -> documentServiceClient.updateFlowConnectionsForEncryptionAtRest(dataId, connIdsToDataIdsMap));
            return editFlowConnectionsResponse.getFlowDataId();
        } catch (Exception e) {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT, "Unknown problem reading the provided Flow file: ", e);
        } finally {
            // Runs on success and on failure alike, and deletes every local file the caller passed
            // in. Callers must not rely on those paths afterwards.
            connectionIdsToFileMap.values().stream().forEach(c -> FileUtils.deleteQuietly(new File(c)));
        }
    }

    /**
     * Sends the flow data id, the connection ids to edit and the new usernames per connection id
     * to the remote service. Returns the data id of the edited flow document it produces.
     */
    @Override
    public String editConnections(IAuthenticatedUser user, int flowId, String flowDataId, List<String> connIdsToBeEdited, Map<String, String> connIdsToNewUsernames, int siteId) {
        IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();
        m_logger.debug("Editing Flows Connections, from GRPC flowdocservice");

        try {
            EditFlowConnectionsResponse editFlowConnectionsResponse = getCurrentAuthContext(user)
                    .call(() -> documentServiceClient.editFlowConnections(flowDataId, connIdsToBeEdited, connIdsToNewUsernames));
            return editFlowConnectionsResponse.getFlowDataId();
        } catch (Exception e) {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT, "Unknown problem reading the provided Flow file: ", e);
        }
    }

    @Override
    public Map<String, String> getNodeIdsToNodeNamesMap(IAuthenticatedUser authUser, String flowDataId) {
        // These checks run before the try block, so a null argument surfaces as a
        // NullPointerException rather than the wrapped flow-file error.
        Objects.requireNonNull(authUser, "authUser can't be null");
        Objects.requireNonNull(flowDataId, "dataId can't be null");
        final IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();

        m_logger.info("Calling GRPC flowdocumentservice to get node guid <-> name map");
        try {
            final NodeIdsToNodeNamesResponse nodeIdsToNodeNamesResponse = getCurrentAuthContext(authUser)
                    .call(() -> documentServiceClient.getNodeIdsToNodeNamesMap(flowDataId));

            // The response's map is returned as is, keyed by node id with node names as values.
            final Map<String, String> nodeFlowIdsToNodeFlowNamesMap = nodeIdsToNodeNamesResponse.getNodeIdsToNodeNamesMap();
            m_logger.info("getNodeIdsToNodeNamesMap complete, {} mappings found", nodeFlowIdsToNodeFlowNamesMap.size());
            return nodeFlowIdsToNodeFlowNamesMap;
        } catch (Exception e) {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT, "Unknown problem reading the provided Flow file: ", e);
        }
    }

    /**
     * If an actor is already attached to the current gRPC Context, that context is reused, so an
     * actor supplied by the caller takes precedence over authUser. Otherwise a new context is
     * derived that carries an actor built from authUser. Context.call then runs the remote call
     * with that context attached.
     */
    private static Context getCurrentAuthContext(IAuthenticatedUser authUser) {
        if (ActorV1Context.get() == null) {
            return ActorV1Context.with(getProtobufActorFromAuthenticatedUser(authUser));
        } else {
            return Context.current();
        }
    }

    @Override
    public Map<IFlowService.SafePathType, List<String>> getNonSafelistedConnectionAndNodeIds(IAuthenticatedUser authUser, File flowFile) {
        // Storing happens before the try, so a storing failure propagates unwrapped and the
        // finally cleanup does not run for it.
        String flowFileDataId = m_flowFileStoringHandler.saveFlowFile(flowFile.getAbsolutePath());
        IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();

        m_logger.debug("Getting invalid connection and node ids due to safelists, from GRPC flowdocservice");

        try {
            GetNonSafelistedConnectionsAndNodesResponse invalidInputsAndOutputs = getCurrentAuthContext(authUser)
                    .call(() -> documentServiceClient.getNonSafelistedConnectionsAndNodes(flowFileDataId));

            // Input maps to the invalid connection ids and Output maps to the invalid node ids
            // reported by the service.
            Map<IFlowService.SafePathType, List<String>> safePathsInvalidConnectionsAndNodeNames = new HashMap<>();
            safePathsInvalidConnectionsAndNodeNames.put(IFlowService.SafePathType.Input, invalidInputsAndOutputs.getInvalidFlowConnectionIdsList());
            safePathsInvalidConnectionsAndNodeNames.put(IFlowService.SafePathType.Output, invalidInputsAndOutputs.getInvalidFlowNodeIdsList());

            return safePathsInvalidConnectionsAndNodeNames;
        } catch (Exception e) {
            // Wrap all exceptions in invalid parameter exception so that we report an error code to the user
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT, "Unknown problem reading the provided Flow file: ", e);
        } finally {
            // The stored copy exists only for this query and is removed whether the remote call
            // succeeded or failed.
            cleanupTemporaryFlowFile(flowFileDataId);
        }
    }

    @Override
    public ParsedFlowUpload parseFlowUpload(IAuthenticatedUser authUser, File uploadFile, String keychain) {
        // This stored id is not deleted here because it is returned inside ParsedFlowUpload as the
        // upload's data id for later stages.
        String uploadFileSosId = m_flowFileStoringHandler.saveFlowFile(uploadFile.getAbsolutePath());
        IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();

        try {
            ParseFlowUploadResponse parseFlowUploadResponse = getCurrentAuthContext(authUser)
                    .call(() -> documentServiceClient.parseFlowUpload(uploadFileSosId));

            // Merges the caller's keychain with the connections the service found in the document;
            // see createFlowKeychain.
            Keychain responseWithKeychain = createFlowKeychain(keychain, parseFlowUploadResponse);

            // The raw response is kept as the result's entity. createInputDataConnections and
            // createOrUpdateStepsAndOutputConnections cast it back to ParseFlowUploadResponse, so
            // it must remain that type. Flow types other than TFL and TFLX become null.
            return new ParsedFlowUpload(uploadFileSosId, parseFlowUploadResponse.getFlowReducedDataId(),
                    parseFlowUploadResponse.getFlowGraphImageDataId(), parseFlowUploadResponse.getFlowThumbnailDataId(), parseFlowUploadResponse.getFlowVersion(),
                    convertFlowType(parseFlowUploadResponse.getFlowType()), responseWithKeychain, parseFlowUploadResponse, null);
        } catch (OperationArgumentInvalidException invalidUploadException) {
            // Re-wrap exception in parser exception so that we report an error code to the user
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT, "Problem reading the provided Flow file: ", invalidUploadException);
        } catch (Exception e) {
            // Wrap all exceptions in invalid parameter exception so that we report an error code to the user
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT, "Unknown problem reading the provided Flow file: ", e);
        }
    }

    /**
     * Joins the caller's transaction or starts one. Only connections of type Input produce a data
     * connection owned by the flow. The result maps each connection's unique id to the new data
     * connection id. For {c1: Input, c2: Output}, only c1 is created and the map is {c1 -> new
     * id}.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public Map<String, Integer> createInputDataConnections(IAuthenticatedUser user, int flowId, ParsedFlowUpload parseResult) {
        Map<String, Integer> connectionUniqueIdToDataIds = new HashMap<>();

        ParseFlowUploadResponse parsedFlowUpload = (ParseFlowUploadResponse) parseResult.getEntity();

        Map<String, FlowDataConnection> dataConnectionsMap = parsedFlowUpload.getFlowConnectionsMap();
        if (dataConnectionsMap == null || dataConnectionsMap.isEmpty()) {
            // Flow contains no connections
            return connectionUniqueIdToDataIds;
        }

        Keychain keychain = parseResult.getKeychain();
        // Each map key is both the connection's unique id and the created data connection's name.
        // The caption comes from the connection's display name.
        for (Map.Entry<String, FlowDataConnection> e : dataConnectionsMap.entrySet()) {
            String uniqueId = e.getKey();
            FlowDataConnection dataConnection = e.getValue();

            if (!dataConnection.getConnectionType().equals(FlowDataConnection.FlowDataConnectionType.Input)) {
                // Only create datasources for inputs.
                continue;
            }

            CreateDataConnectionParams request = new CreateDataConnectionParams();
            request.name = uniqueId;
            request.caption = dataConnection.getName();
            request.tableName = dataConnection.getTableName();
            request.dbClass = dataConnection.getDatabaseClass();
            request.dbName = dataConnection.getDatabaseName();
            request.server = dataConnection.getServer();
            // The port is copied only when the protobuf oneof holds its NUMBER case; otherwise
            // request.port keeps its default.
            if (dataConnection.getPortCase().getNumber() == FlowDataConnection.PortCase.NUMBER.getNumber()) {
                request.port = dataConnection.getNumber();
            }
            request.username = dataConnection.getUsername();

            request.hasExtract = false;
            // The first keychain item whose connectionId equals this unique id supplies the
            // attributes. If none matches, an empty KeychainItem's attributes are used. With no
            // keychain, keychainConnectionAttrs is left unset.
            if (keychain != null) {
                final Optional<Keychain.KeychainItem> keychainItemOptional = keychain.getFirstMatching(ImmutableMap.of("connectionId", uniqueId));
                final Map<String, String> connectionAttributes = keychainItemOptional
                        .orElseGet(Keychain.KeychainItem::new).getConnectionAttributes();
                request.keychainConnectionAttrs = connectionAttributes;
            }

            // Whether a password is treated as embedded is decided by FlowDataConnectionCreator
            // from the document's attributes and the keychain.
            request.hasPassword = FlowDataConnectionCreator.connectionHasPasswordEmbedded(dataConnection.getConnectionAttributesMap(), uniqueId, keychain);
            request.siteId = user.getSiteId();
            request.ownerId = flowId;
            request.ownerType = IDataConnection.OwnerType.Flow;

            // Each created id is recorded under the same unique id. persistInputSteps and
            // createOutputDataConnection look connections up by that key.
            IDataConnection dc = m_dataConnectionService.createDataConnection(user, request);
            connectionUniqueIdToDataIds.put(e.getKey(), dc.getId());
        }

        return connectionUniqueIdToDataIds;
    }

    /**
     * MANDATORY makes this fail unless a transaction is already active, so callers run it inside
     * the same transaction as createInputDataConnections. Input steps are reconciled first, then
     * output steps. Leftovers are removed last: input steps are deleted by id, while output steps
     * are only flagged as deleted.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public void createOrUpdateStepsAndOutputConnections(IAuthenticatedUser user, ParsedFlowUpload parseResult,
                                                        int siteId, int flowId,
                                                        Map<String, Integer> connectionUniqueIdToIds,
                                                        List<FlowInputStep> existingFlowInputSteps,
                                                        List<FlowOutputStep> existingFlowOutputSteps) {

        // persistInputSteps first fills this with every existing input step id, then removes each
        // id still found in the document.
        Set<Integer> deletedFlowInputStepIds = Sets.newHashSet();
        // Starts as every existing output step. Entries left after persistOutputSteps are the
        // steps whose node ids no longer appear in the document. Removal uses the same instances
        // that came from existingFlowOutputSteps.
        Set<FlowOutputStep> deletedFlowOutputSteps = new HashSet<>(existingFlowOutputSteps);

        ParseFlowUploadResponse parsedFlowUpload = (ParseFlowUploadResponse) parseResult.getEntity();

        // Input Steps
        Collection<InputNode> inputNodes = parsedFlowUpload.getInputNodesList();
        persistInputSteps(inputNodes, siteId, flowId, connectionUniqueIdToIds, existingFlowInputSteps, deletedFlowInputStepIds);

        // Output Steps
        Collection<OutputNode> outputNodes = parsedFlowUpload.getOutputNodesList();
        Map<String, FlowDataConnection> dataConnectionMap = parsedFlowUpload.getFlowConnectionsMap();

        // connectionUniqueIdToIds must already hold the ids from createInputDataConnections,
        // because both step kinds read their data connection ids from it.
        persistOutputSteps(user, outputNodes, dataConnectionMap, siteId, flowId, existingFlowOutputSteps, deletedFlowOutputSteps, connectionUniqueIdToIds);

        // Delete input steps marked for deletion
        for (int id : deletedFlowInputStepIds) {
            m_flowInputStepDao.deleteById(id);
        }

        // mark outputsteps as deleted
        Set<Integer> deletedOutputStepIds = deletedFlowOutputSteps.stream().map(FlowOutputStep::getId).collect(Collectors.toSet());
        m_flowRuntimeOwnerHelper.handleDeletedFlowOutputSteps(deletedOutputStepIds);
        // Output steps are soft-deleted by flag, so their rows remain while input step rows are
        // removed.
        for (FlowOutputStep outputStep : deletedFlowOutputSteps) {
            outputStep.setIsDeleted(true);
        }
    }

    /**
     * Matches document output nodes to existing output steps by step id, which is the node id.
     * Matched steps are reused and dropped from deletedFlowOutputSteps; unmatched nodes get new
     * steps. When an existing list repeats a step id, the later entry wins in the lookup map.
     */
    void persistOutputSteps(IAuthenticatedUser user, Collection<OutputNode> outputNodes,
                            Map<String, FlowDataConnection> dataConnectionMap, int siteId, int flowId,
                            List<FlowOutputStep> existingFlowOutputSteps, Set<FlowOutputStep> deletedFlowOutputSteps,
                            Map<String, Integer> connectionUniqueIdToIds) {
        Map<String, FlowOutputStep> existingFlowOutputStepGuids = new HashMap<>();
        for (FlowOutputStep s : existingFlowOutputSteps) {
            existingFlowOutputStepGuids.put(s.getStepId(), s);
        }

        for (OutputNode outputNode : outputNodes) {
            String outputNodeId = outputNode.getId();
            FlowOutputStep flowOutputStep;
            // Example: existing steps with ids n1 and n2 and document nodes n1 and n3 leave n2 in
            // deletedFlowOutputSteps, reuse n1 and create n3.
            if (existingFlowOutputStepGuids.containsKey(outputNodeId)) {
                flowOutputStep = existingFlowOutputStepGuids.get(outputNodeId);
                deletedFlowOutputSteps.remove(flowOutputStep); // step is still alive. So remove it from the deleted collection
            } else {
                flowOutputStep = new FlowOutputStep();
                flowOutputStep.setFlowId(flowId);
                flowOutputStep.setLuid(UUID.randomUUID().toString());
                flowOutputStep.setStepId(outputNodeId);
                flowOutputStep.setSiteId(siteId);
                // The incremental flag is set only when a step is created, so a later upload does
                // not change it on an existing step.
                flowOutputStep.setIsIncrementalEnabled(outputNode.getIsIncrementEnabled());
            }

            // Name, deleted flag and data connection are refreshed on every node, new or reused.
            flowOutputStep.setName(outputNode.getName());
            flowOutputStep.setIsDeleted(false); // we just processed it
            // Called for every node on every upload, so non-WriteToDatabase outputs receive a
            // newly created data connection each time.
            flowOutputStep.setDataConnectionId(createOutputDataConnection(user, flowId, outputNode, dataConnectionMap, connectionUniqueIdToIds));
            m_flowOutputStepDao.persist(flowOutputStep);
        }

        // Reports the output steps still absent from the document to the runtime owner helper.
        Set<Integer> deletedOutputStepIds = deletedFlowOutputSteps.stream().map(FlowOutputStep::getId).collect(Collectors.toSet());
        m_flowRuntimeOwnerHelper.handleDeletedFlowOutputSteps(deletedOutputStepIds);
    }

    /**
     * The data connection is found under the node's connection id. A "WriteToDatabase" class
     * reuses the id created for that connection's id in createInputDataConnections. Any other
     * class creates a new flow-owned connection named and captioned after the node.
     */
    int createOutputDataConnection(IAuthenticatedUser user, int flowId, OutputNode outputNode, Map<String, FlowDataConnection> dataConnectionMap,
                                   Map<String, Integer> connectionUniqueIdToIds) {
        FlowDataConnection dataConnection = dataConnectionMap.get(outputNode.getConnectionId());
        if ("WriteToDatabase".equals(dataConnection.getDatabaseClass())) {
            // output step is pointing at an existing input data connection
            return connectionUniqueIdToIds.get(dataConnection.getId());
        }

        // create the output data connection needed for the outputstep
        CreateDataConnectionParams request = new CreateDataConnectionParams();
        // Unlike input connections, only the name, class, database name and owner are set. No
        // server, port, username or keychain attributes are copied.
        request.name = outputNode.getName();
        request.dbClass = dataConnection.getDatabaseClass();
        request.dbName = dataConnection.getDatabaseName();
        request.caption = outputNode.getName();
        request.hasExtract = false;
        request.siteId = user.getSiteId();
        request.ownerId = flowId;
        request.ownerType = IDataConnection.OwnerType.Flow;
        IDataConnection dc = m_dataConnectionService.createDataConnection(user, request);
        return dc.getId();
    }

    /**
     * Reconciles input steps in two passes. Every existing id first goes into
     * deletedFlowInputStepIds, and each id whose step id matches a document node is then taken
     * out, so only ids absent from the document remain.
     */
    void persistInputSteps(Collection<InputNode> inputNodes, int siteId, int flowId,
                           Map<String, Integer> connectionUniqueIdToIds,
                           List<FlowInputStep> existingFlowInputSteps,
                           Set<Integer> deletedFlowInputStepIds) {
        Map<String, FlowInputStep> existingFlowInputStepGuids = new HashMap<>();
        for (FlowInputStep s : existingFlowInputSteps) {
            deletedFlowInputStepIds.add(s.getId());
            existingFlowInputStepGuids.put(s.getStepId(), s);
        }

        for (InputNode inputNode : inputNodes) {
            String inputNodeId = inputNode.getId();
            FlowInputStep flowInputStep;
            // A matched step keeps its id and luid. A new step gets a random UUID luid plus the
            // flow, step and site ids.
            if (existingFlowInputStepGuids.containsKey(inputNodeId)) {
                flowInputStep = existingFlowInputStepGuids.get(inputNodeId);
                deletedFlowInputStepIds.remove(flowInputStep.getId());
            } else {
                flowInputStep = new FlowInputStep();
                flowInputStep.setFlowId(flowId);
                flowInputStep.setLuid(UUID.randomUUID().toString());
                flowInputStep.setStepId(inputNodeId);
                flowInputStep.setSiteId(siteId);

            }

            flowInputStep.setName(inputNode.getName());
            // The data connection id comes from the map built by createInputDataConnections, keyed
            // by the node's connection id.
            flowInputStep.setDataConnectionId(connectionUniqueIdToIds.get(inputNode.getConnectionId()));
            m_flowInputStepDao.persist(flowInputStep);
        }
    }

    /**
     * Builds a new keychain with one entry per connection in the parsed document. Client keychain
     * items are matched by their connectionId attribute; with duplicates, the last one wins.
     * Client items for connections not in the document are dropped. Publish-extract entries for
     * output nodes are appended last.
     */
    @Override
    public Keychain createFlowKeychain(String keychain, Object parseFlowUploadResponse) {
        // The keychain string is parsed first; response is cast unchecked, so it must be a
        // ParseFlowUploadResponse.
        Keychain clientProvidedKeychain = new Keychain(keychain);
        ParseFlowUploadResponse response = (ParseFlowUploadResponse) parseFlowUploadResponse;
        Map<String, FlowDataConnection> flowConnectionsMap = response.getFlowConnectionsMap();
        Keychain responseWithKeychain = new Keychain();

        Map<String, Keychain.KeychainItem> connectionIdToKeychainItem = new HashMap<>();
        for (Keychain.KeychainItem item : clientProvidedKeychain.getConnections()) {
            String connectionId = item.getConnectionAttribute("connectionId");
            connectionIdToKeychainItem.put(connectionId, item);
        }
        for (Map.Entry<String, FlowDataConnection> flowConnectionIdToConnectionsEntry : flowConnectionsMap.entrySet()) {
            String flowConnectionId = flowConnectionIdToConnectionsEntry.getKey();
            FlowDataConnection flowDataConnection = flowConnectionIdToConnectionsEntry.getValue();
            Keychain.KeychainItem keychainItemFromProvidedKeychain =
                    connectionIdToKeychainItem.get(flowConnectionId);

            // A connection with no matching client item starts from empty attribute and value
            // maps.
            Map<String, String> connectionAttributesFromClient = keychainItemFromProvidedKeychain != null ? keychainItemFromProvidedKeychain.getConnectionAttributes() : new HashMap<>();
            Map<String, String> valueAttributesFromClient = keychainItemFromProvidedKeychain != null ? keychainItemFromProvidedKeychain.getValueAttributes() : new HashMap<>();
            // Attributes whose keys start with ":" are left out of every merge below.
            Map<String, String> connectionAttributesFromDoc = getConnectionAttributesExceptOnesWithColon(flowDataConnection);

            // With the flag on, only the attributes FlowKeychainHelper extracts from the document
            // are merged. Document values overwrite client values for the same key.
            if (m_publishFlowExtractKeychain) {
                // merge in the keychain attributes extracted from the document's connection
                connectionAttributesFromClient.putAll(m_flowKeychainHelper.extractKeychainAttributes(connectionAttributesFromDoc));
                // keep the client's server-custom OAuth client setting
                if (connectionAttributesFromClient.get("oauth-client") != null && keychainItemFromProvidedKeychain.getConnectionAttributes().get("oauth-client").equals("server-custom")) {
                    // This is reapplied after the merge so that an extracted oauth-client value
                    // cannot replace the client's "server-custom" choice.
                    connectionAttributesFromClient.put("oauth-client", "server-custom");
                }
            } else {
                // With the flag off, every remaining document attribute is merged. Example: client
                // {connectionId: c1, username: a} and document {server: s, ":x": y} give
                // {connectionId: c1, username: a, server: s}.
                connectionAttributesFromClient.putAll(connectionAttributesFromDoc);
            }

            responseWithKeychain.appendConnection(connectionAttributesFromClient, valueAttributesFromClient);
        }
        // Maps each qualifying output node to the host of its server connection so that
        // FlowKeychainHelper can add the matching publish entries.
        Map<String, String> publishNodeIdsToServerUrl = buildPublishNodeIdsToServerUrlMap(response.getFlowConnectionsMap(), response.getOutputNodesList());
        FlowKeychainHelper.appendPublishExtractKeychain(responseWithKeychain, publishNodeIdsToServerUrl);

        return responseWithKeychain;
    }

    /**
     * Drops only keys that begin with a colon. Keys containing a colon elsewhere are kept.
     * Example: {":id": 1, "a:b": 2, "server": s} becomes {"a:b": 2, "server": s}.
     */
    static Map<String, String> getConnectionAttributesExceptOnesWithColon(FlowDataConnection flowDataConnection) {
        return flowDataConnection.getConnectionAttributesMap().entrySet().stream()
                .filter(kv -> !kv.getKey().startsWith(":"))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Asks the remote service which flow document version it supports and returns its version
     * string.
     */
    @Override
    public String getSupportedFlowDocumentVersion(IAuthenticatedUser authUser) {
        Objects.requireNonNull(authUser, "authUser can't be null");
        try {

            IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();
            final GetSupportedFlowDocumentVersionResponse versionResponse =
                    getCurrentAuthContext(authUser)
                            .call(documentServiceClient::getSupportedFlowDocumentVersion);

            final String version = versionResponse.getVersion();
            m_logger.info("obtained version: " + version);

            return version;
        } catch (Exception e) {
            // Version lookups report a generic unexpected-error code rather than the flow-file
            // code, because no uploaded document is involved.
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                    "Unknown problem obtaining supported flow version: ", e);
        }
    }

    /**
     * Stores the file temporarily and asks the service for its connections. Returns connection id
     * to attribute map, with colon-prefixed keys removed and each inner map copied into a new
     * HashMap.
     */
    @Override
    public Map<String, Map<String, String>> getFlowFileConnectionAttributesMap(IAuthenticatedUser authUser, File flowFile) {
        Objects.requireNonNull(authUser, "authUser can't be null");
        Objects.requireNonNull(flowFile, "flow file can't be null");

        // Set only after the store succeeds, so the finally block deletes a stored copy only when
        // one exists. A storing failure inside the try is still wrapped.
        String tempFlowFileDataId = null;

        try {
            String tflPath = flowFile.getAbsolutePath();
            final String dataId = m_flowFileStoringHandler.saveFlowFile(tflPath);
            tempFlowFileDataId = dataId;
            final IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();

            GetFlowConnectionsResponse flowConnectionsMap = getCurrentAuthContext(authUser)
                    .call(() ->
                            documentServiceClient.getFlowConnections(dataId));

            Map<String, Map<String, String>> result = new HashMap<>();
            for (Map.Entry<String, FlowDataConnection> conn : flowConnectionsMap.getConnectionsMapMap().entrySet()) {
                result.put(conn.getKey(), new HashMap<>(getConnectionAttributesExceptOnesWithColon(conn.getValue())));
            }

            return result;
        } catch (OperationArgumentInvalidException invalidUploadException) {
            // Re-wrap exception in parser exception so that we report an error code to the user
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT, "Problem reading the provided Flow file: ", invalidUploadException);
        } catch (Exception e) {
            // Wrap all exceptions in invalid parameter exception so that we report an error code to the user
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT, "Unknown problem reading the provided Flow file: ", e);
        } finally {
            if (tempFlowFileDataId != null) {
                m_flowFileStoringHandler.deleteTempFlowFile(tempFlowFileDataId);
            }
        }
    }

    @Override
    public void initializeFeatureFlags() {
        // nothing to initialize
    }

    /**
     * Asks the remote service whether the given document version is compatible and returns its
     * answer.
     */
    @Override
    public boolean isFlowDocumentVersionCompatible(IAuthenticatedUser authUser, String flowDocumentVersion) {
        Objects.requireNonNull(authUser, "authUser can't be null");
        try {
            IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();

            final IsFlowDocumentVersionCompatibleResponse versionResponse =
                    getCurrentAuthContext(authUser)
                            .call(() -> documentServiceClient.isFlowDocumentVersionCompatible(flowDocumentVersion));

            boolean isFlowDocumentCompatible = versionResponse.getIsCompatible();
            m_logger.info("Version {} isCompatible: {}", flowDocumentVersion, isFlowDocumentCompatible);

            return isFlowDocumentCompatible;
        } catch (Exception e) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                    "Unknown problem obtaining supported flow version: ", e);
        }
    }

    /**
     * Returns the service's allowed input and output path lists under the Input and Output keys.
     */
    @Override
    public Map<IFlowService.SafePathType, List<String>> getSafePathsLists(IAuthenticatedUser authUser) {
        Objects.requireNonNull(authUser, "authUser can't be null");
        try {
            IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();
            final GetSafePathsListsResponse versionResponse =
                    getCurrentAuthContext(authUser)
                            .call(documentServiceClient::getSafePathsLists);

            Map<IFlowService.SafePathType, List<String>> tempMap = new HashMap<>();
            // Copied into LinkedLists so callers get mutable lists independent of the response's
            // repeated fields.
            tempMap.put(IFlowService.SafePathType.Input, new LinkedList<>(versionResponse.getInputPathsList()));
            tempMap.put(IFlowService.SafePathType.Output, new LinkedList<>(versionResponse.getOutputPathsList()));

            return tempMap;
        } catch (Exception e) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                    "Unknown problem getting safe paths lists: ", e);
        }
    }

    /**
     * The remote service combines a draft document with its packaged files under the user's site.
     * Returns the pair (combined file data id, draft document type).
     */
    @Override
    public Pair<String, String> combineDraftFiles(IAuthenticatedUser user, String documentDataId, String packagedFilesDataId,
                                                  String documentSosTypeValue, String packagedFilesSosTypeValue) {
        // Only the user and both type values are checked here. The two data ids are passed through
        // as given.
        Objects.requireNonNull(user, "User cannot be null.");
        Objects.requireNonNull(documentSosTypeValue, "Document SOS type cannot be null.");
        Objects.requireNonNull(packagedFilesSosTypeValue, "Packaged files SOS type cannot be null.");

        try {
            IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();
            final CombineDraftFilesResponse versionResponse =
                    getCurrentAuthContext(user)
                            .call(() -> documentServiceClient.combineDraftFiles(documentDataId, packagedFilesDataId, documentSosTypeValue,
                                    packagedFilesSosTypeValue, user.getSiteId()));

            return new Pair<>(versionResponse.getCombinedFileDataId(), versionResponse.getDraftDocumentSosType());
        } catch (Exception e) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                    "Unknown problem combining draft files: ", e);
        }
    }

    /**
     * The remote service splits a flow into draft parts under the user's site. Returns the pair
     * (draft document data id, draft packaged files data id).
     */
    @Override
    public Pair<String, String> unpackFlowForDraft(IAuthenticatedUser user, String flowDataId) {
        Objects.requireNonNull(user, "User cannot be null.");
        Objects.requireNonNull(flowDataId, "Flow SOS ID cannot be null.");
        try {
            IFlowDocumentServiceGrpc documentServiceClient = getFlowDocumentServiceClient();
            final UnpackFlowForDraftResponse response =
                    getCurrentAuthContext(user)
                            .call(() -> documentServiceClient.unpackFlowForDraft(flowDataId, user.getSiteId()));

            return new Pair<>(response.getDraftDocumentDataId(), response.getDraftPackagedFilesDataId());
        } catch (Exception e) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                    "Unknown problem combining draft files: ", e);
        }
    }

    /**
     * Maps output node ids to a server host for nodes whose connection has the server-site
     * database class. Nodes whose connection id is missing from the map are skipped. Null or empty
     * nodes yield an empty map.
     */
    private Map<String, String> buildPublishNodeIdsToServerUrlMap(
            Map<String, FlowDataConnection> dataConnectionsMap,
            List<OutputNode> nodes) {

        if (nodes == null || nodes.isEmpty())
            return new HashMap<>();

        Map<String, String> publishNodeIdsToServerUrl = new HashMap<>();
        for (OutputNode node : nodes) {
            String nodeConnectionId = node.getConnectionId();
            if (dataConnectionsMap.containsKey(nodeConnectionId)) {
                // get hostname for all of publish nodes
                FlowDataConnection connection = dataConnectionsMap.get(nodeConnectionId);
                if (connection.getDatabaseClass().equals("tableau-server-site")) {
                    // Only the host parsed from the connection's server URI is stored, not the
                    // full URI.
                    String serverUrl = FlowKeychainHelper.parseHostnameFromServerUri(connection.getServer());
                    publishNodeIdsToServerUrl.put(node.getId(), serverUrl);
                }

            }
        }
        return publishNodeIdsToServerUrl;
    }

    /**
     * Turns the protobuf flow type into its lowercase file-type name. Any other value, including
     * unrecognized ones, gives null.
     */
    private static String convertFlowType(FlowType flowType) {
        switch (flowType) {
            case TFL:
                return "tfl";
            case TFLX:
                return "tflx";
            default:
                return null;
        }
    }

    private IFlowDocumentServiceGrpc getFlowDocumentServiceClient() {
        return m_clientFactory.createClient(IFlowDocumentServiceGrpc.class);
    }

    /**
     * Deletes a stored copy that was made only for a single remote query.
     */
    private void cleanupTemporaryFlowFile(String flowFileTempDataId) {
        m_logger.debug("Deleting temporary flow file with id: {}", flowFileTempDataId);
        m_flowFileStoringHandler.deleteTempFlowFile(flowFileTempDataId);
    }

    /**
     * Persists the parameters carried in the parse result for the flow under the user's site.
     */
    @Override
    public void createOrUpdateParameters(IAuthenticatedUser user, int flowId, ParsedFlowUpload parseResult) {
        m_prepParameterConverter.persistParameters(user.getSiteId(), flowId,
                parseResult.getParameters());
    }

    /**
     * Builds the actor sent with remote calls from the authenticated user. A null or empty name
     * becomes "FlowService-NoUsernameFound", and the session id is set only when non-empty.
     */
    private static ProtobufActor getProtobufActorFromAuthenticatedUser(IAuthenticatedUser authenticatedUser) {
        ProtobufActor.Builder actorProtoBuilder = ProtobufActor.newBuilder()
                .setUserId(authenticatedUser.getUserId());
        // the site id is only set for users that are not service process users
        if (!authenticatedUser.isServiceProcessUser()) {
            actorProtoBuilder.setSiteId(authenticatedUser.getSiteId());
        }
        String username = authenticatedUser.getName();
        actorProtoBuilder.setUsername(Strings.isNullOrEmpty(username) ?
                "FlowService-" + "NoUsernameFound" : username);
        if (!Strings.isNullOrEmpty(authenticatedUser.getSessionId())) {
            actorProtoBuilder.setSessionId(authenticatedUser.getSessionId());
        }
        return actorProtoBuilder.build();
    }

    @Override
    public Collection<Node> getNodes(IAuthenticatedUser authUser, String dataId) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public String insertNode(IAuthenticatedUser authUser, String dataId, Node node, String s, String s1) {
        throw new UnsupportedOperationException("Not implemented");
    }

    // Bodies invoked by the AspectJ around-closures of this class.

    static final String saveFlowFile_aroundBody0(GrpcFlowDocumentService service, FlowFileStoringHandler handler,
                                                 String tflPath, JoinPoint joinPoint) {
        // These saveFlowFile bodies ignore the service and join point, and return the handler's
        // data id for the path.
        return handler.saveFlowFile(tflPath);
    }

    static final String saveFlowFile_aroundBody2(GrpcFlowDocumentService service, FlowFileStoringHandler handler,
                                                 String tflPath, JoinPoint joinPoint) {
        return handler.saveFlowFile(tflPath);
    }

    /**
     * Runs the real method directly; the closure for it obtains the target from the arguments
     * passed when the aspect proceeds.
     */
    static final Map<String, Integer> createInputDataConnections_aroundBody4(GrpcFlowDocumentService service, IAuthenticatedUser user,
                                                                             int flowId, ParsedFlowUpload parseResult, JoinPoint joinPoint) {
        return service.createInputDataConnections(user, flowId, parseResult);
    }

    /**
     * Runs createInputDataConnections under AnnotationTransactionAspect's around advice. The
     * advice receives a closure that proceeds to aroundBody4, plus the static join point for the
     * method.
     */
    @SuppressWarnings("unchecked")
    static final Map<String, Integer> createInputDataConnections_aroundBody6(GrpcFlowDocumentService service, IAuthenticatedUser user,
                                                                             int flowId, ParsedFlowUpload parseResult, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        // The slot order must match what the closure reads: service, user, boxed flowId,
        // parseResult, joinPoint. flowId is boxed here and unboxed again with
        // Conversions.intValue.
        Object[] closureState = new Object[]{service, user, Conversions.intObject(flowId), parseResult, joinPoint};
        return (Map<String, Integer>) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new GrpcFlowDocumentService$AjcClosure5(closureState), createInputDataConnectionsStaticPart);
    }

    /**
     * Passes the id collection straight to the helper and returns its int result, which the
     * closure boxes.
     */
    static final int handleDeletedFlowOutputSteps_aroundBody8(GrpcFlowDocumentService service, FlowRuntimeOwnerHelper helper,
                                                              Collection<Integer> flowOutputStepIds, JoinPoint joinPoint) {
        return helper.handleDeletedFlowOutputSteps(flowOutputStepIds);
    }

    static final void createOrUpdateStepsAndOutputConnections_aroundBody10(GrpcFlowDocumentService service, IAuthenticatedUser user,
                                                                           ParsedFlowUpload parseResult, int siteId, int flowId,
                                                                           Map<String, Integer> connectionUniqueIdToIds,
                                                                           List<FlowInputStep> existingFlowInputSteps,
                                                                           List<FlowOutputStep> existingFlowOutputSteps,
                                                                           JoinPoint joinPoint) {
        // Runs the real method; the closure that proceeds here supplies the target from the
        // proceed arguments.
        service.createOrUpdateStepsAndOutputConnections(user, parseResult, siteId, flowId, connectionUniqueIdToIds,
                existingFlowInputSteps, existingFlowOutputSteps);
    }

    /**
     * Same pattern for createOrUpdateStepsAndOutputConnections. Its nine state slots follow the
     * method's parameter order, with siteId and flowId boxed, and the void result of the advice is
     * discarded.
     */
    static final void createOrUpdateStepsAndOutputConnections_aroundBody12(GrpcFlowDocumentService service, IAuthenticatedUser user,
                                                                           ParsedFlowUpload parseResult, int siteId, int flowId,
                                                                           Map<String, Integer> connectionUniqueIdToIds,
                                                                           List<FlowInputStep> existingFlowInputSteps,
                                                                           List<FlowOutputStep> existingFlowOutputSteps,
                                                                           JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureState = new Object[]{service, user, parseResult, Conversions.intObject(siteId), Conversions.intObject(flowId),
                connectionUniqueIdToIds, existingFlowInputSteps, existingFlowOutputSteps, joinPoint};
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new GrpcFlowDocumentService$AjcClosure11(closureState), createOrUpdateStepsStaticPart);
    }

    static final int handleDeletedFlowOutputSteps_aroundBody14(GrpcFlowDocumentService service, FlowRuntimeOwnerHelper helper,
                                                               Collection<Integer> flowOutputStepIds, JoinPoint joinPoint) {
        return helper.handleDeletedFlowOutputSteps(flowOutputStepIds);
    }

    static final String saveFlowFile_aroundBody16(GrpcFlowDocumentService service, FlowFileStoringHandler handler,
                                                  String tflPath, JoinPoint joinPoint) {
        return handler.saveFlowFile(tflPath);
    }

    /**
     * Passes siteId, flowId and the raw parameter map to the converter and returns its list
     * unchanged.
     */
    static final List<?> persistParameters_aroundBody18(GrpcFlowDocumentService service, PrepParameterConverter converter,
                                                        int siteId, int flowId, Map parameters, JoinPoint joinPoint) {
        return converter.persistParameters(siteId, flowId, parameters);
    }

    static final String saveFlowFile_aroundBody20(GrpcFlowDocumentService service, FlowFileStoringHandler handler,
                                                  String tflPath, JoinPoint joinPoint) {
        return handler.saveFlowFile(tflPath);
    }

}
