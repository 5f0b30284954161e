/*
 * Tests JobStepRunner and AsyncJobStore against a standalone ZooKeeper that startJobStore starts
 * once for the class, on a free loopback port with a temporary data folder. The tests share one
 * store and one runner, but each creates its own job, so their progress lists never mix. Each test
 * drives steps through runStep and then reads the stored job back through progress, which renders
 * every note as "step status". The timeout test resolves timeouts through the store's job type
 * lookup, and the failover test writes cluster nodes through Curator and then runs a
 * RepositoryFailoverJob on the same runner. stopJobStore closes the store before it shuts the
 * server down.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.cluster.zk.MasterNodeRetriever;
import com.elverel.cluster.zk.RepositoryAPI;
import com.elverel.cluster.zk.postgres.MasterNodeValue;
import com.elverel.cluster.zk.postgres.NodeState;
import com.elverel.cluster.zk.postgres.WorkerNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;
import com.elverel.tabadmin.webapp.config.ConfigurationVersionHelper;
import com.elverel.tabadmin.webapp.asyncjobs.steps.EnableJmxSteps;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.JobStatusType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the controller's jobs run by, on a job store in a ZooKeeper of its own (loopback, a
 * free port): each step's progress in order, a failed step stops the job, a cancelled job runs no
 * further step, and the time a job may take.
 */
class JobStepRunnerTest {
    /**
     * Holds both the ZooKeeper snapshots and its transaction log, and is deleted after all tests
     * have run.
     */
    private static Path s_folder;
    private static ServerCnxnFactory s_zooKeeper;
    /**
     * Shared by every test; each test creates a new job in it, so one test's progress notes never
     * reach another's.
     */
    private static AsyncJobStore s_jobs;
    private static JobStepRunner s_runner;
    /**
     * Kept so the failover test can build its own layout, node store and Curator client against
     * the same ZooKeeper.
     */
    private static IConfigurationSettingsAdapter s_configuration;

    @BeforeAll
    static void startJobStore() throws Exception {
        s_folder = Files.createTempDirectory("jobs");
        int port;
        // Port 0 asks the OS for a free port; the socket is closed again so that ZooKeeper can
        // bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Accepts at most 10 connections from each client address, bound to loopback only.
        s_zooKeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", port), 10);
        // Tick time of 2000 ms; the data folder is given once for snapshots and once for the log.
        s_zooKeeper.startup(new ZooKeeperServer(s_folder.toFile(), s_folder.toFile(), 2000));
        // The coordination hosts name this very server, so every connection built from these
        // settings reaches the test's ZooKeeper.
        IConfigurationSettingsAdapter configuration = s_configuration = new IConfigurationSettingsAdapter(ConfigurationSettingsImpl.newConfigurationSettings(
            Map.<String, Object>of("coordinationservice.hosts", "127.0.0.1:" + port, "cluster.id", "jobs")));
        // Its collaborators are all null, because only getType and the 20-minute default timeout
        // are used; that timeout is the middle case the timeout test checks.
        JobType jmx = new EnableJmxJob(null, null, null, null, null, null) {
            @Override
            public Duration getDefaultTimeout(String serializedJobArgs) {
                return Duration.ofMinutes(20);
            }
        };
        // The type lookup returns the JMX job only for its own type name and null for any other,
        // so a job of "NoSuchJob" has no type and falls back to JobType.DEFAULT_TIMEOUT.
        s_jobs = new AsyncJobStore(new TabadminZNodeLayout(configuration, () -> "node1"),
            new ZooKeeperConnection(new ZooKeeperConnectionInfoProvider(configuration).getConnectionInfo()), new ObjectMapper(),
            type -> jmx.getType().equals(type) ? jmx : null, null);
        // The store must be started before the runner or any test uses it.
        s_jobs.start();
        s_runner = new JobStepRunner(s_jobs);
    }

    @AfterAll
    static void stopJobStore() throws IOException {
        s_jobs.close();
        s_zooKeeper.shutdown();
        FileUtils.deleteQuietly(s_folder.toFile());
    }

    @Test
    void stepsAreRecordedInTheOrderTheyRun() throws Exception {
        // Arguments are null and no timeout is given, which is enough for runStep's notes.
        AsyncJobType job = s_jobs.create("EnableJmxJob", null, Optional.empty());
        List<String> ran = new ArrayList<>();
        // The body here is a void lambda; the next call passes a supplier instead, and runStep
        // returns that supplier's value ("done").
        s_runner.runStep(job, EnableJmxSteps.UpdateConfiguration, Collections.emptyList(), () -> ran.add("update"));
        assertEquals("done", s_runner.runStep(job, EnableJmxSteps.ReconfigureServices, List.of("all"), () -> {
            ran.add("reconfigure");
            return "done";
        }));
        assertEquals(List.of("update", "reconfigure"), ran);
        // Each step writes a Running note before its body and a Succeeded note after it, in call
        // order, so two steps give four notes.
        assertEquals(List.of("UpdateConfiguration Running", "UpdateConfiguration Succeeded", "ReconfigureServices Running",
            "ReconfigureServices Succeeded"), progress(job));
        // Index 3 is the ReconfigureServices Succeeded note, which carries the params passed to
        // runStep.
        assertEquals(List.of("all"), s_jobs.getStoredJob(job.getId()).get().progress.get(3).params);
    }

