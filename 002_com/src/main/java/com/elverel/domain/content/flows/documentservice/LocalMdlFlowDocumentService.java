package com.elverel.domain.content.flows.documentservice;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.IConfig;
import com.vallalor.loom.doc.MaestroDocumentVersioner;
import com.vallalor.loom.doc.exceptions.CorruptLoomFileException;
import com.vallalor.loom.doc.exceptions.InvalidLoomDocException;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.exceptions.InvalidRelativePathException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.PublishExtract;
import com.vallalor.loom.doc.fileformat.v2019_3_1.PublishDataRole;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionPackager;
import com.vallalor.loom.doc.maestrodocument.extensibilitypackager.ExtensibilityPackager;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.elverel.domain.content.flows.FlowDataConnectionCreator;
import com.elverel.domain.content.flows.FlowKeychainHelper;
import com.elverel.domain.content.flows.FlowStepHelper;
import com.elverel.domain.content.flows.IFlowDocumentService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.MaestroDocumentHelper;
import com.elverel.domain.content.flows.entity.FlowInputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.parameters.PrepParameterConverter;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flow document service operating on local Maestro Document Library (MDL) flow files.
 */
@Deprecated
public class LocalMdlFlowDocumentService implements IFlowDocumentService {

    private final Logger m_logger = LoggerFactory.getLogger(LocalMdlFlowDocumentService.class);

    /**
     * File type recorded when the uploaded document cannot be opened.
     */
    private static final String NOT_AVAILABLE_FILE_TYPE = "na";

    private final FlowFileStoringHandler m_flowFileStoringHandler;
    private MaestroDocumentHelper m_maestroDocumentHelper;
    private final FlowDataConnectionCreator m_flowDataConnectionCreator;
    private final FlowKeychainHelper m_flowKeychainHelper;
    private final FlowStepHelper m_flowStepHelper;
    private final IAppConfig m_app;
    private final IRegistry m_registry;
    private final PrepParameterConverter m_prepParameterConverter;

    public LocalMdlFlowDocumentService(
        final FlowFileStoringHandler flowFileStoringHandler,
        final MaestroDocumentHelper maestroDocumentHelper,
        final FlowDataConnectionCreator flowDataConnectionCreator,
        final FlowKeychainHelper flowKeychainHelper,
        final FlowStepHelper flowStepHelper,
        final IAppConfig app,
        final IRegistry registry,
        final PrepParameterConverter prepParameterConverter)
    {
        m_flowFileStoringHandler = flowFileStoringHandler;
        m_maestroDocumentHelper = maestroDocumentHelper;
        m_flowDataConnectionCreator = flowDataConnectionCreator;
        m_flowKeychainHelper = flowKeychainHelper;
        m_flowStepHelper = flowStepHelper;
        m_app = app;
        m_registry = registry;
        m_prepParameterConverter = prepParameterConverter;
    }

    /**
     * Retrieves a relative file path to the connection given its id
     * if the connection is a file extract
     * @param user from the connection request
     * @param flowDataId of the flow from SOS
     * @return map of connnectionId:relativeFilePath for the packaged connections
     * @throws InvalidMaestroDocumentException
     */
    @Override
    public Map<String, String> getFlowConnectionFilesForEncryptionAtRest(
        final IAuthenticatedUser user,
        final String flowDataId) throws InvalidMaestroDocumentException
    {
        m_logger.debug(" fetching data for flow from SOS with data id {}", flowDataId);
        final File flowFile = m_flowFileStoringHandler.getFlowFile(flowDataId);
        m_logger.trace("{} loaded to {}", flowDataId, flowFile.getAbsolutePath());

        final Map<String, DataConnection> maestroConnMap = m_maestroDocumentHelper
            .retrieveExtractConnections(flowFile);

        final Map<String, String> connIdsToFilePathsMap = new HashMap<>();
        for (final Map.Entry<String, DataConnection> connEntry : maestroConnMap.entrySet())
        {
            final DataConnection con = connEntry.getValue();
            // Only packaged connections carry a file inside the flow, so only they get an entry.
            if (!con.getIsPackaged())
            {
                // Connections that are not packaged have no file to add to the map
                continue;
            }

            final String extractFilePath = m_maestroDocumentHelper
                .getExtractFilePathFromConnection(con, flowFile);
            connIdsToFilePathsMap.put(connEntry.getKey(), extractFilePath);
        }

        // The extract paths are computed while the local copy still exists, and the copy is
        // removed only after they are collected.
        FileUtils.deleteQuietly(flowFile);
        return connIdsToFilePathsMap;
    }

    /**
     * Update flow document connections with encrypted connections and save to SOS
     * @param user from the connection request
     * @param flowDataId of the flow from SOS
     * @param outputFile path of the updated flow document file
     * @param connIds connections to update
     * @return sos Id of the encrypted flow document file
     */
    @Override
    public String updateFlowConnectionsForEncryptionAtRest(
        final IAuthenticatedUser user,
        final String flowDataId,
        final String outputFile,
        final Map<String, String> connIds)
    {
        File flowFile = null;
        File encryptedFile = null;
        try
        {
            flowFile = m_flowFileStoringHandler.getFlowFile(flowDataId);
            encryptedFile = m_maestroDocumentHelper.updateConnectionsWithEncryptedFiles(flowFile, outputFile, connIds);
            final String encryptedFilePath = encryptedFile.getAbsolutePath();
            // The save must finish before the finally block deletes the encrypted file it reads.
            final String newDataId = m_flowFileStoringHandler.saveFlowFile(encryptedFilePath);
            m_logger.trace("updated resource with new data id {} in SOS", newDataId);
            return newDataId;
        }
        finally
        {
            // The caller's output file is removed as well, whether or not the save succeeded. It
            // must not be used after this call.
            FileUtils.deleteQuietly(new File(outputFile));
            FileUtils.deleteQuietly(flowFile);
            FileUtils.deleteQuietly(encryptedFile);
        }
    }

