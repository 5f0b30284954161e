/*
 * Manages the lifecycle of the native data server library. start logs version info, runs pre-init
 * hooks and native init, adds license properties, then runs native startup and post-start hooks;
 * stop shuts the native layer down. Native init, startup and shutdown are each submitted to one
 * single-thread executor and the caller blocks on the result, so these native calls run one at a
 * time on the lifecycle thread. The volatile m_initialized flag is set after native startup and
 * cleared on shutdown. It gates shutdown and also ends the background watcher that, for an
 * unlicensed process, keeps rechecking the license and terminates the process once a license
 * appears. One Properties object flows through every stage and is converted to a StringOptionTable
 * for each native call.
 */
package com.elverel.controller.dataserver;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.aspects.AppStartMethod;
import com.elverel.aspects.AppStopMethod;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.nativeapi.INativeApiStartupHook;
import com.elverel.domain.nativeapi.INativeApiVersion;
import com.elverel.nativeapi.dataserver.LibraryVersion;
import com.elverel.nativeapi.dataserver.dll.NativeApiDataServer;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;
import com.elverel.nativeapi.session.VqlSessionId;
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

@Component
public class NativeApiManagerDataServer implements INativeApiManager
{

    private final IServerLicenseService m_serverLicenseService;
    private final ServiceRegistrationHolder m_registrationHolder;
    private final Logger m_logger = LoggerFactory.getLogger( INativeApiManager.class );
    /**
     * Retry count passed to the license check during start; the unlicensed watcher passes 1
     * instead.
     */
    private final int m_maximumLicensingRetries = 10;
    /**
     * Volatile because it is written on the lifecycle thread and read by callers of isInitialized,
     * by stop and by the license watcher thread.
     */
    protected volatile boolean m_initialized = false;
    /**
     * Set by setNoLicense. When true, start adds no licensing properties and starts no license
     * watcher.
     */
    private volatile boolean m_noLicense = false;

    /**
     * A single thread, so native init, startup and shutdown run one after another on one named
     * thread; stop shuts it down.
     */
    private ExecutorService m_executor = Executors
        .newSingleThreadExecutor( new ThreadFactoryBuilder().setNameFormat( "NativeApiLifecycleThread" ).build() );

    /**
     * Server property read in doLicensing; the rule that maps its value onto the native option
     * below is described there.
     */
    @VisibleForTesting
    static final public String INITIALSQL_DISABLED_SERVER = "vizqlserver.initialsql.disabled";

    @VisibleForTesting
    static final public String INITIALSQL_DISABLED_NATIVE = "noinitialsql";

    /**
     * Field-injected, so it is filled after the constructor runs; a null list is treated as no
     * hooks, and hooks run in list order.
     */
    @Autowired
    private List<INativeApiStartupHook> m_startupHooks;

    @Autowired
    public NativeApiManagerDataServer( IServerLicenseService serverLicenseService, ServiceRegistrationHolder registrationHolder )
    {
        m_serverLicenseService = serverLicenseService;
        m_registrationHolder = registrationHolder;
        // Publishes this instance's registration id to VqlSessionId as soon as the bean is built,
        // before start runs.
        VqlSessionId.setInstanceId( m_registrationHolder.getId().getInstanceId() );
    }


    /**
     * Runs on the lifecycle thread through stop. Clearing the flag before the native call also
     * ends the license watcher loop on its next pass; when not initialized, the method only logs.
     */
    protected void serverShutdown()
    {
        m_logger.info( "NativeApiManager shutdown called." );
        if (m_initialized) {
            m_initialized = false;
            m_logger.info( "NativeApiDataServer DLL about to stop." );
            NativeApiDataServer.ServerShutdown_DataServer();
            m_logger.info( "NativeApiDataServer DLL stopped." );
        }
    }


    @Override
    public boolean isInitialized()
    {
        return m_initialized;
    }

    @PreDestroy
    @AppStopMethod
    public void stop()
    {
        if (m_initialized) {
            try {
                // Blocks until shutdown finishes on the lifecycle thread. get throws the checked
                // ExecutionException or InterruptedException, so those failures are rewrapped
                // below with the cause kept; an unchecked exception thrown by submit itself is
                // rethrown unchanged.
                m_executor.submit( this::serverShutdown ).get();
            }
            catch (Exception e) {
                Throwables.throwIfUnchecked( e );
                throw new TableauRuntimeException( new ServerStatusInfo(
                    new TableauErrorCode( -301972107 ),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN ), e );
            }
        }
        // Runs even when the native layer was never started; after this, the executor accepts no
        // more work, so start can no longer submit tasks.
        m_executor.shutdown();
    }

