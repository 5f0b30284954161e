package com.elverel.domain.content.flows;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.fileformat.v2019_3_1.LoadSqlProxy;
import com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase;
import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionNode;
import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionSettings;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SalesforcePredictionSettings;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SuperPredictionNode;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class FlowKeychainHelper {

    public static final String IS_PACKAGED = "isPackaged";
    public static final String SQL_PROXY = "sqlproxy";
    public static final String PUBLISH_EXTRACT_SERVER_URL = "publishExtractServerUrl";
    private static final String DUMMY_ATTR_NAME = "dummyAttr";

    private final IKeychainService m_keychainService;

    @Autowired
    public FlowKeychainHelper(IKeychainService keychainService) {
        m_keychainService = keychainService;
    }

    public Map<String, String> extractKeychainAttributes(Map<String, String> fullConnectionAttributes) {
        return m_keychainService.extractKeychainAttributes(fullConnectionAttributes);
    }

    /**
     * Build Keychain from an existing Keychain.  Figure out which connection appear in the LoomDoc.
     * Remove any connections that were not used in this flow as well as update the connection attributes
     * if they changed in the partial keychain.
     * @param keychainFromClient The existing keychain from client
     * @param loomDoc the Loom Doc to build the keychain from
     * @param extractAttributes whether we should run the flow connection attributes through keychain extraction
     * @return The resulting Keychain
     */
    @Deprecated
    public Keychain buildKeychain(Keychain keychainFromClient, LoomDoc loomDoc, boolean extractAttributes)
            throws InvalidMaestroDocumentException {
        // Only connections that exist in the LoomDoc and are referenced by a node end up in the
        // result. Client keychain items whose connectionId is not among them are dropped.
        Map<String, DataConnection> connectionsInDocument = loomDoc.getConnections();

        Keychain resultKeychain = new Keychain();

        // Create a map of the keychain attributes
        // (clients typically do not send all attributes in the keychain, so we need to map the
        // ones we can receive and then do a 'merge' in the next code block)
        Map<String, Keychain.KeychainItem> connectionIdToKeychainItemMap = new HashMap<>();
        for (Keychain.KeychainItem item : keychainFromClient.getConnections()) {
            // If the client keychain has two items with the same connectionId, the later item
            // replaces the earlier one in this map.
            String connectionId = item.getConnectionAttribute("connectionId");
            connectionIdToKeychainItemMap.put(connectionId, item);
        }

        // Parse the loom doc connections and then combine with the client provided keychain
        // for authentication
        Set<String> connectionIdsUsedInFlow = getConnectionsUsedInFlow(loomDoc);

        // Loop through connections, retrieve them from the client
        // provided keychain, and then merge in the client's changes
        // Also, only use connections from document that are referenced by the flow
        for (Map.Entry<String, DataConnection> connectionFromDoc : connectionsInDocument.entrySet()) {
            String connectionId = connectionFromDoc.getKey();

            if (connectionIdsUsedInFlow.contains(connectionId)) {
                DataConnection<?> connectionFromLoomDoc = connectionFromDoc.getValue();

                // Connections missing from the client keychain start with empty attributes
                Keychain.KeychainItem keychainItem = connectionIdToKeychainItemMap.get(connectionId);
                // Client attributes for keys the LoomDoc does not supply stay as they are. The
                // LoomDoc values are put on top of them below.
                Map<String, String> connectionAttributes = (keychainItem != null) ? keychainItem.getConnectionAttributes() : new HashMap<>();
                Map<String, String> valueAttributes = (keychainItem != null) ? keychainItem.getValueAttributes() : new HashMap<>();
                Map<String, String> connectionAttrFromLoomDocConnection = getConnectionAttributesFromLoomDocConnection(connectionId, connectionFromLoomDoc, loomDoc);

                // Optionally run the attributes from the LoomDoc through keychain extraction
                Map<String, String> matchingConnectionAttributes = connectionAttrFromLoomDocConnection;
                if (extractAttributes) {
                    matchingConnectionAttributes = extractKeychainAttributes(connectionAttrFromLoomDocConnection);
                    // Put the LoomDoc connectionId back after extraction so the merged item keeps
                    // the LoomDoc id whatever extraction returned. This needs a mutable map from
                    // extractKeychainAttributes.
                    matchingConnectionAttributes.put("connectionId", connectionId);

                    // add connection attribute isPackaged
                    if (connectionFromLoomDoc instanceof SqlConnection) {
                        matchingConnectionAttributes.put(IS_PACKAGED, Boolean.toString(connectionFromLoomDoc.getIsPackaged()));
                    }

                    // Keep the client's "server-custom" OAuth client only when the LoomDoc
                    // connection has an oauth-client attribute. Without this, the extracted value
                    // would overwrite it in the merge loop below.
                    if (matchingConnectionAttributes.get("oauth-client") != null &&
                            "server-custom".equals(connectionAttributes.get("oauth-client"))) {
                        matchingConnectionAttributes.put("oauth-client", "server-custom");
                    }
                }

                // merge the changes from the keychain retrieved from the client with the incoming keychain
                for (Map.Entry<String, String> entry : matchingConnectionAttributes.entrySet()) {
                    // Secret attributes are never overridden; the secret values from the client keychain stay as they are
                    String connectionAttributeKey = entry.getKey();
                    if (!ConnectionConstants.SECRET_ATTRIBUTE.contains(connectionAttributeKey)) {
                        connectionAttributes.put(entry.getKey(), entry.getValue());
                    }
                }

                // Each used connection is appended once, in the order of the document's connection
                // map.
                resultKeychain.appendConnection(connectionAttributes, valueAttributes);
            }
        }

        return resultKeychain;
    }

    /**
     * @param connectionId The connection ID from the LoomDoc
     * @param connectionFromLoomDoc The connection object from the LoomDoc
     * @param loomDoc The LoomDoc
     * @return a Map of the connection attributes from the LoomDoc connection (stripped)
     * @throws InvalidMaestroDocumentException when dbname attribute for sqlproxy connection cannot be found in LoadSqlProxy node
     */
    @Deprecated
    public static Map<String, String> getConnectionAttributesFromLoomDocConnection(
            String connectionId, DataConnection<?> connectionFromLoomDoc, LoomDoc loomDoc)
            throws InvalidMaestroDocumentException {
        // Create a map of the changes from the client provided connection attributes
        Map<String, String> connectionAttributes = new HashMap<>();

        // Attribute values are resolved against the document's parameters. A null result is
        // allowed and handled by the null checks below.
        Map<String, String> attrsFromConnection = connectionFromLoomDoc.getConnectionAttributes(loomDoc.getParameters());

        if (connectionFromLoomDoc instanceof SqlConnection) {
            SqlConnection sqlConnection = (SqlConnection) connectionFromLoomDoc;

            // For sqlproxy connections, take dbname from the LoadSqlProxy node using this connection
            if (attrsFromConnection != null && SQL_PROXY.equals(attrsFromConnection.get("class"))) {
                // The first LoadSqlProxy node for this connection that has a dbname wins. Matching
                // nodes without a dbname are skipped and the search goes on.
                boolean findDbName = false;
                for (Node node: loomDoc.getAllNodes().values()) {
                    if (node instanceof LoadSqlProxy) {
                        LoadSqlProxy loadSqlProxyNode = (LoadSqlProxy) node;
                        if (loadSqlProxyNode.getConnectionId().equals(connectionId)) {
                            Map<String, String> attrsFromNode = loadSqlProxyNode.getConnectionAttributes(loomDoc.getParameters());
                            if (attrsFromNode.containsKey("dbname")) {
                                connectionAttributes.put("dbname", attrsFromNode.get("dbname"));
                                findDbName = true;
                                break;
                            }
                        }
                    }
                }

                // Throws when no LoadSqlProxy node supplies a dbname, including when no node uses
                // this connection at all.
                if(!findDbName) {
                    String errorMsg = String.format("The attribute of dbname cannot be found for the connection %s", sqlConnection.getName());
                    throw new InvalidMaestroDocumentException(
                        new ServerStatusInfo(
                            new TableauErrorCode(971565903),
                            TableauErrorSource.Content,
                            TableauStatusCode.INVALID_ARGUMENT
                        ),
                        "InvalidMaestroDocumentExceptionMsg", new Object[]{errorMsg}
                    );
                }
            }

            // Record whether the connection is packaged
            connectionAttributes.put(IS_PACKAGED, Boolean.toString(sqlConnection.getIsPackaged()));
        }

        // make sure that the keychain connectionId matches the reference in the LoomDoc
        connectionAttributes.put("connectionId", connectionId);

        // Copy the attributes of the connection, skipping the ':' (secret) ones
        if (attrsFromConnection != null) {
            // Copied after connectionId, isPackaged and dbname, so a LoomDoc attribute with one of
            // those names overwrites the value set above.
            for (Map.Entry<String, String> connectionAttribute : attrsFromConnection.entrySet()) {
                // Keys starting with ':' are left out entirely. For example, ":password" is
                // dropped, while "username" is copied.
                if (!connectionAttribute.getKey().startsWith(":")) {
                    connectionAttributes.put(connectionAttribute.getKey(), connectionAttribute.getValue());
                }
            }
        }

        return connectionAttributes;
    }

    /**
     * @param keychain The keychain to merge the publish extract connections into
     * @param publishNodeIdsToServerUrl The mapping from the Publish Extract Data Source node id to the Output Server Url contained in data source.
     */
    public static void appendPublishExtractKeychain(Keychain keychain, @Nonnull Map<String, String> publishNodeIdsToServerUrl) {
        // A null or empty map leaves the keychain untouched.
        if (CollectionUtils.isEmpty(publishNodeIdsToServerUrl)) {
            return;
        }

        Keychain publishExtractKeychain = new Keychain();
        for (Map.Entry<String, String> nodeIdToServerUrl : publishNodeIdsToServerUrl.entrySet()) {
            // Each publish node becomes one tableau-server-site connection, keyed by the node id
            // and carrying that node's server URL.
            Map<String, String> connection = new HashMap<String, String>() {{
                put("connectionId", nodeIdToServerUrl.getKey());
                put("class", "tableau-server-site");
                put(PUBLISH_EXTRACT_SERVER_URL, nodeIdToServerUrl.getValue());
            }};

            Map<String, String> value = new HashMap<String, String>() {{
                // The value attributes hold a single empty placeholder entry, so they are never an
                // empty map.
                put(DUMMY_ATTR_NAME, "");
            }};

            publishExtractKeychain.appendConnection(connection, value);
        }

        // Mutates the caller's keychain. Nothing new is returned.
        keychain.mergeWith(publishExtractKeychain);
    }

    /**
     * @param svcUser               authenticated site user
     * @param connections           FlowConnections to examine for embedded-user-keychain
     * @param userId                ID of user working with this flow
     * @return                      Connections with the attributes from the merged keychain added
     */
    public List<FlowConnection> getConnectionMapForFlowDraft(
            IAuthenticatedUser svcUser,
            List<FlowConnection> connections,
            Integer userId)
    {
        // Build a keychain from the connections sent by the client
        String flowClientKeychain = createKeychainFromFlowConnections(connections, userId);

        // Validate keychain and/or retrieve additional oauth attributes
        String mergedKeychainString = m_keychainService.getKeychainForFlowKeychain(svcUser, flowClientKeychain);
        Keychain mergedKeychain = new Keychain(mergedKeychainString);
        Map<String, Map<String, String>> connectionIdToConnectionAttributesMap = FlowKeychainHelper.findConnectionMapFromKeychain(mergedKeychain);
        // Map fetched attrs back into the flowConnections to return to
        // client
        List<FlowConnection> resultFlowConnections = new ArrayList<>();
        for (FlowConnection connection : connections) {
            String connectionId = connection.getDocConnectionLuid();
            // A copy, so the caller's FlowConnection attributes are not modified.
            Map<String, String> resultConnectionAttrs = new HashMap<>(connection.getConnectionAttrs());
            // Attributes from the merged keychain override the client's attributes on the same
            // key. Secrets in the value attributes are included (see
            // translateKeychainItemToFlowConnectionParams).
            resultConnectionAttrs.putAll(connectionIdToConnectionAttributesMap.get(connectionId));
            FlowConnection resultFlowConnection = new FlowConnection.Builder()
                // Copy the stuff we got from FlowConnection in
                .setConnectionAttrs(resultConnectionAttrs)
                .setDocConnectionLuid(connectionId)
                .setEmbed(connection.getEmbed())
                .setName(connection.getName())
                .setOAuth(connection.getOAuth())
                .setPassword(connection.getPassword())
                .build();
            resultFlowConnections.add(resultFlowConnection);
        }
        return resultFlowConnections;
    }

    /**
     * Helper function for getting embedded-user-keychain connection attributes for Flows.
     * @param user      Requesting user for whom we want our attributes
     * @param keychainId embedded-user-keychain value from a Flows authentication call.
     * @return A FlowConnection holding the keychain connection attributes.
     */
    public FlowConnection getKeychainAttrs(IAuthenticatedUser user, Integer keychainId) {
        Map<String, String> keychainConnectionAttrs = m_keychainService.getUserKeychainConnectionAttributes(user, keychainId);
        // Not tied to any document connection, so the luid is empty.
        FlowConnection fc = new FlowConnection.Builder().setDocConnectionLuid("").setConnectionAttrs(keychainConnectionAttrs).build();
        return fc;
    }

    /**
     * Create a new Keychain from the FlowConnection objects incoming from the client.  This method will not
     * encrypt any secrets from those flow connections.
     *
     * @param connections FlowConnection objects which will need to be added to a Keychain object.
     * @param userId ID of the user stored with OAuth connections
     * @return keychain string
     */
    public String createKeychainFromFlowConnections(List<FlowConnection> connections, int userId) {
        // A null list is treated as empty and yields the string of an empty keychain.
        if (connections == null) {
            connections = Collections.emptyList();
        }

        Keychain kc = new Keychain();

        for (FlowConnection connection : connections) {

            // Secrets go into the value attributes, not the connection attributes
            Map<String, String> valueAttrs = new HashMap<>();

            Map<String, String> connAttrs = new HashMap<>();

            String authentication = connection.getConnectionAttrs().get("authentication");
            if (authentication != null) {
                connAttrs.put("authentication", authentication);
            }

            // ensure connectionId is populated
            connAttrs.put("connectionId", connection.getDocConnectionLuid());

            // This is when we use OAuth with keychains
            if (BooleanUtils.toBoolean(connection.getOAuth())) {
                // For OAuth the embedded keychain reference is the only value attribute. No
                // password or username is stored in it.
                valueAttrs.put("embedded-user-keychain", connection.getEmbed());

                connAttrs.put("class", connection.getConnectionAttrs().get("class"));

                // The username used to auth against the database server; fall back to the
                // connection attributes when the connection has no name
                String username = connection.getName();
                // Both null and "" count as missing, so the name falls back to the "username"
                // connection attribute. That attribute may itself be null.
                if (Strings.isNullOrEmpty(username)) {
                    username = connection.getConnectionAttrs().get("username");
                }
                connAttrs.put("username", username);

                String instanceUrl = connection.getConnectionAttrs().get("instanceurl");
                if (instanceUrl != null) {
                    connAttrs.put("instanceurl", instanceUrl);
                }

                String role = connection.getConnectionAttrs().get("role");
                if (role != null) {
                    connAttrs.put("role", role);
                }

                // Use the server-custom OAuth client for this user
                connAttrs.put("server-userid", String.valueOf(userId));
                // Every OAuth connection built here is tagged with this user's id and the
                // server-custom client, whatever the client sent.
                connAttrs.put("oauth-client", "server-custom");
            } else {
                // This is when we have just basic authentication (username/password)
                if (!Strings.isNullOrEmpty(connection.getPassword())) {
                    valueAttrs.put("password", connection.getPassword());
                }
                if (!Strings.isNullOrEmpty(connection.getName())) {
                    valueAttrs.put("username", connection.getName());
                }
            }

            kc.addConnection(new Keychain.KeychainItem(connAttrs, valueAttrs), false);
        }

        return kc.getString();
    }

    /**
     * @param keychain The Keychain to retrieve the map of Connection IDs to their
     *          corresponding FlowConnection parameters.
     * @return Map of ConnectionId -> (map from String -> String)
     */
    public static Map<String, Map<String, String>> findConnectionMapFromKeychain(Keychain keychain) {
        Map<String, Map<String, String>> result = new HashMap<>();
        // If two items share a connectionId, the later one replaces the earlier one. Items without
        // a connectionId are stored under the null key.
        for (Keychain.KeychainItem item : keychain.getConnections()) {
            Map<String, String> paramsForConnection = translateKeychainItemToFlowConnectionParams(item);
            result.put(paramsForConnection.get("connectionId"), paramsForConnection);
        }
        return result;
    }

    /**
     * Same as {@link #findConnectionMapFromKeychain(Keychain)}
     */
    public Map<String, Map<String, String>> findConnectionMapFromFlowKeychain(Keychain keychain) {
        return findConnectionMapFromKeychain(keychain);
    }

    /**
     * Given a full server URI possibly including a site, returns only the hostname/port portion.
     * @param originalUrl Any URL for Catalog/Vizql
     * @return The part of the URL before any "/#/site/" path
     */
    public static String parseHostnameFromServerUri(String originalUrl) {
        String[] serverUrlAndPossiblySitePath = originalUrl.split("/#/site/");
        return serverUrlAndPossiblySitePath[0];
    }

    /**
     * @param item The Keychain Item to be transformed into the Flow Connection params.
     * @return The map of Flow Connection parameters
     */
    private static Map<String, String> translateKeychainItemToFlowConnectionParams(Keychain.KeychainItem item) {
        if (item == null) {
            return new HashMap<>();
        }

        Map<String, String> result = new HashMap<>();
        // Value attributes are added after the connection attributes, so on a shared key the value
        // attribute wins.
        result.putAll(item.getConnectionAttributes());
        result.putAll(item.getValueAttributes());
        return result;
    }

    /**
     * Returns the connection Ids used in FlowDoc
     * @return Set of connection Ids used in FlowDoc
     */
    public static Set<String> getConnectionsUsedInFlow(LoomDoc loomDoc) {
        Set<String> usedConnectionIds = new HashSet<>();

        for (Node node: loomDoc.getAllNodes().values()) {
            // only nodes that reference a connection by its connectionId
            if (node instanceof InputNode) {
                // Only InputNode, WriteToDatabase and Salesforce prediction nodes contribute ids.
                // Every other node type is ignored.
                InputNode<?> inputNode = (InputNode)node;
                usedConnectionIds.add(inputNode.getConnectionId());
            } else  if (node instanceof WriteToDatabase) {
                WriteToDatabase inputNode = (WriteToDatabase)node;
                usedConnectionIds.add(inputNode.getConnectionId());
            } else if (node instanceof SuperPredictionNode) {
                SuperPredictionNode superNode = (SuperPredictionNode)node;
                // The action node of a SuperPredictionNode must be a PredictionNode. Any other
                // type throws a ClassCastException here.
                PredictionNode predictionNode = (PredictionNode)superNode.getActionNode();
                PredictionSettings settings = predictionNode.getPredictionSettings();

                if (settings instanceof SalesforcePredictionSettings) {
                    usedConnectionIds.add(((SalesforcePredictionSettings)settings).getConnectionId());
                }
            }
        }

        // Only keep referenced ids of connections that exist in the document's connections
        return Sets.intersection(usedConnectionIds, new HashSet<>(loomDoc.getConnectionIds()));
    }
}
