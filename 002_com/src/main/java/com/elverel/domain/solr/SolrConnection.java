package com.elverel.domain.solr;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.SearchServiceException;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.exceptions.SearchServiceUncategorizedException;
import com.elverel.domain.solr.exception.VersionConflictException;
import com.elverel.domain.solr.exceptions.errorcodes.SolrErrorCode;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.service.status.SearchServerStatusMonitor;
import com.elverel.solr.Core;
import com.elverel.solr.clientauth.SecureCloudSolrClient;
import com.elverel.solr.clientauth.SolrClientSslUtil;
import com.elverel.utils.concurrency.IMaintainableResource;
import com.elverel.utils.concurrency.MaintainableLockableResource;
import com.elverel.utils.concurrency.NonLockingMaintainableResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.http.NoHttpResponseException;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BaseHttpSolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to hold and provide access to the connection to Solr.
 *
 * Users call methods which will apply to an active resource ensuring that
 * they get an open and ready to use resource if there is one.
 */
class SolrConnection implements ISolrConnection {

    /**
     * app config property having number of milliseconds to wait before timing out connection to SearchServer
     */
    protected static final String SEARCHSERVER_CONNECTION_TIMEOUT = "searchserver.connection_timeout_milliseconds";
    /**
     * app config property having number of milliseconds to wait before timing out SearchServer query
     */
    protected static final String SEARCHSERVER_READ_TIMEOUT = "searchserver.read_timeout_milliseconds";
    /**
     * app config property having number of milliseconds for a ZooKeeper session
     */
    protected static final String SEARCHSERVER_SESSION_TIMEOUT = "searchserver.zookeeper_session_timeout_milliseconds";

    /** Solr queries above this length will result in a warning */
    protected static final int LARGE_SOLR_QUERY_SIZE = 8000;

    /**
     * app config property having the basic auth username
     */
    protected static final String SEARCHSERVER_CLIENT_USERNAME_PROPERTY = "searchserver.client.restricted.username";
    /**
     * app config property having the basic auth password
     */
    protected static final String SEARCHSERVER_CLIENT_PASSWORD_PROPERTY = "searchserver.client.restricted.password";
    /**
     * app config property having the truststore path
     */
    protected static final String SEARCHSERVER_TRUSTSTORE_PATH = "searchserver.ssl.truststore";
    /**
     * app config property having the truststore password
     */
    protected static final String SEARCHSERVER_TRUSTSTORE_PASSWORD = "searchserver.truststore.password";
    /** SOLR SSL enabled */
    protected static final String SOLR_SSL_FEATURE_FLAG = "features.SolrSSL";

    protected Logger m_logger = LoggerFactory.getLogger(SolrConnection.class);

    /** Configuration */
    protected IAppConfig m_app;

    /** Internal Solr client map that may be rebuilt on recycle */
    protected final IMaintainableResource<Map<Core, SolrClient>> m_solrClientMapResource;

    /** Used for all connections constructed on this connection layer*/
    protected final ModifiableSolrParams m_clientParams;

    /** Performance counters  */
    private SearchServicePerformanceCounters m_counters;

    /** True if this connection instance uses a resource lock when recycling connections */
    protected final boolean m_useRecycleLock;

    /** The username the client uses to authenticate to SOLR */
    protected String m_solrUsername;

    /** The password the client uses to authenticate to SOLR */
    protected String m_solrPassword;

    /** True if this connection instance uses the HTTPS protocol; otherwise, false */
    protected boolean m_useHttps;

    /** True if this connection instance should use ZNode ACLs within SecureCloudSolrClient; otherwise, false */
    protected boolean m_useSolrZkACLs;

    /** Username of the restricted user for the SOLR chroot in ZK */
    protected String m_solrZkUsername;

    /** Previous Znode password for restricted Tableau users to the SOLR chroot in ZK */
    protected String m_previousSolrZkPassword;

    /** Current Znode password for restricted Tableau users to the SOLR chroot in ZK */
    protected String m_currentSolrZkPassword;

    /** Pending Znode password for restricted Tableau users to the SOLR chroot in ZK, if a change is pending */
    protected String m_pendingSolrZkPassword;