    @Override
    public boolean isLicensed()
    {
        return m_serverLicenseService.isLicensed();
    }

    public boolean isITManagementBundleEnabled()
    {
        return m_serverLicenseService.hasITManagementBundle();
    }

    public void setNoLicense()
    {
        m_logger.warn( "starting up unlicensed." );
        m_noLicense = true;
    }

    /**
     * Runs on the calling thread between native init and startup, so the properties it adds reach
     * ServerStartup_DataServer but not ServerInit.
     */
    private void doLicensing( Properties props )
    {
        boolean isLicensed = false;

        // Skipped when there is no license service or setNoLicense was called; in that case no
        // oemlicense, capability, guestbranding or initial SQL option is added.
        if (m_serverLicenseService != null && !m_noLicense) {

            props.put( "oemlicense", Boolean.toString( m_serverLicenseService.isOemLicense() ) );
            isLicensed = m_serverLicenseService.checkLicenseWithRetry( m_maximumLicensingRetries );

            // when licensed, pass the data source and map source capabilities on to the native layer
            if (isLicensed) {
                // Capability entries are copied unchanged, so a key present in both maps ends up
                // with the map source value.
                for (Map.Entry<String, String> e : m_serverLicenseService.getDataSourceCapabilities().entrySet()) {
                    props.put( e.getKey(), e.getValue() );
                }

                for (Map.Entry<String, String> e : m_serverLicenseService.getMapSourceCapabilities().entrySet()) {
                    props.put( e.getKey(), e.getValue() );
                }
            }

            if (m_serverLicenseService.hasGuestBranding())
                props.put( "guestbranding", "true" );

            String initalsqlDisabled = props.getProperty( INITIALSQL_DISABLED_SERVER, "" );
            // Runs whether or not the license check passed. Initial SQL is disabled natively
            // unless the server property is present and non-empty, does not parse as true
            // (ignoring case), and the license allows it. For example, an absent property reads as
            // "" and sets noinitialsql; a value of "false" leaves it unset unless isNoInitialSql
            // returns true.
            if (m_serverLicenseService.isNoInitialSql() || initalsqlDisabled.isEmpty() || Boolean.valueOf( initalsqlDisabled )) {
                props.put( INITIALSQL_DISABLED_NATIVE, "true" );
            }
        }
        else {
            m_logger.warn("Starting without licensing attributes.");
        }
    }

    /**
     * Hooks may change props before they are converted for native init.
     */
    private void invokePreInitHooks( Properties props )
    {
        if (m_startupHooks == null) {
            return;
        }
        for (INativeApiStartupHook hook : m_startupHooks) {
            m_logger.info( "invoking native API preInit startup hook of type {}", hook.getClass().getName() );
            hook.runPreInitHook( props );
        }
    }

    private void serverInit( Properties props )
    {
        invokePreInitHooks( props );
        m_logger.info( "NativeApiDataServer DLL about to Init" );
        NativeApiDataServer.ServerInit( convertToStringOptionTable( props ) );
        m_logger.info( "NativeApiDataServer DLL done Init" );
    }

    private void invokePostStartHooks( Properties props )
    {
        if (m_startupHooks == null) {
            return;
        }
        for (INativeApiStartupHook hook : m_startupHooks) {
            m_logger.info( "invoking native API postStart startup hook of type {}", hook.getClass().getName() );
            hook.runPostStartHook( props );
        }
    }

    /**
     * Runs on the lifecycle thread. m_initialized becomes true only after native startup returns,
     * so if startup fails the flag stays false and stop will not call native shutdown.
     */
    protected void serverStartup( Properties props )
    {
        m_logger.info( "NativeApiDataServer DLL about to start" );
        NativeApiDataServer.ServerStartup_DataServer( convertToStringOptionTable( props ) );
        m_logger.info( "NativeApiDataServer DLL started" );
        m_initialized = true;
        invokePostStartHooks( props );

        // The watcher starts only when the process is unlicensed and setNoLicense was not called.
        if (!isLicensed() && !m_noLicense) {
            Thread td = new Thread() {
                @Override
                public void run()
                {
                    int i = 0;
                    m_logger.warn(
                        "Process is unlicensed. Watching for a change in license state." );
                    while (m_initialized) {
                        try {
                            // An interrupt only cuts the sleep short; the loop still ends only
                            // when m_initialized turns false.
                            Thread.sleep( 1000);
                        }
                        catch (InterruptedException e) {
                            // continue
                        }
                        // Each pass sleeps one second, and the license is checked only when the
                        // counter is a multiple of 60. i=0 checks after the first second, i=1 to
                        // 59 are skipped, i=60 checks again, giving roughly one check a minute.
                        if (i++ % 60 > 0) {
                            continue; // only test every 60 seconds
                        }
                        boolean isLicensed = m_serverLicenseService.checkLicenseWithRetry( 1 );
                        if (isLicensed) {
                            m_logger.warn(
                                "Unlicensed process got a license. Exiting to restart." );
                            // Ends the process from the native side; the log message says a
                            // restart is expected.
                            NativeApiDataServer.TerminateSelf();
                        }
                        else {
                            m_logger.warn(
                                "Unlicensed process is still unlicensed." );
                        }
                    }
                }
            };
            td.start();
        }
    }

