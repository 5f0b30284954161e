/*
 * Installs and reconfigures the tabsvc Java service from command-line commands: main builds the
 * app through a factory and hands the arguments to executeCommandWithApp, which runs methods of
 * the inner command class. The install command writes configuration files, grants permissions,
 * rewrites application.properties and installs with the run-as credentials. postConfigure rewrites
 * the properties too, but reinstalls only when the credentials differ from the last successful
 * install. Credentials are tracked as SHA-256 digests in tabsvc.properties in the data directory,
 * with a per-credential attempt counter that stops reinstalls after a configurable number of
 * consecutive tries.
 */
package com.elverel.tabsvc;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.commandline.Command;
import com.elverel.files.PropertiesFile;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.IServiceManager;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceManagerFactory;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.IJavaServiceConfigurationProvider;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.tabadmin.configuration.AppFirewallManager;
import com.elverel.tabadmin.configuration.ApplicationPropertiesUpdater;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.configuration.TabsvcProperties;
import com.elverel.tabadmin.configuration.discovery.ControlAppRegistrationHelper;
import com.elverel.tabadmin.configuration.ports.ControlAppPortsHelper;
import com.elverel.tabadmin.ziplogs.ServiceInstanceZipLogBuilder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The class that handles all the configuration and management of the TabSvc service.
 */
@SuppressFBWarnings(value = "SLF4J_PLACE_HOLDER_MISMATCH")
public class TabSvcControlApp extends ControlServiceApp
{
    /**
     * Digest of the credentials most recently attempted; it is kept after a successful install, so
     * the same credentials later compare equal.
     */
    private static final String RUNAS_ATTEMPT_KEY = "service.runas.attempt.digest";
    /**
     * Digest of the credentials from the last install that completed without an exception.
     */
    private static final String RUNAS_DIGEST_KEY = "service.runas.digest";
    /**
     * Count of consecutive install attempts with the attempted digest; a successful install resets
     * it to 0.
     */
    private static final String RUNAS_CHANGE_ATTEMPTS_KEY = "service.runas.change.attempts";

    public TabSvcControlApp( ServiceEnvironment environment ) {
        this( environment, true );
    }
    
    public TabSvcControlApp( ServiceEnvironment environment, boolean exitOnConfigurationCompleted ) {
        super( environment, exitOnConfigurationCompleted );
    }
    
    public TabSvcControlApp( ServiceEnvironment environment, boolean applyPermissions, boolean exitOnConfigurationCompleted ) {
        super( environment, applyPermissions, exitOnConfigurationCompleted );
    }

    public static void main( String[] args ) {
        // The anonymous factory lets the shared command runner create this subclass for the
        // environment it builds.
        executeCommandWithApp( new ControlServiceAppFactory() {
            @Override
            public ControlServiceApp newInstance( ServiceEnvironment environment ) {
                return new TabSvcControlApp( environment );
            }
        }, args );
    }

    @Override
    protected boolean isJavaService() {
        return true;
    }

    @Override
    protected void generateExtendedConfigurationFiles( boolean isInstall ) throws Exception {
        // The log4j2 XML is deployed before the runjavaservice file is built, and the same
        // deployer becomes the configuration's only extra provider.
        Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer( m_configSettings );
        log4j2Deployer.deployTsmLog4j2Xml();

        s_logger.info( "Generating tabsvc runjavaservice configuration file" );
        TabsvcConfiguration tabsvcConfiguration = new TabsvcConfiguration( m_serviceEnvironment, m_configSettings, ImmutableSet.<IJavaServiceConfigurationProvider>of( log4j2Deployer ) );
        tabsvcConfiguration.save();
    }

