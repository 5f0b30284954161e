package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.KeystoreConfigurationCryptoProvider;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.JobStatusType;
import com.elverel.tabadmin.webapp.viewmodels.ProgressNoteStatusType;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The controller's asynchronous jobs, kept in ZooKeeper (one node per job id) so that any
 * controller, and the installer, can follow them: type, arguments (encrypted where asked for),
 * status, timeout and the progress of their steps.
 */
public class AsyncJobStore implements AutoCloseable {
    private static final Logger s_logger = LoggerFactory.getLogger(AsyncJobStore.class);
    /** The key the job arguments are encrypted under. */
    static final String JOB_ARGS_KEY = "asyncjob.args";
    private static final int UPDATE_ATTEMPTS = 10;

    private final TabadminZNodeLayout m_layout;
    private final ZooKeeperWorker m_worker;
    private final ObjectMapper m_mapper;
    private final Function<String, JobType> m_jobTypeFactory;
    private final IConfiguration m_configuration;
    private volatile boolean m_useEncryption = true;
    private volatile IConfigurationCryptoProvider m_cryptoProvider;

    /** A progress note of one step of a job. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProgressNote {
        public String step;
        public ProgressNoteStatusType status;
        public String detailKey;
        public List<String> params = new ArrayList<>();
        public long timestamp;
    }

    /** A job as stored. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StoredJob {
        public String id;
        public String jobType;
        public String args;
        public boolean argsEncrypted;
        public JobStatusType status;
        public long timeoutSeconds;
        public long createdTime;
        public long updatedTime;
        public String jobTypeSpecificData;
        public String failureMessage;
        public List<ProgressNote> progress = new ArrayList<>();
    }

    /**
     * @param jobTypeFactory the job type of a type name; gives the default timeout of new jobs
     */
    public AsyncJobStore(TabadminZNodeLayout layout, ZooKeeperConnection connection, ObjectMapper mapper,
                         Function<String, JobType> jobTypeFactory, IConfiguration configuration) {
        m_layout = layout;
        m_worker = new ZooKeeperWorker(connection, this);
        m_mapper = mapper;
        m_jobTypeFactory = jobTypeFactory;
        m_configuration = configuration;
    }

    /** Connects to ZooKeeper and waits, at most the connection timeout, until connected. */
    public void startAndWaitForConnection() {
        start();
    }

