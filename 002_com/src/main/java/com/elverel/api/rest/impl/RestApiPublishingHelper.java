package com.elverel.api.rest.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.PublishingFileType;
import com.elverel.api.rest.util.PublishingResource;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.viewmodels.ConnectionCredentialsType;
import com.elverel.api.rest.viewmodels.ConnectionListType;
import com.elverel.api.rest.viewmodels.ConnectionType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.flows.PublishFlowParams;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A helper class for publishing tasks in the REST API.
 */
@Component
public class RestApiPublishingHelper {
    private final Logger m_logger = LoggerFactory.getLogger(RestApiPublishingHelper.class);
    private final IFileUploadService m_fileUploadService;

    @Autowired
    public RestApiPublishingHelper(IFileUploadService fileUploadService) {
        m_fileUploadService = fileUploadService;
    }

    /**
     * Get information about the file to be published, given the file as an attachment or a file upload ID.
     * @throws ResourceNotFoundRestException if a file for a given upload ID was not found
     */
    public PublishingResource getPublishingResource(IAuthenticatedUser authUser,
                                                    File file,
                                                    String originalFilename,
                                                    String uploadSessionId,
                                                    String fileType) {
        // A non-blank upload session ID takes precedence, so any attached file is ignored. Only
        // when it is null, empty or whitespace is the attached file used, and then the file and
        // original name must be present.
        if (!StringUtils.isBlank(uploadSessionId)) {
            m_logger.debug(String.format("Publishing with file upload '%s'", uploadSessionId));
            try {
                // validate that user has access to the resource (can throw ResourceNotFoundException)
                IFileUpload fileUpload = m_fileUploadService.findByOwnerAndUploadId(authUser, uploadSessionId);
                // The extension comes from the caller's file type, not from the stored upload, so
                // "tfl" gives ".tfl".
                return new PublishingResource(PublishingResource.PublishSource.FILE_UPLOAD,
                                              uploadSessionId,
                                              "." + fileType,
                                              fileUpload.getAbsolutePath().toString(),
                                              fileUpload.getFileSize());
            } catch (Exception e) {
                // Any failure here is reported as upload-not-found, with the cause kept, including
                // the path or size lookup. This covers an upload owned by a different user.
                throw new ResourceNotFoundRestException(
                        RestApiErrorResponseCode.FILE_UPLOAD_NOT_FOUND,
                        "errors.resource_not_found.detail.file_upload",
                        e,
                        uploadSessionId,
                        authUser.getUser().getLuid());
            }
        } else {
            m_logger.debug("Publishing with a file");
            PublishingResource.PublishSource source = PublishingResource.PublishSource.TABLEAU_FILE;
            // FilenameUtils takes only the text after the last dot, so "flow.tfl" gives ".tfl",
            // "a.b.gz" gives ".gz" and a name without a dot gives ".".
            return new PublishingResource(source,
                                          originalFilename,
                                          "." + FilenameUtils.getExtension(originalFilename),
                                          file.getAbsolutePath(),
                                          file.length());
        }
    }

    /**
     * Throws exceptions if the request payload is not entirely filled up
     *
     * @param payload Flow payload
     */
    public void verifyPublishFlowRequestPayload(TsRequest payload) {
        // The flow element is checked first so that reading its name cannot hit a null flow.
        if (payload.getFlow() == null) {
            throw new BadRequestRestException("No flow details were specified in the payload.",
                                              RestApiErrorResponseCode.MISSING_PUBLISH_FLOW_PAYLOAD,
                                              "errors.publishing.missing_flow_payload");
        } else if (payload.getFlow().getName() == null) {
            // Only a null name is rejected here; an empty string passes.
            throw new BadRequestRestException("No flow name was specified in the payload.",
                                              RestApiErrorResponseCode.MISSING_PUBLISH_FLOW_NAME,
                                              "errors.publishing.missing_flow_name");
        }
    }

