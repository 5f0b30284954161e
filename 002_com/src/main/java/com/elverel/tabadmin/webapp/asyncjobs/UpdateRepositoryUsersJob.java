/*
 * Runs inside another job: it takes that job's AsyncJobType, so its steps join the same progress.
 * The repository is started first, and the Optional returned by that step is later used to put the
 * repository back. The users are updated through a PgsqlInteractions that is closed before the
 * passwords are staged in the pending configuration. A finally block runs the restore step
 * whatever happens after the start succeeds.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.db.maintenance.endpoint.TRole;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.KeystoreConfigurationCryptoProvider;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.steps.UpdateRepositoryUsersJobSteps;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.StatefulTopologyHelper;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.postgres.PostgresTopologyHelper;
import com.elverel.tabadmin.webapp.repository.DbMaintenanceConnectionInfo;
import com.elverel.tabadmin.webapp.repository.PgsqlInteractions;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Changes the passwords of repository users, as a part of another job: starts the repository where
 * the topology has it stopped, has the database maintenance service beside the active repository
 * set the users' new passwords (encrypted for transport under the "tsm.thrift" key, as that service
 * reads them), stages the passwords in the pending configuration under the users' password keys,
 * and stops the repository again where it was stopped.
 */
@Component
public class UpdateRepositoryUsersJob {
    /** What the users are updated for. */
    public enum JobSubType {
        UPDATING_USERS
    }

    /**
     * Passed to encryptValue as the key name for the role passwords; the maintenance service reads
     * them under this name.
     */
    static final String THRIFT_META_KEY = "tsm.thrift";

    private final JobStepRunner m_stepRunner;
    private final ConfigurationService m_configurationService;
    private final IConfiguration m_configuration;
    private final PostgresTopologyHelper m_postgresTopologyHelper;
    private final TopologyStore m_topologyStore;
    private final ServerNodeStore m_serverNodeStore;
    private final ServicePortsService m_servicePortsService;
    private final NodeInfoService m_nodeInfoService;
    private final TopologyService m_topologyService;
    private final ServiceStatusWatcher m_statusWatcher;
    private final TimeoutService m_timeoutService;

    @Autowired
    public UpdateRepositoryUsersJob(JobStepRunner stepRunner, ConfigurationService configurationService,
                                    IConfiguration configuration, PostgresTopologyHelper postgresTopologyHelper,
                                    TopologyStore topologyStore, ServerNodeStore serverNodeStore,
                                    ServicePortsService servicePortsService, NodeInfoService nodeInfoService,
                                    TopologyService topologyService, ServiceStatusWatcher statusWatcher,
                                    TimeoutService timeoutService) {
        m_stepRunner = stepRunner;
        m_configurationService = configurationService;
        m_configuration = configuration;
        m_postgresTopologyHelper = postgresTopologyHelper;
        m_topologyStore = topologyStore;
        m_serverNodeStore = serverNodeStore;
        m_servicePortsService = servicePortsService;
        m_nodeInfoService = nodeInfoService;
        m_topologyService = topologyService;
        m_statusWatcher = statusWatcher;
        m_timeoutService = timeoutService;
    }