    public SolrConnection(IAppConfig app,
                          SearchServicePerformanceCounters counters,
                          ConfigurationParameters params) {
        m_app = app;
        m_useRecycleLock = params.m_useRecycleLock;

        m_clientParams = new ModifiableSolrParams();
        // These parameters are shared by every client built by this instance, including clients
        // rebuilt on recycle.
        m_clientParams.set("maxConnections", params.m_maxConnections);
        m_clientParams.set("maxConnectionsPerHost", params.m_maxConnectionsPerHost);
        m_clientParams.set("connTimeout", m_app.getInt(SEARCHSERVER_CONNECTION_TIMEOUT));
        m_clientParams.set("socketTimeout", m_app.getInt(SEARCHSERVER_READ_TIMEOUT));

        m_useHttps = m_app.getBool(SOLR_SSL_FEATURE_FLAG);
        if (m_useHttps) {
            SolrClientSslUtil.setupClientForSSL(m_app.getString(SEARCHSERVER_TRUSTSTORE_PATH),
                                                m_app.getString(SEARCHSERVER_TRUSTSTORE_PASSWORD));
            m_solrUsername = m_app.getString(SEARCHSERVER_CLIENT_USERNAME_PROPERTY);
            m_solrPassword = m_app.getString(SEARCHSERVER_CLIENT_PASSWORD_PROPERTY);
            // The password is only checked when HTTPS is on, because basic auth credentials are
            // only used in that case.
            Preconditions.checkState(!Strings.isNullOrEmpty(m_solrPassword), "%s must not be empty", SEARCHSERVER_CLIENT_PASSWORD_PROPERTY);
        }

        m_useSolrZkACLs = m_app.getBool("features.SolrZkACL");
        m_solrZkUsername = m_app.getString("searchserver.zookeeper.username");
        m_previousSolrZkPassword = m_app.getString("previous.searchserver.zookeeper.password");
        m_currentSolrZkPassword = m_app.getString("searchserver.zookeeper.password");
        m_pendingSolrZkPassword = m_app.getString("pending.searchserver.zookeeper.password");
        // The current ZooKeeper password is required even when the ACL feature flag is off. An
        // empty or missing value fails construction with IllegalStateException.
        Preconditions.checkState(!Strings.isNullOrEmpty(m_currentSolrZkPassword), "%s must not be empty", "searchserver.zookeeper.password");

        // The lock choice is fixed for the life of the instance. Only the resource implementation
        // differs, and every use and recycle goes through it.
        m_solrClientMapResource = m_useRecycleLock ? new MaintainableLockableResource<>() : new NonLockingMaintainableResource<>();
        // The client map is built eagerly. It must come after the HTTPS and ZooKeeper fields are
        // assigned, because buildSolrClientMap reads them. If any client fails to build, the
        // constructor throws.
        m_solrClientMapResource.updateResource((resource) -> buildSolrClientMap());

        m_counters = counters;
    }

    /**
     * Get the {@link CloudSolrClient}s used to talk to solr.
     *
     * @return A map of core => solr client.
     */
    protected Map<Core, SolrClient> buildSolrClientMap() {
        // These are system-wide properties. They are set before any ZooKeeper client below is
        // built, and set again on every recycle because recycle calls this method.
        SolrConnectionSpringConfiguration.setZooKeeperTLSSystemProperties(m_app);

        ImmutableMap.Builder<Core, SolrClient> solrClientMapBuilder = new ImmutableMap.Builder<>();

        for (final Core core : Core.values()) {
            m_logger.debug(String.format("Registering Core %s to use ZooKeeper Ensemble %s", core.toString(), getSolrZookeeper(m_app)));

            final SecureCloudSolrClient.Builder builder = new SecureCloudSolrClient.Builder();
            if (m_useHttps) {
                // Basic auth credentials are only used with HTTPS
                builder.withUsername(m_solrUsername).withPassword(m_solrPassword);
            }

            builder.withParams(m_clientParams)
                   .withZkHost(getSolrZookeeper(m_app))
                   .withZkClientTimeout(m_app.getInt(SEARCHSERVER_SESSION_TIMEOUT))
                   .withZkConnectTimeout(m_app.getInt(SEARCHSERVER_CONNECTION_TIMEOUT))
                   .withZkACLFeatureFlag(m_useSolrZkACLs);

            // ZNode credentials are passed only when the ACL flag is on, although the current
            // password is always required at construction.
            if (m_useSolrZkACLs) {
                builder.withZNodeUsername(m_solrZkUsername)
                       .withPreviousZNodePassword(m_previousSolrZkPassword)
                       .withCurrentZNodePassword(m_currentSolrZkPassword)
                       .withPendingZNodePassword(m_pendingSolrZkPassword);
            }

            final CloudSolrClient client = builder.build();

            // Requests that name no collection go to the collection named after this core.
            client.setDefaultCollection(core.toString());

            solrClientMapBuilder.put(core, client);
        }

        // The map is immutable, so recycle replaces the whole map instead of changing entries.
        return solrClientMapBuilder.build();
    }

