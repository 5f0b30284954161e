package com.elverel.domain.export;

import com.elverel.domain.export.entity.ExportableType;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.site.ISite;

import java.util.List;

/**
 * <p>
 * Defines methods which must be implemented by a class which helps import an highest-level exportable object
 * </p>
 */
public interface IImportHelper {

    /**
     * @return the column mappers to use
     */
    List<IImportMapper> getImportMappers();

    /**
     * @return the exportable type being imported
     */
    ExportableType getExportableType();

    /**
     * @return the context name
     */
    String getContext();

    /**
     * Performs modifications required for ad-hoc exportable table columns that should not be in an export.
     *
     * @param siteName
     * @param tableName
     * @param contentExportContext
     */
    void handleAdHocColumnModifications(String siteName, String tableName, String contentExportContext);

    /**
     * Performs tasks that must be done before importing the rows.
     *
     *
     * @param pendingItemsTracker
     * @param contentExportContext
     */
    void cleanupBeforeImportRows(IPendingItemsTracker pendingItemsTracker, String contentExportContext);

    /**
     * Performs tasks that must be done after importing rows.
     *
     * @param pendingItemsTracker
     * @param exportedToImportedIdMapping
     *
     */
    void afterImport(IPendingItemsTracker pendingItemsTracker, IExportedToImportedIdMapping exportedToImportedIdMapping);

    /**
     *
     * @return the ISite being imported to
     */
    ISite getSite();
}
