/*
 * Describes one place a flow field is tied to, as a flat mutable bean that Jackson fills.
 * Connection kind, database location, table and column, local file, cloud file, published data
 * source and project are optional property groups of one object. Nothing is validated or derived,
 * so each getter returns what its setter or JSON property last stored, and unknown JSON properties
 * are ignored.
 */
package com.elverel.loom.content.flow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Where a flow field comes from or goes to: a published data source, a database table, a file
 * or a cloud file, down to the column. A custom SQL query index of -1 means none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlowConnection
{
    /**
     * Free text rather than an enum, so any connection kind in the input is kept as given.
     */
    private String m_connectionClass;
    private String m_connectionLuid;
    private String m_extendedConnectionType;
    private String m_service;
    private String m_databaseUrl;
    /**
     * Boxed, unlike the int index below, so a port missing from the input stays null instead of
     * reading as 0.
     */
    private Integer m_databasePort;
    private String m_databaseName;
    private String m_schemaName;
    /**
     * The table name and full table name are stored separately; neither is built from the other or
     * from the schema and database names.
     */
    private String m_tableName;
    private String m_fullTableName;
    private String m_columnName;
    private String m_remoteType;
    /**
     * Starts at -1 so input without this property reads as having no custom SQL query rather than
     * pointing at index 0.
     */
    private int m_customSqlQueryIndex = -1;
    private String m_filePath;
    private String m_fileNameNullable;
    /**
     * Primitive, so it is false when the input omits it; Jackson maps getFileIsPackaged and
     * setFileIsPackaged to the property fileIsPackaged.
     */
    private boolean m_fileIsPackaged;
    private String m_cloudFileProvider;
    private String m_cloudFileExtension;
    private String m_cloudFileMimeType;
    private String m_cloudFileId;
    private String m_cloudFileRequestUrl;
    /**
     * Published data-source properties are set one by one; setting the URI neither fills nor
     * checks the name or repository URL.
     */
    private String m_datasourceName;
    private String m_datasourceRepositoryUrl;
    private String m_datasourceUri;
    /**
     * projectLuid, projectName and projectUri are likewise independent; each can be set or left
     * null on its own.
     */
    private String m_projectLuid;
    private String m_projectName;
    private String m_projectUri;
    private String m_columnUri;

    public String getConnectionClass()
    {
        return m_connectionClass;
    }

    public void setConnectionClass(String connectionClass)
    {
        m_connectionClass = connectionClass;
    }

    public String getConnectionLuid()
    {
        return m_connectionLuid;
    }

    public void setConnectionLuid(String connectionLuid)
    {
        m_connectionLuid = connectionLuid;
    }

    public String getExtendedConnectionType()
    {
        return m_extendedConnectionType;
    }

    public void setExtendedConnectionType(String extendedConnectionType)
    {
        m_extendedConnectionType = extendedConnectionType;
    }

    public String getService()
    {
        return m_service;
    }

    public void setService(String service)
    {
        m_service = service;
    }

    public String getDatabaseUrl()
    {
        return m_databaseUrl;
    }

    public void setDatabaseUrl(String databaseUrl)
    {
        m_databaseUrl = databaseUrl;
    }

    /**
     * Can return null; unboxing the result into an int without a check throws
     * NullPointerException.
     */
    public Integer getDatabasePort()
    {
        return m_databasePort;
    }

    public void setDatabasePort(Integer databasePort)
    {
        m_databasePort = databasePort;
    }

    public String getDatabaseName()
    {
        return m_databaseName;
    }

    public void setDatabaseName(String databaseName)
    {
        m_databaseName = databaseName;
    }

    public String getSchemaName()
    {
        return m_schemaName;
    }

    public void setSchemaName(String schemaName)
    {
        m_schemaName = schemaName;
    }

    public String getTableName()
    {
        return m_tableName;
    }

    public void setTableName(String tableName)
    {
        m_tableName = tableName;
    }

    public String getFullTableName()
    {
        return m_fullTableName;
    }

    public void setFullTableName(String fullTableName)
    {
        m_fullTableName = fullTableName;
    }

    public String getColumnName()
    {
        return m_columnName;
    }

    public void setColumnName(String columnName)
    {
        m_columnName = columnName;
    }

    public String getRemoteType()
    {
        return m_remoteType;
    }

    public void setRemoteType(String remoteType)
    {
        m_remoteType = remoteType;
    }

    /**
     * A negative result means no custom SQL query, so check it before using it as a list index.
     */
    public int getCustomSqlQueryIndex()
    {
        return m_customSqlQueryIndex;
    }

    /**
     * Any int is accepted; no range check is made.
     */
    public void setCustomSqlQueryIndex(int customSqlQueryIndex)
    {
        m_customSqlQueryIndex = customSqlQueryIndex;
    }

    public String getFilePath()
    {
        return m_filePath;
    }

    public void setFilePath(String filePath)
    {
        m_filePath = filePath;
    }

    /**
     * Like every String getter here, it returns null when nothing was set.
     */
    public String getFileNameNullable()
    {
        return m_fileNameNullable;
    }

    public void setFileNameNullable(String fileNameNullable)
    {
        m_fileNameNullable = fileNameNullable;
    }

    public boolean getFileIsPackaged()
    {
        return m_fileIsPackaged;
    }

    /**
     * A JSON true or false lands here; without the property the default false stays.
     */
    public void setFileIsPackaged(boolean fileIsPackaged)
    {
        m_fileIsPackaged = fileIsPackaged;
    }

    public String getCloudFileProvider()
    {
        return m_cloudFileProvider;
    }

    public void setCloudFileProvider(String cloudFileProvider)
    {
        m_cloudFileProvider = cloudFileProvider;
    }

    public String getCloudFileExtension()
    {
        return m_cloudFileExtension;
    }

    public void setCloudFileExtension(String cloudFileExtension)
    {
        m_cloudFileExtension = cloudFileExtension;
    }

    public String getCloudFileMimeType()
    {
        return m_cloudFileMimeType;
    }

    public void setCloudFileMimeType(String cloudFileMimeType)
    {
        m_cloudFileMimeType = cloudFileMimeType;
    }

    public String getCloudFileId()
    {
        return m_cloudFileId;
    }

    public void setCloudFileId(String cloudFileId)
    {
        m_cloudFileId = cloudFileId;
    }

    /**
     * Stored as given; the URL is not parsed, so any string is kept.
     */
    public String getCloudFileRequestUrl()
    {
        return m_cloudFileRequestUrl;
    }

    public void setCloudFileRequestUrl(String cloudFileRequestUrl)
    {
        m_cloudFileRequestUrl = cloudFileRequestUrl;
    }

    public String getDatasourceName()
    {
        return m_datasourceName;
    }

    public void setDatasourceName(String datasourceName)
    {
        m_datasourceName = datasourceName;
    }

    public String getDatasourceRepositoryUrl()
    {
        return m_datasourceRepositoryUrl;
    }

    public void setDatasourceRepositoryUrl(String datasourceRepositoryUrl)
    {
        m_datasourceRepositoryUrl = datasourceRepositoryUrl;
    }

    public String getDatasourceUri()
    {
        return m_datasourceUri;
    }

    /**
     * Replaces only this value; the data-source name and repository URL keep whatever they held.
     */
    public void setDatasourceUri(String datasourceUri)
    {
        m_datasourceUri = datasourceUri;
    }

    public String getProjectLuid()
    {
        return m_projectLuid;
    }

    public void setProjectLuid(String projectLuid)
    {
        m_projectLuid = projectLuid;
    }

    public String getProjectName()
    {
        return m_projectName;
    }

    public void setProjectName(String projectName)
    {
        m_projectName = projectName;
    }

    public String getProjectUri()
    {
        return m_projectUri;
    }

    public void setProjectUri(String projectUri)
    {
        m_projectUri = projectUri;
    }

    public String getColumnUri()
    {
        return m_columnUri;
    }

    /**
     * Set independently of the column name; neither value is derived from or checked against the
     * other.
     */
    public void setColumnUri(String columnUri)
    {
        m_columnUri = columnUri;
    }
}