    /**
     * Update flow document connections attributes and save to SOS
     * @param user from the connection request
     * @param flowId of the flow requested
     * @param flowDataId of the flow from SOS
     * @param connIds list of connIDs to be updated
     * @param changes map of changes to be applied to all connIds listed.
     * @param siteId from the connection request
     * @return sos Id of the updated flow document file
     */
    @Override
    public String editConnections(
        final IAuthenticatedUser user,
        final int flowId,
        final String flowDataId,
        final List<String> connIds,
        final Map<String, String> changes,
        final int siteId)
    {
        Objects.requireNonNull(user, "Auth User must not be null when editing flow connections");

        File flowFile = null;
        File updatedFile = null;
        try
        {
            flowFile = m_flowFileStoringHandler.getFlowFile(flowDataId);
            // The suffix has no leading dot, so the name ends in "tmp", for example
            // updatedFlowFile123tmp. The empty file only reserves a path for the helper to write
            // to.
            final String updatedFlowFilePath = File.createTempFile("updatedFlowFile", "tmp").getAbsolutePath();
            updatedFile = m_maestroDocumentHelper.editConnections(flowFile, updatedFlowFilePath, connIds, changes);

            // A null result or a file that was never written is treated as a failed edit, and
            // nothing is saved.
            if (updatedFile == null || !updatedFile.exists())
            {
                throw new TableauRuntimeException(
                    "Updated flow file does not exist after updating connections.",
                    new ServerStatusInfo(
                        new TableauErrorCode(-1362439706),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
            }

            return m_flowFileStoringHandler.saveFlowFile(updatedFile.getAbsolutePath());
        }
        catch (final IOException | InvalidMaestroDocumentException e)
        {
            throw new TableauRuntimeException(
                "Error editing connections",
                new ServerStatusInfo(new TableauErrorCode(-1222468372), TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), e);
        }
        finally
        {
            // Both local copies are removed whether the save succeeded or failed.
            FileUtils.deleteQuietly(flowFile);
            FileUtils.deleteQuietly(updatedFile);
        }
    }

    /**
     * Retrieves Maestro Document's Connection and Node Ids that are not safe-listed
     * @param authUser The current user
     * @param flowFile File to retrieve not safe-listed Connections and Nodes from
     * @return map with lists of connection ids and output node ids that are not safe-listed
     */
    @Override
    public Map<IFlowService.SafePathType, List<String>> getNonSafelistedConnectionAndNodeIds(final IAuthenticatedUser authUser,
        final File flowFile)
    {
        // Input maps to non-safelisted connection ids and Output to non-safelisted output node
        // ids.
        Objects.requireNonNull(authUser, "Need Authenticated user to get invalid connection and node IDs");
        final Map<IFlowService.SafePathType, List<String>> connectionsAndNodes = new HashMap<>();
        try
        {
            connectionsAndNodes.put(IFlowService.SafePathType.Input,
                m_maestroDocumentHelper.getNonSafelistedConnectionIds(flowFile));
            connectionsAndNodes.put(IFlowService.SafePathType.Output,
                m_maestroDocumentHelper.getNonSafelistedOutputNodeIds(flowFile));
            return connectionsAndNodes;
        }
        catch (final InvalidMaestroDocumentException e)
        {
            // A document that cannot be read is reported as an invalid parameter, not as a server
            // error.
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT,
                "Problem reading the provided Flow file: ", e);
        }
    }

    /**
     * Helper method executed when uploading a brand new flow or creating a revision to an existing flow by uploading a .tfl file
     * @param user requesting user
     * @param uploadFile .tfl file object on the web server
     * @param keychainFromClient stringified JSON keychain
     * @return the parsed upload with the saved SOS ids, document version, file type, keychain, document and parameters
     */
    @Override
    public ParsedFlowUpload parseFlowUpload(final IAuthenticatedUser user, final File uploadFile,
        final String keychainFromClient)
    {
        Objects.requireNonNull(uploadFile, "uploadFile cant be null");
        Objects.requireNonNull(keychainFromClient, "keychainFromClient cant be null");

        MaestroDocument maestroDoc = null;
        // The keychain stays empty if the document's features are unsupported.
        Keychain flowKeychain = new Keychain();
        String flowFileType;
        String flowDocumentVersion;
        final String flowPath = uploadFile.getAbsolutePath();

        try
        {
            // read the uploaded flow file
            maestroDoc = MaestroDocumentHandler.read(flowPath);

            // Packaged documents are tflx and all others are tfl.
            flowFileType = maestroDoc.getMetadata().getIsPackagedMaestroDocument() ? "tflx" : "tfl";
            flowDocumentVersion = MaestroDocumentVersioner.getMinimumSoftwareVersionFromFeatures(
                    maestroDoc.getMetadata().getDocumentFeaturesUsedInDocument());

            flowKeychain = createFlowKeychain(keychainFromClient, maestroDoc);
        }
        catch (final UnsupportedDocumentFeaturesException e)
        {
            // If the flow does not open, the flow file type can't be identified,
            // so the flow file type "na" is used instead.
            flowFileType = NOT_AVAILABLE_FILE_TYPE;
            maestroDoc = null;
            // The unsupported features still give the minimum document version.
            flowDocumentVersion = MaestroDocumentVersioner.getMinimumSoftwareVersionFromFeatures(
                    ImmutableSet.copyOf(e.getUnsupportedDocumentFeatures()));
        }
        catch (final InvalidMaestroDocumentException | LoomIOException
                | InvalidLoomDocException | CorruptLoomFileException
                | InvalidRelativePathException e)
        {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT,
                "Problem reading the provided Flow file: ", e);
        }
        catch (final RuntimeMaestroDocumentException re)
        {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT,
                "Unknown problem reading the provided Flow file: ", re.getCause());
        }
        catch (final MaestroDocumentException e)
        {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT,
                "Unknown problem reading the provided Flow file: ", e);
        }

        // save the full flow file to SOS
        final String sosId = m_flowFileStoringHandler.saveFlowFile(flowPath);

        // Save the flow graph image and the thumbnail embedded in the flow file
        final String flowGraphImageSosId = saveFlowGraphImage(flowPath);
        final String thumbnailId = saveThumbnail(flowPath);

        // Collect the document's parameters, if it has any
        Map parameters = new HashMap<>();
        if (maestroDoc != null && maestroDoc.getLoomDoc() != null && maestroDoc.getLoomDoc()
            .getParameters() != null)
        {
            parameters = maestroDoc.getLoomDoc().getParameters().getParameters();
        }

        // The second value is always null for uploads parsed here.
        return new ParsedFlowUpload(sosId, null, flowGraphImageSosId, thumbnailId,
            flowDocumentVersion,  flowFileType, flowKeychain, maestroDoc, parameters);
    }

    /**
     * Create connections from the data source of the result file.
     *
     * @param user requesting user
     * @param flowId The flow id
     * @param parseResult The result of parsing the flow file upload
     * @return a map of connection unique ids to the ids of the created connections.
     */
    @Override
    public Map<String, Integer> createInputDataConnections(final IAuthenticatedUser user, final int flowId,
        final ParsedFlowUpload parseResult)
    {
        final MaestroDocument maestroDocEntity = getMaestroDocEntity(parseResult);

        // A null loom document is passed to the creator when the upload could not be read.
        final LoomDoc loomDoc = maestroDocEntity == null ? null : maestroDocEntity.getLoomDoc();
        try
        {
            return m_flowDataConnectionCreator.createInputDataConnections(user, loomDoc, flowId, parseResult.getKeychain());
        }
        catch (final InvalidMaestroDocumentException e)
        {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT,
                "Problem reading the provided Flow file: ", e);
        }
    }

    /**
     * Create and update steps and the output data connections associated with those steps.
     * @param user authenticated user that performs this call, retrieved from the session bean
     * @param parseResult result of parsing the flow upload file.
     * @param siteId according to user's nonce
     * @param flowId the flow id
     * @param connectionUniqueIdToIds map(key: connection unique id, value: connection id) of created connections.
     * @param existingFlowInputSteps existing input steps for this flow
     * @param existingFlowOutputSteps existing output steps for this flow
     */
    @Override
    public void createOrUpdateStepsAndOutputConnections(final IAuthenticatedUser user, final ParsedFlowUpload parseResult,
        final int siteId, final int flowId, final Map<String, Integer> connectionUniqueIdToIds,
        final List<FlowInputStep> existingFlowInputSteps,
        final List<FlowOutputStep> existingFlowOutputSteps)
    {
        final MaestroDocument maestroDocEntity = getMaestroDocEntity(parseResult);

        // A null entity comes from an upload whose features were unsupported. In that case no
        // nodes are passed on.
        final Map<String, Node> nodesMap = maestroDocEntity == null ? Collections.emptyMap()
                : maestroDocEntity.getLoomDoc().getFlattenedNodeMap();

        LoomDoc loomDoc = null;
        if (maestroDocEntity != null && maestroDocEntity.getLoomDoc() != null)
        {
            loomDoc = maestroDocEntity.getLoomDoc();
        }

        // Without a document, an empty parameter scope and null node properties are passed on.
        final ParameterScope parameterScope = loomDoc == null ? new ParameterScope() : loomDoc.getParameters();
        final Map<String, Map<String, NodeProperty>> nodeProperties = loomDoc == null ? null : loomDoc.getNodeProperties();

        m_flowStepHelper.createOrUpdateStepsAndOutputConnections(user, nodesMap, nodeProperties, siteId, flowId, connectionUniqueIdToIds,
                existingFlowInputSteps, existingFlowOutputSteps, parameterScope);
    }

    /**
     * Build the flow keychain from the keychain sent by the client and the flow document, including the publish extract entries.
     *
     * @param keychainStringSentByClient The flow keychain.
     * @param document The document that contains the flow keychain
     * @return keychain
     */
    @Override
    public Keychain createFlowKeychain(final String keychainStringSentByClient, final Object document)
    {
        // parse the keychain sent by the client
        final Keychain keychainFromClient = new Keychain(keychainStringSentByClient);
        // The document must be a MaestroDocument. Any other type fails the cast.
        final LoomDoc loomDoc = ((MaestroDocument) document).getLoomDoc();
        try
        {
            // The configuration flag decides whether the helper builds publish extract entries
            // into the base keychain. The host entries for publish nodes are appended below in
            // either case.
            final boolean publishExtractKeychain = m_app.getBool("maestro.documentservice.publish_flow_extract_keychain");
            final Keychain fullKeychain = m_flowKeychainHelper.buildKeychain(keychainFromClient, loomDoc, publishExtractKeychain);
            // Only publish extract and publish data role nodes contribute entries to this map.
            final Map<String, String> publishNodeIdsToServerUrl = buildPublishNodeIdsToServerUrlMap(loomDoc.getAllNodes());
            FlowKeychainHelper.appendPublishExtractKeychain(fullKeychain, publishNodeIdsToServerUrl);
            return fullKeychain;
        }
        catch (final InvalidMaestroDocumentException e)
        {
            throw new RuntimeMaestroDocumentException(e);
        }
    }

    /**
     * Return a map of the connection and node Ids to their user-friendly names
     *
     * @param authUser authenticated user
     * @param dataId id of the data object
     * @return map of connection and node IDs to their names
     */
    @Override
    public Map<String, String> getNodeIdsToNodeNamesMap(final IAuthenticatedUser authUser, final String dataId)
    {
        Objects.requireNonNull(authUser, "authUser can't be null");
        Objects.requireNonNull(dataId, "dataId can't be null");

        // Each failure below returns this map empty rather than throwing.
        final Map<String, String> result = new HashMap<>();
        final File flowFile = m_flowFileStoringHandler.getFlowFile(dataId);
        if (flowFile == null)
        {
            return result;
        }

        LoomDoc loomDoc;
        try
        {
            final MaestroDocument doc = MaestroDocumentHandler.read(flowFile.getAbsolutePath());
            loomDoc = doc.getLoomDoc();
        }
        catch (final Exception ex) // Do not fail the request if the document cannot be read.
        {
            return result;
        }
        // Add connection name values
        for (final String connId : loomDoc.getConnections().keySet())
        {
            try
            {
                // The connection name is resolved against the document's parameters.
                result.put(connId, loomDoc.getConnections().get(connId).getName().getValue(loomDoc.getParameters()));
            }
            catch (final InvalidMaestroDocumentException ex)
            {
                // Fall back to the native parameter if the parameter name value isn't valid
                result.put(connId, loomDoc.getConnections().get(connId).getName().getNativeParameter());
            }
        }
        // Add node name values
        loomDoc.getAllNodes().forEach((k, n) -> result.put(k, n.getName()));

        return result;
    }

    /**
     * Returns current supported Maestro Document Version
     *
     * @param user Authenticated user
     * @return maestro document version string
     */
    @Override
    public String getSupportedFlowDocumentVersion(final IAuthenticatedUser user)
    {
        // With the future feature flag on, the future version is reported in place of the current
        // released one.
        final boolean futureFeatureEnabled = m_app.getBool("maestro.featureFlags.futureFeature");
        if (futureFeatureEnabled)
        {
            return MaestroReleasedVersions.MAESTRO_FUTURE.getVersionString();
        }

        return MaestroDocumentVersioner.getCurrentMaestroReleasedVersion().getVersionString();
    }

    /**
     * Opens a given Flow File and creates a map structure for all of the flow document data connections
     * related to that file, holding the connection attributes of each connection.
     *
     * @param user Authenticated user
     * @param flowFile File to retrieve data connections from
     * @return map of connection ids to connection attributes
     */
    @Override
    public Map<String, Map<String, String>> getFlowFileConnectionAttributesMap(final IAuthenticatedUser user,
        final File flowFile)
    {
        try
        {
            // read the flow file
            final MaestroDocument maestroDoc = MaestroDocumentHandler.read(flowFile.getAbsolutePath());
            // get the connection map
            final Map<String, DataConnection> loomDocConnectionMap = maestroDoc.getLoomDoc().getConnections();
            final Map<String, Map<String, String>> loomDocConnAttrsMap = new HashMap<>();
            // transform each loom data connection into connection attributes
            for (final Map.Entry<String, DataConnection> connectionFromDoc : loomDocConnectionMap.entrySet())
            {
                final String connectionId = connectionFromDoc.getKey();
                final DataConnection connection = connectionFromDoc.getValue();
                loomDocConnAttrsMap.put(connectionId, FlowKeychainHelper.getConnectionAttributesFromLoomDocConnection(
                    connectionId, connection, maestroDoc.getLoomDoc()));
            }
            return loomDocConnAttrsMap;
        }
        catch (final InvalidMaestroDocumentException | LoomIOException
                | InvalidLoomDocException | CorruptLoomFileException
                | UnsupportedDocumentFeaturesException | InvalidRelativePathException e)
        {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT,
                "Problem reading the provided Flow file: ", e);
        }
        catch (final MaestroDocumentException ex)
        {
            throw new InvalidParameterException(FlowErrorCode.FLOW_FILE_INVALID_DOCUMENT,
                "Unknown problem reading the provided Flow file: ", ex);
        }
    }

    /**
     * Initializes the feature flags.
     */
    @Override
    public void initializeFeatureFlags()
    {
        // The shared configuration is installed before the flags are initialized.
        // getSafePathsLists reads it back through ConfigUtils, and it is set only here.
        ConfigUtils.setAppConfig(getSharedConfig());
        FeatureFlags.initialize(
            ImmutableMap.of(
                FeatureFlags.FUTURE_FEATURE_FLAG, m_app.getBool("maestro.featureFlags.futureFeature"),
                FeatureFlags.FLOW_THUMBNAILS_FEATURE_FLAG, isFlowThumbnailsEnabled()));
    }

    /**
     * Determines if a flow document version is compatible with the server
     * @param authUser Authenticated user
     * @param documentVersion Flow document version
     * @return true if compatible
     */
    @Override
    public boolean isFlowDocumentVersionCompatible(final IAuthenticatedUser authUser,
        final String documentVersion)
    {
        final boolean futureFeatureEnabled = m_app.getBool("maestro.featureFlags.futureFeature");
        try
        {
            final MaestroSoftwareVersion flowDocumentMaestroVersion = MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(documentVersion);
            final MaestroSoftwareVersion serverDocumentMaestroVersion = MaestroDocumentVersioner.getCurrentMaestroReleasedVersion();
            // With the future feature flag on, every recognized version is accepted. Otherwise the
            // document must be no newer than the current released version. For example, a server
            // at a later release accepts an earlier document, and a server at an earlier release
            // rejects a later one.
            return futureFeatureEnabled || serverDocumentMaestroVersion.compareTo(flowDocumentMaestroVersion) >= 0;
        }
        catch (final IllegalArgumentException e)
        {
            m_logger.warn(String.format("%s is not recognized as a valid Prep Builder release version. " +
                "The flow is considered as incompatible and run flow is disabled", documentVersion));
            return false;
        }
    }

    /**
     * Get the safe paths allow lists for data sources and output nodes and return them to the client.
     * @param authUser Authenticated user
     * @return Map with lists of input and output connection paths that are allowed
     */
    @Override
    public Map<IFlowService.SafePathType, List<String>> getSafePathsLists(final IAuthenticatedUser authUser)
    {
        final Map<IFlowService.SafePathType, List<String>> result = new HashMap<>();

        // These lists are the ones captured when initializeFeatureFlags last ran.
        result.put(IFlowService.SafePathType.Input, ConfigUtils.getAppConfig().getInputNodeAllowedPaths());
        result.put(IFlowService.SafePathType.Output, ConfigUtils.getAppConfig().getOutputNodeAllowedPaths());

        return result;
    }

    /**
     * Rebuilds one flow file from a draft document and its separately stored packaged files.
     * Returns the data id and SOS type of the result.
     */
    @Override
    public Pair<String, String> combineDraftFiles(IAuthenticatedUser user, String documentDataId, String packagedFilesDataId, String documentSosType, String packagedFilesSosType)
    {
        File draftFlowDocument = null;
        File combinedFolder = null;
        try
        {
            // The SOS type string selects the storage area used for both the read and the later
            // write.
            IAccess flowDocumentAccess = m_registry.getAccess(documentSosType);
            draftFlowDocument = flowDocumentAccess.copyFile(documentDataId);
            // A missing draft document is an error. A missing packaged-files folder is not.
            if (draftFlowDocument == null)
            {
                throw new TableauRuntimeException(
                    "Cannot combine a null draft document.",
                    new ServerStatusInfo(
                        new TableauErrorCode(1164004012),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
            }

            IAccess flowDocumentPackagedFilesAccess = m_registry.getAccess(packagedFilesSosType);
            // The folder is read within the requesting user's site.
            combinedFolder = flowDocumentPackagedFilesAccess.copyVirtualFolder(user.getSiteId(), packagedFilesDataId); // this folder contains all the connection files and script files found in a .tfl file
            if (combinedFolder == null)
            {
                // packaged files are optional, do not throw exception if the SOS id does not exist
                return new Pair<>(documentDataId, documentSosType);
            }

            // the packaged files have to be added to the document before saving the draft flow to SOS
            ZipFile draftDocumentZipFileForConnections = new ZipFile(draftFlowDocument);
            // add all the packaged connection files to the document
            boolean draftConnectionsFilesWerePackaged = com.vallalor.loom.doc.maestrodocument.FileUtils.packPackagedFiles(
                draftDocumentZipFileForConnections,
                new ConnectionPackager().getDirectory(),
                combinedFolder.getAbsolutePath(),
                true, // packaged
                true, // repackage
                m_logger);
            // Each zip handle is closed before the file is opened again or uploaded.
            draftDocumentZipFileForConnections.close();

            ZipFile draftDocumentZipFileForScripts = new ZipFile(draftFlowDocument);
            // add all the packaged script files to the document
            boolean draftScriptsFilesWerePackaged = com.vallalor.loom.doc.maestrodocument.FileUtils.packPackagedFiles(
                draftDocumentZipFileForScripts,
                new ExtensibilityPackager(new HashMap<String, String>()).getDirectory(),
                combinedFolder.getAbsolutePath(),
                true, // packaged
                true, // repackage
                m_logger);
            draftDocumentZipFileForScripts.close();

            // check if any of the packaging work was completed
            if ((draftConnectionsFilesWerePackaged || draftScriptsFilesWerePackaged))
            {
                // Save the combined flow draft/connection files to SOS
                return new Pair<>(flowDocumentAccess.putFile(draftFlowDocument), documentSosType);
            }

            // A packaged-files folder that contributed nothing is treated as an error, not as a
            // no-op.
            throw new TableauRuntimeException(
                "Error combining draft files into a flow file.",
                new ServerStatusInfo(
                    new TableauErrorCode(-722881119),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN));
        }
        catch (LoomIOException | IOException e)
        {
            m_logger.error("Error combining draft files into a flow file.");
            throw new TableauRuntimeException(
                new ServerStatusInfo(
                    new TableauErrorCode(-347257342),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), e);
        }
        finally
        {
            // Both local copies are removed on every path, including the early return.
            FileUtils.deleteQuietly(draftFlowDocument);
            FileUtils.deleteQuietly(combinedFolder);
        }
    }

    /**
     * Splits a stored flow into a draft document and a folder of its packaged connection and
     * script files. The second id in the result is null when nothing was unpacked.
     */
    @Override
    public Pair<String, String> unpackFlowForDraft(IAuthenticatedUser user, String flowDataId)
    {
        IAccess draftFlowDocumentAccess = m_registry.getAccess("flow_draft_document");
        IAccess draftFlowPackagedFilesAccess = m_registry.getAccess("flow_draft_packaged_files");

        File originalFlowDocument = null;
        File unzippedFolderOfConnectionsAndScriptsFiles = null;
        try
        {
            // get the flow SOS file from its SOS id, in this flow file packaged connections and script files are included
            originalFlowDocument = m_flowFileStoringHandler.getFlowFile(flowDataId);

            // A document that cannot be read still gets unpacked, with a null loom document passed
            // to the unpacker.
            LoomDoc loomDoc;
            try
            {
                MaestroDocument maestroDoc = MaestroDocumentHandler.read(originalFlowDocument.getAbsolutePath());
                loomDoc = maestroDoc.getLoomDoc();
            }
            catch (Exception e) // it is ok if the retrieved MaestroDocument cannot be converted to a loom doc
            {
                loomDoc = null;
            }

            // create temp directory to store unzipped files
            unzippedFolderOfConnectionsAndScriptsFiles = Files.createTempDir();

            // get the zip file from the flow file, which includes connection files
            ZipFile zipFlowFileForConnections = new ZipFile(originalFlowDocument);
            // unzip (unpack) packaged connection files
            Map<String, String> unpackedConnectionsMap = com.vallalor.loom.doc.maestrodocument.FileUtils.unpackPackagedFiles(
                zipFlowFileForConnections,
                new ConnectionPackager().getDirectory(),
                unzippedFolderOfConnectionsAndScriptsFiles.getAbsolutePath(),
                true, // create unpacked folder?
                m_logger,
                loomDoc);
            zipFlowFileForConnections.close();

            // get the zip file from the flow file, which includes script files
            ZipFile zipFlowFileForScripts = new ZipFile(originalFlowDocument);
            // unzip (unpack) packaged script files
            Map<String, String> unpackedScriptsMap = com.vallalor.loom.doc.maestrodocument.FileUtils.unpackPackagedFiles(
                zipFlowFileForScripts,
                new ExtensibilityPackager(new HashMap<>()).getDirectory(),
                unzippedFolderOfConnectionsAndScriptsFiles.getAbsolutePath(),
                true, // create unpacked folder?
                m_logger,
                loomDoc);
            zipFlowFileForScripts.close();

            // save the original flow file to flow_draft_document
            String draftFlowDocumentDataId = draftFlowDocumentAccess.putFile(originalFlowDocument);

            // save the now unzipped packaged files of connections + scripts to flow_draft_packaged_files
            String draftFlowDocumentPackagedFilesDataId = null;
            // The folder is uploaded only when at least one file was unpacked.
            if (unpackedConnectionsMap.size() > 0 || unpackedScriptsMap.size() > 0)
            {
                // only save if there was something unzipped/unpackaged
                draftFlowDocumentPackagedFilesDataId = draftFlowPackagedFilesAccess.putVirtualFolder(user.getSiteId(), unzippedFolderOfConnectionsAndScriptsFiles);
            }

            return new Pair<>(draftFlowDocumentDataId, draftFlowDocumentPackagedFilesDataId);
        }
        catch (LoomIOException | IOException e)
        {
            m_logger.error("Error unpacking flow file into draft files.");
            throw new TableauRuntimeException(
                new ServerStatusInfo(
                    new TableauErrorCode(1783837266),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), e);
        }
        finally
        {
            // The local flow copy and the unpacked folder are removed whether or not the upload
            // succeeded.
            FileUtils.deleteQuietly(originalFlowDocument);
            FileUtils.deleteQuietly(unzippedFolderOfConnectionsAndScriptsFiles);
        }
    }

    /**
     * Build a Map of nodeId->serverHostname for all nodes in the flow that use the Publish feature
     * @param nodes Nodes in the flow
     */
    @Nonnull
    Map<String, String> buildPublishNodeIdsToServerUrlMap(final Map<String, Node> nodes) throws InvalidMaestroDocumentException
    {
        // A null node map gives an empty result instead of an error.
        if (nodes == null)
        {
            return new HashMap<>();
        }

        final Map<String, String> publishNodeIdsToServerUrl = new HashMap<>();
        for (final Node node : nodes.values())
        {
            final String serverUrl = getServerUrl(node);
            // Nodes that are not publish nodes are skipped. When ids collide, a later node
            // overwrites an earlier one.
            if (serverUrl != null)
            {
                publishNodeIdsToServerUrl.put(node.getId(), serverUrl);
            }
        }
        return publishNodeIdsToServerUrl;
    }

    /**
     * Extract the serverUrl Hostname from a node used in the Publish feature
     * @param node A node in the flow
     * @return serverUrl Hostname if this is a Publish feature node, or {@code null} otherwise
     */
    static String getServerUrl(Node node) throws InvalidMaestroDocumentException
    {
        String serverUri = null;
        // The server URL is evaluated against an empty parameter scope, so the document's own
        // parameter values are not applied here.
        if (node instanceof PublishExtract)
        {
            serverUri = ((PublishExtract)node).getServerUrl().getValue(ParameterScope.EMPTY);
        }
        else if (node instanceof PublishDataRole)
        {
            serverUri = ((PublishDataRole)node).getServerUrl().getValue(ParameterScope.EMPTY);
        }
        else
        {
            // Only the two publish node types have a server URL. Every other node yields null.
            return null;
        }
        return FlowKeychainHelper.parseHostnameFromServerUri(serverUri);
    }

    /**
     * Attempts to read a Flow Graph-By-Node Image embedded in the Flow (.tfl) File. If found, saves that file to SOS.
     *
     * @param flowFilePath Temporary path of uploaded Flow (.tfl) File
     * @return sosId of saved Flow Graph-By-Node Image, or {@code null} if an image was not found or could not be read
     */
    private String saveFlowGraphImage(final String flowFilePath)
    {
        String flowGraphImageSosId = null;
        try
        {
            final File flowImage = File.createTempFile(
                MaestroDocumentHandler.FLOW_IMAGE_ENTRY_FILE_NAME_WITH_EXTENSION,
                ".tmp");
            final byte[] flowGraphImageBytes = MaestroDocumentHandler.readFlowGraphImage(flowFilePath);
            // A flow without an embedded image is normal. The id stays null and only an info
            // message is logged.
            if (flowGraphImageBytes != null)
            {
                FileUtils.writeByteArrayToFile(flowImage, flowGraphImageBytes);
                flowGraphImageSosId = m_flowFileStoringHandler.saveFlowGraphImage(flowImage.getPath());
            }
            else
            {
                m_logger.info("No flow graph image found");
            }
        }
        catch (final LoomIOException e)
        {
            m_logger.info("Exception reading flow graph image: " + e.errorMessage);
        }
        catch (final IOException io)
        {
            m_logger.info("Exception writing temp file for flow graph image: " + io.getMessage());
        }
        return flowGraphImageSosId;
    }

    private String saveThumbnail(final String flowFilePath)
    {
        String thumbnailId = null;
        // With thumbnails disabled, the file is not inspected and the id is null.
        if (isFlowThumbnailsEnabled())
        {
            try
            {
                // create a tmp svg thumbnail file
                final File thumbnailFile = File.createTempFile(MaestroDocumentHandler.FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION, ".tmp");
                // read in the thumbnail from a .tfl file into the tmp file
                final byte[] thumbnailBytes = MaestroDocumentHandler.readSvgThumbnail(flowFilePath);
                if (thumbnailBytes != null)
                {
                    FileUtils.writeByteArrayToFile(thumbnailFile, thumbnailBytes);
                    thumbnailId = m_flowFileStoringHandler.saveThumbnail(thumbnailFile.getPath());
                }
                else
                {
                    m_logger.info("No thumbnail found");
                }
            }
            catch (final LoomIOException e)
            {
                m_logger.info("Exception reading thumbnail: " + e.errorMessage);
            }
            catch (final IOException io)
            {
                m_logger.info("Exception writing temp file for thumbnail: " + io.getMessage());
            }
        }
        return thumbnailId;
    }

    private boolean isFlowThumbnailsEnabled()
    {
        return m_app.getBool("features.FlowThumbnails");
    }

    private static MaestroDocument getMaestroDocEntity(final ParsedFlowUpload parseResult)
    {
        // The entity is null when parseFlowUpload met unsupported features, so callers must handle
        // null.
        return (MaestroDocument)parseResult.getEntity();
    }

    @Override
    public void createOrUpdateParameters(final IAuthenticatedUser user, final int flowId,
        final ParsedFlowUpload parsedFlowUpload)
    {
        // Parameters are persisted under the user's site. The map is empty when the upload had
        // none.
        m_prepParameterConverter.persistParameters(user.getSiteId(), flowId, parsedFlowUpload.getParameters());
    }

    /**
     * Retrieves a collection of Nodes from a Flow File.
     * All types of Nodes (e.g. input, output etc.) are retrieved.
     * @param authUser The current user
     * @param flowFilePath File path to retrieve Nodes from
     * @return collection of Nodes from a given Flow File
     */
    @Override
    public Collection<Node> getNodes(final IAuthenticatedUser authUser, final String flowFilePath)
    {
        Objects.requireNonNull(authUser, "authUser can't be null");
        Objects.requireNonNull(flowFilePath, "flowFilePath can't be null");

        LoomDoc loomDoc;
        try
        {
            final MaestroDocument doc = MaestroDocumentHandler.read(flowFilePath);
            loomDoc = doc.getLoomDoc();
        }
        catch (final Exception ex)
        {
            m_logger.warn("Reading flowFilePath {} failed with exception {}", flowFilePath, ex.getMessage());
            // The result is the node map's live values view.
            return Collections.emptyList();
        }

        return loomDoc.getAllNodes().values();
    }

    /**
     * Inserts a node to a flow document specified by an id.
     * @param user The current user
     * @param flowDataId Flow file id
     * @param newNode Node to be added
     * @param edgeStart Start node id of an edge to be added
     * @param edgeEnd End node id of an edge to be added
     */
    @Override
    public String insertNode(final IAuthenticatedUser user, final String flowDataId, final Node newNode,
        final String edgeStart, final String edgeEnd)
    {
        Objects.requireNonNull(user, "user can't be null");
        Objects.requireNonNull(flowDataId, "flowDataId can't be null");
        Objects.requireNonNull(newNode, "newNode can't be null");
        // At least one endpoint of the edge must be named, or there is nowhere to attach the node.
        if (Strings.isNullOrEmpty(edgeStart) && Strings.isNullOrEmpty(edgeEnd))
        {
            throw new IllegalArgumentException("Invalid edge.");
        }

        File flowFile = null;
        File updatedFile = null;
        try
        {
            flowFile = m_flowFileStoringHandler.getFlowFile(flowDataId);

            final MaestroDocument doc = MaestroDocumentHandler.readBlob(flowFile.getPath());
            final LoomDoc loomDoc = doc.getLoomDoc();
            // The node map is changed in place, and the changes reach the saved file through doc.
            insertNodeToEdge(newNode, loomDoc.getNodes(), edgeStart, edgeEnd);

            final String updatedFlowFilePath = File.createTempFile("updatedFlowFile", "tmp").getAbsolutePath();
            updatedFile = m_maestroDocumentHelper.save(flowFile, updatedFlowFilePath, doc);

            // A null or missing result means the document was not written, and nothing is saved to
            // SOS.
            if (updatedFile == null || !updatedFile.exists())
            {
                throw new TableauRuntimeException(
                    "Updated flow file does not exist after inserting new node.",
                    new ServerStatusInfo(
                        new TableauErrorCode(-1217584539),
                        TableauErrorSource.System,
                        TableauStatusCode.INTERNAL));
            }

            return m_flowFileStoringHandler.saveFlowFile(updatedFile.getAbsolutePath());
        }
        catch (final IOException | MaestroDocumentException e)
        {
            throw new TableauRuntimeException(
                "Error inserting a new node",
                new ServerStatusInfo(
                    new TableauErrorCode(936504985),
                    TableauErrorSource.System,
                    TableauStatusCode.INTERNAL),
                e);
        }
        finally
        {
            // Both local copies are removed whether the save succeeded or failed.
            FileUtils.deleteQuietly(flowFile);
            FileUtils.deleteQuietly(updatedFile);
        }
    }

    /**
     * Inserts a node into the loom document node map while maintaining an edge that exists between other nodes in the flow.
     * @param newNode Node to be added to a loom document node map
     * @param nodeMap The loom document node map
     * @param edgeStart Start node id of an edge to be added
     * @param edgeEnd End node id of an edge to be added
     */
    private void insertNodeToEdge(final Node newNode, final Map<String, Node> nodeMap, final String edgeStart, final String edgeEnd)
    {
        // At least one of edgeStart and edgeEnd is non-empty, because insertNode rejects the call
        // when both are empty. An id that is empty resolves to no node, and so does an id that is
        // missing from the map.
        final Node start = Strings.isNullOrEmpty(edgeStart) ? null : nodeMap.get(edgeStart);
        final Node end = Strings.isNullOrEmpty(edgeEnd) ? null : nodeMap.get(edgeEnd);
        // With no start node, the new node becomes a source that feeds the end node. This branch
        // relies on end being resolved.
        if (start == null)
        {
            newNode.getNextNodes().add(new NodeEdge(end.getId()));
        }
        else if (end == null)
        {
            start.getNextNodes().add(new NodeEdge(newNode.getId()));
        }
        else
        {
            // With both nodes given, an edge from start to end must already exist. Otherwise the
            // insert is rejected before the map or any edge is touched.
            if (getEndNodeEdge(start, end) == null)
            {
                throw new IllegalArgumentException("Invalid edge.");
            }

            // The existing edge object is moved rather than recreated, so A -> B becomes A -> N ->
            // B. N takes over the edge to B, and A's edge to B is replaced by a new edge to N.
            final NodeEdge edgeToRemove = getEndNodeEdge(start, end);
            newNode.getNextNodes().add(edgeToRemove);
            start.getNextNodes().remove(edgeToRemove);
            start.getNextNodes().add(new NodeEdge(newNode.getId()));
        }

        // The node is registered only after its edges are wired. A node already stored under the
        // same id is replaced.
        nodeMap.put(newNode.getId(), newNode);
    }

    private NodeEdge getEndNodeEdge(final Node start, final Node end)
    {
        // Only the first matching edge is returned. Any further edges that match the end id are
        // ignored.
        final List<NodeEdge> results = start.getNextNodes().stream().filter(c -> c.nextNodeId.contains(end.getId())).collect(Collectors.toList());
        return results.isEmpty() ? null : results.get(0);
    }

    private IConfig getSharedConfig()
    {
        // The lists are parsed once. The returned configuration keeps them, so later configuration
        // changes take effect only when the feature flags are initialized again.
        final List<String> inputAllowedPathsList = ConfigUtils.parseConfigStringIntoUriList(
            m_app.getString("maestro.input.allowed_paths"), true);
        final List<String> outputAllowedPathsList = ConfigUtils.parseConfigStringIntoUriList(
            m_app.getString("maestro.output.allowed_paths"), true);
        final List<String> tableauServerDenyList = ConfigUtils.parseConfigStringIntoUriList(
            m_app.getString("native_api.internal_disallowed_paths"), false);
        final List<String> tableauUncMountpoints = ConfigUtils.parseConfigStringIntoUriList(
            m_app.getString("native_api.unc_mountpoints"), false);

        // Only the two allowed-path getters carry @Override. The deny list and mount point getters
        // still return the lists parsed above.
        return new IConfig(){
            @Override
            public List<String> getInputNodeAllowedPaths() {
                return inputAllowedPathsList;
            }

            @Override
            public List<String> getOutputNodeAllowedPaths() {
                return outputAllowedPathsList;
            }

            public List<String> getTableauServerDenyList() {
                return tableauServerDenyList;
            }

            public List<String> getUNCMountpointsList() {
                return tableauUncMountpoints;
            }
        };
    }

    /**
     * Unchecked wrapper for an {@link InvalidMaestroDocumentException}.
     */
    class RuntimeMaestroDocumentException extends RuntimeException
    {
        /**
         * Lets createFlowKeychain raise a document error without declaring a checked exception.
         * parseFlowUpload unwraps it back to its cause.
         */
        RuntimeMaestroDocumentException(final InvalidMaestroDocumentException e)
        {
            super(e);
        }
    }
}