    /**
     * Constructor using prebuilt Solr clients.
     *
     * @param app The AppConfig to use.
     * @param solrClients A map of core to SolrClient.
     * @param counters The SearchServicePerformanceCounters to record metrics to.
     */
    SolrConnection(IAppConfig app, final Map<Core, SolrClient> solrClients, SearchServicePerformanceCounters counters) {
        this.m_app = app;
        this.m_counters = counters;
        this.m_clientParams = null;
        this.m_useRecycleLock = false;

        m_solrClientMapResource = new NonLockingMaintainableResource<>();
        // The prebuilt map is used as given. m_useHttps stays false and the Solr and ZooKeeper
        // credentials stay null, so ping(host, port) on this instance sends no basic auth.
        m_solrClientMapResource.updateResource(resource -> solrClients);
    }

    /**
     *  Sends all of the documents to Solr indicating that they are all part of the same batch updates.
     *  This call does not perform a commit.
     */
    @Override
    public void sendDocuments(final Core core, final Collection<SolrInputDocument> documents) {

        //short-circuit if there are no documents to process.
        if (documents.isEmpty()) {
            return;
        }

        try {
            // The returned value is discarded. useSolrClient requires a Function, so the lambda
            // returns a placeholder.
            useSolrClient(core, solrClient -> {
                try {
                    long start = System.currentTimeMillis(); //start timer
                    // This adds without committing, so the documents become visible only after a
                    // later commit.
                    solrClient.add(documents);
                    m_counters.recordSendCompletedDuration(start); //record timer

                    m_counters.recordSend();
                    return true;
                } catch (BaseHttpSolrClient.RemoteSolrException rsx) {
                    throw handleRemoteSolrException(rsx, core);
                } catch (IOException | SolrServerException ex) {
                    throw new SearchServiceServerException(SolrErrorCode.SOLR_COMMUNICATION_ERROR,
                                                      "Error response from the Search Server." , ex);
                }
            });
        } catch (Exception e) {
            // Every failure counts as a failed send, including the missing-client case thrown from
            // useSolrClient. The same exception is then rethrown; this compiles because the body
            // throws only unchecked exceptions.
            m_counters.recordSendFailed();
            throw e;
        }
    }

    @VisibleForTesting
    RuntimeException handleRemoteSolrException(BaseHttpSolrClient.RemoteSolrException rsx, Core core) {

        // Order matters: 409 (version conflict) is checked first, then 400, and everything else is
        // uncategorized. The exception is returned rather than thrown so callers can write "throw
        // handleRemoteSolrException(...)" and the lambda branch ends there.
        if (rsx.code() == SolrException.ErrorCode.CONFLICT.code) {
            // Conflict code, returned when a document version check fails
            return new VersionConflictException(
                String.format("Detected concurrent solr update for '%s' core: %s",
                              core.toString(),
                              formatMessageWithCode(rsx)),
                rsx);
        }

        if (rsx.code() == SolrException.ErrorCode.BAD_REQUEST.code) {
            // Solr bad request, reported as a query syntax error
            return new SearchServiceClientException(
                TableauStatusCode.INVALID_ARGUMENT,
                new TableauErrorCode(-1653704665),
                SolrErrorCode.SOLR_BAD_SYNTAX,
                formatMessageWithCode(rsx),
                rsx);
        }

        // Any other remote error is uncategorized
        return new SearchServiceUncategorizedException(SolrErrorCode.SOLR_UNCATEGORIZED_ERROR, formatMessageWithCode(rsx), rsx);
    }

