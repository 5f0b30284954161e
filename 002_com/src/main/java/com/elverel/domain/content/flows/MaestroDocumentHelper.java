/*
 * Reads flow documents through MaestroDocHandlerWrapper, inspects or changes their connections and
 * output nodes, and writes results back under a new name. Read-only helpers load the document,
 * walk its LoomDoc connections or nodes, and resolve values against the document's ParameterScope.
 * Editing helpers change SqlConnection attributes in place and then save. The output extension is
 * chosen by makeMaestroDocumentFileName from the document's packaging metadata. Each public method
 * rereads the file, so no document state is kept between calls.
 */
package com.elverel.domain.content.flows;

import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.IPathBasedOutputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentMetadata;
import com.vallalor.loom.doc.maestrodocument.MaestroPackagedDocumentUtils;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class that uses the MaestroDocHandlerWrapper to manipulate Maestro files (tfl, tflx)
 * It makes some basic operations like editing connections easier by delegating to the MaestroDocHandlerWrapper.
 */
@Component
@Deprecated
public class MaestroDocumentHelper {
    /**
     * Every read and save goes through this wrapper, so I/O failures surface as
     * TableauRuntimeException rather than checked exceptions.
     */
    private final MaestroDocHandlerWrapper m_maestroDocHandlerWrapper;
    protected Logger m_logger = LoggerFactory.getLogger(MaestroDocumentHelper.class);

    @Autowired
    public MaestroDocumentHelper(MaestroDocHandlerWrapper maestroDocHandlerWrapper) {
        this.m_maestroDocHandlerWrapper = maestroDocHandlerWrapper;
    }

    /**
     * Returns null for a null or blank name. Otherwise it appends a dot and the TFLX or TFL
     * file-type value, so name "sales" with isPackaged true gives "sales." followed by the TFLX
     * value.
     */
    static String makeMaestroDocumentFileName(String name, boolean isPackaged) {
        return StringUtils.isBlank(name) ? null : String.format("%s.%s", name, isPackaged ? IFlow.FileType.TFLX.getValue() : IFlow.FileType.TFL.getValue());
    }

    /**
     * Only changes whose key already exists in a connection's resolved attributes are applied; new
     * keys are never added. For example, changes {server, foo} against attributes holding only
     * server upsert server alone. Ids that are not in the document, and connections that are not
     * SqlConnection, are skipped without error.
     */
    @Deprecated
    public File editConnections(File flowFile, String outputFileName, List<String> connectionIdentifiers,
                                Map<String, String> changes) throws InvalidMaestroDocumentException
    {
        final MaestroDocument doc = m_maestroDocHandlerWrapper.readBlob(flowFile.getPath());
        final LoomDoc loomDoc = doc.getLoomDoc();

        // The copy holds the same connection objects, so the upserts below change the connections
        // that setConnections writes back.
        final Map<String, DataConnection> connections = new HashMap<>(loomDoc.getConnections());

        for (String luid : connectionIdentifiers){
            DataConnection connection = connections.get(luid);
            if (connection != null && connection instanceof SqlConnection){
                SqlConnection sqlConnection = (SqlConnection) connection;
                // Attributes are resolved against the document's parameters, so the key check sees
                // parameterized values as resolved.
                Map<String, String> attrs = sqlConnection.getConnectionAttributes(loomDoc.getParameters());
                for (Map.Entry<String, String> change : changes.entrySet())
                {
                    if (attrs.containsKey(change.getKey()))
                    {
                        attrs.put(change.getKey(), change.getValue());
                        sqlConnection.upsertConnectionAttribute(change.getKey(), change.getValue());
                    }
                }
            }
        }

        loomDoc.setConnections(connections);
        // The extension follows the source document's packaging, so a packaged input is written as
        // a packaged output.
        String outputFilePath = makeMaestroDocumentFileName(outputFileName, getIsPackaged(doc));
        m_maestroDocHandlerWrapper.save(outputFilePath, doc, flowFile.getPath(), null, null);
        return new File(outputFilePath);
    }

    /**
     * Saves the given document under the output file name, using the flow file as the source.
     * No flow image or thumbnail is passed along.
     * @param flowFile
     * @param outputFileName
     * @param doc
     */
    public File save(File flowFile, String outputFileName, MaestroDocument doc){
        // The extension is chosen from doc's metadata, not from flowFile's name.
        String outputFilePath = makeMaestroDocumentFileName(outputFileName, getIsPackaged(doc));
        m_maestroDocHandlerWrapper.save(outputFilePath, doc, flowFile.getPath(), null, null);
        return new File(outputFilePath);
    }

