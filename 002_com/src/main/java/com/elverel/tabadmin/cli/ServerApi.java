package com.elverel.tabadmin.cli;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;
import com.elverel.certificates.SSLUtils;
import com.elverel.commandline.commons.BadCookieException;
import com.elverel.service.Services;
import com.elverel.tabadmin.AuthenticationException;
import com.elverel.tabadmin.ConnectionException;
import com.elverel.tabadmin.RequestTimeoutException;
import com.elverel.tabadmin.TabadminServerException;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.BootstrapType;
import com.elverel.tabadmin.webapp.viewmodels.ExternalRepositorySettingsType;
import com.elverel.tabadmin.webapp.viewmodels.ExternalRepositoryValidationResultType;
import com.elverel.tabadmin.webapp.viewmodels.ExternalServiceListType;
import com.elverel.tabadmin.webapp.viewmodels.InitializationStateType;
import com.elverel.tabadmin.webapp.viewmodels.LicensingStateType;
import com.elverel.tabadmin.webapp.viewmodels.NodeInfoType;
import com.elverel.tabadmin.webapp.viewmodels.ProductKeysType;
import com.elverel.tabadmin.webapp.viewmodels.TopologyVersionType;
import com.elverel.tabadmin.webapp.viewmodels.TsmRequest;
import com.elverel.tabadmin.webapp.viewmodels.TsmResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnixDomainSocketAddress;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Client of the administration controller's REST API, used by the installer and the command line
 * tools. Requests and answers are JSON; an answer is the controller's response envelope
 * ({@link TsmResponse}), from which each call reads the member it asks for. The session is kept
 * in a cookie.
 * <p>
 * The tree holds no REST paths of the controller: each path here is named after the method that
 * calls it, under {@code /api} (for example {@link #promotePendingConfiguration()} posts to
 * {@code /api/configurations/pending/promote}).
 * <p>
 * Failures: no connection gives {@link ConnectionException}, a timeout
 * {@link RequestTimeoutException}, 401/403 {@link AuthenticationException}, any other error status
 * {@link TabadminServerException}.
 */
public class ServerApi {

    public static final String DEFAULT_HOST = "localhost";
    /** No port given: the HTTPS default port. */
    public static final int DEFAULT_PORT = 443;
    private static final Duration REQUEST_TIMEOUT = Duration.ofMinutes(5);

    private static final ObjectMapper s_mapper = new ObjectMapper()
        .registerModule(new JaxbAnnotationModule())
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final String m_host;
    private final int m_port;
    private final URI m_baseUri;
    private final CookieManager m_cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final HttpClient m_client;

    /** Builds a client; without setters it talks to https://localhost with certificate checks. */
    public static class Builder {
        private String m_host = DEFAULT_HOST;
        private int m_port = DEFAULT_PORT;
        private boolean m_skipCertValidation = false;

        public Builder withHost(String host) {
            m_host = host;
            return this;
        }

        public Builder withPort(int port) {
            m_port = port;
            return this;
        }

        /** Trusts any certificate of the controller (the user asked to trust it). */
        public Builder withSkipCertValidation() {
            m_skipCertValidation = true;
            return this;
        }

        public ServerApi build() throws Exception {
            return new ServerApi(m_host, m_port, m_skipCertValidation);
        }
    }

    /** The cluster's nodes, as getNodes answers. */
    public static class NodeList {
        private List<String> m_nodes = new ArrayList<>();

        public List<String> getNodes() {
            return m_nodes;
        }

        public void setNodes(List<String> nodes) {
            m_nodes = nodes;
        }
    }

    /** What the controller says of itself, as getServerInfo answers. */
    public static class ServerInfo {
        private String m_productVersion;
        private InitializationStateType m_initializationState;

        public String getProductVersion() {
            return m_productVersion;
        }

        public void setProductVersion(String productVersion) {
            m_productVersion = productVersion;
        }

        public InitializationStateType getInitializationState() {
            return m_initializationState;
        }

        public void setInitializationState(InitializationStateType initializationState) {
            m_initializationState = initializationState;
        }
    }

    ServerApi(String host, int port, boolean skipCertValidation) throws Exception {
        m_host = host;
        m_port = port;
        m_baseUri = new URI(SSLUtils.getScheme(), null, host, port, "/api", null, null);
        HttpClient.Builder builder = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(30))
            .cookieHandler(m_cookies);
        if (skipCertValidation) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {new TrustAllManager()}, new SecureRandom());
            SSLParameters parameters = new SSLParameters();
            parameters.setEndpointIdentificationAlgorithm(null);
            builder.sslContext(context).sslParameters(parameters);
        } else {
            // The operating system's trusted certificates and those this machine's administration
            // clients were told to trust for a cluster (as the worker installer stores its controller's).
            com.vallalor.certificates.CertManager certificates = new com.vallalor.certificates.CertManager();
            java.security.KeyStore trusted = certificates.getOsTrustedKeyStore();
            if (java.nio.file.Files.exists(certificates.getStoreFile())) {
                java.security.KeyStore stored = java.security.KeyStore.getInstance("PKCS12");
                try (java.io.InputStream in = java.nio.file.Files.newInputStream(certificates.getStoreFile())) {
                    stored.load(in, new char[0]);
                }
                for (String alias : java.util.Collections.list(stored.aliases())) {
                    trusted.setCertificateEntry(alias, stored.getCertificate(alias));
                }
            }
            javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(
                javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), new SecureRandom());
            builder.sslContext(context);
        }
        m_client = builder.build();
    }

    /** The mapper the controller's JSON is read with (JAXB annotations of the view models count). */
    public static ObjectMapper getObjectMapper() {
        return s_mapper;
    }

    // ---- session ----

    /** Logs in with a user name and password; the controller answers with the session cookie. */
    public void login(String username, String password) {
        ObjectNode body = s_mapper.createObjectNode();
        body.put("username", username);
        body.put("password", password);
        send("POST", "/login", body);
    }

    /** Whether this machine offers the controller's local login socket for the controller's port. */
    public boolean passwordLessLoginTransportExists() {
        return Services.pipeExists(Services.getPasswordLessLoginTransportName(String.valueOf(m_port)));
    }

    /**
     * Logs in through the controller's local login socket, which is only open to the machine's
     * administrators: the socket answers with one line, a session cookie "name=value".
     */
    public void passwordLessLogin() {
        String transport = Services.getPasswordLessLoginTransportName(String.valueOf(m_port));
        String line;
        try (SocketChannel channel = SocketChannel.open(UnixDomainSocketAddress.of(transport));
             BufferedReader reader = new BufferedReader(
                 new InputStreamReader(Channels.newInputStream(channel), StandardCharsets.UTF_8))) {
            line = reader.readLine();
        } catch (IOException | UnsupportedOperationException e) {
            throw new ConnectionException("Failed to read from the login socket " + transport, e);
        }
        int separator = line == null ? -1 : line.indexOf('=');
        if (separator <= 0) {
            throw new AuthenticationException("The login socket gave no session cookie");
        }
        addCookie(line.substring(0, separator), line.substring(separator + 1).trim(), -1);
    }

    /**
     * Uses a session cookie handed out by the controller (bootstrap file) for the next requests.
     * The user is the one the cookie was made for; the controller knows it from the cookie.
     */
    public void setAndUseLoginCookie(String name, String value, long maxAge, String user) {
        if (name == null || name.isEmpty() || value == null || value.isEmpty() || maxAge == 0) {
            throw new BadCookieException("The session cookie is empty or expired");
        }
        addCookie(name, value, maxAge);
    }

    private void addCookie(String name, String value, long maxAge) {
        HttpCookie cookie;
        try {
            cookie = new HttpCookie(name, value);
        } catch (IllegalArgumentException e) {
            throw new BadCookieException("Invalid session cookie name " + name, e);
        }
        cookie.setPath("/");
        cookie.setVersion(0);
        cookie.setMaxAge(maxAge);
        m_cookies.getCookieStore().add(m_baseUri, cookie);
    }

    // ---- status and nodes ----

    public JsonNode getClusterStatus() {
        return member(send("GET", "/status", null), "clusterStatus");
    }

    public ServerInfo getServerInfo() {
        return read(member(send("GET", "/serverinfo", null), "serverInfo"), ServerInfo.class);
    }

    public NodeList getNodes() {
        return read(send("GET", "/nodes", null), NodeList.class);
    }

    public NodeInfoType getNodeInfo(String nodeId) {
        return answer("GET", "/nodes/" + encode(nodeId), null).getNodeInfo();
    }

    /** Registers this machine's addresses and resources under its node identifier. */
    public void setNodeInformation(String nodeId, NodeInfoType nodeInfo) {
        send("PUT", "/nodes/" + encode(nodeId), envelope("nodeInfo", nodeInfo));
    }

    /** Asks the controller for the identifier the next node of the cluster gets. */
    public String getNextNodeId() {
        NodeInfoType next = answer("POST", "/nodes/next-id", null).getNodeInfo();
        return next == null ? null : next.getNodeId();
    }

    /** The bootstrap entity of a worker for the given configuration version. */
    public BootstrapType getBootstrapEntity(String configurationVersion) {
        return answer("GET", "/bootstrap?configurationVersion=" + encode(configurationVersion), null).getBootstrap();
    }

    // ---- configuration ----

    /** The requested configuration; its keys are in {@link TsmResponse#getConfigKeys()}. */
    public TsmResponse getRequestedConfiguration() {
        return answer("GET", "/configurations/requested", null);
    }

    /** The keys of a configuration version ("requested", "pending" or a version number). */
    public Map<String, Object> getConfiguration(String version) {
        Map<String, Object> keys = answer("GET", "/configurations/" + encode(version), null).getConfigKeys();
        return keys == null ? Collections.emptyMap() : keys;
    }

    /** Stores changed keys as pending; forceKeys lets keys be set that are otherwise refused. */
    public void setPendingConfiguration(Map<String, Object> configurationDelta, boolean forceKeys) {
        // A key set to null is removed from the pending configuration, so nulls are sent too.
        ObjectNode keys = s_mapper.createObjectNode();
        configurationDelta.forEach((key, value) -> keys.set(key, s_mapper.valueToTree(value)));
        send("PATCH", "/configurations/pending?forceKeys=" + forceKeys, envelope("configKeys", keys));
    }

    /** Stores a configuration entity (e.g. "runAsUser") as pending. */
    public void setPendingConfiguration(TsmRequest request, String entityType) {
        send("PATCH", "/configurations/pending/entities/" + encode(entityType), s_mapper.valueToTree(request));
    }

    /** Turns the pending configuration into the requested one; returns the new requested version. */
    public String promotePendingConfiguration() {
        return text(member(send("POST", "/configurations/pending/promote", null), "configurationVersion"));
    }

    /** Makes the pending configuration a copy of the given version again, dropping pending changes. */
    public void resetPendingConfiguration(String version) {
        send("PUT", "/configurations/pending/reset?toVersion=" + encode(version), null);
    }

    // ---- topology ----

    public TopologyVersionType getTopologyVersion(String version) {
        return answer("GET", "/topologies/" + encode(version), null).getTopologyVersion();
    }

    /** The version name of the requested topology. */
    public String getRequestedTopologyVersion() {
        return versionOf(answer("GET", "/topologies/requested/version", null).getTopologyVersion());
    }

    public void setPendingTopology(TopologyVersionType topology) {
        send("PUT", "/topologies/pending", envelope("topologyVersion", topology));
    }

    /** The nodes and services in which version "to" differs from version "from". */
    public TopologyVersionType getTopologyDiff(String from, String to) {
        return answer("GET", "/topologies/" + encode(from) + "/diff/" + encode(to), null).getTopologyVersion();
    }

    /** Turns the pending topology into the requested one; returns the new requested version. */
    public String promotePendingTopology() {
        return versionOf(answer("POST", "/topologies/pending/promote", null).getTopologyVersion());
    }

    // ---- licensing and external services ----

    public LicensingStateType getLicensingState() {
        return answer("GET", "/licensing/state", null).getLicensingState();
    }

    public ProductKeysType getProductKeys() {
        return answer("GET", "/licensing/productKeys", null).getProductKeys();
    }

    public ExternalServiceListType getConfiguredExternalServices() {
        return answer("GET", "/externalServices", null).getExternalServiceList();
    }

    /** Lets the controller connect to a proposed external repository and report its version. */
    public ExternalRepositoryValidationResultType validateExternalRepositorySettings(
        ExternalRepositorySettingsType settings) {
        return answer("POST", "/externalServices/repository/validate", configEntity(settings))
            .getExternalRepositoryValidationResult();
    }

    /** Stores new external repository settings in the pending configuration. */
    public void updateExternalRepository(ExternalRepositorySettingsType settings, boolean forUpgrade) {
        send("PUT", "/externalServices/repository?forUpgrade=" + forUpgrade, configEntity(settings));
    }

    // ---- asynchronous jobs and capabilities ----

    public AsyncJobType getAsyncJob(String jobId) {
        return answer("GET", "/asyncJobs/" + encode(jobId), null).getAsyncJob();
    }

    public AsyncJobType cancelAsyncJob(String jobId) {
        return answer("PUT", "/asyncJobs/" + encode(jobId) + "/cancel", null).getAsyncJob();
    }

    /** Whether the controller chooses a job's timeout itself when none is given. */
    public boolean isAutoTimeoutCapable() {
        return hasCapability("autoTimeout");
    }

    /** Whether the controller has the job that checks access to the backup path. */
    public boolean isValidateBackupPathAccessJobCapable() {
        return hasCapability("validateBackupPathAccessJob");
    }

    private boolean hasCapability(String name) {
        JsonNode capabilities = member(send("GET", "/capabilities", null), "capabilities");
        if (capabilities != null && capabilities.isArray()) {
            for (JsonNode capability : capabilities) {
                if (name.equals(capability.asText())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- plumbing ----

    private static ObjectNode envelope(String name, Object value) {
        ObjectNode body = s_mapper.createObjectNode();
        body.set(name, s_mapper.valueToTree(value));
        return body;
    }

    /** A request whose answer is the controller's response envelope (an empty one when there is no body). */
    private TsmResponse answer(String method, String pathAndQuery, JsonNode body) {
        TsmResponse response = read(send(method, pathAndQuery, body), TsmResponse.class);
        return response == null ? new TsmResponse() : response;
    }

    private static ObjectNode configEntity(Object entity) {
        return s_mapper.valueToTree(new TsmRequest().setConfigEntity(entity));
    }

    private static String versionOf(TopologyVersionType topology) {
        return topology == null ? null : topology.getVersion();
    }

    private static JsonNode member(JsonNode response, String name) {
        return response == null ? null : response.get(name);
    }

    private static String text(JsonNode node) {
        return node == null || node.isNull() ? null : node.asText();
    }

    private static <T> T read(JsonNode node, Class<T> type) {
        if (node == null || node.isNull()) {
            return null;
        }
        try {
            return s_mapper.treeToValue(node, type);
        } catch (IOException e) {
            throw new TabadminServerException("Unreadable answer of the controller", e);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Sends one request and returns the parsed JSON answer (null when it has no body). */
    private JsonNode send(String method, String pathAndQuery, JsonNode body) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(m_baseUri.toString() + pathAndQuery))
            .timeout(REQUEST_TIMEOUT)
            .header("Accept", "application/json");
        if (body != null) {
            request.header("Content-Type", "application/json");
            request.method(method, HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8));
        } else {
            request.method(method, HttpRequest.BodyPublishers.noBody());
        }

        HttpResponse<String> response;
        try {
            response = m_client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (HttpTimeoutException e) {
            throw new RequestTimeoutException(method + " " + pathAndQuery + " timed out", e);
        } catch (IOException e) {
            throw new ConnectionException("Cannot reach the controller at " + m_host + ":" + m_port, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConnectionException("Interrupted while waiting for the controller", e);
        }

        int status = response.statusCode();
        if (status == 401 || status == 403) {
            throw new AuthenticationException(method + " " + pathAndQuery + " was refused: HTTP " + status);
        }
        if (status < 200 || status >= 300) {
            throw new TabadminServerException(method + " " + pathAndQuery + " failed: HTTP " + status + " " + response.body());
        }
        String content = response.body();
        if (content == null || content.isBlank()) {
            return null;
        }
        try {
            return s_mapper.readTree(content);
        } catch (IOException e) {
            throw new TabadminServerException("Unreadable answer of the controller to " + pathAndQuery, e);
        }
    }

    /**
     * Trusts every certificate and host name; only used when the user asked to trust the
     * controller's certificate. Being an extended trust manager keeps the HTTP client from adding
     * its own host name check.
     */
    private static final class TrustAllManager extends X509ExtendedTrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
