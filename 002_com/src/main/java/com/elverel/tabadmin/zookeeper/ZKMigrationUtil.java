package com.elverel.tabadmin.zookeeper;

import java.util.Map;

/**
 * Helpers for moving the cluster between ZooKeeper ensembles: which ensemble the cluster uses
 * (coordinationservice.production.ensemble_id; ensemble 0 where it is not set).
 */
public final class ZKMigrationUtil {
    public static final String PRODUCTION_ENSEMBLE_ID = "coordinationservice.production.ensemble_id";

    private ZKMigrationUtil() {
    }

    /**
     * @throws NumberFormatException when the setting is not a number
     */
    public static int getProductionEnsembleId(Map<String, ?> config) {
        Object value = config.get(PRODUCTION_ENSEMBLE_ID);
        if (value == null || value.toString().trim().isEmpty()) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }
}