    @VisibleForTesting
    boolean isRunAsChanged( String runAsUser, String runAsUserPassword ) throws IOException {
        // On Linux this always reports no change, so postConfigure never reinstalls there and only
        // the install command does.
        if ( Platform.isLinux() ) {
            s_logger.debug( "Tabsvc runAs user {} never changes on Linux", runAsUser );
            return false;
        }
        String runAsDigest = getRunAsDigest( runAsUser, runAsUserPassword );
        Path propertiesPath = m_serviceEnvironment.getDataDir().resolve( "tabsvc.properties" );
        Properties properties = getTabsvcPropertiesOrEmpty( propertiesPath );
        // Reports a change when no successful digest is stored, when the stored one differs, or
        // when other credentials were attempted since. For example, if the stored and attempted
        // digests both equal the current one, the result is false; a stored match with an attempt
        // for other credentials gives true.
        return !properties.containsKey( RUNAS_DIGEST_KEY ) 
            || !runAsDigest.equals( properties.getProperty( RUNAS_DIGEST_KEY ) )
            || ( properties.containsKey( RUNAS_ATTEMPT_KEY ) && !runAsDigest.equals( properties.getProperty( RUNAS_ATTEMPT_KEY ) ) );
    }
    
    /**
     * Records an attempt before installing and returns its 1-based number. Repeating the attempted
     * digest increments the stored counter, so 2 becomes 3, while new credentials replace the
     * attempted digest and restart at 1. The file is written before the install runs, so a failing
     * install still counts.
     */
    @VisibleForTesting
    int writeRunAsBeforeInstallAttempt( String runAsUser, String runAsPassword ) throws IOException {
        String runAsDigest = getRunAsDigest( runAsUser, runAsPassword );
        Path propertiesPath = m_serviceEnvironment.getDataDir().resolve( "tabsvc.properties" );
        Properties properties = getTabsvcPropertiesOrEmpty( propertiesPath );
        String prevDigest = properties.getProperty( RUNAS_ATTEMPT_KEY, "" );
        int attempt = 1;
        if ( prevDigest.equals( runAsDigest ) ) {
            // A missing counter reads as 0, so the first repeat after a reset yields 1.
            attempt = Integer.parseInt( properties.getProperty(  RUNAS_CHANGE_ATTEMPTS_KEY, "0" ) ) + 1;
        }
        else {
            properties.setProperty( RUNAS_ATTEMPT_KEY, runAsDigest );
        }
        properties.setProperty( RUNAS_CHANGE_ATTEMPTS_KEY, Integer.toString( attempt ) );
        PropertiesFile.storeSorted( propertiesPath, properties );
        s_logger.debug( "RunAs User install attempt {}", attempt );
        return attempt;
    }
    
    /**
     * Marks the current credentials as installed and resets the counter. The attempted digest is
     * left unchanged, so isRunAsChanged then returns false for these credentials.
     */
    @VisibleForTesting
    void writeRunAsOnSuccessfulInstall( String runAsUser, String runAsUserPassword ) throws IOException {
        String runAsDigest = getRunAsDigest( runAsUser, runAsUserPassword );
        Path propertiesPath = m_serviceEnvironment.getDataDir().resolve( "tabsvc.properties" );
        Properties properties = getTabsvcPropertiesOrEmpty( propertiesPath );
        properties.setProperty( RUNAS_DIGEST_KEY, runAsDigest );
        properties.setProperty( RUNAS_CHANGE_ATTEMPTS_KEY, "0" );
        PropertiesFile.storeSorted( propertiesPath, properties );
    }
    
    /**
     * A missing file yields an empty set, so every key counts as absent and the first check
     * reports a change.
     */
    private static Properties getTabsvcPropertiesOrEmpty( Path propertiesPath ) {
        Properties properties = new Properties();
        if ( Files.exists( propertiesPath ) ) {
            properties = TabsvcProperties.readTabsvcProperties( propertiesPath );
        }
        return properties;
    }

    /**
     * Only the hex digest of "user/password" is written. A null password becomes the text "null"
     * through string concatenation, so user svc hashes "svc/null".
     */
    private static String getRunAsDigest( String runAsUser, String runAsUserPassword ) {
        String concat = runAsUser + "/" + runAsUserPassword;
        return DigestUtils.sha256Hex( concat );
    }
    
