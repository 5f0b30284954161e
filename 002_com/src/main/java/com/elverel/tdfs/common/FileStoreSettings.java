/*
 * Reads each setting from the application configuration on every call, with no caching here.
 * Optional settings go through the string, integer and number helpers with a default. The port,
 * status port, root and coordination hosts are fetched with no default here. Two values, the reap
 * hold-off time and the node state, are runtime state kept only in memory: they live in volatile
 * fields so a value set on one thread is seen by others.
 */
package com.elverel.tdfs.common;

import com.elverel.tdfs.filestore.settings.IFileStoreSettings;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;
import com.vallalor.core.config.IAppConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The file store settings read from the application configuration: "filestore.hostname", ".port",
 * ".status.port", ".root", ".zookeeper.username/password", the "filestore.*ms" timings,
 * "clientfileservice.filetypes", "worker.hosts" and "coordinationservice.*".
 */
@Component
public class FileStoreSettings implements IFileStoreSettings {
    private final IAppConfig m_app;
    /**
     * Starts at 0 until setHoldOffReapUntilTime is called.
     */
    private volatile long m_holdOffReapUntilTime;
    /**
     * Starts as ReadWrite and changes only through setNodeState; nothing here writes it to the
     * configuration.
     */
    private volatile NodeState m_nodeState = NodeState.ReadWrite;

    @Autowired
    public FileStoreSettings(IAppConfig app) {
        m_app = app;
    }

    private String string(String key, String defaultValue) {
        // A value that is blank after trimming counts as unset, so "  " yields the default, which
        // is null for the ZooKeeper credentials.
        return m_app.getProperty(key, String.class).map(String::trim).filter(s -> !s.isEmpty()).orElse(defaultValue);
    }

    private int integer(String key, int defaultValue) {
        // Unlike string, integer values are not trimmed here; only a missing property yields the
        // default.
        return m_app.getProperty(key, Integer.class).orElse(defaultValue);
    }

    private long number(String key, long defaultValue) {
        return m_app.getProperty(key, Long.class).orElse(defaultValue);
    }

    @Override
    public String getFileStoreHostName() {
        return string("filestore.hostname", "localhost");
    }

    @Override
    public int getFileStorePort() {
        // Unlike the host name, the port has no default here.
        return m_app.getInt("filestore.port");
    }

    @Override
    public int getFileStoreStatusPort() {
        return m_app.getInt("filestore.status.port");
    }

    @Override
    public String getFileStoreRoot() {
        return m_app.getString("filestore.root");
    }

    @Override
    public List<String> getFileTypes() {
        // The result is copied into a new list, so a caller that changes it leaves the
        // configuration's list untouched.
        return new ArrayList<>(m_app.getPropertyAsList("clientfileservice.filetypes", String.class));
    }

    @Override
    public List<String> getAllHosts() {
        // Copied for the same reason as the file types.
        return new ArrayList<>(m_app.getPropertyAsList("worker.hosts", String.class));
    }

    @Override
    public String getCoordinationServiceHosts() {
        return m_app.getString("coordinationservice.hosts");
    }

    @Override
    public int getCoordinationServiceSessionTimeout() {
        // 40000 ms is 40 seconds.
        return integer("coordinationservice.sessiontimeout", 40000);
    }

    @Override
    public int getCoordinationServiceConnectionTimeout() {
        // The connection timeout is read from the "operationtimeout" key.
        return integer("coordinationservice.operationtimeout", 15000);
    }

    @Override
    public int getCoordinationServiceRetryDelay() {
        return integer("coordinationservice.operationretrydelay", 1000);
    }

    @Override
    public int getCoordinationServiceRetryLimit() {
        return integer("coordinationservice.operationretrylimit", 3);
    }

    @Override
    public String getZookeeperUserName() {
        return string("filestore.zookeeper.username", null);
    }

    @Override
    public String getZookeeperPassword() {
        return string("filestore.zookeeper.password", null);
    }

    @Override
    public int getMaxEntriesInFilesToFetch() {
        // This is a count of entries, not a time.
        return integer("filestore.maxentriesinfilestofetch", 1000);
    }

    @Override
    public long getFileTransferReportIntervalMilliSeconds() {
        // HostLocator also uses this value as the lifetime of its cached host list; the default is
        // 30 seconds.
        return number("filestore.transferreportintervalms", 30000L);
    }

    @Override
    public long getFolderReapHoldoffIntervalMilliSeconds() {
        // 3600000 ms is one hour.
        return number("filestore.reapholdoffms", 3600000L);
    }

    @Override
    public long getInUseFolderReapHoldoffIntervalMilliSeconds() {
        // 86400000 ms is one day.
        return number("filestore.inusereapholdoffms", 86400000L);
    }

    @Override
    public long getAllFileHoldOffIntervalMilliSeconds() {
        return number("filestore.allfileprocessingholdoffms", 60000L);
    }

    @Override
    public long getSomeFileHoldOffIntervalMilliSeconds() {
        return number("filestore.somefileprocessingholdoffms", 5000L);
    }

    @Override
    public long getFailedTransfersHoldOffIntervalMilliSeconds() {
        return number("filestore.reapfailedtransfersholdoffms", 3600000L);
    }

    @Override
    public long getMaxServerTimeOffset() {
        // 60000 ms is one minute.
        return number("filestore.maxservertimeoffsetms", 60000L);
    }

    @Override
    public long getOrphanHostRegistrationReapIntervalMilliSeconds() {
        return number("filestore.orphanhostregistrationreapintervalms", 86400000L);
    }

    @Override
    public long getHoldOffReapUntilTime() {
        // Returns the last value set, with no check against the current time.
        return m_holdOffReapUntilTime;
    }

    @Override
    public void setHoldOffReapUntilTime(long time) {
        m_holdOffReapUntilTime = time;
    }

    @Override
    public NodeState getNodeState() {
        return m_nodeState;
    }

    @Override
    public void setNodeState(NodeState state) {
        m_nodeState = state;
    }
}