    private String formatMessageWithCode(BaseHttpSolrClient.RemoteSolrException rsx) {
        // For example, a message "undefined field x" with code 400 becomes "undefined field x,
        // http code=400".
        return String.format("%s, http code=%d", rsx.getMessage(), rsx.code());
    }

    @Override
    public void sendDocumentsAndCommit(final Core core, final Collection<SolrInputDocument> documents) {

        //short-circuit if there are no documents to process.
        if (documents.isEmpty()) {
            return;
        }

        try {
            useSolrClient(core, solrClient -> {
                try {
                    long start = System.currentTimeMillis(); //start timer
                    solrClient.add(documents);
                    // The commit runs only if add succeeded. The recorded duration covers both the
                    // add and the commit.
                    solrClient.commit();
                    m_counters.recordSendCompletedDuration(start); //record timer

                    m_counters.recordSend();
                    return 0;
                } catch (BaseHttpSolrClient.RemoteSolrException rsx) {
                    throw handleRemoteSolrException(rsx, core);
                } catch (IOException | SolrServerException ex) {
                    throw new SearchServiceServerException(SolrErrorCode.SOLR_COMMUNICATION_ERROR,
                                                      "Error response from the Search Server." , ex);
                }
            });
        } catch (Exception e) {
            m_counters.recordSendFailed();
            throw e;
        }
    }

    /**
     * Commits the core. The commit is retried with backoff while the server gives no HTTP response,
     * for at most the configured connection timeout.
     *
     * @param core The core to commit.
     */
    @Override
    public void commit(final Core core) {
        // The connection-timeout setting is reused here as the retry budget for the commit, not
        // only as a socket setting.
        long maxDuration = m_app.getInt(SEARCHSERVER_CONNECTION_TIMEOUT);

        // Only one failure chain is retried: a SearchServiceException whose cause is a
        // SolrServerException whose own cause is a NoHttpResponseException. This is the shape the
        // catch block below produces when SolrJ wraps a missing HTTP response. Every other
        // failure, including remote Solr errors, propagates on the first attempt. The total retry
        // time is capped by withMaxDuration in milliseconds, so a configured value of 10000 stops
        // retrying after about 10 seconds.
        Failsafe.with(new RetryPolicy()
                     .retryOn(e -> e instanceof SearchServiceException &&
                                   e.getCause() instanceof SolrServerException &&
                                   e.getCause().getCause() instanceof NoHttpResponseException)
                     .withBackoff(1, maxDuration, TimeUnit.MILLISECONDS)
                     .withMaxDuration(maxDuration, TimeUnit.MILLISECONDS))
                .onRetry((res, failure, ctx) -> m_logger.info("NoHttpResponseException from server. retry attempts: {}", ctx.getExecutions()))
                .onRetriesExceeded(failure -> m_logger.warn("timed out on retries. aborting commit."))
                .run(() -> useSolrClient(core, solrClient -> {
                     try {
                         return solrClient.commit();
                     } catch (BaseHttpSolrClient.RemoteSolrException rsx) {
                         throw handleRemoteSolrException(rsx, core);
                     } catch (IOException | SolrServerException ex) {
                         throw new SearchServiceServerException(SolrErrorCode.SOLR_COMMUNICATION_ERROR,
                                                                "Error response from the Search Server." , ex);
                     }
                 }));
    }