    /** Connects to ZooKeeper and waits, at most the connection timeout, until connected. */
    public void start() {
        m_worker.start();
        try {
            m_worker.waitForConnection(100L,
                TimeUnit.SECONDS.toMillis(m_worker.getZookeeperConnectionTimeoutInSecs()), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("The job store could not connect to ZooKeeper", e);
        }
    }

    @Override
    public void close() {
        m_worker.close();
    }

    /**
     * Whether job arguments are stored encrypted. An upgrade from a release whose controller reads
     * them in the clear turns it off.
     */
    public void setUseEncryptionForUpgradeCase(boolean useEncryption) {
        m_useEncryption = useEncryption;
    }

    /**
     * Stores a new job of the type, with the timeout given in seconds or, when none is given, the
     * job type's default for these arguments.
     */
    public AsyncJobType create(String jobType, String serializedArgs, Optional<Integer> timeoutSeconds) throws Exception {
        StoredJob job = new StoredJob();
        job.id = UUID.randomUUID().toString();
        job.jobType = jobType;
        setArgs(job, serializedArgs);
        job.status = JobStatusType.Created;
        // Without a timeout (0) the job gets the default of its type when it is run.
        job.timeoutSeconds = timeoutSeconds.map(Integer::longValue).orElse(0L);
        job.createdTime = System.currentTimeMillis();
        job.updatedTime = job.createdTime;
        m_worker.createOrSetDataForPath(m_layout.getAsyncJobPath(job.id), m_mapper.writeValueAsBytes(job), -1);
        s_logger.info("Created job {} of type {}.", job.id, jobType);
        return toViewModel(job);
    }

    /** The time the job may take: the one it was created with, else the default of its type. */
    public Duration getTimeout(String jobId) throws Exception {
        StoredJob job = getStoredJob(jobId).orElseThrow(() -> new IllegalArgumentException("No job " + jobId));
        if (job.timeoutSeconds > 0) {
            return Duration.ofSeconds(job.timeoutSeconds);
        }
        JobType type = m_jobTypeFactory.apply(job.jobType);
        Duration timeout = type == null ? null : type.getDefaultTimeout(toViewModel(job).getArgs());
        return timeout == null ? JobType.DEFAULT_TIMEOUT : timeout;
    }

    /** The stored job, or empty when there is none with the id. */
    public Optional<StoredJob> getStoredJob(String jobId) throws Exception {
        ZNode<byte[]> data = m_worker.getDataForPath(m_layout.getAsyncJobPath(jobId));
        return data.getData() == null ? Optional.empty() : Optional.of(m_mapper.readValue(data.getData(), StoredJob.class));
    }

    /** The job with its arguments decrypted, or empty when there is none with the id. */
    public Optional<AsyncJobType> getJob(String jobId) throws Exception {
        Optional<StoredJob> job = getStoredJob(jobId);
        return job.isPresent() ? Optional.of(toViewModel(job.get())) : Optional.empty();
    }

    /** The ids of all stored jobs. */
    public List<String> getJobIds() throws Exception {
        String root = m_layout.getAsyncJobsRootPath();
        return m_worker.zkPathExists(root) ? m_worker.getChildrenForPath(root) : Collections.emptyList();
    }

    public void setStatus(String jobId, JobStatusType status, String failureMessage) throws Exception {
        update(jobId, job -> {
            job.status = status;
            job.failureMessage = failureMessage;
            return job;
        });
    }

    public void setJobTypeSpecificData(String jobId, String data) throws Exception {
        update(jobId, job -> {
            job.jobTypeSpecificData = data;
            return job;
        });
    }

    public void addProgressNote(String jobId, String step, ProgressNoteStatusType status, String detailKey,
                                List<?> params) throws Exception {
        ProgressNote note = new ProgressNote();
        note.step = step;
        note.status = status;
        note.detailKey = detailKey;
        if (params != null) {
            params.forEach(param -> note.params.add(String.valueOf(param)));
        }
        note.timestamp = System.currentTimeMillis();
        update(jobId, job -> {
            job.progress.add(note);
            return job;
        });
    }

    /** Whether the job was asked to stop. */
    public boolean isCancelled(String jobId) throws Exception {
        return getStoredJob(jobId).map(job -> job.status == JobStatusType.Cancelled).orElse(false);
    }

    /** Encrypts the arguments of every job anew with the current keys. */
    public void reEncryptAllJobArgs() throws Exception {
        IConfigurationCryptoProvider oldProvider = getCryptoProvider();
        m_cryptoProvider = null;
        for (String jobId : getJobIds()) {
            update(jobId, job -> {
                String args = job.argsEncrypted && job.args != null
                    ? String.valueOf(oldProvider.decryptValueIfNecessary(JOB_ARGS_KEY, job.args))
                    : job.args;
                setArgs(job, args);
                return job;
            });
        }
        s_logger.info("Re-encrypted the arguments of the stored jobs.");
    }

    private void update(String jobId, UnaryOperator<StoredJob> change) throws Exception {
        String path = m_layout.getAsyncJobPath(jobId);
        for (int attempt = 1; ; attempt++) {
            ZNode<byte[]> data = m_worker.getDataForPath(path);
            if (data.getData() == null) {
                throw new IllegalArgumentException("No job " + jobId);
            }
            StoredJob job = change.apply(m_mapper.readValue(data.getData(), StoredJob.class));
            job.updatedTime = System.currentTimeMillis();
            try {
                m_worker.createOrSetDataForPath(path, m_mapper.writeValueAsBytes(job), data.getVersion());
                return;
            } catch (org.apache.zookeeper.KeeperException.BadVersionException e) {
                if (attempt >= UPDATE_ATTEMPTS) {
                    throw e;
                }
            }
        }
    }

    private IConfigurationCryptoProvider getCryptoProvider() {
        IConfigurationCryptoProvider provider = m_cryptoProvider;
        if (provider == null) {
            provider = m_configuration == null
                ? CryptoProviderFactory.getNoOpCryptoProvider()
                : CryptoProviderFactory.constructConfigurationCryptoProviderFromServiceConfiguration(m_configuration);
            m_cryptoProvider = provider;
        }
        return provider;
    }

    private void setArgs(StoredJob job, String args) {
        IConfigurationCryptoProvider provider = getCryptoProvider();
        if (args != null && m_useEncryption && provider instanceof KeystoreConfigurationCryptoProvider) {
            job.args = ((KeystoreConfigurationCryptoProvider) provider).encryptValue(JOB_ARGS_KEY, args);
            job.argsEncrypted = true;
        } else {
            job.args = args;
            job.argsEncrypted = false;
        }
    }

    private AsyncJobType toViewModel(StoredJob job) {
        String args = job.argsEncrypted && job.args != null
            ? String.valueOf(getCryptoProvider().decryptValueIfNecessary(JOB_ARGS_KEY, job.args))
            : job.args;
        return new AsyncJobType()
            .setId(job.id)
            .setArgs(args)
            .setStatus(job.status)
            .setJobTypeSpecificData(job.jobTypeSpecificData);
    }
}
