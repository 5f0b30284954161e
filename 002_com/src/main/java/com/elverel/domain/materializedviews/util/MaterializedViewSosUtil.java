/*
 * Static helpers for storage access: look up the access for a type, throwing a service-unavailable
 * error when the registry has none. They also fetch a folder by id, returning null with a warning
 * when it is missing, and delete a batch of ids on a best-effort basis.
 */
package com.elverel.domain.materializedviews.util;

import com.elverel.domain.exceptions.ServiceUnavailableException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaterializedViewSosUtil {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewSosUtil.class);

    public static File getSosFolder(IAccess sosAccess, String sosId) {

        File sosFolder = sosAccess.getFolder(sosId);
        if (sosFolder == null) {
            String warningMsg = String.format("cannot find  sos folder for sos id: %s", sosId);
            S_LOGGER.warn("tableau-materialized-views: {}", warningMsg);
            // Callers must check for null; a missing folder is not treated as an error here.
            return null;
        }

        return sosFolder;
    }

    public static IAccess getSosAccess(IRegistry registry, String sosType) {
        IAccess sosAccess = registry.getAccess(sosType);
        if (sosAccess == null) {
            throw new ServiceUnavailableException(CommonErrorCode.SIMPLE_OBJECT_STORAGE_UNAVAILABLE,
                    String.format("tableau-materialized-views: sos is not accessible for type. type=\"%s\"", sosType));
        }
        return sosAccess;
    }


    public static void deleteSosFiles(IRegistry registry, String sosType, Collection<String> sosIds)
    {
        IAccess sosAccess = null;
        try {
            sosAccess = getSosAccess(registry, sosType);
        } catch (Exception ex) {
            S_LOGGER.error("tableau-materialized-views: exception while trying to get SOS Access. Exception message: {}", ex.getMessage());
            return;
        }

        for (String sosId : sosIds) {
            try {
                sosAccess.delete(sosId);
            } catch (RuntimeException ex) {
                S_LOGGER.error("tableau-materialized-views: runtime exception while deleting sos type {}  with id {}. Exception message: {}", sosType, sosId, ex.getMessage());
            }
        }
    }

    public static String getSosTypenameForMaterializedView() {
        // Fixed type name, the same on every call.
        return "materializedview";

    }
}