    /**
     * Execute a query, providing the resulting response to the caller.
     *
     * @param core The core to execute the query against.
     * @param query The query to execute.
     *
     * @return The query response.
     */
    @Override
    public QueryResponse query(final Core core, final SolrQuery query) {
        try {
            return useSolrClient(core, solrClient -> {
                try {
                    long start = System.currentTimeMillis(); //start timer
                    m_logger.debug("[querying " + core.name() + "] Sending query request to solr: " + query.toString());
                    // POST sends the parameters in the request body, so long queries are not
                    // limited by URL length.
                    QueryResponse response = solrClient.query(query, SolrRequest.METHOD.POST);

                    // Both counters are updated only on success. Failures are counted once, in the
                    // outer catch.
                    m_counters.recordQuery();
                    m_counters.recordQueryCompletedDuration(start); //record timer
                    m_logger.debug("[query] Received response from solr: " + response.toString());
                    return response;
                } catch (BaseHttpSolrClient.RemoteSolrException rsx) {
                    throw handleRemoteSolrException(rsx, core);
                } catch (SolrServerException | IOException ex) {
                    throw new SearchServiceServerException(SolrErrorCode.SOLR_COMMUNICATION_ERROR,
                                                      "Error response from the Search Server." , ex);
                }
            });
        } catch (Exception e) {
            m_counters.recordQueryFailed();
            throw e;
        }
    }

    /**
     * Execute a query, providing a list of resulting documents to the caller.
     *
     * @param core The core to run the query against.
     * @param query The query to execute.
     *
     * @return A list of documents that match the query.
     */
    @Override
    public SolrDocumentList queryResults(final Core core, final SolrQuery query) {
        // The query is counted before it runs, even if it fails. Only IOException and
        // SolrServerException are counted as failed queries (see the catch below); remote Solr
        // errors are not.
        m_counters.recordQuery();

        return useSolrClient(core, solrClient -> {
            try {
                long start = System.currentTimeMillis(); //start timer
                m_logger.debug(String.format("[queryResults] Sending query `%s` to solr", query.toQueryString()));

                SolrDocumentList response = solrClient.query(query, SolrRequest.METHOD.POST).getResults();

                m_counters.recordQueryCompletedDuration(start); //record timer
                m_logger.debug("[queryResults] Received response from solr: " + response.toString());
                return response;
            } catch (BaseHttpSolrClient.RemoteSolrException rsx) {
                throw handleRemoteSolrException(rsx, core);
            } catch (SolrServerException | IOException ex) {
                m_counters.recordQueryFailed();
                throw new SearchServiceServerException(SolrErrorCode.SOLR_COMMUNICATION_ERROR,
                                                  "Error response from the Search Server for query '" + query.toString() + "'" , ex);
            }
        });
    }

    /**
     * Execute a query against the "/get" request handler of the given core.
     *
     * @param core The core to run the query against.
     * @param query The query to execute.
     *
     * @return The collection of document results matching the query.
     */
    @Override
    public Collection<SolrDocument> get(final Core core, final SolrQuery query) {
        logWarningIfQueryIsTooLarge(query);
        // This changes the caller's SolrQuery in place, and the "/get" handler stays set on it
        // after this call returns.
        query.setRequestHandler("/get");

        return useSolrClient(core, solrClient -> {
            QueryResponse result;
            try {
                result = solrClient.query(query, SolrRequest.METHOD.POST);
            } catch (BaseHttpSolrClient.RemoteSolrException rsx) {
                throw handleRemoteSolrException(rsx, core);
            } catch (SolrServerException | IOException ex) {
                throw new SearchServiceServerException(SolrErrorCode.SOLR_COMMUNICATION_ERROR,
                                                  "Error response from the Search Server." , ex);
            }

            //Without a result list the response holds at most a single
            //"doc" entry, which is wrapped in a list.
            if (result.getResults() == null) {
                // An empty list is returned when there is no "doc" entry, so callers never get
                // null from this branch.
                List<SolrDocument> docList = new ArrayList<SolrDocument>();
                if (result.getResponse().get("doc") != null) {
                    docList.add((SolrDocument)result.getResponse().get("doc"));
                }

                return docList;
            }

            return result.getResults();
        });
    }

