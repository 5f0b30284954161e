package com.elverel.tabadmin.assetkeys;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of the asset encryption keys in ZooKeeper: its version, and the ids of the keys
 * (the keys themselves are kept in the services' keystores, never here).
 */
public final class AssetKeysZookeeperStore {
    static final int INITIAL_VERSION = 1;

    /** The record as stored. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AssetKeys {
        public int version = INITIAL_VERSION;
        public String activeKeyId;
        public List<String> keyIds = new ArrayList<>();
    }

    private AssetKeysZookeeperStore() {
    }

    /** Writes the initial record unless there is one already. */
    public static void createDefaults(ZooKeeperWorker worker, TabadminZNodeLayout layout, ObjectMapper mapper)
        throws Exception {
        String path = layout.getAssetKeysPath();
        if (worker.zkPathExists(path)) {
            return;
        }
        worker.createOrSetDataForPath(path, mapper.writeValueAsBytes(new AssetKeys()), -1);
    }

    /** The record, or null when none is stored. */
    public static AssetKeys read(ZooKeeperWorker worker, TabadminZNodeLayout layout, ObjectMapper mapper) throws Exception {
        byte[] data = worker.getDataForPath(layout.getAssetKeysPath()).getData();
        return data == null ? null : mapper.readValue(data, AssetKeys.class);
    }
}
