package com.elverel.domain.export;

import java.util.List;

/**
 * <p>
 *
 * IImportMapper is an interface that describes the tasks that must be done to import a target entity type.
 * </p>
 */
public interface IImportMapper {
    /**
     * Each mapper defines its own mapping, source-data and errors tables, each with a creation SQL
     * and column list.
     */
    String getName();
    String getSourceDataQuery(String siteName);
    String getMappingTableName();
    String getMappingTableCreationSql();
    List<String> getMappingTableSourceColumns();
    List<String> getMappingTableColumns();
    String getSourceDataTableName();
    String getErrorsTableName();
    String getSourceDataTableCreationSql();
    String getErrorsTableCreationSql();
    List<String> getSourceDataTableColumns();
    /**
     * Validation and apply SQL take the content export context; mapping SQL takes only the site
     * name.
     */
    List<String> getValidationSql(String siteName, String contentExportContext);
    List<String> getMappingSql(String siteName);
    List<String> getApplyMappingSql(String siteName, String contentExportContext);
    boolean hasBuiltInItems();
    IImportBuiltInsTable getBuiltIns();
    /**
     * Both override methods depend on the supplied Config.
     */
    boolean hasOverrideMapperFile(Config config);
    String getOverrideMapperFileName(Config config);
}