    /**
     * Delete a set of documents based on a query.  Not committed.
     *
     * @param core The core to run the query against.
     * @param query The query with the documents to be deleted.
     */
    @Override
    public void delete(final Core core, final SolrQuery query) {

        useSolrClient(core, solrClient -> {
            try {
                // Only the main q string is sent. Filter queries and other parameters on the
                // SolrQuery are not part of the delete. The change becomes visible only after a
                // later commit.
                return solrClient.deleteByQuery(query.getQuery());
            } catch (BaseHttpSolrClient.RemoteSolrException rsx) {
                throw handleRemoteSolrException(rsx, core);
            } catch (IOException | SolrServerException ex) {
                throw new SearchServiceServerException(SolrErrorCode.SOLR_COMMUNICATION_ERROR,
                                                  "Error response from the Search Server." , ex);
            }
        });
    }

    /**
     * Ping all of the cores used by the connection.  If there are any problems, this will fail.  Only if all of
     * the cores are able to be pinged will this return true.
     *
     * @return True if we were able to ping Solr, false otherwise.
     */
    @Override
    public boolean ping() {
        return useSolrClientMap(coreSolrClientMap -> {
            for (Core core : Core.values()) {
                // Pinging stops at the first core that has no client, answers non-OK or throws, so
                // later cores are not checked.
                SolrClient solrClient = coreSolrClientMap.get(core);

                if (solrClient == null) {
                    m_logger.info("No SolrClient for core [{}]", core.toString());
                    return false;
                }

                try {
                    if (!SearchServerStatusMonitor.ping(solrClient)) {
                        m_logger.info(String.format("Non OK response from core [%s].", core.toString()));
                        return Boolean.FALSE;
                    }

                } catch (Exception e) {
                    m_logger.info("error pinging cached client", e);
                    return Boolean.FALSE;
                }
            }

            return true;
        });
    }

    /**
     * Returns a list of Solr cores that are unavailable
     *
     * @return A list of unavailable cores
     */
    @Override
    public List<String> getUnavailableCores() {
        // Unlike ping(), every core is checked. Results go into this outer list because the
        // lambda's return value is ignored.
        List<String> unavailableCores = new ArrayList<>();

        useSolrClientMap(coreSolrClientMap -> {
            for (Core core : Core.values()) {
                SolrClient solrClient = coreSolrClientMap.get(core);

                try {
                    if (solrClient == null || !SearchServerStatusMonitor.ping(solrClient)) {
                        // A missing client, a non-OK ping and an exception are all reported the
                        // same way, by the enum name of the core.
                        unavailableCores.add(core.name());
                    }
                } catch (Exception e) {
                    //treat these as unavailable cores
                    unavailableCores.add(core.name());
                }
            }
            return null;
        });

        return unavailableCores;
    }

    /**
     * Ping the provided host and port (using the configured credentials).
     *
     * @param host The host to ping.
     * @param port The port to ping.
     *
     * @return True if the ping was successful, false otherwise.
     */
    @Override
    public boolean ping(String host, int port) {
        // A separate monitor is built per call, using the same credentials and HTTPS flag as the
        // clients. Errors passed to the handler are logged and turned into false.
        SearchServerStatusMonitor<Boolean> statusMonitor = new SearchServerStatusMonitor<>(
            (statusContext, exception) -> {
                if (exception == null) {
                    return statusContext.getResponse();
                }
                m_logger.info("error pinging SOLR {}:{} - {}",
                              host,
                              port,
                              exception.getMessage());
                return false;
            }, host, port, m_solrUsername, m_solrPassword, m_useHttps);

        return statusMonitor.getStatus();
    }

    /**
     * Logs a warning if the solr query is too large
     * @param query The query string to possibly log
     */
    private void logWarningIfQueryIsTooLarge(SolrQuery query) {
        String queryString = query.toString();
        // The check is strictly greater than: a query string of 8001 characters is logged, and one
        // of 8000 is not. The whole query text goes into the warning.
        if (queryString.length() > LARGE_SOLR_QUERY_SIZE) {
            m_logger.warn("Sending unusually large query to Solr: " + queryString);
        }
    }

