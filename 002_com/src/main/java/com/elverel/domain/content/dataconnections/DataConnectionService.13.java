package com.elverel.domain.content.dataconnections;
import com.google.common.base.Strings;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Connection updates for published resources. Each IUpdateConnections implementation supplies the
 * per-connection keychain edit and the per-resource repository-file edit.
 */
@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider {

    private Logger m_logger = LoggerFactory.getLogger(DataConnectionService.class);
    private final IKeychainService m_keychainService;

    /**
     * beginResource starts each resource and resets any per-resource state. continueOnFailure
     * tells the caller whether to go on after one resource fails.
     */
    public interface IUpdateConnections {
        boolean continueOnFailure();
        void beginResource();
        void updateKeychainAndDataConnection(Keychain kc,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc);
        void updateRepositoryFile(IAuthenticatedUser user, IPublishedResource resource, List<String> dataConnectionIdentifiers);
        void flushOAuthKeychainUsage(IAuthenticatedUser user, IPublishedResource resource,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc);
    }

    private class UpdateConnectionsExternal implements IUpdateConnections {

        private String m_server;
        private String m_port;
        private String m_username;
        private Boolean m_embedPassword;
        private String m_password;
        private boolean m_continueOnFailure;
        /**
         * Reset in beginResource and set by any OAuth connection in the current resource. The
         * repository edit reads it, so it must not carry over between resources.
         */
        private boolean m_anyOAuthConnection;
        private Boolean m_usingRemoteQueryAgent;
        private Boolean m_queryTaggingEnabled;

        UpdateConnectionsExternal(String server, String port, String username, Boolean embedPassword,
                String password, boolean continueOnFailure, Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
            this.m_server = server;
            this.m_port = port;
            this.m_username = username;
            this.m_embedPassword = embedPassword;
            this.m_password = password;
            this.m_continueOnFailure = continueOnFailure;
            this.m_usingRemoteQueryAgent = usingRemoteQueryAgent;
            this.m_queryTaggingEnabled = queryTaggingEnabled;
        }

        public boolean continueOnFailure(){
            return this.m_continueOnFailure;
        }

        public void beginResource(){
            this.m_anyOAuthConnection = false;
        }

        public void updateKeychainAndDataConnection(Keychain kc,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc){
            // Non-editable classes are rejected before the keychain or data connection is touched,
            // so nothing is half-applied for that connection.
            if (ConnectionConstants.NON_EDITABLE_CLASSES.contains(dc.getDBClass())) {
                throw new InvalidParameterException(DataConnectionErrorCode.UPDATE_CONNECTIONS_NOT_EDITABLE_DBCLASS, "dbclass: " + dc.getDBClass() + " is not editable");
            }
            // Flow connections are matched in the keychain by their name, so a null name is
            // rejected. Other owners are matched by their keychain connection attributes.
            if (dc.getOwnerType() == IDataConnection.OwnerType.Flow) {
                String identifier = dc.getName();
                if (identifier == null) {
                    throw new InvalidParameterException(DataConnectionErrorCode.UPDATE_CONNECTIONS_MISSING_UNIQUE_IDENTIFIER,
                            "Data connection " + dc.getId() + " missing unique identifier.");
                }
                kc.editConnectionExternal(identifier, m_server, m_port, m_username, m_embedPassword, m_password);
            } else {
                Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
                kc.editConnectionExternal(dcKeychainAttrs, m_server, m_port, m_username, m_embedPassword, m_password);
            }

            updateDataConnectionExternal(dc, m_server, m_port, m_username, m_embedPassword, m_password, m_usingRemoteQueryAgent, m_queryTaggingEnabled);
            // Checked after the update so that the flag reflects the connection's authentication
            // as stored on dc.
            if(isConnectionOAuth(dc.getDBClass(), dc.getAuthentication()))
                this.m_anyOAuthConnection = true;
        }

        public void updateRepositoryFile(IAuthenticatedUser user, IPublishedResource resource,
                                         List<String> dataConnectionIdentifiers){
            Map<String, String> changedAttrs = getChangedAttrsMap(
                    m_server, m_port, m_username, m_anyOAuthConnection, m_usingRemoteQueryAgent, m_queryTaggingEnabled);

            // The guard keeps the format strings and toString calls from being built when debug
            // logging is off.
            if(m_logger.isDebugEnabled()) {
                m_logger.debug(String.format("EditDataConnection repository: %s '%s': %s",
                        resource.getResourceType().toString(), resource.getName(),
                        dataConnectionIdentifiers.toString()));
                m_logger.debug("EditDataConnection changed_attributes: " + changedAttrs.toString());
            }

            // An empty map means there is nothing to write, so the repository file is not opened.
            if( !changedAttrs.isEmpty() ) {
                try {
                    editConnectionInRepositoryExternal(user, resource, dataConnectionIdentifiers, changedAttrs);
                } catch (IllegalStateException ise) {
                    m_logger.debug("The server was not in the proper state to modify the connection", ise);
                }
            }
        }

        @Override
        public void flushOAuthKeychainUsage(IAuthenticatedUser user, IPublishedResource resource,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc) {
            // Implementation not needed for external data connections
            // no op
        }
    }

    private class UpdateConnectionsOAuth implements IUpdateConnections {

        private String m_serverUserId;
        private String m_username;

        UpdateConnectionsOAuth(IAuthenticatedUser user, IKeychainEntry keychainEntry){
            // Both fields stay null when no keychain entry is given, and the user is read only
            // when an entry exists.
            this.m_serverUserId = (keychainEntry != null) ? String.valueOf(user.getUserId()) : null;
            this.m_username = (keychainEntry != null) ? keychainEntry.getUsername() : null;
        }

        public boolean continueOnFailure(){
            // Always true, so the caller moves on to the remaining resources after a failure.
            return true;
        }

        /**
         * No per-resource state to reset.
         */
        public void beginResource(){ }

        public void updateKeychainAndDataConnection(Keychain kc,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc){
            Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
            kc.editConnectionCustomOAuth(dcKeychainAttrs, m_serverUserId, m_username);
            updateDataConnectionCustomOAuth(dc, m_serverUserId, m_username);
        }

        public void updateRepositoryFile(IAuthenticatedUser user, IPublishedResource resource,
                                         List<String> dataConnectionNames){
            if(m_logger.isDebugEnabled()){
                m_logger.debug(String.format("EditDataConnection repository: %s '%s': %s",
                        resource.getResourceType().toString(), resource.getName(),
                        dataConnectionNames.toString()));
                m_logger.debug("EditDataConnection username: " + m_username );
            }
            editConnectionInRepositoryCustomOAuth(resource, dataConnectionNames, m_username);
        }

        public void flushOAuthKeychainUsage(IAuthenticatedUser user, IPublishedResource resource,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc){
            // in case of oauth, one keychain entry is used by multiple connections,
            // so its usage is removed from the resource
            IKeychainService.ResourceType keychainResourceType;
            IPublishedResource.Type publishedResourceType = resource.getResourceType();
            // Only datasources and workbooks map to a keychain resource type. Any other type
            // returns without removing usage.
            if (publishedResourceType == IPublishedResource.Type.Datasource) {
                keychainResourceType = IKeychainService.ResourceType.DATASOURCE;
            } else if (publishedResourceType == IPublishedResource.Type.Workbook) {
                keychainResourceType = IKeychainService.ResourceType.WORKBOOK;
            } else {
                // unknown resource type, nothing to do here
                return;
            }

            Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
            // With null attributes, dsClass is "" and the else branch removes all usage. The get
            // calls on dcKeychainAttrs therefore run only when the map is non-null.
            String dsClass = dcKeychainAttrs != null ? dcKeychainAttrs.get("class") : "";
            if (!Strings.isNullOrEmpty(dsClass)) {
                m_keychainService.removeUsageByDbClassAndInstanceUrlAndRole(resource.getId(), keychainResourceType,
                        dsClass, dcKeychainAttrs.get("instanceurl"), dcKeychainAttrs.get("role"));
            } else {
                // if dbclass is null or empty,
                // we cannot match oauth keychain entry so delete all
                m_keychainService.removeKeychainEntryUsageFromResource(resource.getId(), keychainResourceType);
            }
        }
    }
}
