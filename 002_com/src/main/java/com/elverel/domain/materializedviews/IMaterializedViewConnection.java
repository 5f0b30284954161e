package com.elverel.domain.materializedviews;

import java.util.Map;

/**
 * The connection of a workbook data source's materialized views: where they are stored and the
 * attributes for reading them and their source.
 */
public interface IMaterializedViewConnection {
    int getId();

    String getMaterializedViewDirectorySosId();

    String getDatasourceName();

    Map<String, String> getMaterializedViewAttributes();

    Map<String, String> getSourceDataConnectionAttributes();

    String getLogicalQueryCacheKeyXML();

    String getEncryptionKeyId();

    /**
     * The encryption key held in the materialized view attributes, if any.
     */
    String getEncryptionKey();
}
