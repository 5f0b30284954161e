package com.elverel.domain.content.connections;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerConnection;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.exceptions.ConnectionAuthenticationException;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.exceptions.ConnectionOAuthException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.keychain.Keychain;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.nativeapi.exceptions.FederatedDataSourceException;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handle aspects of database connection handling - parsing incoming data, checking connections, etc
 */
@Component
public class ConnectionHandler {
  private Logger m_logger = LoggerFactory.getLogger(ConnectionHandler.class);

  @VisibleForTesting
  public static final String CONNECTION_CHECK_MAX_DURATION_KEY = "wgserver.publish.check_connections_max_duration_in_minutes";
  @VisibleForTesting
  public static final String CONNECTION_CHECK_NUM_THREADS_KEY = "wgserver.publish.check_connections_threads";
  /**
   * At most two attempts in total. Failsafe retries only when the task throws, not when it returns
   * a value. With one retry only the first backoff applies: 100 ms with 0.5 jitter gives a delay
   * of about 50 to 150 ms, so the 600 ms cap is never reached.
   */
  private static final RetryPolicy DEFAULT_RETRY_OPTIONS = new RetryPolicy().withMaxRetries(1)
      .withBackoff(100, 600, TimeUnit.MILLISECONDS).withJitter(0.5);

  @Autowired
  private IKeychainService m_keychainService;
  private final IConnectionTypesService m_connectionTypesService;
  private final ScheduledExecutorService m_executor;
  private final IVizqlWorker m_worker;

  private int m_timeoutValue;
  private TimeUnit m_timeoutUnit;

  @Autowired
  public ConnectionHandler(IAppConfig configuration,
                           IConnectionTypesService connectionTypesService,
                           IVizqlWorker vizqlWorker) {
    m_connectionTypesService = connectionTypesService;
    m_worker = vizqlWorker;
    int threadCount = configuration.getInt(CONNECTION_CHECK_NUM_THREADS_KEY);
    m_executor = Executors.newScheduledThreadPool(threadCount);

    int timeout = configuration.getInt(CONNECTION_CHECK_MAX_DURATION_KEY);
    // Only the timeout is range-checked here. The thread count goes straight to the pool.
    if (timeout <= 0) {
        throw new IllegalArgumentException("Timeout duration value must be positive.");
    }
    setTimeout(timeout, TimeUnit.MINUTES);
  }

  @VisibleForTesting
  public void setTimeout(int costOfTimeout, TimeUnit unitOfTimeout) {
    m_timeoutValue = costOfTimeout;
    m_timeoutUnit = unitOfTimeout;
  }

  @PreDestroy
  void shutdown() {
    // This interrupts checks still running. Futures awaited by a caller then end in an exception
    // instead of a result.
    m_executor.shutdownNow();
  }

  /**
   * Parse the given workbook file and return a list of metadata objects, one for each connection
   */
  public List<DatasourceInfo> extractDatasourceInfoFromWorkbookFile(File workbookFile) {
    return DatasourceInfoUtils.extractDatasourceInfoFromWorkbookFile(workbookFile);
  }

  /**
   * Parse the given datasource template file and return a metadata object about the connection
   */
  public DatasourceInfo extractDatasourceInfoFromDatasourceFile(File datasourceFile) {
    return DatasourceInfoUtils.extractDatasourceInfoFromDatasourceFile(datasourceFile);
  }

  /**
   * Tests each incoming {@link ConnectionInfo} on the executor to make sure it's reachable.
   *
   * @param userContext the <code>UserContext</code> of the request
   * @param connectionInfoList the connection info to process
   * @param credentials the keychain whose matching credentials are added to each connection
   * @return a list of connection exceptions, if any of the connections failed to connect.
   */
  @Instrumented("handler.connection.checkConnections")
  public List<ConnectionException> checkConnections(VizqlWorkerConnection.UserContext userContext,
                                                    List<ConnectionInfo> connectionInfoList,
                                                    Keychain credentials) {
    // Keys are the futures, so duplicate ConnectionInfo entries are each checked separately.
    // HashMap iteration means the returned failures do not follow the input order. An empty input
    // list gives an empty result.
    Map<Future<ConnectionException>, ConnectionInfo> connectionCheckTasks = new HashMap<>();
    for (ConnectionInfo connectionInfo : connectionInfoList) {
        Future<ConnectionException> connectionCheckFuture = Failsafe.with(DEFAULT_RETRY_OPTIONS)
            .with(m_executor)
            .get(new ConnectionCheckTask(userContext, connectionInfo, credentials));
        connectionCheckTasks.put(connectionCheckFuture, connectionInfo);
    }
    return checkForFailedConnections(connectionCheckTasks);
  }