    @Test
    void aFailedStepIsRecordedAndThrown() throws Exception {
        AsyncJobType job = s_jobs.create("EnableJmxJob", null, Optional.empty());
        IllegalStateException failure = new IllegalStateException("no configuration");
        // assertSame shows that runStep rethrows the body's own exception instance, not a wrapper
        // around it.
        assertSame(failure, assertThrows(IllegalStateException.class, () -> s_runner.runStep(job, EnableJmxSteps.UpdateConfiguration,
            Collections.emptyList(), () -> {
                throw failure;
            })));
        // A failed step records Failed in place of Succeeded.
        assertEquals(List.of("UpdateConfiguration Running", "UpdateConfiguration Failed"), progress(job));
    }

    @Test
    void aCancelledJobRunsNoFurtherStep() throws Exception {
        AsyncJobType job = s_jobs.create("EnableJmxJob", null, Optional.empty());
        s_runner.runStep(job, EnableJmxSteps.UpdateConfiguration, Collections.emptyList(), () -> { });
        // The cancel goes through the store, not the runner, so the runner must read the job's
        // status before it runs the next step.
        s_jobs.setStatus(job.getId(), JobStatusType.Cancelled, null);
        List<String> ran = new ArrayList<>();
        // The cancelled job's step throws CancellationException before its body runs, and it adds
        // no Running note.
        assertThrows(CancellationException.class, () -> s_runner.runStep(job, EnableJmxSteps.ReconfigureServices,
            Collections.emptyList(), () -> ran.add("reconfigure")));
        assertEquals(List.of(), ran);
        assertEquals(List.of("UpdateConfiguration Running", "UpdateConfiguration Succeeded"), progress(job));
    }

    @Test
    void aJobTakesItsOwnTimeoutElseItsTypesElseTheDefault() throws Exception {
        // A timeout given at creation is in seconds: Optional.of(30) gives 30 s and overrides the
        // type's 20 minutes.
        assertEquals(Duration.ofSeconds(30), s_jobs.getTimeout(s_jobs.create("EnableJmxJob", null, Optional.of(30)).getId()));
        // With no timeout of its own, the job takes its type's getDefaultTimeout, here 20 minutes.
        assertEquals(Duration.ofMinutes(20), s_jobs.getTimeout(s_jobs.create("EnableJmxJob", null, Optional.empty()).getId()));
        // An unknown type makes the lookup return null, so the store falls back to the global
        // default.
        assertEquals(JobType.DEFAULT_TIMEOUT, s_jobs.getTimeout(s_jobs.create("NoSuchJob", null, Optional.empty()).getId()));
    }

    @Test
    void aRepositoryFailoverMakesTheTargetNodesRepositoryTheMaster() throws Exception {
        TabadminZNodeLayout layout = new TabadminZNodeLayout(s_configuration, () -> "node1");
        ServerNodeStore nodes = new ServerNodeStore(new ZooKeeperConnection(new ZooKeeperConnectionInfoProvider(s_configuration)
            .getConnectionInfo()), layout, new ObjectMapper()).startAndWaitForConnection();
        for (String node : List.of("node1", "node2")) {
            // The canonical addresses host-node1 and host-node2 match the worker node hosts
            // written below, which ties each server node to its repository.
            nodes.createOrSetServerNode(node, new Host.Builder().withCanonicalAddress("host-" + node)
                .withPotentialAddresses(List.of()).build(), -1);
        }
        // RetryOneTime retries a failed operation once, after 100 ms; the client is closed when
        // the test ends.
        try (CuratorFramework client = CuratorFrameworkFactory.newClient(s_configuration.getProperty("coordinationservice.hosts"),
                new RetryOneTime(100))) {
            client.start();
            // Both repositories are registered as workers on port 5432; node2 is then marked
            // SYNCHRONIZED and node1 becomes the AVAILABLE master.
            new WorkerNode("host-node1", 5432).create(client, ZooDefs.Ids.OPEN_ACL_UNSAFE);
            new WorkerNode("host-node2", 5432).create(client, ZooDefs.Ids.OPEN_ACL_UNSAFE);
            new WorkerNode("host-node2", 5432).setState(client, NodeState.SYNCHRONIZED);
            MasterNodeValue.create("host-node1", 5432, NodeState.AVAILABLE).setValue(client);
            // The job reads the local configuration only to find the coordination hosts, so this
            // override names the test's ZooKeeper and nothing else.
            ConfigurationVersionHelper localConfiguration = new ConfigurationVersionHelper(null, nodes) {
                @Override
                public IConfigurationSettings getConfigurationVersionOnLocalHost() {
                    return ConfigurationSettingsImpl.newConfigurationSettings(
                        Map.<String, Object>of("coordinationservice.hosts", s_configuration.getProperty("coordinationservice.hosts")));
                }
            };
            RepositoryFailoverJob failover = new RepositoryFailoverJob(s_runner, new ObjectMapper(), new RepositoryAPI(), null,
                localConfiguration, new MasterNodeRetriever(), nodes);
            // The JSON argument names node2, the server node whose repository is to become the
            // master.
            AsyncJobType job = s_jobs.create(failover.getType(), "{\"target\":\"node2\"}", Optional.empty());
            // Runs on this thread; the assertions below expect both steps to have finished and the
            // master value to have changed by the time it returns.
            failover.run(job);
            // The master's host moved from host-node1 to host-node2.
            assertEquals("host-node2", MasterNodeValue.getMasterNodeValue(client).getHost());
            assertEquals(List.of("SendFailoverCommand Running", "SendFailoverCommand Succeeded", "WaitForFailoverToFinish Running",
                "WaitForFailoverToFinish Succeeded"), progress(job));
        }
    }

    /**
     * Reads the job back from the store, so it shows what was persisted rather than the in-memory
     * job object.
     */
    private static List<String> progress(AsyncJobType job) throws Exception {
        return s_jobs.getStoredJob(job.getId()).get().progress.stream()
            .map(note -> note.step + " " + note.status).collect(Collectors.toList());
    }
}
