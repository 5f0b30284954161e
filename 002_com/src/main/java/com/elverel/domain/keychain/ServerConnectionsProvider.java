/*
 * Fills keychain connection items with gateway host and port so that dataserver and Web Data
 * Connector connections point at each gateway found by service discovery. Each public add method
 * builds a JoinPoint from a static part prepared once in the static initializer and passes a
 * closure to StructuredLoggerAspect.runWithLogging; the closure's run method calls the matching
 * static body method with the captured provider. postInitialization must run before the dataserver
 * body, because that body reads the config attributes it stores in the shared builder. The
 * saved-credentials method stands alone and marks the same dataserver items that the three
 * DATASERVER patterns select.
 */
package com.elverel.domain.keychain;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.domain.keychain.dao.IKeychainEntryDao;
import com.elverel.keychain.Keychain;
import com.elverel.keychain.Keychain.KeychainItem;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.utils.logging.StructuredLoggerAspect;
import com.elverel.utils.logging.StructuredLogging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.PostConstruct;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** This class provides the server connections for a keychain */
@Component
class ServerConnectionsProvider {

    /**
     * Attribute patterns passed to KeychainItem.matches to select dataserver items: a
     * local-dataserver item, or a sqlproxy item over http or https. DATASERVER_LOCAL is also the
     * key for replacing or appending the generated local-dataserver entries.
     */
    static final Map<String, String> DATASERVER_LOCAL = ImmutableMap.of("local-dataserver", "true");
    static final Map<String, String> DATASERVER_HTTP = ImmutableMap.of("class", "sqlproxy", "channel", "http");
    static final Map<String, String> DATASERVER_HTTPS = ImmutableMap.of("class", "sqlproxy", "channel", "https");

    /**
     * Pattern for Web Data Connector items; only items that match it receive gateway server, port,
     * path and channel in the WDC body.
     */
    static final Map<String, String> WEBDATACONNECTOR_LOCAL = ImmutableMap.of("local-wdc", "true",
        "class", "webdata-direct");

    /**
     * Join point descriptions built once when the class loads and reused on every call; each one
     * names the public method whose body the aspect wraps.
     */
    private static JoinPoint.StaticPart s_dataServerStaticPart;
    private static JoinPoint.StaticPart s_webDataConnectorStaticPart;