  /**
   * Takes the map of callables/futures and checks which ones should be exceptions. It might
   * be easier to unit test this way with mock callables.
   */
  @VisibleForTesting
  public List<ConnectionException> checkForFailedConnections(Map<Future<ConnectionException>, ConnectionInfo> connectionCheckTasks) {
    List<ConnectionException> checkedExceptions = new ArrayList<>();
    for (Future<ConnectionException> checkTo : connectionCheckTasks.keySet()) {
      try {
        // Each get waits up to the full timeout on its own, so with three tasks and a 5-minute
        // setting the loop can wait close to 15 minutes in all.
        ConnectionException checkedException = checkTo.get(m_timeoutValue, m_timeoutUnit);
        // A null result means the worker accepted the connection.
        if (checkedException != null) {
          checkedExceptions.add(checkedException);
        }
      } catch (TimeoutException te) {
        m_logger.warn(String.format("TimeoutException occurred while trying to establish connection to the datasource - %s", connectionCheckTasks.get(checkTo).getName()), te);
        checkTo.cancel(true);
        checkedExceptions.add(handleTimeoutExceptionAsConnectionException(connectionCheckTasks.get(checkTo)));
      } catch (Exception e) {
        m_logger.warn(String.format("Exception occurred while trying to establish connection to the connection - %s", connectionCheckTasks.get(checkTo).getName()), e);
        throw new InternalServerErrorException(connectionCheckTasks.get(checkTo).getName(), e);
      }
    }
    return checkedExceptions;
  }

  /**
   * A null connectionInfo gives an empty name and null attributes rather than failing.
   */
  private ConnectionException handleTimeoutExceptionAsConnectionException(ConnectionInfo connectionInfo){
    Map<String, String> attributes = null;
    String name = "";
    if (connectionInfo != null) {
      attributes = connectionInfo.getKeychainAttributes();
      name = connectionInfo.getName();
    }
    return new ConnectionException(
      DataConnectionErrorCode.CHECK_CONNECTION_FAILED,
      name,
      "TimeoutException",
      attributes,
      "TimeoutException occurred while trying to establish connection to the datasource");
  }

  /**
   * Tests the given connection attributes, returning a boolean of success or failure. This uses the simple
   * {@link IVizqlWorker#checkConnection(VizqlWorkerConnection.CheckConnectionParameters)}
   * endpoint on the worker if you don't need to do too much inspection. For full inspection,
   * see {@link ConnectionHandler#checkConnections(VizqlWorkerConnection.UserContext, List, Keychain)}.
   * 
   * @param userContext The <code>UserContext</code> of the request
   * @param connAttrs a {@link Map} of the attributes to check
   * @return true if the connection check was successful
   */
  @Instrumented("handler.connection.checkConnection")
  public boolean checkConnection(VizqlWorkerConnection.UserContext userContext,
                                 Map<String, String> connAttrs) {
    Future<Boolean> f = null;
    try {
      f = Failsafe.with(DEFAULT_RETRY_OPTIONS)
        .with(m_executor)
        .get(new BooleanConnectionCheckTask(userContext, connAttrs));
      return f.get(m_timeoutValue, m_timeoutUnit);
    } catch (TimeoutException te) {
      String error = "TimeoutException occurred while trying to establish connection to the datasource";
      m_logger.warn(error, te);
      f.cancel(true);
      throw new ConnectionException(
          DataConnectionErrorCode.CHECK_CONNECTION_FAILED,
          "",
          "TimeoutException",
          connAttrs,
          error
      );
    } catch (Exception e) {
      m_logger.debug("Exception running connection check", e);
      throw new InternalServerErrorException(e);
    }
  }

  public class ConnectionCheckTask implements Callable<ConnectionException> {
    private ConnectionInfo m_connectionInfo;
    private final VizqlWorkerConnection.CheckConnectionParameters m_params;

