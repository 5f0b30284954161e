package com.elverel.nativeapi;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.AppStartMethod;
import com.elverel.aspects.AppStopMethod;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.nativeapi.INativeApiStartupHook;
import com.elverel.domain.nativeapi.INativeApiVersion;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.productversion.ProductVersion;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This object is the bridge between the virtual and native hosting worlds.  It's primary function
 * is to provide methods for starting up and shutting down the native initialization.
 * Hosts may also be able to poll the native api manager to determine its status.
 */
@Component
public class NativeApiManager implements INativeApiManager {

   /**
    * Fields are assigned once in the constructor; m_serverLicenseService may still be null, which
    * start() checks before licensing.
    */
   private final IServerLicenseService m_serverLicenseService;
   private final ServiceRegistrationHolder m_registrationHolder;
   private final IAppConfig m_appConfig;
   private final Logger m_logger = LoggerFactory.getLogger(INativeApiManager.class);

   private static final int S_MAXIMUM_LICENSING_RETRIES = 10;

   /** indicates if we've successfully initialized the native API */
   protected volatile boolean m_initialized = false;

   /** if we don't have a license at startup */
   private volatile boolean m_noLicense = false;

   /**
    * One thread runs every native init, startup and shutdown call, so the native API is only
    * entered from one named thread. start() and stop() block on each task with get().
    */
   private ExecutorService m_executor =
         Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("NativeApiLifecycleThread")
                                                                     .build());

   public static final String INITIALSQL_DISABLED_SERVER = "vizqlserver.initialsql.disabled";
   public static final String INITIALSQL_DISABLED_NATIVE = "noinitialsql";

   // Offset from VizqlServer gRPC port at which VizqlWorker gRPC service
   // listens to when running in VizqlServer.
   private static final int VIZQLWORKER_GRPC_LISTEN_PORT_OFFSET = 20000;
   private static final int DEFAULT_GRPC_VIZQLWORKER_LISTEN_PORT = 19000;

   @Autowired
   public IVizqlWorker m_worker;

   @Autowired
   private List<INativeApiStartupHook> m_startupHooks;

   @Autowired
   public NativeApiManager(IServerLicenseService serverLicenseService,
                           ServiceRegistrationHolder registrationHolder,
                           IAppConfig appConfig) {
      m_serverLicenseService = serverLicenseService;
      m_registrationHolder = registrationHolder;
      m_appConfig = appConfig;
   }

   // runs on the native API runnable service thread
   protected void serverShutdown() {
      m_logger.info("NativeApiManager shutdown called.");
      // Clearing the flag first makes a repeated call a no-op. It also ends the unlicensed watcher
      // loop before the native shutdown runs.
      if (m_initialized) {
         m_initialized = false;

         ServerMetrics.shutdown();

         m_logger.info("NativeApi DLL about to stop.");
         NativeApi.ServerShutdown_VQLServer();
         m_logger.info("NativeApi DLL stopped.");
      }
   }

   @Override
   public boolean isInitialized() {
      return m_initialized;
   }

   @Override
   @PreDestroy
   @AppStopMethod
   public void stop() {
      // serverShutdown is only queued while initialized. The executor is shut down either way, so
      // a later start() on this instance would be rejected.
      if (m_initialized) {
         try {
            // A failure inside serverShutdown arrives as a checked ExecutionException, so it is
            // wrapped below rather than rethrown by throwIfUnchecked.
            m_executor.submit(this::serverShutdown).get();
         } catch (Exception e) {
            Throwables.throwIfUnchecked(e);
            // should not ever be thrown
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(0x5fa8b638),
                                                                   TableauErrorSource.NeedsClassification,
                                                                   TableauStatusCode.UNKNOWN),
                                              e);
         }
      }
      m_executor.shutdown();
   }

   @Override
   public boolean isLicensed() {
      return m_serverLicenseService.isLicensed();
   }

   @Override
   public boolean isITManagementBundleEnabled() {
      return m_serverLicenseService.hasITManagementBundle();
   }

   @Override
   public void setNoLicense() {
      m_logger.warn("starting up unlicensed.");
      m_noLicense = true;
   }

   /**
    * do any license-related work prior to running serverStartup
    */
   protected static void doLicensing(Properties props, IServerLicenseService serverLicenseService,
                                     IAppConfig appConfig) {
      // Always set, whether or not the license check below passes.
      props.setProperty("oemlicense", Boolean.toString(serverLicenseService.isOemLicense()));

      // May block while the license service retries, up to S_MAXIMUM_LICENSING_RETRIES attempts.
      boolean isLicensed = runCheckLicense(appConfig, serverLicenseService, S_MAXIMUM_LICENSING_RETRIES);

      // Capability entries overwrite any existing props with the same key.
      if (isLicensed) {
         for (Map.Entry<String, String> e : serverLicenseService.getDataSourceCapabilities().entrySet()) {
            props.setProperty(e.getKey(), e.getValue());
         }

         for (Map.Entry<String, String> e : serverLicenseService.getMapSourceCapabilities().entrySet()) {
            props.setProperty(e.getKey(), e.getValue());
         }
      }

      if (serverLicenseService.hasGuestBranding()) {
         props.setProperty("guestbranding", "true");
      }

      // Initial SQL is disabled for the native API if the license service disallows it,
      // or if the INITIALSQL_DISABLED_SERVER setting is unset or set to "true".
      String initalsqlDisabled = props.getProperty(INITIALSQL_DISABLED_SERVER, "");
      // Only an explicit value other than "true" keeps initial SQL enabled. For example "false"
      // leaves noinitialsql unset, while "" or "TRUE" sets it.
      if (serverLicenseService.isNoInitialSql() || initalsqlDisabled.isEmpty() || Boolean.valueOf(initalsqlDisabled)) {
         props.setProperty(INITIALSQL_DISABLED_NATIVE, "true");
      }
   }

   protected static boolean runCheckLicense(IAppConfig appConfig,
                                            IServerLicenseService serverLicenseService,
                                            int maxRetries) {
      return serverLicenseService.checkLicenseWithRetry(maxRetries);
   }

   /**
    * Run any pre-start (pre-NativeApi startup) hooks.
    */
   private void invokePreInitHooks(Properties props) {
      // With no hooks registered, props go to the native init unchanged.
      if (m_startupHooks == null) {
         return;
      }

      for (INativeApiStartupHook hook: m_startupHooks) {
         m_logger.info("invoking native API preInit startup hook of type {}",
                       hook.getClass().getName());
         // Hooks run in list order and may modify props before they are converted for ServerInit.
         hook.runPreInitHook(props);
      }
   }

   /**
    * Initializes the native API.  Runs on the native service thread.
    */
   private void serverInit(Properties props) {
      invokePreInitHooks(props);
      m_logger.info("NativeApi DLL about to Init");
      // Props are copied into the option table here, so later changes, including the licensing
      // properties, reach only ServerStartup.
      NativeApi.ServerInit(convertToStringOptionTable(props));
      m_logger.info("NativeApi DLL done Init");
   }

   /**
    * Run any post-start (post-NativeApi startup) hooks.
    */
   private void invokePostStartHooks(Properties props) {
      if (m_startupHooks == null) {
         return;
      }

      for (INativeApiStartupHook hook: m_startupHooks) {
         m_logger.info("invoking native API postStart startup hook of type {}",
                       hook.getClass().getName());
         hook.runPostStartHook(props);
      }
   }

   // runs on the native API runnable service thread
   protected void serverStartup(Properties props) {
      m_logger.info("NativeApi DLL about to start");
      NativeApi.ServerStartup_VQLServer(convertToStringOptionTable(props));
      m_logger.info("NativeApi DLL started");

      // Reached only if native startup returned normally; an exception leaves m_initialized false,
      // so stop() skips shutdown.
      ServerMetrics.start(props);

      // Set before the post-start hooks and the watcher thread, because the watcher loop runs only
      // while this flag is true.
      m_initialized = true;

      invokePostStartHooks(props);

      // while unlicensed, watch for a license and ask the native API to terminate once one is found.
      if (!isLicensed() && !m_noLicense) {
         // do the actual verification on a background thread to not block the startup :
         (new Thread() {
            @Override
            public void run() {
               // The counter counts one-second sleeps. The license is checked when i is 0, 60, 120
               // and so on, so the first check comes after about one second.
               int i = 0;
               m_logger.warn("Process is unlicensed. Watching for a change in license state.");

               // keep watching until the native API is shut down.
               while (m_initialized) {
                  // avoid looping over the check without any delay in between:
                  try {
                     Thread.sleep(1000);
                  } catch (InterruptedException e1) {
                     // Swallow - it just means we're re-checking before the approximately 1 second of sleep.
                  }
                  // only check the license about once a minute
                  if ((i++ % 60) > 0) {
                     continue;
                  }
                  // Attempt to revalidate with only one retry.
                  boolean isLicensed = runCheckLicense(m_appConfig, m_serverLicenseService, 1);

                  if (isLicensed) {
                     m_logger.warn("Unlicensed process got a license. Exiting to restart.");
                     // Ends the process rather than relicensing in place; the watcher does not
                     // stop itself here.
                     NativeApi.TerminateSelf();
                  } else {
                     // If the process is still unlicensed, print a warning and continue waiting.
                     m_logger.warn("Unlicensed process is still unlicensed.");
                  }
               }
            }
         }).start();
      }
   }

   protected static StringOptionTable convertToStringOptionTable(Properties props) {
      StringOptionTable ops = new StringOptionTable();
      // stringPropertyNames also covers keys from the defaults table, and skips non-String keys
      // and values.
      for (String key : props.stringPropertyNames()) {
         String value = props.getProperty(key, null);
         // Gives the loop a null check before put.
         if (value == null) {
            continue;
         }
         ops.put(key, value);
      }

      return ops;
   }

   /**
    * The key is "worker" + worker_id + "." + name. With worker_id "2", "vizqlworker.port" becomes
    * "worker2.vizqlworker.port". Without worker_id it is "worker.vizqlworker.port".
    */
   private static String getProperyForWorker(Properties props, String workerProperty, String defaultValue) {
      String workerId = props.getProperty("worker_id", "");
      return props.getProperty("worker" + workerId + "." + workerProperty, defaultValue);
   }

   private static void setProperyForWorker(Properties props, String workerProperty, String value) {
      String workerId = props.getProperty("worker_id", "");
      props.setProperty("worker" + workerId + "." + workerProperty, value);
   }

   private void setupHybridGRPCWorkerIfEnabled(Properties props) {
      // Enforce that this code is running for a VizqlServer process
      if (!props.getProperty("process_type", "").equalsIgnoreCase("vizqlserver")) {
         return;
      }

      // Is the HybridGRPCVizqlWorker feature enabled?
      if (!Boolean.valueOf(props.getProperty("features.HybridGRPCVizqlWorker", "false"))) {
         return;
      }

      // IP address the gRPC Vizql worker service should listen to.
      // - Use an explicit host IP if configured
      // - Otherwise, listen to the localhost address
      String host = getProperyForWorker(props, "vizqlworker.host", "");
      if (host.isEmpty()) {
         host = "127.0.0.1";
      }
      // The resolved host is written back so that later readers of props see a concrete value.
      setProperyForWorker(props, "vizqlworker.host", host);

      // Port the gRPC VizqlWorker service should listen to.
      // Use 3 choices of configuration sources:
      // - Use an explicit port if configured
      // - Otherwise, if running a VizqlServer process with a
      //   configured listen port, choose a port whose value is
      //   VIZQLWORKER_GRPC_LISTEN_PORT_OFFSET above the port
      // - Finally, listen to a sensible default port
      String port = getProperyForWorker(props, "vizqlworker.port", "");
      if (port.isEmpty()) {
         // Is a port configured for VizqlServer running gRPC services
         String vizqlserverPort = getProperyForWorker(props, "vizqlserver.port", "");
         if (vizqlserverPort.isEmpty()) {
            port = String.valueOf(DEFAULT_GRPC_VIZQLWORKER_LISTEN_PORT);
         } else {
            // For example, a vizqlserver.port of 8000 gives 28000. A non-numeric value throws
            // NumberFormatException out of start().
            port = String.valueOf(Integer.parseInt(vizqlserverPort) + VIZQLWORKER_GRPC_LISTEN_PORT_OFFSET);
         }
      }
      // Always written back, so the native side receives an explicit port.
      setProperyForWorker(props, "vizqlworker.port", port);
   }

   private void logJNIVersionInfo() {
      LibraryVersion.VersionInfo version = LibraryVersion.getModuleVersionInfo();

      m_logger.info("Loaded {} library with version:{}({})",
            new Object[] {version.getName(), version.getVersion(), version.getHash()});

      // A version or hash mismatch is only logged; startup carries on.
      if (!version.getVersion().equals(NativeApi.GetModuleVersion()) ||
          !version.getHash().equals(NativeApi.GetModuleHash())) {
         m_logger.error("{} library mismatch expected {}({}) got: {}({})",
             new Object[] {version.getName(), version.getVersion(), version.getHash(),
                           NativeApi.GetModuleVersion(), NativeApi.GetModuleHash()});
      }
   }

   @AppStartMethod
   public void start(Properties props) throws RuntimeException {
      logJNIVersionInfo();
      // Set before the pre-init hooks and ServerInit, so both see the registration id.
      props.setProperty("serviceRegistrationId", m_registrationHolder.getId().getInstanceId());

      // Must run before serverInit, so that the resolved host and port are in the props copied for
      // the native init.
      setupHybridGRPCWorkerIfEnabled(props);

      try {
         m_executor.submit(() -> {
            serverInit(props);
         }).get();
      } catch (Exception e) {
         Throwables.throwIfUnchecked(e);
         // should not ever be thrown
         throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(0x4fdba4ba),
                                                                TableauErrorSource.NeedsClassification,
                                                                TableauStatusCode.UNKNOWN),
                                           e);
      }

      // Licensing runs between init and startup. Its properties reach ServerStartup but not
      // ServerInit.
      if (m_serverLicenseService != null && !m_noLicense) {
         doLicensing(props, m_serverLicenseService, m_appConfig);
      } else {
         m_logger.warn("Starting without licensing attributes.");
      }

      try {
         // Runs on the lifecycle thread, so the native startup happens on the same thread as
         // ServerInit.
         m_executor.submit(() -> {
            serverStartup(props);
         }).get();
      } catch (Exception e) {
         Throwables.throwIfUnchecked(e);
         throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(0x257cdab8),
                                                                TableauErrorSource.NeedsClassification,
                                                                TableauStatusCode.UNKNOWN),
                                           e);
      }

      // Runs only after a successful native startup, with the props as modified by hooks and
      // licensing.
      ConfigureVizqlWorkerClient.configure(props);
   }

   @Override
   public INativeApiVersion getNativeApiVersion() {
      // Calls into the native library on the caller's thread rather than the lifecycle thread; the
      // build version is read from the Java side.
      String documentVersion = NativeApi.GetAppDocumentVersion();
      String externalVersion = NativeApi.GetAppExternalVersion();
      String productVersion = NativeApi.GetAppProductVersion();
      String buildVersion = ProductVersion.getAppBuildVersion();

      return new NativeApiVersion(documentVersion, externalVersion, productVersion, buildVersion);
   }

   public void exitImmediatelyWithSuccess() {
      NativeApi.ExitImmediatelyWithSuccessForTests();
   }

   /**
    * Holds the four version strings exactly as supplied; values may be null.
    */
   static class NativeApiVersion implements INativeApiVersion {
      final String m_documentVersion;
      final String m_externalVerison;
      final String m_productVersion;
      final String m_buildVersion;

      public NativeApiVersion(String documentVersion,
                              String externalVerison,
                              String productVersion,
                              String buildVersion) {
         m_documentVersion = documentVersion;
         m_externalVerison = externalVerison;
         m_productVersion = productVersion;
         m_buildVersion = buildVersion;
      }

      @Override
      public String getDocumentVersion() {
         return m_documentVersion;
      }

      @Override
      public String getProductVersion() {
         return m_productVersion;
      }

      @Override
      public String getExternalVersion() {
         return m_externalVerison;
      }

      public String getBuildInfo() {
         return m_buildVersion;
      }
   }
}
