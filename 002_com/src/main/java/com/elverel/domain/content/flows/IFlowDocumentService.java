package com.elverel.domain.content.flows;

import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.elverel.domain.content.flows.documentservice.ParsedFlowUpload;
import com.elverel.domain.content.flows.entity.FlowInputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.utils.Pair;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Operations on flow documents, each taking the acting user. Of these, only
 * getFlowConnectionFilesForEncryptionAtRest declares a checked exception,
 * InvalidMaestroDocumentException, so only its callers must handle it.
 */
public interface IFlowDocumentService
{
    // Retrieves + decrypts the flow's connections and returns the decrypted connection file paths.
    Map<String, String> getFlowConnectionFilesForEncryptionAtRest(
            IAuthenticatedUser user,
            String flowLuid)
            throws InvalidMaestroDocumentException;

    /**
     * Updates the given flow's connections with the encrypted connection file paths that are
     * passed in.
     * @param user
     *            User who is logged in.
     * @param flowLuid
     *            The luid of the flow
     * @param flowFileName
     *            The flow file name
     * @param connIdsToFilePathsMap
     *            Mapping of connection ids to their respective file paths
     */
    String updateFlowConnectionsForEncryptionAtRest(
            IAuthenticatedUser user,
            String flowLuid,
            String flowFileName,
            Map<String, String> connIdsToFilePathsMap);

    /**
     * Edits the passed in connections of a flow with the given changes.
     * @param user
     *            The logged in user that is editing connections of a flow.
     * @param flowId
     *            The id of the flow to edit connections in.
     * @param newFlowName
     *            The new name of the flow.
     * @param connectionLuids
     *            List of Luids of connections to edit in the flow.
     * @param changes
     *            Map from key to new desired value. Key corresponds to connection attribute
     *            name, and value corresponds to new value for that key.
     * @param outputSiteId
     *            The site to output the flow to.
     * @return File path where flow with edited connections was outputted to.
     */
    String editConnections(
            IAuthenticatedUser user,
            int flowId,
            String newFlowName,
            List<String> connectionLuids,
            Map<String, String> changes,
            int outputSiteId);

    /**
     * Returns connection and node luids that don't fall within safelist locations.
     */
    Map<IFlowService.SafePathType, List<String>> getNonSafelistedConnectionAndNodeIds(
            IAuthenticatedUser user,
            File flowFile);

    /**
     * The ParsedFlowUpload returned here is what createInputDataConnections,
     * createOrUpdateStepsAndOutputConnections and createOrUpdateParameters take. An upload can be
     * parsed once and the result passed to each of them.
     */
    ParsedFlowUpload parseFlowUpload(
            IAuthenticatedUser user,
            File flowFile,
            String flowFileName);

    /**
     * The returned map has the same type as the inputConnectionIds argument of
     * createOrUpdateStepsAndOutputConnections, so its result can be passed straight on to that
     * call.
     */
    Map<String, Integer> createInputDataConnections(
            IAuthenticatedUser user,
            int flowId,
            ParsedFlowUpload parsedFlowUpload);

    void createOrUpdateStepsAndOutputConnections(
            IAuthenticatedUser user,
            ParsedFlowUpload parsedFlowUpload,
            int flowId,
            int siteId,
            Map<String, Integer> inputConnectionIds,
            List<FlowInputStep> inputSteps,
            List<FlowOutputStep> outputSteps);

    Keychain createFlowKeychain(
            String flowLuid,
            Object keychainKey);

    Map<String, String> getNodeIdsToNodeNamesMap(
            IAuthenticatedUser authenticatedUser,
            String flowLuid);

    String getSupportedFlowDocumentVersion(IAuthenticatedUser authenticatedUser);

    Map<String, Map<String, String>> getFlowFileConnectionAttributesMap(
            IAuthenticatedUser authenticatedUser,
            File flowFile);

    void initializeFeatureFlags();

    boolean isFlowDocumentVersionCompatible(
            IAuthenticatedUser authenticatedUser,
            String flowDocumentVersion);

    /**
     * Returns the same map type as getNonSafelistedConnectionAndNodeIds, keyed by
     * IFlowService.SafePathType.
     */
    Map<IFlowService.SafePathType, List<String>> getSafePathsLists(IAuthenticatedUser user);

    Pair<String, String> combineDraftFiles(
            IAuthenticatedUser user,
            String packagedFlowName,
            String encodedDraft,
            String encodedFlowImage,
            String encodedFlowThumbnail);

    Pair<String, String> unpackFlowForDraft(
            IAuthenticatedUser user,
            String flowFileName);

    void createOrUpdateParameters(
        IAuthenticatedUser authenticatedUser,
        int flowId,
        ParsedFlowUpload parsedFlowUpload);

    Collection<Node> getNodes(IAuthenticatedUser authenticatedUser, String flowLuid);

    String insertNode(IAuthenticatedUser authenticatedUser, String flowLuid, Node node, String flowName, String updatePreviousNodeId);
}