    public ConnectionCheckTask(VizqlWorkerConnection.UserContext userContext, ConnectionInfo connectionInfo, Keychain credentials) {
        m_connectionInfo = connectionInfo;
        VizqlWorkerConnection.CheckConnectionParameters.Builder params = VizqlWorkerConnection.CheckConnectionParameters.newBuilder();
        params.setUserContext(userContext);
        Map<String, String> connAttributes = new HashMap<>(connectionInfo.getConnectionAttributes());
        // putAll comes after the copy, so matched keychain values win over connection attributes
        // that share a key. The copy keeps these values out of the map held by connectionInfo.
        connAttributes.putAll(credentials.getValueFromMatchedConnection(connectionInfo.getKeychainAttributes()));
        params.putAllConnectionAttributes(connAttributes);
        // Parameters are built once, on the caller's thread, so a retry sends identical
        // parameters. An exception thrown while building them surfaces directly from
        // checkConnections, not through a future.
        m_params = params.build();
    }

    @Override
    public ConnectionException call() throws Exception {
        ConnectionException connectionException = null;
        try {
          m_worker.checkConnection(m_params);
          return null;
        } catch (DataSourceException dse) {
          m_logger.info("checkConnection failed.");
          for (Object error : dse.getMessagesVector()) {
            m_logger.debug("checkConnection error: " + error);
          }
          connectionException = createConnectionException(dse, m_connectionInfo);
        }
        return connectionException;
    }
  }

  /**
   * Returns an initialized {@link ConnectionException} given a DataSourceException. If the {@link ConnectionInfo} is
   * provided, it will be used to enhance the exception.
   */
  public ConnectionException createConnectionException(DataSourceException datasourceException, ConnectionInfo connectionInfo) {
    if (datasourceException.getType() == DataSourceExceptionType.FederatedError) {
      // Check to see if there is an authentication failure from one of the embedded connections,
      // If yes, then we will return this ConnectionAuthenticationException
      // If no, then we will return the original FederatedException
      ConnectionAuthenticationException exc = getAuthExceptionFromFederatedException(datasourceException, connectionInfo);
      if (exc != null) {
        return exc;
      }
    }

    return createConnectionExceptionAux(datasourceException, connectionInfo);
  }

  private ConnectionException createConnectionExceptionAux(DataSourceException datasourceException,
                                                           ConnectionInfo connectionInfo) {
    String exceptionTypeName = datasourceException.getTypeName();

    Map<String, String> connectionAttributes = getConnectionAttributes(datasourceException, connectionInfo);
    // Want to get and remove username from the connection attributes
    String kerberosUserName = connectionAttributes.get("username");
    connectionAttributes.remove("username");
    String connectionClass = connectionAttributes.get("class");
    String authenticationType = connectionAttributes.get("authentication");

    boolean oauth = m_connectionTypesService.isOAuthConnection(connectionClass, authenticationType);

    String name;
    if (connectionInfo == null) {
        name = "";
    } else {
        name = connectionInfo.getName();
    }

    // These three types all report wrong or absent credentials. AccessTokenFailure gets its own
    // OAuth exception, and every other type becomes a generic failure.
    if (DataSourceExceptionType.BadPassword == datasourceException.getType() ||
            DataSourceExceptionType.NoAssociatedCustomOAuthKey == datasourceException.getType() ||
            DataSourceExceptionType.BadOAuthCredentials == datasourceException.getType()) {
        return new ConnectionAuthenticationException(
                DataConnectionErrorCode.CHECK_CONNECTION_WRONG_OR_ABSENT_CREDENTIALS,
                name,
                exceptionTypeName,
                connectionAttributes,
                datasourceException.getMessage(),
                kerberosUserName,
                oauth);
    } else if (DataSourceExceptionType.AccessTokenFailure == datasourceException.getType()) {
        return new ConnectionOAuthException(
                DataConnectionErrorCode.CHECK_CONNECTION_FAILED,
                name,
                exceptionTypeName,
                connectionAttributes,
                datasourceException.getMessage(),
                kerberosUserName);
    } else {
        // These defaults stand when the exception carries no error info.
        TableauStatusCode tableauStatusCode = TableauStatusCode.UNKNOWN;
        TableauErrorSource tableauErrorSource = TableauErrorSource.NeedsClassification;
        IErrorInfo errorInfo = datasourceException.getErrorInfo();
        if (errorInfo != null) {
            tableauErrorSource = TableauExceptionUtils.translate(errorInfo.getErrorSource());
            tableauStatusCode = TableauExceptionUtils.translate(errorInfo.getStatusCode());
        }
        return new ConnectionException(
                DataConnectionErrorCode.CHECK_CONNECTION_FAILED,
                name,
                exceptionTypeName,
                connectionAttributes,
                datasourceException.getMessage(),
                tableauErrorSource,
                tableauStatusCode);
    }
  }