    /**
     * Builds the PublishFlowParams for publishing a flow, either from the file embedded in the request
     * or from an upload session
     *
     * @param authUser             User requesting the action
     * @param requestPayload       Payload containing information about the flow to be published
     * @param options              Options for the flow publishing, with the upload session ID at the least
     * @param allowOverwrite       Whether published flow should overwrite existing flow with the same name
     * @param tempFile             File containing the flow embedded in the request
     * @param projectId            ID of the project to which the published flow should be added
     * @param locale               locale for the flow
     * @return PublishFlowParams
     */
    public PublishFlowParams processFlowPublishingParameters(IAuthenticatedUser authUser,
                                                             TsRequest requestPayload,
                                                             Map<String, String> options,
                                                             String allowOverwrite,
                                                             File tempFile,
                                                             int projectId,
                                                             Locale locale) {
        // uploaded file to publish the flow from
        String uploadSessionId = options.get("upload_session_id");

        String flowFileType = options.get("flow_file_type");
        // Parameters are validated before the upload lookup, so a bad combination fails before
        // touching the upload service.
        RestApiUtils.validatePublishingParameter(tempFile, uploadSessionId, flowFileType);
        PublishingResource publishingResource =
                getPublishingResource(authUser, tempFile, options.get("originalFilename"), uploadSessionId, flowFileType);

        // An unrecognised extension yields null, and it gets the same error as a known extension
        // of another content type.
        PublishingFileType publishingFileType = PublishingFileType.fromString(publishingResource.getExtension());

        if (publishingFileType == null || publishingFileType.getContentType() != ContentType.FLOW) {
            throw new BadRequestRestException(
                    String.format("Invalid file to publish as a flow: '%s'.", publishingResource
                            .getFilePath()),
                    RestApiErrorResponseCode.INVALID_FLOW_ATTACHMENT,
                    "errors.publishing.invalid_flow_attachment");
        }

        // A missing or blank value means no overwrite; any other text that is not a boolean is a
        // bad request.
        boolean bAllowOverwrite = getBooleanParameter("overwrite", allowOverwrite, false);

        ConnectionListType connections = requestPayload.getConnections();
        String keychain;
        // Without a connections element, the flow is published with an empty serialized keychain
        // rather than null.
        if (connections == null) {
            // if no connections details were passed in, we use a blank keychain
            keychain = new Keychain().getString();
        } else {
            keychain = createKeychainFromFlowConnections(connections.getConnection(), authUser.getUserId());
        }
        // Only the language part of the locale is passed on, so en_US becomes "en".
        return new PublishFlowParams(
                publishingResource.getFilePath(),
                projectId,
                requestPayload.getFlow().getName(),
                requestPayload.getFlow().getDescription(),
                bAllowOverwrite,
                locale.getLanguage(),
                keychain);
    }

    /**
     * Create a keychain using connection credentials and add it to the parameters
     *
     * @param parameters Parameters that should include connection credentials
     */

    public void addConnectionCredentials(Map<String, Object> parameters) {
        // The caller must store "connections" as a list of ConnectionType. If it is absent, the
        // flat username, password, embed and oauth entries are used instead.
        List<ConnectionType> connectionList = (List<ConnectionType>) parameters.get("connections");
        String keychain;
        if (connectionList == null) {
            String connectionUsername = (String) parameters.get("connectionUsername");
            String connectionPassword = (String) parameters.get("connectionPassword");
            boolean isEmbed = getBooleanParameter("embed", (String) parameters.get("embed"), false);
            // The first argument only names the parameter in the error message; the value is read
            // from "oauth".
            boolean isOAuth = getBooleanParameter("oAuth", (String) parameters.get("oauth"), false);
            keychain = createKeychainForRESTApi(connectionUsername, connectionPassword);
            if (isOAuth) {
                // The embed flag is written as "true" or "false", and the OAuth user is the same
                // connection username.
                parameters.put("embed_oauth_credential", BooleanUtils.toStringTrueFalse(isEmbed));
                parameters.put("oauth_username", connectionUsername);
            }
            // The keychain is discarded exactly when credentials are not embedded, so embed "true"
            // stores "false".
            parameters.put("discard_keychain", BooleanUtils.negate(isEmbed).toString());
        } else {
            // An empty list yields a null keychain, which is still stored below.
            keychain = createKeychainFromConnections(connectionList);
            // Order matters: the OAuth step may set discard_keychain first, and the non-OAuth step
            // then forces "true" or keeps an earlier "true".
            verifyAndAddParametersForEmbeddedOauthCreds(parameters, connectionList);
            verifyAndAddParametersForEmbeddedNonOauthCreds(parameters, connectionList);
        }
        parameters.put("credentials_keychain", keychain);
    }