    private void logJNIVersionInfo()
    {
        // Compares the version and hash the Java side expects with those the loaded native module
        // reports; a mismatch is logged as an error, but start continues.
        LibraryVersion.VersionInfo version = LibraryVersion.getModuleVersionInfo();
        m_logger.info( "Loaded {} library with version:{}({})", version.getName(), version.getVersion(), version.getHash() );
        if (!version.getVersion().equals( NativeApiDataServer.GetModuleVersion() ) ||
            !version.getHash().equals( NativeApiDataServer.GetModuleHash() )) {
            m_logger.error( "{} library mismatch expected {}({}) got: {}({})",
                            version.getName(),
                            version.getVersion(),
                            version.getHash(),
                            NativeApiDataServer.GetModuleVersion(),
                            NativeApiDataServer.GetModuleHash() );
        }
    }

    /**
     * Properties.stringPropertyNames includes defaults but only entries whose key and value are
     * both Strings, so any other entry is left out of the table.
     */
    private static StringOptionTable convertToStringOptionTable( Properties props )
    {
        StringOptionTable ops = new StringOptionTable();
        for (String key : props.stringPropertyNames()) {
            String val = (String) props.getProperty( key, "" );
            val = Strings.nullToEmpty( val );
            ops.put( key, val );
        }
        return ops;
    }

    /**
     * Mutates the caller's props: it adds serviceRegistrationId here, and hooks and licensing may
     * add more later.
     */
    @AppStartMethod
    public void start( final Properties props ) throws RuntimeException
    {
        logJNIVersionInfo();
        props.put( "serviceRegistrationId", m_registrationHolder.getId().getInstanceId() );
        try {
            // Blocks on native init; a failure here ends start before licensing or startup run.
            m_executor.submit( () -> serverInit( props ) ).get();
        }
        catch (Exception e) {
            Throwables.throwIfUnchecked( e );
            throw new TableauRuntimeException( new ServerStatusInfo(
                new TableauErrorCode( -1693080089 ),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN ), e );
        }
        doLicensing( props );
        // Failure in server startup is fatal and will throw
        try {
            m_executor.submit( () -> serverStartup( props ) ).get();
        }
        catch (Exception e) {
            Throwables.throwIfUnchecked( e );
            throw new TableauRuntimeException( new ServerStatusInfo(
                new TableauErrorCode( 1910850065 ),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN ), e );
        }
    }

    public void exitImmediatelyWithSuccess()
    {
        // no-op
    }

    /**
     * Three of the version strings come from the native module; the build version comes from the
     * Java side.
     */
    public INativeApiVersion getNativeApiVersion()
    {
        String documentVersion = NativeApiDataServer.GetAppDocumentVersion();
        String externalVersion = NativeApiDataServer.GetAppExternalVersion();
        String productVersion = NativeApiDataServer.GetAppProductVersion();
        String buildVersion = ProductVersion.getAppBuildVersion();
        return new NativeApiVersion( documentVersion,
                                     externalVersion,
                                     productVersion,
                                     buildVersion );
    }

    /**
     * Immutable holder of the four version strings; getBuildInfo returns the build version.
     */
    static class NativeApiVersion implements INativeApiVersion
    {
        final String m_documentVersion;
        final String m_externalVerison;
        final String m_productVersion;
        final String m_buildVersion;

        public NativeApiVersion( String documentVersion, String externalVerison, String productVersion, String buildVersion )
        {
            m_documentVersion = documentVersion;
            m_externalVerison = externalVerison;
            m_productVersion = productVersion;
            m_buildVersion = buildVersion;
        }

        public String getDocumentVersion()
        {
            return m_documentVersion;
        }

        public String getProductVersion()
        {
            return m_productVersion;
        }

        public String getExternalVersion()
        {
            return m_externalVerison;
        }

        public String getBuildInfo()
        {
            return m_buildVersion;
        }
    }
}