    static {
        // join point descriptions used by the structured logging aspect
        Factory factory = new Factory("ServerConnectionsProvider.java", ServerConnectionsProvider.class);
        s_dataServerStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addDataServerConnAttrsToKeyChain",
                "com.elverel.domain.keychain.ServerConnectionsProvider",
                "com.elverel.keychain.Keychain:java.lang.Integer", "kc:viewerId", "", "void"), 90);
        s_webDataConnectorStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addWebDataConnectorConnAttrsToKeyChain",
                "com.elverel.domain.keychain.ServerConnectionsProvider",
                "com.elverel.keychain.Keychain", "kc", "", "void"), 220);
    }

    private final IAppConfig m_app;
    private final ServiceDiscoveryClient m_discoveryClient;
    /**
     * Filled once by postInitialization with directory, class and channel from app config; each
     * dataserver call builds a map from it. A second postInitialization call would add duplicate
     * keys, and ImmutableMap.Builder.build rejects duplicate keys.
     */
    private final Builder<String, String> m_dataServerValueAttributes = ImmutableMap.builder();

    private final Logger m_logger;

    private static final String WEBDATACONNECTOR_LOCAL_PATH = "/webdataconnectors/";

    @Autowired
    public ServerConnectionsProvider(IAppConfig app, ServiceDiscoveryClient discoveryClient) {
        m_logger = LoggerFactory.getLogger(getClass());
        m_app = app;
        m_discoveryClient = discoveryClient;
    }

    /**
     * Runs after Spring has injected m_app; a null config value would be rejected by the builder's
     * put.
     */
    @PostConstruct
    @VisibleForTesting
    public void postInitialization() {
        /*  Initialize all app config based data server value attributes */
        m_dataServerValueAttributes.put("directory", m_app.getString("vizqlserver.dataserver.connection.directory"));
        m_dataServerValueAttributes.put("class", m_app.getString("vizqlserver.dataserver.connection.class"));
        m_dataServerValueAttributes.put("channel", m_app.getString("vizqlserver.dataserver.connection.channel"));
    }

    /**
     * Adds connection attributes to support the gateway connections to the
     * provided keychain.
     * <ul>
     *  <li>Gateway as sqlproxy</li>
     *  <li>Gateway as local-dataserver</li>
     * </ul>
     */
    @StructuredLogging("ServerConnectionsProvider.addDataServerConnAttrsToKeyChain")
    public void addDataServerConnAttrsToKeyChain(Keychain kc, Integer viewerId) {
        // run the body through the structured logging aspect
        JoinPoint point = Factory.makeJP(s_dataServerStaticPart, this, this, kc, viewerId);
        // The closure state holds this provider, the keychain, viewerId and the join point, in the
        // order AddDataServerConnAttrsClosure reads them.
        StructuredLoggerAspect aspect = StructuredLoggerAspect.aspectOf();
        aspect.runWithLogging(new AddDataServerConnAttrsClosure(new Object[] {this, kc, viewerId, point})
                .linkClosureAndJoinPoint(69648));
    }

    /**
     * Config attributes are written first and then server and port, so a config entry with either
     * of those names is overwritten by the gateway value. The viewer id comes from the argument
     * when one is given; otherwise a non-empty server-userid is copied into server-viewerid, and
     * with neither the item keeps any server-viewerid it already had.
     */
    private void addDataServerConnAttrsToKeyChainConn(Keychain.KeychainItem connection, Integer viewerId, Map<String, String> dsVal, String server, String port) {
        for (Entry<String, String> entry : dsVal.entrySet()) {
            connection.setValueAttribute(entry.getKey(), entry.getValue());
        }
        connection.setValueAttribute("server", server);
        connection.setValueAttribute("port", port);

        if (viewerId != null) {
            connection.setValueAttribute("server-viewerid", viewerId.toString());
        } else {
            final String userId = connection.getValueAttribute("server-userid");
            if (!Strings.isNullOrEmpty(userId))
            {
                connection.setValueAttribute("server-viewerid", userId);
            }
        }

    }

    /**
     * Adds a saved-credentials-viewerid connection attribute to the existing dataserver
     * connection items in the provided keychain if the identified viewer has saved credentials.
     */
    public void addDataServerSavedCredentialsAttrsToKeyChain(IKeychainEntryDao keychainEntryDao, Keychain kc, Integer viewerId ) {
        // A null viewer id gives nothing to look up, so the keychain is left unchanged.
        if (viewerId == null) {
            return;
        }

        // The DAO is queried at most once, on the first matching dataserver item. If that user has
        // no saved credentials the method returns before any item is changed, and a keychain with
        // no matching items never reaches the DAO.
        boolean checkedForSavedCredentials = false;
        List<KeychainItem> kcConnCopy = new ArrayList<>(kc.getConnections());

        for (KeychainItem origConnection : kcConnCopy) {
            if ( origConnection.matches(DATASERVER_LOCAL) || origConnection.matches(DATASERVER_HTTP) || origConnection.matches(DATASERVER_HTTPS)) {
                if (!checkedForSavedCredentials) {
                    checkedForSavedCredentials = keychainEntryDao.userHasSavedCredentials(viewerId);
                    if (!checkedForSavedCredentials) {
                        return;
                    }
                    m_logger.info("inserted saved-credentials-viewerid into keychain for viewerId {}", viewerId.toString());
                }
                // Every matching item, the first one included, gets the viewer id as
                // saved-credentials-viewerid; other items are skipped.
                origConnection.setValueAttribute("saved-credentials-viewerid", viewerId.toString());
            }
        }
    }

    /**
     * Adds connection attributes to support the Web Data Connector gateway connections.
     */
    @StructuredLogging("ServerConnectionsProvider.addWebDataConnectorConnAttrsToKeyChain")
    public void addWebDataConnectorConnAttrsToKeyChain(Keychain kc) {
        // run the body through the structured logging aspect
        JoinPoint point = Factory.makeJP(s_webDataConnectorStaticPart, this, this, kc);
        // The closure state holds this provider, the keychain and the join point, in the order
        // AddWebDataConnectorConnAttrsClosure reads them.
        StructuredLoggerAspect aspect = StructuredLoggerAspect.aspectOf();
        aspect.runWithLogging(new AddWebDataConnectorConnAttrsClosure(new Object[] {this, kc, point})
                .linkClosureAndJoinPoint(69648));
    }

    /**
     * Prefers the PRIMARY port and otherwise uses the port named staticPrimary; for example, no
     * PRIMARY port and staticPrimary 8443 give "8443".
     */
    private String getPortString(ServiceInstanceInfo serviceInstance) {
        Integer intPort = serviceInstance.getPort(StandardPort.PRIMARY);
        if (intPort != null) {
            return intPort.toString();
        }
        intPort = serviceInstance.getPort("staticPrimary");
        return intPort.toString();
    }

    /** Body of addDataServerConnAttrsToKeyChain, run by the structured logging aspect */
    static final void addDataServerConnAttrsToKeyChainBody(ServerConnectionsProvider provider, Keychain kc, Integer viewerId, JoinPoint point) {

        // Copied into a mutable map because viewer id, empty credentials and per-gateway server
        // and port are added to it below.
        final Map<String, String> dsVal = new HashMap<>(provider.m_dataServerValueAttributes.build());

        // The gateway list drives both loops: when it is empty, no item is changed or added, and
        // the log reports 0 added for 0 gateways.
        List<ServiceInstanceInfo> gateways = provider.m_discoveryClient.findInstances("gateway");
        // Taken before any change so that the log line can report how many items were added.
        final int initialConnectionsCount = kc.getConnections().size();

        /*
         * Update the existing dataserver keychain items for each gateway before adding
         * the dsVal keychain item.
         * It is necessary to copy the connections, since we will be updating the list
         * during this iteration.
         */
        List<KeychainItem> kcConnCopy = new ArrayList<>(kc.getConnections());

        // the first gateway updates the item in place, further gateways add copies
        for (KeychainItem origConnection : kcConnCopy) {
            if ( origConnection.matches(DATASERVER_LOCAL) || origConnection.matches(DATASERVER_HTTP) || origConnection.matches(DATASERVER_HTTPS)) {
                boolean first = true;
                for (ServiceInstanceInfo gatewayInstance : gateways) {
                    // With N gateways, each matching item becomes N items. The original takes the
                    // first gateway, and copies of it, already updated, take the rest. Example:
                    // gateways g1:80 and g2:81 with one https sqlproxy item leave the item at
                    // g1:80 and add a copy at g2:81.
                    final KeychainItem connection = first ? origConnection : new KeychainItem(origConnection);
                    provider.addDataServerConnAttrsToKeyChainConn(connection, viewerId, dsVal, gatewayInstance.getHost(), provider.getPortString(gatewayInstance));

                    if (!first) {
                        // Only copies are added; the original is already in the keychain.
                        kc.addConnection(connection, false);
                    }

                    first = false;
                }
            }
        }

        // From here on, dsVal is the template for the generated local-dataserver entries, carrying
        // the viewer id when one is present.
        if (viewerId != null) {
            dsVal.put("server-viewerid", viewerId.toString());
        }

        // Each generated entry carries empty username, password and federated-keychain values.
        dsVal.put("username", "");
        dsVal.put("password", "");
        dsVal.put("federated-keychain", "");

        // Add the local-dataserver connection for each gateway; this is always added,
        // the first one replacing an existing local-dataserver connection
        boolean first = true;
        for (ServiceInstanceInfo gatewayInstance : gateways ) {
            // One dsVal map serves every gateway; each pass overwrites only server and port.
            dsVal.put("server", gatewayInstance.getHost());
            dsVal.put("port", provider.getPortString(gatewayInstance));

            // The first gateway replaces an item matching DATASERVER_LOCAL, or appends one if
            // there is none, and later gateways always append. Example: three gateways and no
            // existing local-dataserver item give three appended entries.
            if (first) {
                kc.replaceOrAppendConnection(DATASERVER_LOCAL, dsVal);
                first = false;
            } else {
                kc.appendConnection(DATASERVER_LOCAL, dsVal);
            }
        }

        final int connectionsTotal = kc.getConnections().size();
        // Counts the items added by both loops, the gateway copies and the appended
        // local-dataserver entries.
        final int connectionsAdded = connectionsTotal - initialConnectionsCount;
        provider.m_logger.info(String.format("Added %d dataserver keychain entries for %d gateways; total: %d", connectionsAdded, gateways.size(), connectionsTotal));
    }

    /**
     * Applies the same per-gateway duplication as the dataserver body to WDC items, but creates no
     * new entries; items that do not match WEBDATACONNECTOR_LOCAL, and every item when there are
     * no gateways, are left unchanged.
     */
    static final void addWebDataConnectorConnAttrsToKeyChainBody(ServerConnectionsProvider provider, Keychain kc, JoinPoint point) {

        List<ServiceInstanceInfo> gateways = provider.m_discoveryClient.findInstances("gateway");

        // Refresh is enabled only when both webdataconnector.enabled and
        // webdataconnector.refresh.enabled are true; the resulting string goes into every updated
        // item.
        String refreshEnabled = "true";
        if (!provider.m_app.getBool("webdataconnector.enabled") || !provider.m_app.getBool("webdataconnector.refresh.enabled")) {
            refreshEnabled = "false";
        }

        /*
         * Update the existing WDC keychain items for each gateway.
         * It is necessary to copy the connections, since we will be updating the list during
         * this iteration.
         */
        List<KeychainItem> kcConnCopy = new ArrayList<>(kc.getConnections());

        for (KeychainItem origConnection : kcConnCopy) {
            if (origConnection.matches(WEBDATACONNECTOR_LOCAL)) {
                boolean first = true;
                for (ServiceInstanceInfo gatewayInstance : gateways) {
                    // As in the dataserver body, the original takes the first gateway and copies
                    // of it, already updated, take each later gateway.
                    final KeychainItem connection = first ? origConnection : new KeychainItem(origConnection);
                    connection.setValueAttribute("server", gatewayInstance.getHost());
                    connection.setValueAttribute("port", provider.getPortString(gatewayInstance));
                    // Every updated item uses http and the fixed /webdataconnectors/ path on its
                    // gateway's host and port.
                    connection.setValueAttribute("path", ServerConnectionsProvider.WEBDATACONNECTOR_LOCAL_PATH);
                    connection.setValueAttribute("channel", "http");
                    connection.setValueAttribute("webdataconnector_refresh_enabled", refreshEnabled);

                    if (!first) {
                        // Only copies are added; the original stays where it is in the keychain.
                        kc.addConnection(connection, false);
                    }

                    first = false;
                }
            }
        }
    }
}
