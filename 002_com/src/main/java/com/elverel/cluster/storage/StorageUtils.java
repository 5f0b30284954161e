/*
 * Static helper for storage alerting: mail alerts count as enabled only when the
 * features.LowDiskSpace flag and the storage monitoring email setting are both true.
 */
package com.elverel.cluster.storage;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.util.ConfigUtils;

public final class StorageUtils {
    
    public static final String LOW_DISK_SPACE_FEATURE_FLAG = "features.LowDiskSpace";

    private StorageUtils() {}
    
    public static boolean isEmailAlertEnabled(IAppConfig app) {
        return app.getBool(LOW_DISK_SPACE_FEATURE_FLAG)
                && ConfigUtils.isStorageMonitoringEmailEnabled(app);
    }
}