  /**
   * This will check to see if there are embedded authentication issues caused by a federated connection
   * that made it past the authentication stage on the worker.
   */
  private ConnectionAuthenticationException getAuthExceptionFromFederatedException(DataSourceException datasourceException, ConnectionInfo connectionInfo) {
    if (!(datasourceException instanceof FederatedDataSourceException)) {
      // A FederatedError whose object is not a FederatedDataSourceException returns null here, and
      // the caller then falls back to the generic conversion.
      m_logger.error("Exception is not of type FederatedDataSourceException: " + datasourceException.getClass());
      return null;
    }

    FederatedDataSourceException exc = (FederatedDataSourceException)datasourceException;

    if (!exc.hasFailedConnections()) {
        return null;
    }

    List<DataSourceException> failedConnectionExceptions = exc.getFailedConnectionsException();
    for (DataSourceException connectionDse : failedConnectionExceptions) {
      // Nested failures are converted with the outer connectionInfo, so when it is given they
      // carry its name and keychain attributes. Only the first authentication failure in list
      // order is returned.
      ConnectionException connExc = createConnectionExceptionAux(connectionDse, connectionInfo);
      if (connExc instanceof ConnectionAuthenticationException) {
          return ((ConnectionAuthenticationException)connExc);
      }
    }

    return null;
  }

  /**
   * Returns the current connection attributes for the connection. We will extract these from the connectionInfo first
   * if it is defined, otherwise we will pull them out of the exception. We will return only the keychain attributes,
   * stripping out any extraneous information from the result.
   */
  private Map<String,String> getConnectionAttributes(DataSourceException datasourceException, ConnectionInfo connectionInfo) {
    Map<String, String> attributes;
    if (connectionInfo != null) {
      attributes = connectionInfo.getKeychainAttributes();
    } else {
      // Extract the attributes from the exception, keeping the first value on duplicate keys.
      Map<String,String> checkConnectionAttributeList = datasourceException.getAttributeKeys().stream()
                            .collect(Collectors.toMap(key -> key, datasourceException::getAttribute, (u, v) -> u));

      attributes = checkConnectionAttributeList;
    }
    // The result is limited to keychain attributes, whichever of the two sources supplied them.
    return m_keychainService.extractKeychainAttributes(attributes);
  }

  /** 
   * Uses the worker to check if a datasource needs authentication info.
   * Do not use this service endpoint if you also intend to make a subsequent checkConnection call.
   * 
   * @param connAttrs the Map of Connection Attributes to check
   * @return true if the datasource needs auth info
   */
  public boolean needsAuth(Map<String, String> connAttrs) {
      VizqlWorkerConnection.ConnectionAttributes params = VizqlWorkerConnection.ConnectionAttributes
              .newBuilder()
              .putAllConnectionAttributes(connAttrs)
              .build();
      return m_worker.needsAuth(params).getNeedsAuth();
  }

  /**
   * Callable that tests a {@link VizqlWorkerConnection.CheckConnectionParameters}, 
   * returning a boolean of success or failure. This uses the simple 
   * {@link IVizqlWorker#checkConnection(VizqlWorkerConnection.CheckConnectionParameters)}
   * endpoint on the worker if you don't need to do too much inspection. For full inspection,
   * see {@link ConnectionHandler#checkConnections(VizqlWorkerConnection.UserContext, List, Keychain)}.
   */
  @VisibleForTesting
  public class BooleanConnectionCheckTask implements Callable<Boolean> {
    private final VizqlWorkerConnection.CheckConnectionParameters m_params;

    public BooleanConnectionCheckTask(VizqlWorkerConnection.UserContext userContext,
                                      Map<String, String> connAttrs) {
      VizqlWorkerConnection.CheckConnectionParameters.Builder params = VizqlWorkerConnection.CheckConnectionParameters.newBuilder();
      params.setUserContext(userContext);
      params.putAllConnectionAttributes(connAttrs);
      m_params = params.build();
    }

    @Override
    public Boolean call() throws Exception {
      try {
        m_worker.checkConnection(m_params);
          return true;
      } catch (DataSourceException dse) {
        m_logger.info("checkConnection failed.");
        for (Object error : dse.getMessagesVector()) {
              m_logger.debug("checkConnection error: " + error);
        }
      }
      return false;
    }
  }

}
