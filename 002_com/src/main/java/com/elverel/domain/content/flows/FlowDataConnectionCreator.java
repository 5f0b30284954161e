/*
 * Creates data connection records owned by a flow, built from a parsed flow document.
 * createInputDataConnections walks the document's connections and skips any that have no
 * attributes or that no node uses. For the rest it merges keychain attributes matched by
 * connection id and asks the data connection service to create one record each. It returns a map
 * from each document connection key to its new record id. createOutputDataConnection creates one
 * record for an output node, choosing the connection class from the node's type. For
 * database-writing nodes it instead returns an id from a map passed in, so the input connections
 * must be created first. The private helpers derive the database name, server, port and class from
 * a connection's attribute map.
 */
package com.elverel.domain.content.flows;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.IPathBasedOutputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.PublishExtract;
import com.vallalor.loom.doc.fileformat.v1.WriteToCsv;
import com.vallalor.loom.doc.fileformat.v1.WriteToHyper;
import com.vallalor.loom.doc.fileformat.v1.WriteToJson;
import com.vallalor.loom.doc.fileformat.v1.WriteToTde;
import com.vallalor.loom.doc.fileformat.v2019_3_1.LoadSqlProxy;
import com.vallalor.loom.doc.fileformat.v2019_3_1.PublishDataRole;
import com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase;
import com.vallalor.loom.doc.fileformat.v2021_1_1.WriteToExcel;
import com.elverel.domain.content.dataconnections.CreateDataConnectionParams;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Component that creates data connections for flow in flow content database tables
 */
@Component
@Deprecated
public class FlowDataConnectionCreator {

    private final IDataConnectionService m_dataConnectionService;

    @Autowired
    public FlowDataConnectionCreator(IDataConnectionService dataConnectionService) {
        m_dataConnectionService = dataConnectionService;
    }

    @Deprecated
    public Map<String, Integer> createInputDataConnections(
            IAuthenticatedUser user,
            LoomDoc loomDoc,
            int flowId,
            Keychain keychain
    ) throws InvalidMaestroDocumentException {
        // Key is the document's connection key and value is the created record id. The map is
        // empty when the document is null, has no connections or none are used.
        Map<String, Integer> connectionUniqueIdToIds = new HashMap<>();
        if (loomDoc != null) {
            Map<String, DataConnection> connections = loomDoc.getConnections();
            if (connections != null ) {
                // Membership is tested with DataConnection.getId, while the record name and the
                // result key use the map entry key.
                Set<String> connectionIdsUsedInFlow = FlowKeychainHelper.getConnectionsUsedInFlow(loomDoc);

                for (Map.Entry<String, DataConnection> entry : connections.entrySet()) {
                    // Attribute values are resolved against the document's parameters, so
                    // parameterized values arrive already substituted.
                    Map<String, String> loomAttrs = entry.getValue().getConnectionAttributes(loomDoc.getParameters());

                    if (loomAttrs == null || !connectionIdsUsedInFlow.contains(entry.getValue().getId())) {
                        continue;
                    }

                    String fileName = loomAttrs.get("filename");
                    String uniqueId = entry.getKey();

                    Map<String, String> keychainConnectionAttrs = null;
                    if (keychain != null) {
                        // Matches the keychain item whose connectionId attribute equals the entry
                        // key. If none matches, the attributes of a new empty KeychainItem are
                        // used. With no keychain the attributes stay null.
                        Optional<Keychain.KeychainItem> keychainItem = keychain.getFirstMatching(
                                ImmutableMap.of(
                                        "connectionId",
                                        uniqueId));
                        keychainConnectionAttrs = keychainItem
                                .orElseGet(Keychain.KeychainItem::new)
                                .getConnectionAttributes();
                    }

                    // The caption is null when the connection has no name parameter.
                    String connName = null;
                    StringParameter connNameParameter = entry.getValue().getName();
                    if (connNameParameter != null) {
                        connName = connNameParameter.getValue(loomDoc.getParameters());
                    }

                    CreateDataConnectionParams request = new CreateDataConnectionParams();
                    request.name = uniqueId;
                    request.caption = connName;
                    request.tableName = loomAttrs.get("tablename");
                    request.dbClass = getDbClass(loomAttrs);
                    // A non-empty filename wins. For example, filename "sales.csv" gives dbName
                    // "sales.csv". Otherwise the dbname lookup runs, and for sqlproxy connections
                    // it can throw.
                    request.dbName = Strings.isNullOrEmpty(fileName) ? getDbNameInConnectionAttr(loomDoc, loomAttrs, uniqueId, connName) : fileName;
                    request.server = getServer(loomAttrs);

                    // A missing, zero or negative port is stored as null. A non-numeric value
                    // throws NumberFormatException out of this whole method.
                    request.port = getPort(loomAttrs.get("port"));
                    request.username = loomAttrs.get("username");

                    // Input connections are always recorded without an extract.
                    request.hasExtract = false;
                    request.keychainConnectionAttrs = keychainConnectionAttrs;
                    request.hasPassword = connectionHasPasswordEmbedded(loomAttrs, uniqueId, keychain);

                    request.siteId = user.getSiteId();
                    request.ownerId = flowId;
                    request.ownerType = IDataConnection.OwnerType.Flow;

                    IDataConnection dc = m_dataConnectionService.createDataConnection(user, request);
                    // Records created in earlier iterations stay in place if a later connection
                    // throws, but the map is not returned in that case.
                    connectionUniqueIdToIds.put(entry.getKey(), dc.getId());
                }
            }
        }
        return connectionUniqueIdToIds;
    }


