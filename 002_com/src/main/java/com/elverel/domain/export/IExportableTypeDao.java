/*
 * Declares the database operations used during export and import, on top of the IBaseDao
 * operations for ExportableType. They act on site schemas, tables, ID columns, triggers and entity
 * mapping files, all named by plain strings. Most methods take a site ID plus table or column
 * names, and the mapping-file methods read and write through Reader and Writer arguments that the
 * caller supplies.
 */
package com.elverel.domain.export;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.export.entity.ExportableRepositoryIdColumn;
import com.elverel.domain.export.entity.ExportableType;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.utils.Pair;

import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dao class for general methods that work on tables containing rows from different entity types
 *
 */
public interface IExportableTypeDao extends IBaseDao<ExportableType> {
    ExportableType findByName(ExportableType.ExportableTypeName exportableTypeName);

    void disableTrigger(String siteId, String tableName, String triggerName);

    Set<Pair<Integer, Long>> getRecordAndRepositoryIds(String siteId, ExportableRepositoryIdColumn idColumn);

    List<String> getCustomTypes(String siteName);

    /**
     * Overload of the three-argument form below that also takes the last-updated-by and
     * last-updated-at column names.
     */
    void multiplyIdsByNegativeOne(String siteId, String tableName, String idColumnName, String lastUpdatedByColumn,
            String lastUpdatedAtColumn);

    void multiplyIdsByNegativeOne(String siteId, String tableName, String idColumnName);

    /**
     * oldId is a primitive long and cannot be null, while newId is a boxed Long, so null may be
     * passed as the new value.
     */
    void updateId(String siteId, String tableName, String idColumnName, long oldId, Long newId);

    /**
     * Returns a String; getIdMapping and the four-argument updateIdsUsingIdMappingTable also take
     * an ID-mapping table name as a parameter.
     */
    String createIdMappingTable(String idMappingTableName, String siteId, String tableName, String idColumnName);

    /**
     * IDs come back as BigInteger keys and values rather than as long.
     */
    Map<BigInteger, BigInteger> getIdMapping(String idMappingTableName);

    void updateIdsUsingIdMappingTable(String siteId, String tableName, String idColumnName, String idMappingTableName);

    void deferConstraintChecking();

    void copyAllRows(String siteId, String toTable, String fromTable);

    void createEntityMappingFile(IImportMapper importMapper, Reader reader, Writer writer,
            String contentExportContext);

    void createBuiltinEntityMappingFile(IImportBuiltInsTable builtInTable, Writer writer, String operation,
            String contentExportContext);

    /**
     * Unlike createEntityMappingFile and applyEntityMappings, this takes two Readers plus a Writer
     * and reports its outcome as a boolean.
     */
    boolean validateEntityMappings(IImportMapper importMapper, Reader reader, Reader reader2,
            Writer writer, String siteName, String contentExportContext);

    void applyEntityMappings(IImportMapper importMapper, Reader reader, String siteName,
            String contentExportContext);

    void dropAndReplaceRow(String schemaName, String tableName, String conditionColumn, String conditionValue);

    String changeSchemaSearchPath(String schemaName);

    void updateIdsUsingIdMappingTable(String siteId, String tableName, String columnName, String tempTableName,
            String mappedTableName, String columnNameBase);

    void fixSysAdminsUserTable(String siteId, SiteRole siteRole);

    List<SystemUserId> getSystemUserIdsForImportedUsers(String siteId);

    int updateSiteId(String siteId);

    /**
     * castCustomTypes and uncastCustomTypes take the same pair of parameters, an origin site ID
     * and a destination site ID.
     */
    void castCustomTypes(String originSiteId, String destSiteId);

    void uncastCustomTypes(String originSiteId, String destSiteId);

    void updateIndexColumn(String tableName, String columnName);

    /**
     * disableTriggers and enableTriggers act on a whole site, whereas disableTrigger names a
     * single table and trigger.
     */
    void disableTriggers(String siteId);

    void enableTriggers(String siteId);

    void updateFileKey(String siteId, String columnName, String extractTableName, String sourceSite);

    ExtractEncryptionMode getSiteExtractEncryptionMode(String siteId, String siteName);

    void fixupExtractEncryptionStatesOnImport(String siteId, ExtractEncryptionMode newEncryptionMode);

    void removeMaterializedViewsEntries(String siteId);

    SiteMaterializedViewsMode getSiteMaterializedViewsMode(String siteId, String siteName);

    void fixMaterializedViewsTimestamps(String siteName);
}