    @Override
    protected boolean shouldWritePortsFile() {
        return false;
    }

    @Override
    protected boolean shouldWriteRegistrationFile() {
        return false;
    }

    @Override
    public Commands executingCommandClassHook() {
        return new TabSvcControlAppCommands();
    }

    /**
     * Its methods reach the outer app's settings and helpers through TabSvcControlApp.this.
     */
    protected class TabSvcControlAppCommands extends Commands
    {
        public TabSvcControlAppCommands() {
            super();
        }

        /**
         * Application properties are always rewritten here; an exception, including the attempt
         * limit, propagates to the caller instead of exiting.
         */
        @Override
        protected void postConfigure( String... args ) throws IOException {
            populateApplicationProperties();
            internalInstall( false );
        }

        /**
         * Re-encrypts application.properties with a provider built from the workgroup settings,
         * applies the current settings and stores the result sorted. Only then does it delete
         * workgroup.yml.
         */
        private void populateApplicationProperties() throws IOException {
            Path applicationPropertiesFile = m_serviceEnvironment.getConfigDir().resolve( "application.properties" );
            IConfigurationCryptoProvider cryptoProvider = CryptoProviderFactory.constructConfigurationCryptoProviderFromWorkgroupConfigSettings( m_configSettings );
            Properties encryptedApplicationProperties = ApplicationPropertiesUpdater.getReencryptedApplicationPropertiesFromFile( applicationPropertiesFile, cryptoProvider );
            ApplicationPropertiesUpdater.updateApplicationProperties( m_configSettings, encryptedApplicationProperties, cryptoProvider );
            PropertiesFile.storeSorted( applicationPropertiesFile, encryptedApplicationProperties );
            deleteWorkgroupYml();
        }

        private void deleteWorkgroupYml() {
            Path workgroupConfigPath = m_serviceEnvironment.getConfigDir().resolve( "workgroup.yml" );
            // A failed delete is only logged, so the properties already written are kept and the
            // command carries on.
            try {
                Files.deleteIfExists( workgroupConfigPath );
            } catch ( Exception exception ) {
                s_logger.warn("Failed to delete {}", workgroupConfigPath, exception);
            }
        }

        @Override
        @Command(description = "Installs the service environment with configured RunAsUser credentials.")
        public void install( String... args ) {
            IServiceManager serviceManager = ServiceManagerFactory.newInstance( m_serviceEnvironment );
            // A running service is left untouched, and nothing is written.
            if ( serviceManager.isRunning() ) {
                s_logger.info( "Service {} is already running, skipping install.", m_serviceEnvironment.getBaseName() );
                return;
            }
            // try-with-resources closes the ports helper on success and failure. Any exception,
            // including the attempt limit, ends the process with the FAILED error code.
            try ( ControlAppPortsHelper portsHelper = new ControlAppPortsHelper( m_tabServiceEnvironment ) ) {
                ControlAppRegistrationHelper registrationHelper = createRegistrationHelper();
                generateConfigurationFiles( portsHelper, registrationHelper, true );
                // Permissions and directory security follow configuration generation and come
                // before the properties rewrite and the install.
                TabSvcControlApp.this.grantRunAsUserPermissionsForServiceEnvironment();
                TabSvcControlApp.this.secureServiceDirectory();
                populateApplicationProperties();
                s_logger.info( "Installing TabSvc" );
                internalInstall( true );
            }
            catch ( Exception e ) {
                s_logger.error( "Exception while configuring process.", e );
                System.exit( ServiceEnvironmentConfigurationResult.FAILED.getErrorCode() );
            }
        }
        
