/*
 * Exposes the flow document operations through one Spring bean and forwards each of them to a
 * delegate picked once at startup. The "maestro.documentservice.enabled" setting picks between a
 * gRPC-backed service and a local one. Most methods only pass their arguments through and return
 * the delegate's result. editConnections also publishes a FLOW_UPDATED notification once the
 * delegate returns. createOrUpdateParameters calls the delegate only while the
 * "FlowParametersEnabled" feature flag is on. Every method reads m_instance, which is set only in
 * init, so no method works until Spring has run that post-construct step.
 */
package com.elverel.domain.content.flows;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.FeatureFlagService;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.dao.IFlowInputStepDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.documentservice.GrpcFlowDocumentService;
import com.elverel.domain.content.flows.documentservice.LocalMdlFlowDocumentService;
import com.elverel.domain.content.flows.documentservice.ParsedFlowUpload;
import com.elverel.domain.content.flows.entity.FlowInputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.parameters.PrepParameterConverter;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.sos.IRegistry;
import com.elverel.utils.Pair;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowDocumentService implements IFlowDocumentService
{
    @PostConstruct
    private void init()
    {
        // The gRPC service gets the data connection service, the input and output step DAOs and
        // the runtime owner helper. The local service instead gets the document helper, the data
        // connection creator, the step helper, the app config and the registry. Both get the file
        // storing handler, the keychain helper and the parameter converter.
        if(m_app.getBool("maestro.documentservice.enabled"))
        {
            // This setting is read only on the gRPC path and is fixed into that service when it is
            // built.
            boolean publishFlowExtractKeychain = m_app.getBool("maestro.documentservice.publish_flow_extract_keychain");
            m_instance = new GrpcFlowDocumentService(m_proxyClientFactory, m_flowFileStoringHandler, m_dataConnectionService,
                 m_flowInputStepDao, m_flowOutputStepDao, m_flowRuntimeOwnerHelper, m_flowKeychainHelper,
                 m_prepParameterConverter, publishFlowExtractKeychain);
        }
        else
        {
            m_instance = new LocalMdlFlowDocumentService(m_flowFileStoringHandler, m_maestroDocumentHelper, m_flowDataConnectionCreator,
                 m_flowKeychainHelper, m_flowStepHelper, m_app, m_registry, m_prepParameterConverter);
        }
    }

    /**
     * InvalidMaestroDocumentException from the delegate passes straight through to the caller.
     */
    @Override
    public Map<String, String> getFlowConnectionFilesForEncryptionAtRest(IAuthenticatedUser user, String flowDataId) throws InvalidMaestroDocumentException {
        return m_instance.getFlowConnectionFilesForEncryptionAtRest(user, flowDataId);
    }

    @Override
    public String updateFlowConnectionsForEncryptionAtRest(IAuthenticatedUser user, String flowDataId, String outputFile,
                                                         Map<String, String> connIds)
    {
        return m_instance.updateFlowConnectionsForEncryptionAtRest(user, flowDataId, outputFile, connIds);
    }

    @Override
    public String editConnections(IAuthenticatedUser user, int flowId, String oldFlowDataId,
                                List<String> inputConnIds, Map<String, String> connIdsToConnAttrsStrMap, int siteId)
    {
        // The notification is published only after the delegate returns. If editConnections
        // throws, no FLOW_UPDATED event is sent. The event carries the flow and site ids, not the
        // new data id returned here.
        final String dataId = m_instance.editConnections(user, flowId, oldFlowDataId, inputConnIds, connIdsToConnAttrsStrMap, siteId);
        m_vizportalNotificationService.publish(Topic.FLOW_UPDATED, new FlowEventParams(flowId, siteId));
        return dataId;
    }

    @Override
    public Map<IFlowService.SafePathType, List<String>> getNonSafelistedConnectionAndNodeIds(IAuthenticatedUser authUser, File flowFile)
    {
        return m_instance.getNonSafelistedConnectionAndNodeIds(authUser, flowFile);
    }

    @Override
    public ParsedFlowUpload parseFlowUpload(IAuthenticatedUser user, File flowUploadFileData, String physicalKey) {
        return m_instance.parseFlowUpload(user, flowUploadFileData, physicalKey);
    }

    @Override
    public Map<String, Integer> createInputDataConnections(IAuthenticatedUser user, int flowId, ParsedFlowUpload parseResult) {
        return m_instance.createInputDataConnections(user, flowId, parseResult);
    }

    @Override
    public void createOrUpdateStepsAndOutputConnections(IAuthenticatedUser user, ParsedFlowUpload parseResult, int dataId,
                                                        int flowId, Map<String, Integer> connectionUniqueIdToIds,
                                                        List<FlowInputStep> oldInputSteps,
                                                        List<FlowOutputStep> existingFlowOutputSteps)
    {
        m_instance.createOrUpdateStepsAndOutputConnections(user, parseResult, dataId, flowId, connectionUniqueIdToIds, oldInputSteps, existingFlowOutputSteps);
    }

    @Override
    public Keychain createFlowKeychain(String keychainSentByClient, Object fileSentByClient) {
        return m_instance.createFlowKeychain(keychainSentByClient, fileSentByClient);
    }

    @Override
    public Map<String, String> getNodeIdsToNodeNamesMap(IAuthenticatedUser user, String dataId) {
        return m_instance.getNodeIdsToNodeNamesMap(user, dataId);
    }

    @Override
    public String getSupportedFlowDocumentVersion(IAuthenticatedUser authUser) {
        return m_instance.getSupportedFlowDocumentVersion(authUser);
    }

    @Override
    public Map<String, Map<String, String>> getFlowFileConnectionAttributesMap(IAuthenticatedUser user, File fileSentByClient) {
        return m_instance.getFlowFileConnectionAttributesMap(user, fileSentByClient);
    }

    @Override
    public void initializeFeatureFlags() {
        m_instance.initializeFeatureFlags();
    }

    @Override
    public boolean isFlowDocumentVersionCompatible(IAuthenticatedUser authUser, String documentVersion){
        return m_instance.isFlowDocumentVersionCompatible(authUser, documentVersion);
    }

    @Override
    public Map<IFlowService.SafePathType, List<String>> getSafePathsLists(IAuthenticatedUser authUser) {
        return m_instance.getSafePathsLists(authUser);
    }

    @Override
    public Pair<String, String> combineDraftFiles(IAuthenticatedUser user, String documentFileId, String otherFileId,
                                                  final String documentFileOriginalName, final String otherFileOriginalName)
    {
        return m_instance.combineDraftFiles(user, documentFileId, otherFileId, documentFileOriginalName, otherFileOriginalName);
    }

    @Override
    public Pair<String, String> unpackFlowForDraft(IAuthenticatedUser user, String flowFileId)
    {
        return m_instance.unpackFlowForDraft(user, flowFileId);
    }

    @Override
    public void createOrUpdateParameters(IAuthenticatedUser user, int flowId, ParsedFlowUpload parsedFlowUpload) {
        // The flag is checked on every call with an empty context map. When it is off, the call
        // returns without doing anything and raises no error.
        if(m_featureFlagService.isEnabled("FlowParametersEnabled", Collections.emptyMap()))
        {
            m_instance.createOrUpdateParameters(user, flowId, parsedFlowUpload);
        }
    }

    @Override
    public Collection<Node> getNodes(IAuthenticatedUser authUser, String flowFilePath) {
        return m_instance.getNodes(authUser, flowFilePath);
    }

    @Override
    public String insertNode(IAuthenticatedUser user, String flowMdx, Node node, String existingNodeId, String direction) {
        return m_instance.insertNode(user, flowMdx, node, existingNodeId, direction);
    }

    @Autowired private FlowFileStoringHandler m_flowFileStoringHandler;
    @Autowired private FlowKeychainHelper m_flowKeychainHelper;
    @Autowired private FlowStepHelper m_flowStepHelper;
    @Autowired private MaestroDocumentHelper m_maestroDocumentHelper;
    @Autowired private IAppConfig m_app;
    @Autowired private ProxyClientFactory m_proxyClientFactory;
    @Autowired private FlowDataConnectionCreator m_flowDataConnectionCreator;
    @Autowired private IDataConnectionService m_dataConnectionService;
    @Autowired private IFlowInputStepDao m_flowInputStepDao;
    @Autowired private IFlowOutputStepDao m_flowOutputStepDao;
    @Autowired private IVizportalNotificationService m_vizportalNotificationService;
    @Autowired private FlowRuntimeOwnerHelper m_flowRuntimeOwnerHelper;
    @Autowired private IRegistry m_registry;
    @Autowired private PrepParameterConverter m_prepParameterConverter;
    @Autowired private FeatureFlagService m_featureFlagService;
    /**
     * This is the chosen implementation. It stays null until init runs and is not reassigned after
     * that.
     */
    private IFlowDocumentService m_instance;
}