    /**
     * Applies the given function to the Core => SolrClient map resource.
     * @param solrClientMapUsingFunction the Function that uses the Core => SolrClient map
     * @return the value returned by the function
     */
    @VisibleForTesting
    protected <R> R useSolrClientMap (Function<Map<Core, SolrClient>, R> solrClientMapUsingFunction) {
        return m_solrClientMapResource.useResource(solrClientMapUsingFunction);
    }

    /**
     * Applies the given function to the SolrClient of the core and returns its result.
     * Throws SearchServiceServerException if no client is available for the core.
     */
    protected <R> R useSolrClient(Core core, Function<SolrClient, R> solrClientUsingFunction) {
        m_logger.trace("Attempting to use solrClient for core " + core);
        R result = m_solrClientMapResource.useResource( coreSolrClientMap -> {
            m_logger.trace("Using resource for core " + core);
            // A null map means the resource has not been populated yet. This and a missing core
            // both surface as SOLR_TEMPORARILY_UNAVAILABLE.
            if (coreSolrClientMap == null) {
                m_logger.info("Connection holder resource not initialized; No connection for core " + core.toString());
                throw new SearchServiceServerException(SolrErrorCode.SOLR_TEMPORARILY_UNAVAILABLE, "Solr is temporarily unavailable.");
            }
            SolrClient connection = coreSolrClientMap.get(core);
            if (connection == null) {
                m_logger.info("No connection found for core " + core.toString());
                throw new SearchServiceServerException(SolrErrorCode.SOLR_TEMPORARILY_UNAVAILABLE, "Solr is temporarily unavailable.");
            }
            // The caller's function runs inside useResource. Exceptions it throws propagate out of
            // useSolrClient unchanged.
            return solrClientUsingFunction.apply(connection);
        });
        m_logger.trace("Finished using solrClient for core " + core);
        return result;
    }

    @Override
    public void recycle() {
        // The flag is read on every call, so recycling can be turned on or off through config
        // without a new instance.
        if (!m_app.getBool("searchserver.recycle_connections.enabled")) {
            return;
        }

        m_logger.trace("Attempting to recycle solrClients");
        // Old clients are closed before the replacement map is built. An IOException from one
        // close is logged and skipped, so the remaining cores are still closed and the map is
        // still rebuilt.
        m_solrClientMapResource.updateResource(coreSolrClientMap -> {
            m_logger.trace("Updating solrClientMap");
            for (Core core : Core.values()) {
                try {
                    SolrClient solrClient = coreSolrClientMap.get(core);
                    if (solrClient != null) {
                        solrClient.close();
                    }
                } catch (IOException e) {
                    m_logger.warn("IO problem during {} core recycle, ignoring", core.toString());
                }
            }

            // Create new connections.
            Map<Core,SolrClient>  rebuiltSolrClientMap = buildSolrClientMap();
            m_logger.trace("Finished rebuilding solrClientMap");
            return rebuiltSolrClientMap;
        });
        m_logger.debug("Rebuilt solrClient map.");
    }

    /**
     * Returns the string used to connect to the zookeeper cluster that
     * provides the Solr cloud client for its ensemble configuration.
     *
     * The chroot is appended to the nodes string.
     * @param app Configuration
     * @return String
     */
    static String getSolrZookeeper(IAppConfig app) {
        String zkConnectionString = SolrConnectionSpringConfiguration.getZookeeperConnectionString(app);
        // The chroot is concatenated directly with no separator. For example, "zk1:2181,zk2:2181"
        // with chroot "/solr" gives "zk1:2181,zk2:2181/solr".
        return zkConnectionString + app.getString("searchserver.zookeeper.chroot");
    }

    /**
     * This holds the values the first constructor reads once. Later changes to an instance of this
     * class do not affect a connection that has already been built.
     */
    static class ConfigurationParameters {
        int m_maxConnections;
        int m_maxConnectionsPerHost;
        boolean m_useRecycleLock;

        ConfigurationParameters(int maxConnections,
                                int maxConnectionsPerHost,
                                boolean useRecycleLock) {
            m_maxConnections = maxConnections;
            m_maxConnectionsPerHost = maxConnectionsPerHost;
            m_useRecycleLock = useRecycleLock;
        }
    }
}