    public void run(AsyncJobType jobInfo, UpdateRepositoryUsersJobParam param) throws Exception {
        // The param returns an unmodifiable view in the caller's insertion order, and that order
        // is kept for both the roles and the staged keys.
        Map<IRepositoryUser, String> users = param.getUsersAndPasswordsToUpdate();
        // Enables every instance whose name equals the PGSQL service name, and runStep hands back
        // the helper's Optional for the finally block. If this step throws, the try below is never
        // entered and no restore step runs.
        Optional<StatefulTopologyHelper> started = m_stepRunner.runStep(jobInfo, UpdateRepositoryUsersJobSteps.StartRepository,
            Collections.emptyList(), () -> StatefulTopologyHelper.enableServices(m_topologyService, m_statusWatcher,
                (nodeId, service) -> ServiceConfiguration.PGSQL.getServiceName().equals(service.getName())));
        try {
            // Closed at the end of this block, so it is closed before the passwords are staged and
            // before the repository state is restored.
            try (PgsqlInteractions pgsql = new PgsqlInteractions(jobInfo, m_stepRunner, m_postgresTopologyHelper,
                    m_topologyStore, m_serverNodeStore, m_servicePortsService, m_nodeInfoService, m_topologyService,
                    m_statusWatcher, m_timeoutService)) {
                // The maintenance service has to run before the next step asks for a client to it.
                pgsql.startDbMaintenanceService();
                m_stepRunner.runStep(jobInfo, UpdateRepositoryUsersJobSteps.UpdateRepositoryUsers, Collections.emptyList(), () -> {
                    // Built inside the step, so a missing username is reported under
                    // UpdateRepositoryUsers. Every role is built before any is sent, so one user
                    // without a name stops the update before updateRoles is called.
                    List<TRole> roles = toRoles(users);
                    // The connection is closed after its single updateRoles call, even when that
                    // call throws.
                    try (DbMaintenanceConnectionInfo connection = pgsql.getMasterDbMaintenanceServiceClient()) {
                        connection.getClient().updateRoles(connection.getPgsqlIdentity(), roles);
                    }
                });
            }
            m_stepRunner.runStep(jobInfo, UpdateRepositoryUsersJobSteps.StageRepositoryPasswords, Collections.emptyList(), () -> {
                Map<String, Object> passwords = new LinkedHashMap<>();
                // Stages the plain, unencrypted passwords under each user's password key. An empty
                // users map merges an empty map.
                users.forEach((user, password) -> passwords.put(user.getPasswordKey(), password));
                m_configurationService.mergePendingConfiguration(passwords);
            });
        } finally {
            // Runs whether the update and staging succeed or fail. With an empty Optional there
            // was nothing to put back, so the step does nothing. An exception thrown here replaces
            // any exception already thrown in the try.
            m_stepRunner.runStep(jobInfo, UpdateRepositoryUsersJobSteps.RestoreRepositoryState, Collections.emptyList(), () -> {
                if (started.isPresent()) {
                    started.get().restoreOriginalState();
                }
            });
        }
    }

    /** The users as roles: each named by its current user name, with its new password encrypted. */
    private List<TRole> toRoles(Map<IRepositoryUser, String> users) throws Exception {
        // Reads from the pending configuration, not the applied one, so a username that was staged
        // but not yet applied is the one used.
        IConfigurationSettings current = m_configurationService.getPendingConfiguration();
        // Built anew on every call from the service configuration.
        IConfigurationCryptoProvider crypto =
            CryptoProviderFactory.constructConfigurationCryptoProviderFromServiceConfiguration(m_configuration);
        List<TRole> roles = new ArrayList<>();
        for (Map.Entry<IRepositoryUser, String> user : users.entrySet()) {
            String username = current.getString(user.getKey().getUsernameKey());
            // A user with no name in the configuration stops the job, with the missing key in the
            // message. For example, a username key "a.b" gives "a.b is not set".
            if (username == null || username.isEmpty()) {
                throw new IllegalStateException(user.getKey().getUsernameKey() + " is not set");
            }
            // Only the keystore provider can encrypt here; with any other provider the password
            // goes to the maintenance service as given.
            String password = crypto instanceof KeystoreConfigurationCryptoProvider
                ? ((KeystoreConfigurationCryptoProvider) crypto).encryptValue(THRIFT_META_KEY, user.getValue())
                : user.getValue();
            TRole role = new TRole();
            role.setUsername(username);
            role.setEncryptedPassword(password);
            // Every role is sent enabled.
            role.setEnabled(true);
            roles.add(role);
        }
        return roles;
    }

    /** The steps the update reports, those of starting and stopping the maintenance services included. */
    public int getTotalSteps(JobSubType subType, AsyncJobType jobInfo) {
        // This job's four steps plus every PgsqlInteractions step. That helper is given this job
        // and the step runner, and it starts the maintenance service within this job.
        return UpdateRepositoryUsersJobSteps.values().length + PgsqlInteractions.StepId.values().length;
    }
}