    /**
     * Checks run in this order. A class in FILE_BASED_CLASSES gives false. A null keychain, an
     * empty keychain or an empty id gives false. Otherwise the result is true only when some
     * keychain connection has a password and its connectionId attribute equals the given id. For
     * example, id "c1" with one item carrying connectionId "c1" and a password gives true, and the
     * same item without a password gives false.
     */
    @Deprecated
    @VisibleForTesting
    public static boolean connectionHasPasswordEmbedded(Map<String, String> loomAttrs, String connectionUniqueId, Keychain keychain) {
        // if it is a file based connection, we don't need keychain's information to get password
        // so simply return false here
        if (ConnectionConstants.FILE_BASED_CLASSES.contains(loomAttrs.get("class"))) {
            return false;
        }

        // if there is no saved keychain for this flow and the connnection is not file based, then returns false
        if (keychain == null || keychain.size() == 0 || StringUtils.isEmpty(connectionUniqueId)) {
            return false;
        }

        // For non-file based connection, there will be at most one keychain item with the specified connectionId attribute in a flow
        return keychain.getConnections()
                .stream()
                .anyMatch(c -> c.hasPassword() && connectionUniqueId.equals(c.getConnectionAttribute("connectionId")));
    }

    /**
     * Publish nodes use their configured datasource or data role name, resolved in the given
     * scope. They fall back to the node's own name when that setting is absent. All other nodes
     * use the node name directly.
     */
    public String getName(Node node, ParameterScope parameterScope) throws InvalidMaestroDocumentException {
        if (node instanceof PublishExtract) {
            PublishExtract publishExtractNode = (PublishExtract) node;
            return publishExtractNode.getDatasourceName() == null ? node.getName() :
                publishExtractNode.getDatasourceName().getValue(parameterScope);
        } else if (node instanceof PublishDataRole) {
            PublishDataRole publishDataRoleNode = (PublishDataRole) node;
            return publishDataRoleNode.getDataRoleName()  == null ? node.getName() :
                publishDataRoleNode.getDataRoleName().getValue(parameterScope);
        } else {
            return node.getName();
        }
    }

    @Deprecated
    public int createOutputDataConnection(
            IAuthenticatedUser user,
            Node node,
            int flowId,
            Map<String, Integer> connectionLuidToIds,
            ParameterScope parameterScope
    ) throws InvalidMaestroDocumentException {
        CreateDataConnectionParams request = new CreateDataConnectionParams();
        String dbClass;

        // The instanceof checks run top to bottom and the first match wins. Any node type not
        // listed gets the class "FlowOutput".
        if (node instanceof PublishExtract) {
            PublishExtract publishExtractNode = (PublishExtract) node;
            dbClass = "tableau-server-site";
            // Only the two publish branches set the server. It is null when the node has no server
            // URL, and the other branches leave it unset.
            request.server = publishExtractNode.getServerUrl() == null ? null :
                publishExtractNode.getServerUrl().getValue(parameterScope);
        } else if (node instanceof PublishDataRole) {
            PublishDataRole publishDataRoleNode = (PublishDataRole) node;
            dbClass = "tableau-server-site";
            request.server = publishDataRoleNode.getServerUrl() == null ? null :
                publishDataRoleNode.getServerUrl().getValue(parameterScope);
        } else if (node instanceof WriteToCsv) {
            dbClass = "csv";
        } else if (node instanceof WriteToJson) {
           dbClass = "semistructpassivestore";
        } else if (node instanceof WriteToHyper) {
            dbClass = "hyper";
        } else if (node instanceof WriteToTde) {
            dbClass = "dataengine";
        } else if (node instanceof WriteToDatabase) {
            // No record is created for a database output. The node's connection id is looked up in
            // the map passed in, such as the one returned by createInputDataConnections, and that
            // input record's id is returned.
            String referenceConnectionId = ((WriteToDatabase)node).getConnectionId();
            return connectionLuidToIds.get(referenceConnectionId);
        } else if (node instanceof WriteToExcel) {
            dbClass = "excel-direct";
        } else {
            dbClass = "FlowOutput";
        }

        // One resolved value serves as both the record name and its caption.
        String name = getName(node, parameterScope);
        request.name = name;
        request.dbClass = dbClass;
        // Null for nodes that are not path-based outputs.
        request.dbName = getDbName(node, parameterScope);
        request.caption = name;
        request.hasExtract = false;

        request.siteId = user.getSiteId();
        request.ownerId = flowId;
        request.ownerType = IDataConnection.OwnerType.Flow;

        IDataConnection dc = m_dataConnectionService.createDataConnection(user, request);
        return dc.getId();
    }