    /**
     * Points the dbname attribute of each connection whose id is a key in the map at that key's
     * file path. The result is saved as outputFileName plus the matching extension. Ids missing
     * from the document are ignored.
     */
    @Deprecated
    public File updateConnectionsWithEncryptedFiles(
            File flowFile,
            String outputFileName,
            Map<String, String> connIdsToFilePathsMap)
    {
        try {
            final MaestroDocument doc = m_maestroDocHandlerWrapper.readBlob(flowFile.getPath());
            final Map<String, DataConnection> connections = doc.getLoomDoc().getConnections();
            for (Map.Entry<String, DataConnection> connectionEntry : connections.entrySet()) {
                if (connIdsToFilePathsMap.containsKey(connectionEntry.getKey())) {
                    updateConnectionAttributes(
                            connectionEntry.getValue(),
                            doc.getLoomDoc().getParameters(),
                            connIdsToFilePathsMap.get(connectionEntry.getKey()));
                }
            }
            final String outputFileWithExtension = makeMaestroDocumentFileName(outputFileName, getIsPackaged(doc));
            m_maestroDocHandlerWrapper.save(outputFileWithExtension, doc, flowFile.getPath(), null, null);
            return new File(outputFileWithExtension);
        } catch (Exception e) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(1247068751),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ), e
            );
        } finally {
            // We want to delete the temporary connection files in the temporary storage location
            for (String connectionFilePath : connIdsToFilePathsMap.values()) {
                // The finally block removes every file listed in the map on success and on failure
                // alike, so callers must not reuse those paths afterwards. deleteQuietly does not
                // throw, so a missing file cannot hide the real outcome.
                FileUtils.deleteQuietly(new File(connectionFilePath));
            }
        }
    }



    /**
     * Keeps only SqlConnection entries whose connection class is in the given set, under their
     * original ids. An empty set yields an empty map.
     */
    @Deprecated
    private Map<String, DataConnection> retrieveConnectionsOfSpecifiedClass(Set<String> connectionClasses, File flowFile)
    {
        final MaestroDocument doc = m_maestroDocHandlerWrapper.readBlob(flowFile.getPath());
        final LoomDoc loomDoc = doc.getLoomDoc();
        final Map<String, DataConnection> connections = loomDoc.getConnections();
        final HashMap<String, DataConnection> matchingConnections = new HashMap<>();

        for (Map.Entry<String, DataConnection> connectionEntry : connections.entrySet()) {
            DataConnection connection = connectionEntry.getValue();
            if (connection instanceof SqlConnection) {
                SqlConnection sqlConnection = (SqlConnection) connection;
                String connectionClass = sqlConnection.getConnectionClass();
                if (connectionClasses.contains(connectionClass)) {
                    matchingConnections.put(connectionEntry.getKey(), connection);
                }
            }
        }

        return matchingConnections;
    }

    @Deprecated
    public String getExtractFilePathFromConnection(DataConnection connection, File flowFile) throws InvalidMaestroDocumentException {
        // The whole document is read only to obtain its ParameterScope, which is used to resolve
        // the passed connection's attributes.
        final MaestroDocument doc = m_maestroDocHandlerWrapper.readBlob(flowFile.getPath());
        return (String) connection.getConnectionAttributes(doc.getLoomDoc().getParameters()).get("dbname");
    }

    /**
     * Connections that are not SqlConnection are left untouched. For SQL connections dbname is
     * replaced and db-format removed. A name ending in .tde or .TDE is renamed, e.g. "Sales.TDE"
     * becomes "Sales.hyper"; mixed case such as ".Tde" fails the check and is kept.
     */
    @Deprecated
    void updateConnectionAttributes(DataConnection connection, ParameterScope parameterScope, String extractFilePath) {
        if (connection instanceof SqlConnection) {
            SqlConnection extractConn = (SqlConnection) connection;
            extractConn.upsertConnectionAttribute("dbname", extractFilePath);
            extractConn.deleteConnectionAttribute("db-format");

            String connectionName = null;
            StringParameter connNameParameter = connection.getName();
            if (connNameParameter != null) {
                try {
                    // If the parameter cannot be resolved, the raw native parameter is used as the
                    // name instead.
                    connectionName = connNameParameter.getValue(parameterScope);
                } catch (InvalidMaestroDocumentException e) {
                    connectionName = connection.getName().getNativeParameter();
                }
            }
            if (!StringUtils.isBlank(connectionName) && (connectionName.endsWith(".tde") || connectionName.endsWith(".TDE"))) {
                // The endsWith check guarantees the last four characters are the extension, so the
                // case-insensitive anchored pattern replaces exactly those.
                String newConnectionName = connectionName.replaceFirst("(?i).tde$", ".hyper");
                connection.setName(new StringParameter(newConnectionName));
            }
        }
    }

    @Deprecated
    public Map<String, DataConnection> retrieveExtractConnections(File flowFile)
    {
        // Matches the two connection classes listed, one per line below.
        final Set<String> extractConnectionClasses = new HashSet<String>()
        {
            {
                add("dataengine"); // TDE
                add("hyper");      // Hyper
            }
        };

        return retrieveConnectionsOfSpecifiedClass(extractConnectionClasses, flowFile);
    }

    @Deprecated
    public Map<String, DataConnection> retrieveAllConnections(File flowFile)
    {
        final MaestroDocument doc = m_maestroDocHandlerWrapper.readBlob(flowFile.getPath());
        return doc.getLoomDoc().getConnections();
    }

    /**
     * A connection is reported only if it has an entry in the file-path map, is not packaged, and
     * its path is rejected by ConfigUtils. Connections with no file path are never reported.
     */
    @Deprecated
    public List<String> getNonSafelistedConnectionIds(File flowFile){
        final MaestroDocument doc = m_maestroDocHandlerWrapper.readBlob(flowFile.getPath());
        m_logger.debug("Read doc successfully in getNonSafelistedConnectionIds");
        final LoomDoc loomDoc = doc.getLoomDoc();
        final Map<String, DataConnection> connections = loomDoc.getConnections();
        m_logger.debug("Number of connections in loomdoc: {}", connections.size());
        final Map<String, String> inputConnectionFilePaths = MaestroPackagedDocumentUtils.getConnectionIdToFilePathMap(loomDoc.getParameters(), connections);

        final List<String> invalidConnectionIds = new ArrayList<>();
        for (String connectionId : loomDoc.getConnections().keySet()) {
            if (inputConnectionFilePaths.containsKey(connectionId)) {
                final DataConnection connection = connections.get(connectionId);
                final String filePath = inputConnectionFilePaths.get(connectionId);
                if (connection != null && !connection.getIsPackaged() && !isValidInputPath(filePath)) {
                    invalidConnectionIds.add(connectionId);
                }
            }
        }
        m_logger.debug("Number of invalid connections in loomdoc: {}", invalidConnectionIds.size());
        // Dumps the full app configuration at debug level to show which locations were allowed.
        m_logger.debug("File Path config settings: {}", ConfigUtils.getAppConfig().toStr());
        return invalidConnectionIds;
    }

    /**
     * Only nodes whose base type is output are checked. A node is reported once if any one of its
     * resolved output paths is disallowed.
     */
    @Deprecated
    public List<String> getNonSafelistedOutputNodeIds(File flowFile) throws InvalidMaestroDocumentException {
        final MaestroDocument doc = m_maestroDocHandlerWrapper.readBlob(flowFile.getPath());
        final List<String> invalidNodes = new ArrayList<>();
        final Collection<Node> allNodes = doc.getLoomDoc().getAllNodes().values();
        final ParameterScope parameterScope = doc.getLoomDoc().getParameters();
        for (Node outputNode : allNodes) {
            if (outputNode.getBaseType() == NodeBaseType.output) {
                // The cast relies on every node of base type output being an OutputNode.
                if (outputNodeHasInvalidOutputPath((OutputNode) outputNode, parameterScope)) {
                    invalidNodes.add(outputNode.getId());
                }
            }
        }
        m_logger.debug("Number of invalid nodes in loomdoc: {}", invalidNodes.size());
        m_logger.debug("File Path config settings: {}", ConfigUtils.getAppConfig().toStr());
        return invalidNodes;
    }

    /**
     * Rereads the file on each call, so a caller that needs both the scope and the output nodes
     * reads the document twice.
     */
    public ParameterScope getParameterScope(File flowFile){
        final MaestroDocument doc = m_maestroDocHandlerWrapper.readBlob(flowFile.getPath());
        return doc.getLoomDoc().getParameters();
    }

    public List<Node> getOutputNodes(File flowFile){
        final MaestroDocument doc = m_maestroDocHandlerWrapper.readBlob(flowFile.getPath());
        return doc.getLoomDoc().getOutputNodes();
    }

    private boolean isValidInputPath(final String filePath) {
        return ConfigUtils.isInputFileLocationAllowed(filePath);
    }

    private boolean outputNodeHasInvalidOutputPath(OutputNode outputNode, ParameterScope parameterScope)
            throws InvalidMaestroDocumentException
    {
        // Output nodes that are not path based have no file location to check and are never
        // flagged.
        if (!(outputNode instanceof IPathBasedOutputNode)) {
            return false;
        }
        final List<String> filePaths = ((IPathBasedOutputNode) outputNode).getOutputPaths(parameterScope);
        for (String filePath : filePaths) {
            if (!ConfigUtils.isOutputFileLocationAllowed(filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A document without metadata is treated as unpackaged, so it gets the TFL extension.
     */
    private boolean getIsPackaged(MaestroDocument doc){
        MaestroDocumentMetadata metadata = doc.getMetadata();
        return metadata != null && metadata.getIsPackagedMaestroDocument();
    }
}