    /**
     * Add parameters to the map based on oauth credentials in the connections list
     *
     * @param parameters     used when creating the data source
     * @param connectionList connection credentials coming from the payload
     */
    private void verifyAndAddParametersForEmbeddedOauthCreds(Map<String, Object> parameters,
                                                             List<ConnectionType> connectionList) {
        // This picks the first connection that has any oAuth attribute, including "false".
        Optional<ConnectionType> first = connectionList.stream()
                .filter(c -> c.getConnectionCredentials() != null
                        && c.getConnectionCredentials().getOAuth() != null)
                .findFirst();

        if (first.isPresent()) {
            ConnectionType connection = first.get();
            ConnectionCredentialsType credentials = connection.getConnectionCredentials();

            String embedded = credentials.getEmbed();
            // Boolean.valueOf counts only "true" in any case. Every other value, such as "false",
            // falls to the discard branch.
            if (Boolean.valueOf(credentials.getOAuth())) {
                // The embed text is copied as given and may be null.
                parameters.put("embed_oauth_credential", embedded);
                parameters.put("oauth_username", credentials.getName());
            } else {
                boolean isEmbed = Boolean.valueOf(embedded);
                parameters.put("discard_keychain", BooleanUtils.negate(isEmbed).toString());
            }
        }
    }

    /**
     * Add parameters to the map based on database credentials in the connections list
     *
     * @param parameters     used when creating the data source
     * @param connectionList connection details coming from the payload
     */
    private void verifyAndAddParametersForEmbeddedNonOauthCreds(Map<String, Object> parameters,
                                                                List<ConnectionType> connectionList) {
        // This finds a credential with no oAuth attribute whose embed value is not truthy. A null
        // embed counts as not embedded.
        Optional<ConnectionType> first = connectionList.stream()
                .filter(c -> c.getConnectionCredentials() != null
                        && c.getConnectionCredentials().getOAuth() == null
                        && !BooleanUtils.toBoolean(c.getConnectionCredentials().getEmbed()))
                .findFirst();

        if (first.isPresent()) {
            // if there's at least one
            parameters.put("discard_keychain", Boolean.TRUE.toString());
        } else {
            // all non-OAuth credentials are embedded; keep the keychain unless discarding was already requested
            String discardKeychainParam = parameters.getOrDefault("discard_keychain", Boolean.FALSE
                    .toString())
                    .toString();
            // An earlier "true", for example from the OAuth step, is never turned back to "false".
            boolean isDiscardKeychainAlreadySet = Boolean.valueOf(discardKeychainParam);
            if (!isDiscardKeychainAlreadySet) {
                parameters.put("discard_keychain", Boolean.FALSE.toString());
            }
        }
    }

    /**
     * Parse boolean parameter
     */
    public boolean getBooleanParameter(String key, String value, boolean defaultValue) {
        // Null, empty and whitespace-only values all take the default.
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }

        // A null result means the text was not recognised; the error names both the value and the
        // key.
        Boolean booleanValue = RestApiUtils.parseBooleanParameter(value);
        if (booleanValue == null) {
            throw new BadRequestRestException(
                    String.format("'%s' is not a boolean value.", value),
                    RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                    "errors.bad_request.detail.invalid_boolean_parameter",
                    value,
                    key);
        }
        return booleanValue;
    }


    /**
     * Extract the datasource information from a workbook
     *
     * @param twbPath  absolute path to the workbook
     * @return datasource information
     */
    public List<Map<String, String>> extractKeychainAttrsList(String twbPath) {
        // Only TableauException is converted, with a fixed error code; other exceptions pass
        // through unchanged.
        try {
            List<DatasourceInfo> datasourceInfoList =
                    DatasourceInfoUtils.extractDatasourceInfoFromWorkbookFile(new File(twbPath));
            List<Map<String, String>> keychainAttrsList = DatasourceInfoUtils.getKeychains(datasourceInfoList);
            return keychainAttrsList;

        } catch (TableauException exc) {
            throw TableauExceptionUtils.toNativeException(exc,
                                                          new TableauErrorCode(1019031231));
        }
    }


    /**
     * Add connection credentials from the request payload to the given list of connections extracted from the workbook
     *
     * @param keychainAttrsList connection attributes coming from the workbook
     * @param connectionList    connection credentials coming from the payload
     * @return Keychain Attributes keyed by server address, or by database class for OAuth connections
     */
    public Map<String, KeychainAttributes> extractConnectionsFromOriginalRequest(
            List<Map<String, String>> keychainAttrsList, ConnectionListType connectionList) {
        // Non-OAuth credentials are keyed by server address and OAuth ones by database class. A
        // later connection with the same key replaces an earlier one, and a null address or class
        // becomes the single null key.
        Map<String, KeychainAttributes> connectionsResult = new HashMap<>();
        List<Map<String, String>> connectionsFromKeychain = getConnections(keychainAttrsList);
        for (ConnectionType currentConnection : connectionList.getConnection()) {
            KeychainAttributes creds = null;
            // Null entries in the payload list are skipped.
            if (currentConnection != null) {
                ConnectionCredentialsType credentials = currentConnection.getConnectionCredentials();
                // ImmutableMap.Builder rejects null values, hence every put below is guarded.
                ImmutableMap.Builder<String, String> builder = new ImmutableMap.Builder<>();
                if (currentConnection.getServerAddress() != null) {
                    builder.put("serverAddress", currentConnection.getServerAddress());
                }
                if (currentConnection.getServerPort() != null) {
                    builder.put("port", currentConnection.getServerPort().toString());
                }
                if (credentials.getName() != null) {
                    builder.put("name", credentials.getName());
                }
                if (credentials.getPassword() != null) {
                    builder.put("password", credentials.getPassword());
                }
                if (credentials.getOAuth() != null) {
                    builder.put("oauth", credentials.getOAuth());
                }
                if (currentConnection.getDbClass() != null) {
                    builder.put("class", currentConnection.getDbClass());
                }
                Map<String, String> connection = builder.build();
                // matchConnections returns null when no workbook connection fits, and that null is
                // passed on as is.
                creds = new KeychainAttributes(matchConnections(connectionsFromKeychain, connection),
                                               credentials.getName(), credentials.getPassword(), "auth", "",
                                               Boolean.parseBoolean(credentials.getEmbed()));
                // The key depends on whether an oauth attribute is present, not on its value, so
                // oauth "false" is still keyed by class.
                if (connection.get("oauth") == null) {
                    connectionsResult.put(currentConnection.getServerAddress(), creds);
                } else {
                    connectionsResult.put(currentConnection.getDbClass(), creds);
                }
            }
        }

        return connectionsResult;
    }

    /**
     * Create a keychain from the connections in the payload
     *
     * @param connections list of connections containing connection credentials
     */
    @VisibleForTesting
    String createKeychainFromFlowConnections(List<ConnectionType> connections, int userId) {
        // Each payload connection adds one item tagged with its connection ID, in list order.
        Keychain kc = new Keychain();
        for (ConnectionType connection : connections) {
            ConnectionCredentialsType credentials = connection.getConnectionCredentials();
            Map<String, String> connAttrs = new HashMap<>();
            Map<String, String> valueAttrs = new HashMap<>();
            connAttrs.put("connectionId", connection.getId());

            // A null or non-truthy oAuth value takes the username and password path.
            if (BooleanUtils.toBoolean(credentials.getOAuth())) {
                connAttrs.put("username", credentials.getName());
                connAttrs.put("oauth-client", "server-custom");
                // The user ID is written in decimal, so 42 becomes "42".
                connAttrs.put("server-userid", String.valueOf(userId));
                connAttrs.put("authentication", "oauth");
                // The embed text is stored as given and may be null.
                valueAttrs.put("embedded-user-keychain", credentials.getEmbed());
            } else {
                if (credentials.getPassword() != null) {
                    valueAttrs.put("password", connection.getConnectionCredentials().getPassword());
                }
                if (credentials.getName() != null) {
                    valueAttrs.put("username", connection.getConnectionCredentials().getName());
                }
            }
            kc.addConnection(new Keychain.KeychainItem(connAttrs, valueAttrs), false);
        }
        return kc.getString();
    }


    /**
     * Build a keychain from the connection credentials passed to the payload
     *
     * @return A serialized keychain containing connection name/password information.
     */
    private String createKeychainFromConnections(List<ConnectionType> connections) {
        // Each call appends to the keychain returned by the previous one, starting from null. An
        // empty list therefore returns null, and a connection without a username adds nothing.
        String keychain = null;
        for (ConnectionType connection : connections) {
            keychain = createKeychainForRESTApi(keychain, connection.getServerAddress(), connection
                    .getConnectionCredentials().getName(), connection.getConnectionCredentials()
                    .getPassword());
        }
        return keychain;
    }

    /**
     * Each workbook attribute map is reduced to these six keys, dropping absent ones, because
     * ImmutableMap rejects nulls. Output keeps input order with one map per input, which may be
     * empty.
     */
    private List<Map<String, String>> getConnections(List<Map<String, String>> keychainAttrsList) {
        List<Map<String, String>> connections = new LinkedList<>();
        List<String> attrs = ImmutableList.of("class", "dbname", "port", "server", "username", "service");

        for (Map<String, String> connectionAttributes : keychainAttrsList) {
            ImmutableMap.Builder<String, String> connectionsMapBuilder = ImmutableMap.builder();
            for (String attr : attrs) {
                String value = connectionAttributes.get(attr);
                if (value != null) {
                    connectionsMapBuilder.put(attr, value);
                }
            }
            connections.add(connectionsMapBuilder.build());
        }
        return connections;
    }

    /**
     * Find a datasource's connection attributes that are similar to the one from the payload
     *
     * @param connections common custom connections
     * @param connection connection credentials from payload
     * @return the corresponding connection attributes, or null if no match was found
     */
    private Map<String, String> matchConnections(List<Map<String, String>> connections, Map<String, String>
            connection) {
        // A server-address match always wins over a class match.
        Map<String, String> matchedConnection = matchConnectionsBasedOnServerAddress(connections, connection);
        if (matchedConnection == null) {
            matchedConnection = matchConnectionsBasedOnClass(connections, connection);
        }
        return matchedConnection;
    }

    /**
     * Match connections based on database class and username
     *
     * @param connections list of connections
     * @param connection  connection to match
     * @return first matching connection, null if no match was found
     */
    private Map<String, String> matchConnectionsBasedOnClass(List<Map<String, String>> connections,
                                                             Map<String, String> connection) {
        String credName = connection.get("name");
        // Usernames match case-insensitively, and null matches only null. A workbook entry without
        // a username never matches a named credential.
        return connections.stream()
                .filter(c -> c.get("class").equalsIgnoreCase(connection.get("class"))
                        && (c.get("username") == null ? credName == null : c.get("username")
                        .equalsIgnoreCase(credName)))
                .findFirst().orElse(null);
    }

    /**
     * Match connections based on server address and username
     *
     * @param connections list of connections
     * @param connection  connection to match
     * @return first matching connection, null if no match was found
     */
    private Map<String, String> matchConnectionsBasedOnServerAddress(List<Map<String, String>> connections,
                                                                     Map<String, String> connection) {

        String credName = connection.get("name");
        // Entries without a server are skipped. The server must equal the payload address exactly,
        // including case.
        return connections.stream().filter(c -> c.get("server") != null)
                .filter(c -> c.get("server").equals(connection.get("serverAddress"))
                        && (c.get("username") == null ? credName == null : c.get("username")
                        .equalsIgnoreCase(credName))).findFirst().orElse(null);
    }


    /**
     * Build a new serialized keychain holding the given credentials
     *
     * @param username Username
     * @param password Password
     * @return A serialized keychain
     */
    @VisibleForTesting
    static String createKeychainForRESTApi(String username, String password) {
        // This starts from no existing keychain and records no server.
        return createKeychainForRESTApi(null, null, username, password);
    }

    /**
     * Append the given credentials to a keychain; nothing is appended when the username is null
     *
     * @param keychain Keychain
     * @param server   Server
     * @param username Username
     * @param password Password
     * @return A serialized keychain
     */
    @VisibleForTesting
    static String createKeychainForRESTApi(String keychain, String server, String username, String password) {
        // The keychain may be null here: the two-argument overload passes null, and so does the
        // first iteration in createKeychainFromConnections.
        Keychain kc = new Keychain(keychain);
        Map<String, String> connAttrs = new HashMap<>();
        Map<String, String> valueAttrs = new HashMap<>();

        if (password != null) {
            valueAttrs.put("password", password);
        }
        if (server != null) {
            connAttrs.put("server", server);
        }
        // Without a username nothing is appended and the password is dropped; the incoming
        // keychain is reserialized unchanged.
        if (username != null) {
            connAttrs.put("username", username);
            kc.appendConnection(connAttrs, valueAttrs);
        }
        return kc.getString();
    }
}
