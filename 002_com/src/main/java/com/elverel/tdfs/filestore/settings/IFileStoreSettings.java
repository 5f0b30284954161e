package com.elverel.tdfs.filestore.settings;

import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import java.util.List;

/**
 * The settings of the file store (TDFS): this node's file store, the coordination service it
 * keeps its state in, and the timings of its jobs.
 */
public interface IFileStoreSettings {
    String getFileStoreHostName();

    int getFileStorePort();

    int getFileStoreStatusPort();

    /** The local folder the file store keeps its folders under. */
    String getFileStoreRoot();

    /** The file types the file store serves. */
    List<String> getFileTypes();

    /** The hosts of all the workers of the cluster. */
    List<String> getAllHosts();

    String getCoordinationServiceHosts();

    int getCoordinationServiceSessionTimeout();

    int getCoordinationServiceConnectionTimeout();

    int getCoordinationServiceRetryDelay();

    int getCoordinationServiceRetryLimit();

    /** The digest credentials of the file store in the coordination service, or null. */
    String getZookeeperUserName();

    String getZookeeperPassword();

    int getMaxEntriesInFilesToFetch();

    long getFileTransferReportIntervalMilliSeconds();

    long getFolderReapHoldoffIntervalMilliSeconds();

    long getInUseFolderReapHoldoffIntervalMilliSeconds();

    long getAllFileHoldOffIntervalMilliSeconds();

    long getSomeFileHoldOffIntervalMilliSeconds();

    long getFailedTransfersHoldOffIntervalMilliSeconds();

    long getMaxServerTimeOffset();

    long getOrphanHostRegistrationReapIntervalMilliSeconds();

    /** Until when (milliseconds since the epoch) reaping is held off. */
    long getHoldOffReapUntilTime();

    void setHoldOffReapUntilTime(long time);

    /** The state this node last published; ReadWrite until one is published. */
    NodeState getNodeState();

    void setNodeState(NodeState state);
}
