/*
 * Rotates the server's internal credentials as one async job: it stops the server, replaces
 * repository admin passwords, service passwords and secret keys, regenerates certificates for each
 * subsystem whose feature flag is on, then rotates encryption keys, writes configuration,
 * re-encrypts stored job arguments, issues a new asset key and restarts the server if it had been
 * running. run() drives this through the inherited step runner and through nested jobs that share
 * the same jobInfo, so their progress lands in one job. getTotalSteps() reads the same flags to
 * predict how many steps run() will report. The private regenerate helpers only merge patches into
 * pending configuration; the later reconfigure step writes them out.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.google.common.base.Throwables;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.util.SecretKeyGenerator;
import com.vallalor.utils.PasswordGenerator;
import com.elverel.service.IServiceEnvironment;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.service.repository.user.ExternalRepositoryUser;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.certmanager.AbstractSecurityService;
import com.elverel.tabadmin.configuration.ConfigConstants;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.util.IRunnableThatThrows;
import com.elverel.tabadmin.webapp.asyncjobs.steps.GenerateCredentialsJobSteps;
import com.elverel.tabadmin.webapp.asyncjobs.steps.RegenerateInternalTokensSteps;
import com.elverel.tabadmin.webapp.asyncjobs.steps.common.RestartControllerStep;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.security.APIGatewayCertService;
import com.elverel.tabadmin.webapp.security.ActiveMQServerSecurityService;
import com.elverel.tabadmin.webapp.security.AssetKeyGenerator;
import com.elverel.tabadmin.webapp.security.HyperSecurityService;
import com.elverel.tabadmin.webapp.security.IndexAndSearchServerSecurityService;
import com.elverel.tabadmin.webapp.security.InternalMetadataApiSecurityService;
import com.elverel.tabadmin.webapp.security.JmxSecurityService;
import com.elverel.tabadmin.webapp.security.KeyManagementDataActions;
import com.elverel.tabadmin.webapp.security.PGSQLSecurityService;
import com.elverel.tabadmin.webapp.security.SearchServerSecurityService;
import com.elverel.tabadmin.webapp.security.ThriftCertificateGenerator;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RegenerateInternalTokensJob extends JobType {

    /**
     * Nested jobs are run inline with this job's jobInfo rather than queued separately;
     * getTotalSteps adds each one's own step count to this job's total.
     */
    private final StopServerJob m_stopJob;
    private final StartServerJob m_startJob;
    private final ConfigurationService m_configurationService;
    private final UpdateRepositoryUsersJob m_updateRepositoryUsersJob;
    private final RegenerateEncryptionKeysJob m_regenerateEncryptionKeysJob;
    private final PGSQLSecurityService m_securityService;
    private final SearchServerSecurityService m_searchServerSecurityService;
    private final IndexAndSearchServerSecurityService m_indexAndSearchServerSecurityService;
    private final ActiveMQServerSecurityService m_activeMQSecurityService;
    private final InternalMetadataApiSecurityService m_internalMetadataApiSecurityService;
    private final APIGatewayCertService m_apiGatewayCertService;
    private final HyperSecurityService m_hyperSecurityService;
    private final TimeoutService m_timeoutService;
    private final ReconfigureJob m_reconfigureJob;
    private final AssetKeyGenerator m_assetKeyGenerator;
    /**
     * Source of every feature flag and JMX/SSL property read here; flags are read fresh on each
     * call, not cached.
     */
    private final IConfiguration m_springEnvironment;
    private final KeyManagementDataActions m_kmsDataActions;
    private final InitializeIndexAndSearchServerJob m_initializeIndexAndSearchServerJob;
    private final ExternalPostgresConfiguration m_externalPostgresConfiguration;
    private final RepositoryUserInfoReader m_repositoryUserInfoReader;
    private final ServiceStatusWatcher m_serviceStatusWatcher;
    private final ThriftCertificateGenerator m_thriftCertificateGenerator;
    private final AsyncJobStore m_jobStore;

    /**
     * Used only to build the JmxSecurityService when JMX SSL material is regenerated.
     */
    private final IServiceEnvironment m_serviceEnvironment;

    @Autowired
    public RegenerateInternalTokensJob(
            JobStepRunner stepRunner,
            StopServerJob stopJob,
            StartServerJob startJob,
            ConfigurationService configurationService,
            UpdateRepositoryUsersJob updateRepositoryUsersJob,
            RegenerateEncryptionKeysJob regenerateEncryptionKeysJob,
            PGSQLSecurityService securityService,
            SearchServerSecurityService searchServerSecurityService,
            IndexAndSearchServerSecurityService indexAndSearchServerSecurityService,
            ActiveMQServerSecurityService activeMQSecurityService,
            TimeoutService timeoutService,
            ReconfigureJob reconfigureJob,
            AssetKeyGenerator assetKeyGenerator,
            IConfiguration springEnvironment,
            KeyManagementDataActions kmsDataActions,
            InitializeIndexAndSearchServerJob initializeIndexAndSearchServerJob,
            ExternalPostgresConfiguration externalPostgresConfiguration,
            ServiceStatusWatcher serviceStatusWatcher,
            RepositoryUserInfoReader repositoryUserInfoReader,
            InternalMetadataApiSecurityService internalMetadataApiSecurityService,
            APIGatewayCertService apiGatewayCertService,
            ThriftCertificateGenerator thriftCertificateGenerator,
            AsyncJobStore jobStore,
            HyperSecurityService hyperSecurityService,
            IServiceEnvironment serviceEnvironment) {
        // The base class keeps the runner as m_stepRunner, which run() uses for every individual
        // step.
        super(stepRunner);
        m_stopJob = stopJob;
        m_startJob = startJob;
        m_configurationService = configurationService;
        m_updateRepositoryUsersJob = updateRepositoryUsersJob;
        m_regenerateEncryptionKeysJob = regenerateEncryptionKeysJob;
        m_securityService = securityService;
        m_searchServerSecurityService = searchServerSecurityService;
        m_indexAndSearchServerSecurityService = indexAndSearchServerSecurityService;
        m_activeMQSecurityService = activeMQSecurityService;
        m_timeoutService = timeoutService;
        m_reconfigureJob = reconfigureJob;
        m_assetKeyGenerator = assetKeyGenerator;
        m_springEnvironment = springEnvironment;
        m_kmsDataActions = kmsDataActions;
        m_initializeIndexAndSearchServerJob = initializeIndexAndSearchServerJob;
        m_externalPostgresConfiguration = externalPostgresConfiguration;
        m_serviceStatusWatcher = serviceStatusWatcher;
        m_repositoryUserInfoReader = repositoryUserInfoReader;
        m_internalMetadataApiSecurityService = internalMetadataApiSecurityService;
        m_apiGatewayCertService = apiGatewayCertService;
        m_thriftCertificateGenerator = thriftCertificateGenerator;
        m_hyperSecurityService = hyperSecurityService;
        m_jobStore = jobStore;
        m_serviceEnvironment = serviceEnvironment;
    }

    @Override
    public String getType() {
        return JobDefinitions.RegenerateInternalTokens.toString();
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        // Captured before the stop below, because after stopping the watcher would report the
        // server as down and the restart at the end would never happen.
        boolean serverWasRunning = m_serviceStatusWatcher.isServerRunning();
        // Everything after this line runs with the server stopped.
        m_stopJob.run(jobInfo);

        // Regenerate users' passwords
        regenerateAdminPasswords(jobInfo);

        // The cast tells the compiler which functional interface the method reference targets. The
        // password, key and JMX patches merged by these steps only reach disk when the reconfigure
        // step further down runs, so such steps must stay before it.
        m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.ResetPasswords,
                Collections.emptyList(), (IRunnableThatThrows) this::regenerateOtherPasswords);

        // Create a new set of secret keys
        m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.RegenerateSecretKeys,
                Collections.emptyList(), (IRunnableThatThrows) this::regenerateSecretKeys);

        // Regenerate Api GW certs
        m_stepRunner.runStep(jobInfo, GenerateCredentialsJobSteps.GenerateAPIGatewaySslCerts,
                Collections.emptyList(), (IRunnableThatThrows) m_apiGatewayCertService::generateTLSCertsAndPasswords);

        // Regenerate our internal SSL cert and keys for the secure embedded PG
        if (shouldRegenerateRepositorySSL()) {
            // Skipped when the repository is external Postgres or its SSL is off; getTotalSteps
            // subtracts this step under the same test.
            m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.RegeneratePgsqlSsl,
                    Collections.emptyList(), (IRunnableThatThrows) this::regeneratePgsqlSSL);
        }

        // The step runs whenever the SecureJMX flag is on, even if JMX SSL itself is off, in which
        // case it merges an empty patch; that matches getTotalSteps, which drops the step only
        // when the flag is off.
        if (isSecureJmxFeatureEnabled()) {
            m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.RegenerateJmxSecrets,
                    Collections.emptyList(), (IRunnableThatThrows) this::regenerateSecureJMXSSLConfig);
        }

        if (isKMSEnabled()) {
            m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.RollKmsData,
                    Collections.emptyList(), (IRunnableThatThrows) m_kmsDataActions::rollKmsData);
        }

        if (isSearchServerSSLEnabled()) {
            m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.RegenerateSearchServerSsl,
                    Collections.emptyList(), (IRunnableThatThrows) m_searchServerSecurityService::forceSetupSSL);
        }

        if (isOpenSearchEnabled()) {
            m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.RegenerateIndexAndSearchServerSsl,
                    Collections.emptyList(), (IRunnableThatThrows) m_indexAndSearchServerSecurityService::forceSetupSSL);
        }

        if (isActiveMQEnabled()) {
            m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.GenerateActiveMQServerSslCert,
                    Collections.emptyList(), (IRunnableThatThrows) m_activeMQSecurityService::setupSSL);
        }

        if (isInternalMetadataApimSSLEnabled()) {
            // A lambda is needed here because the call takes an argument, which a bare method
            // reference cannot supply.
            m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.GenerateInternalMetadataApimSslCerts,
                    Collections.emptyList(), (IRunnableThatThrows) () -> {
                        m_internalMetadataApiSecurityService.setupSSLIfNeeded(true);
                    });
        }

        if (isThriftMtlsEnabled()) {
            m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.RegenerateThriftMtlsCerts,
                    Collections.emptyList(), (IRunnableThatThrows) m_thriftCertificateGenerator::perform);
        }

        if (isHyperSSLEnabled()) {
            m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.RegenerateHyperSsl,
                    Collections.emptyList(), (IRunnableThatThrows) m_hyperSecurityService::forceSetupSSL);
        }

        // Regenerate secret encryption keys
        m_regenerateEncryptionKeysJob.run(jobInfo);

        // Write configuration so that the server starts up with the new config
        m_reconfigureJob.runUpdateConfiguration(jobInfo);

        // Re-encrypt all async job arguments with the newly-generated key
        m_stepRunner.runStep(jobInfo, RegenerateInternalTokensSteps.ReEncryptJobData,
                Collections.emptyList(), (IRunnableThatThrows) m_jobStore::reEncryptAllJobArgs);

        // Generate a new asset key and write it to PGSQL
        m_assetKeyGenerator.generateNewAssetKeyAndUpdatePgsql(jobInfo);

        // Same flag as the index-and-search SSL step above; getTotalSteps removes both this job's
        // steps and that SSL step when the flag is off.
        if (isOpenSearchEnabled()) {
            // Initialize opensearch
            m_initializeIndexAndSearchServerJob.run(jobInfo);
        }

        // Uses the state captured before the stop, so a server that was down at the start stays
        // down.
        if (serverWasRunning) {
            // Start server again with the new credentials
            m_startJob.run(jobInfo);
        }

        // Needs all three JMX settings; the identical test in getTotalSteps adds the matching one
        // step, so the two must change together.
        if (isSecureJmxFeatureEnabled() && isJmxEnabled() && isJmxSecurityEnabled()) {
            // The step object serves both as the step description and as the runnable, which is
            // why it is passed twice.
            RestartControllerStep restartControllerStep = new RestartControllerStep(m_configurationService);
            m_stepRunner.runStep(jobInfo, restartControllerStep, Collections.emptyList(), restartControllerStep);
        }
    }

    /**
     * Boolean.parseBoolean yields true only for the text "true" in any letter case, so a missing
     * or differently spelled property counts as disabled; the same holds for every flag helper
     * below.
     */
    private boolean shouldRegenerateRepositorySSL() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("pgsql.ssl.enabled"))
               && !m_externalPostgresConfiguration.isEnabled();
    }

    private boolean isSearchServerSSLEnabled() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("features.SolrSSL"));
    }

    /**
     * Each key in SERVICE_PASSWORD_KEYS gets its own fresh password in one patch; an empty key
     * list still merges an empty patch.
     */
    private void regenerateOtherPasswords() throws Exception {
        IConfigurationSettings patch = new ConfigurationSettingsImpl();
        // Generate a new random password for each service password key.
        for (String key : ConfigConstants.SERVICE_PASSWORD_KEYS) {
            patch.put(key, PasswordGenerator.generatePassword());
        }
        m_configurationService.mergePendingConfiguration(patch);
    }

    /**
     * Produces one patch whatever happens; when JMX SSL is off, nothing is generated and an empty
     * patch is merged.
     */
    private void regenerateSecureJMXSSLConfig() throws Exception{
        IConfigurationSettings patch = new ConfigurationSettingsImpl();

        // The default of false makes a missing property behave as disabled.
        if (m_springEnvironment.getProperty("jmx.ssl.enabled", Boolean.class, false)) {
            JmxSecurityService jmxSecSvc = new JmxSecurityService(m_serviceEnvironment);
            try {
                // The certificate, key and its passphrase come from one call and are stored
                // together, so they always belong to the same pair.
                AbstractSecurityService.CertificateKeyPair serverCert = jmxSecSvc.generateCertificateAndKey();
                // Set tabadmin config
                patch.put("jmx.ssl.cert.bytes", serverCert.getCertificate());
                patch.put("jmx.ssl.key.file_bytes", serverCert.getKey());
                patch.put("jmx.ssl.key.passphrase", serverCert.getPassword());
            } catch (Exception e){
                // Unchecked exceptions pass through unchanged; checked ones are wrapped in
                // RuntimeException so the cause survives.
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            }

            // Set only inside the SSL branch, alongside the new certificate material.
            patch.put("jmx.ssl.keystore.password", PasswordGenerator.generatePassword());
        }

        m_configurationService.mergePendingConfiguration(patch);
    }

    /**
     * Each listed config key gets an independent AES-GCM-256 key stored as Base64 text; if
     * getEncoded returns the 32 raw key bytes, each value is 44 characters, ending in one padding
     * character.
     */
    private void regenerateSecretKeys() throws Exception {
        IConfigurationSettings patch = new ConfigurationSettingsImpl();

        for (String key : ConfigConstants.SERVER_CONFIG_KEYS_REQUIRING_KEY_GENERATOR) {
            patch.put(key, Base64.getEncoder().encodeToString(SecretKeyGenerator.generateKey(EncryptionAlgorithm.AES_GCM_256).getEncoded()));
        }
        m_configurationService.mergePendingConfiguration(patch);
    }


    /**
     * Only reached through run() when shouldRegenerateRepositorySSL() is true.
     */
    private void regeneratePgsqlSSL() throws Exception {
        m_securityService.setupPgsqlSSL();
    }

    /**
     * Builds a map from repository user to its new password and hands it to the user-update job.
     * Embedded Postgres always gets both ADMIN and APPUSER rotated; with external Postgres, a user
     * whose username equals the superuser's is dropped. For example, if APPUSER is configured as
     * that superuser's name, only ADMIN gets a new password; if both match, the job runs with an
     * empty map.
     */
    private void regenerateAdminPasswords(AsyncJobType jobInfo) throws Exception {
        UpdateRepositoryUsersJobParam jobParam = new UpdateRepositoryUsersJobParam();

        Map<IRepositoryUser, String> adminUsersToUpdate = new HashMap<>();
        // default to regenerating the embedded PG admins
        adminUsersToUpdate.put(StandardRepositoryUser.ADMIN, PasswordGenerator.generatePassword());
        adminUsersToUpdate.put(StandardRepositoryUser.APPUSER, PasswordGenerator.generatePassword());

        // With external Postgres, skip any user that is the same as the superuser
        if (m_externalPostgresConfiguration.isEnabled()) {
            // Usernames are compared with String.equals, so the match is exact and case-sensitive.
            IBasicRepositoryUserInfo masterUser = m_repositoryUserInfoReader.getUserInfo(ExternalRepositoryUser.SUPERUSER);
            IBasicRepositoryUserInfo appUser = m_repositoryUserInfoReader.getUserInfo(StandardRepositoryUser.APPUSER);
            IBasicRepositoryUserInfo adminUser = m_repositoryUserInfoReader.getUserInfo(StandardRepositoryUser.ADMIN);

            if (appUser.getUsername().equals(masterUser.getUsername())) {
                adminUsersToUpdate.remove(StandardRepositoryUser.APPUSER);
            }

            if (adminUser.getUsername().equals(masterUser.getUsername())) {
                adminUsersToUpdate.remove(StandardRepositoryUser.ADMIN);
            }
        }
        jobParam.setUsersAndPasswordsToUpdate(adminUsersToUpdate);

        // Runs inside this job's progress; getTotalSteps counts its steps under the UPDATING_USERS
        // subtype.
        m_updateRepositoryUsersJob.run(jobInfo, jobParam);
    }

    /**
     * The job takes no arguments, so there is nothing to serialize and null is returned.
     */
    public String serializeInput(List<Object> args) throws Exception {
        // No arguments needed
        return null;
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        // Counting starts from every RegenerateInternalTokensSteps value and then removes one for
        // each conditional step that run() will skip. Adding a new conditional step to run() needs
        // a matching decrement here, or the progress total drifts.
        // The API gateway step is a GenerateCredentialsJobSteps value, so it is added on its own.
        int numSteps = RegenerateInternalTokensSteps.values().length + 1
                       + m_stopJob.getTotalSteps(jobInfo)
                       + m_updateRepositoryUsersJob.getTotalSteps(UpdateRepositoryUsersJob.JobSubType.UPDATING_USERS, jobInfo)
                       + m_regenerateEncryptionKeysJob.getTotalSteps(jobInfo)
                       + m_reconfigureJob.getTotalSteps(jobInfo)
                       + m_assetKeyGenerator.getStepCountForNewAssetKeyWithPgsqlUpdate(jobInfo)
                       + m_initializeIndexAndSearchServerJob.getTotalSteps(jobInfo);
        // Start steps count only if the server is running when the total is computed, mirroring
        // run(), which restarts only a server that was running before the stop.
        if (m_serviceStatusWatcher.isServerRunning()) {
            numSteps += m_startJob.getTotalSteps(jobInfo);
        }

        // Each decrement below removes exactly one step that run() skips under the same flag test.
        if (!isSearchServerSSLEnabled()) {
            numSteps--;
        }

        if (!isKMSEnabled()) {
            numSteps--;
        }

        if (!isActiveMQEnabled()) {
            numSteps--;
        }

        if (!shouldRegenerateRepositorySSL()) {
            numSteps--;
        }

        if (!isInternalMetadataApimSSLEnabled()) {
            numSteps--;
        }

        // This branch removes more than one step: the initialization job's own count, added above,
        // plus the index-and-search SSL step. If that job reported 3 steps, the total would fall
        // by 4.
        if (!isOpenSearchEnabled()) {
            numSteps -= m_initializeIndexAndSearchServerJob.getTotalSteps(jobInfo);
            // The index-and-search SSL step is skipped as well.
            numSteps--;
        }

        if (!isThriftMtlsEnabled()) {
            numSteps--;
        }

        if (!isHyperSSLEnabled()) {
            numSteps--;
        }

        // Covers the JMX secrets step; the controller restart below is not an enum value, so it is
        // added separately. With N enum values, all flags on, the server running and all three JMX
        // settings on, the total is N + 1 + the nested jobs' counts + the start job's count + 1.
        if (!isSecureJmxFeatureEnabled()) {
            numSteps--;
        }

        if (isSecureJmxFeatureEnabled() && isJmxEnabled() && isJmxSecurityEnabled()) {
            numSteps++;
        }

        return numSteps;
    }

    /**
     * The serialized arguments are ignored; the timeout comes entirely from TimeoutService.
     */
    public Duration getDefaultTimeout(String serializedJobArgs) {
        return m_timeoutService.getRegenInternalTokensTimeout();
    }

    private boolean isKMSEnabled() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("features.KMS_EncryptionAtRest"));
    }

    private boolean isActiveMQEnabled() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("features.ActiveMQ"));
    }

    private boolean isInternalMetadataApimSSLEnabled() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("features.InternalGraphQLEndpoint"));
    }

    private boolean isOpenSearchEnabled() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("features.OpenSearchEnabled"));
    }

    private boolean isThriftMtlsEnabled() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("features.ThriftMTLS"));
    }

    private boolean isSecureJmxFeatureEnabled() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("features.SecureJMX"));
    }
    /**
     * Read only together with the SecureJMX flag, to decide the controller restart in run() and
     * its step in getTotalSteps.
     */
    private boolean isJmxEnabled() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("service.jmx_enabled"));
    }

    /**
     * Third condition for the controller restart, parsed the same way as the other flags.
     */
    private boolean isJmxSecurityEnabled() { return Boolean.parseBoolean(m_springEnvironment.getProperty("jmx.security.enabled")); }

    private boolean isHyperSSLEnabled() {
        return Boolean.parseBoolean(m_springEnvironment.getProperty("features.Hyper_EnableTLSForOnPrem"));
    }
}