    /**
     * Get the db name in connection attributes
     * @param loomDoc
     * @param connectionAttrs
     * @param connectionId
     * @param connectionName
     * @return The corresponding db name of the connection
     * @throws InvalidMaestroDocumentException
     */
    private String getDbNameInConnectionAttr(LoomDoc loomDoc, Map<String, String> connectionAttrs, String connectionId, String connectionName) throws InvalidMaestroDocumentException {
        // The dbname in connection attributes may not be and endpoint url for sqlproxy connection.
        // We need to read additional attributes from LoadSqlProxy node to get the endpoint.

        if ("sqlproxy".equals(connectionAttrs.get("class"))) {
            // Scans every node for a LoadSqlProxy whose connection id matches. It returns the
            // dbname from the first match whose resolved attributes contain one.
            for (com.vallalor.loom.doc.fileformat.Node node : loomDoc.getAllNodes().values()) {
                if (node instanceof LoadSqlProxy) {
                    LoadSqlProxy loadSqlProxyNode = (LoadSqlProxy)node;
                    if (loadSqlProxyNode.getConnectionId().equals(connectionId)) {
                        Map<String, String> attrsFromNode = loadSqlProxyNode.getConnectionAttributes(loomDoc.getParameters());
                        if (attrsFromNode.containsKey("dbname")) {
                            return attrsFromNode.get("dbname");
                        }
                    }
                }
            }

            // If no node supplies a dbname, the document is rejected. A null connection name
            // appears as "null" in the message through String.format.
            String errorMsg = String.format("The attribute of dbname cannot be found for the connection %s", connectionName);
            throw new InvalidMaestroDocumentException(new ServerStatusInfo(new TableauErrorCode(1113567910),
                TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT),
                "InvalidMaestroDocumentExceptionMsg", errorMsg);
        } else {
            // For any class other than sqlproxy, the dbname attribute is returned as is, or null
            // when it is absent.
            return connectionAttrs.get("dbname");
        }
    }

    /**
     * Examples: null or "" gives null, "0" and "-1" give null, and "5432" gives 5432.
     * Integer.parseInt throws NumberFormatException for text that is not a number.
     */
    private Integer getPort(String portStr) {
        if (Strings.isNullOrEmpty(portStr)) {
            return null;
        }

        Integer port = Integer.parseInt(portStr);
        return port.intValue() <= 0 ? null : port;
    }

    /**
     * Get the dbName from the output node
     * Path based output nodes have their output paths joined (tds files excluded),
     * otherwise null is returned.
     * @param node Output node
     * @param parameterScope
     * @return The dbname
     * @throws InvalidMaestroDocumentException
     */
    public String getDbName(Node node, ParameterScope parameterScope) throws InvalidMaestroDocumentException {
        // Paths keep their order and are joined with ", ". For example, ["/out/a.hyper",
        // "/out/a.tds"] gives "/out/a.hyper". If every path ends in ".tds", the result is an empty
        // string rather than null.
        if (node instanceof IPathBasedOutputNode) {
            List<String> outputPaths = ((IPathBasedOutputNode) node).getOutputPaths(parameterScope);
            // Remove tds files
            List<String> outputPathsWithoutTds = outputPaths.stream()
                    .filter(path -> !path.endsWith(".tds"))
                    .collect(Collectors.toList());
            return String.join(", ", outputPathsWithoutTds);
        } else {
            return null;
        }
    }

    /**
     * Get the connection class attribute
     * - For cloud based connections, it's parsed from "cloudFileProvider" attribute
     * - Otherwise it's parsed from "class" attribute
     * @param connectionAttrs
     * @return the class of connection
     */
    private String getDbClass(Map<String, String> connectionAttrs) {
        // For cloud-file classes the stored class is the cloudFileProvider attribute, which is
        // null when that attribute is absent.
        String dbClass = connectionAttrs.get("class");
        if (ConnectionInfo.isCloudFileBased(dbClass)) {
            return connectionAttrs.get("cloudFileProvider");
        }

        return dbClass;
    }

    /**
     * Gets server value used to populate data connection metadata view
     * @param connectionAttrs
     * @return the server value
     */
    private String getServer(Map<String, String> connectionAttrs) {
        if (ConnectionInfo.isCloudFileBased(connectionAttrs.get("class"))) {
            // Builds "<cloudFileName> - <friendly type name>", with the friendly type name always
            // taken in en_US. For example, file "report.xlsx" with display name D gives
            // "report.xlsx - D". A missing file name shows as "null".
            String dbClassDisplayName = m_dataConnectionService.getFriendlyConnectionTypeName(connectionAttrs.get("class"), "en_US");
            String cloudfileName = connectionAttrs.get("cloudFileName");
            return String.format("%s - %s", cloudfileName, dbClassDisplayName);
        }

        // For non-cloud connections the server attribute is used unchanged and may be null.
        return connectionAttrs.get("server");
    }
}