        private void internalInstall( boolean isFirstInstall ) throws IOException {
            String runAsUser = RunAsUserProviderFactory.newInstance( TabSvcControlApp.this.m_configSettings ).getTabSvcAccountName();
            String runAsUserPassword = TabSvcControlApp.this.m_configSettings.getString( "service.runas.password" );
            // A first install always proceeds; otherwise the credential digests decide.
            if (isFirstInstall || TabSvcControlApp.this.isRunAsChanged( runAsUser, runAsUserPassword ) ) {
                performInstall( isFirstInstall, runAsUser, runAsUserPassword );
            }
            else {
                s_logger.info( "RunAs user {} unchanged. Skipping re-install.", runAsUser );
            }
        }

        private void performInstall( boolean isFirstInstall, String runAsUser, String runAsUserPassword ) throws IOException {
            s_logger.info( "RunAsUser {} detected. First Install? {}", runAsUser, isFirstInstall );
            // The limit check runs before the install, so credentials that already failed too
            // often are not tried again.
            checkIfExceededInstallAttempts( runAsUser, runAsUserPassword );
            Boolean isInTestEnvironment = TabSvcControlApp.this.m_configSettings.getBoolean( "disableServiceReliabilityFeaturesForTests" );
            // The flag passed to install is the inverse of the test setting, so test environments
            // install with reliability features off.
            Boolean productionServiceReliability = !isInTestEnvironment;
            s_logger.debug( "Auto-enable override key: {} therefore setting enableService to: {}", isInTestEnvironment.toString(), productionServiceReliability );
            getServiceManager().install( runAsUser, runAsUserPassword, productionServiceReliability, isFirstInstall );
            restartTabsvcIfReinstalling( isFirstInstall );
            // The successful digest is recorded last, so if install or restart throws, the
            // credentials still count as changed and the next run retries and counts another
            // attempt.
            TabSvcControlApp.this.writeRunAsOnSuccessfulInstall( runAsUser, runAsUserPassword );
        }

        /**
         * Only a reinstall acts here: a running service is restarted to pick up the new
         * credentials, and a stopped one is enabled.
         */
        private void restartTabsvcIfReinstalling( boolean isFirstInstall ) {
            if ( !isFirstInstall ) {
                if ( getServiceManager().isRunning() ) {
                    s_logger.info( "Tabsvc runAs updated. Restarting to take new credentials in effect." );
                    restart();
                } else {
                    s_logger.info( "Tabsvc runAs updated, but the service isn't running. Attempting to start" );
                    enable(); 
                }
            }
        }

        private void checkIfExceededInstallAttempts( String runAsUser, String runAsUserPassword ) throws IOException {
            // With the default limit of 5, the sixth consecutive attempt with the same credentials
            // throws. The counter is already stored as 6, so later runs keep throwing until the
            // user or password changes.
            int numAttempts = TabSvcControlApp.this.writeRunAsBeforeInstallAttempt( runAsUser, runAsUserPassword );
            int maxRunAsAttempts = getMaxRunAsUserLoginAttemptsDefaultFive();
            if ( numAttempts > maxRunAsAttempts ) {
                String msg = String.format( "Exceeded max number of login attempts for user %s. " + 
                        "This is often because there is an invalid runas username + password combination. " + 
                        "To avoid locking this user out, we will stop attempting to install tabsvc until a " +
                        "new username or password is given.", runAsUser );
                throw new RuntimeException( msg );
            }
        }

        private int getMaxRunAsUserLoginAttemptsDefaultFive() {
            // Falls back to 5 when the setting yields null.
            return Optional.ofNullable(TabSvcControlApp.this.m_configSettings.getInteger( "service.runas.login.attempts" ) ).orElse( 5 );
        }

        @Override
        protected AppFirewallManager getFirewallManager() {
            return null;
        }
        
        @Override
        protected ServiceInstanceZipLogBuilder getZipLogBuilder() {
            // Ziplogs for this service use the builder that also collects the resurrection data
            // file.
            return new TabSvcZipLogBuilder( m_serviceEnvironment );
        }
    }
}
