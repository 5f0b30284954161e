/*
 * Holds a flow's identity, project, tags, custom SQL queries, output steps and, for each flow
 * node, the fields it reads or writes with their connections, as a plain bean that Jackson fills
 * and writes through its getters and setters. The fields are private and prefixed, so JSON
 * property names follow the accessor names, such as name or flowOutputSteps, and renaming an
 * accessor renames the property. Unknown JSON properties are skipped on read, and any property
 * absent from the JSON stays null, since no field has a default.
 */
package com.elverel.loom.content.flow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The model of a flow for the catalog: the flow's identity and, per flow node, the fields it reads
 * and writes with the connection each goes through. Read from and written as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlowModel
{
    private String m_name;
    private String m_description;
    private String m_luid;
    private String m_uri;
    private String m_siteUri;
    private String m_ownerUri;
    /**
     * Boxed, so a missing project id reads as null rather than 0.
     */
    private Integer m_projectId;
    private String m_projectName;
    /**
     * Typed as a Collection rather than a List, so the type promises no order or uniqueness of
     * tags.
     */
    private Collection<String> m_tags;
    private String m_vizportalUrlId;
    private List<CustomSqlQuery> m_customSqlQueries;
    /**
     * Each step pairs a step id with the ids of the fields that step writes.
     */
    private List<FlowOutputStep> m_flowOutputSteps;
    /**
     * The seven maps below share one layout: the key is a flow node id and the value is that
     * node's list of FlowField entries, each naming a field id and the connection it goes through.
     * They differ only by kind of source (datasource, database, file, cloud file) and by
     * direction.
     */
    private Map<String, List<FlowField>> m_datasourceInputFieldsByNodeId;
    private Map<String, List<FlowField>> m_datasourceOutputFieldsByNodeId;
    private Map<String, List<FlowField>> m_databaseInputFieldsByNodeId;
    private Map<String, List<FlowField>> m_databaseOutputFieldsByNodeId;
    private Map<String, List<FlowField>> m_fileInputFieldsByNodeId;
    private Map<String, List<FlowField>> m_fileOutputFieldsByNodeId;
    private Map<String, List<FlowField>> m_cloudFileInputFieldsByNodeId;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    public String getLuid()
    {
        return m_luid;
    }

    public void setLuid(String luid)
    {
        m_luid = luid;
    }

    public String getUri()
    {
        return m_uri;
    }

    public void setUri(String uri)
    {
        m_uri = uri;
    }

    public String getSiteUri()
    {
        return m_siteUri;
    }

    public void setSiteUri(String siteUri)
    {
        m_siteUri = siteUri;
    }

    public String getOwnerUri()
    {
        return m_ownerUri;
    }

    public void setOwnerUri(String ownerUri)
    {
        m_ownerUri = ownerUri;
    }

    public Integer getProjectId()
    {
        return m_projectId;
    }

    public void setProjectId(Integer projectId)
    {
        m_projectId = projectId;
    }

    public String getProjectName()
    {
        return m_projectName;
    }

    public void setProjectName(String projectName)
    {
        m_projectName = projectName;
    }

    /**
     * Returns the stored collection itself, not a copy, so changes a caller makes to it change
     * this model.
     */
    public Collection<String> getTags()
    {
        return m_tags;
    }

    public void setTags(Collection<String> tags)
    {
        m_tags = tags;
    }

    public String getVizportalUrlId()
    {
        return m_vizportalUrlId;
    }

    public void setVizportalUrlId(String vizportalUrlId)
    {
        m_vizportalUrlId = vizportalUrlId;
    }

    public List<CustomSqlQuery> getCustomSqlQueries()
    {
        return m_customSqlQueries;
    }

    public void setCustomSqlQueries(List<CustomSqlQuery> customSqlQueries)
    {
        m_customSqlQueries = customSqlQueries;
    }

    public List<FlowOutputStep> getFlowOutputSteps()
    {
        return m_flowOutputSteps;
    }

    public void setFlowOutputSteps(List<FlowOutputStep> flowOutputSteps)
    {
        m_flowOutputSteps = flowOutputSteps;
    }

    /**
     * Like every getter here, this returns the map the model holds, so edits through it reach the
     * model; it is null when never set.
     */
    public Map<String, List<FlowField>> getDatasourceInputFieldsByNodeId()
    {
        return m_datasourceInputFieldsByNodeId;
    }

    /**
     * The map is stored as given, without a copy, so the caller and the model share it afterwards.
     */
    public void setDatasourceInputFieldsByNodeId(Map<String, List<FlowField>> datasourceInputFieldsByNodeId)
    {
        m_datasourceInputFieldsByNodeId = datasourceInputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getDatasourceOutputFieldsByNodeId()
    {
        return m_datasourceOutputFieldsByNodeId;
    }

    public void setDatasourceOutputFieldsByNodeId(Map<String, List<FlowField>> datasourceOutputFieldsByNodeId)
    {
        m_datasourceOutputFieldsByNodeId = datasourceOutputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getDatabaseInputFieldsByNodeId()
    {
        return m_databaseInputFieldsByNodeId;
    }

    public void setDatabaseInputFieldsByNodeId(Map<String, List<FlowField>> databaseInputFieldsByNodeId)
    {
        m_databaseInputFieldsByNodeId = databaseInputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getDatabaseOutputFieldsByNodeId()
    {
        return m_databaseOutputFieldsByNodeId;
    }

    public void setDatabaseOutputFieldsByNodeId(Map<String, List<FlowField>> databaseOutputFieldsByNodeId)
    {
        m_databaseOutputFieldsByNodeId = databaseOutputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getFileInputFieldsByNodeId()
    {
        return m_fileInputFieldsByNodeId;
    }

    public void setFileInputFieldsByNodeId(Map<String, List<FlowField>> fileInputFieldsByNodeId)
    {
        m_fileInputFieldsByNodeId = fileInputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getFileOutputFieldsByNodeId()
    {
        return m_fileOutputFieldsByNodeId;
    }

    public void setFileOutputFieldsByNodeId(Map<String, List<FlowField>> fileOutputFieldsByNodeId)
    {
        m_fileOutputFieldsByNodeId = fileOutputFieldsByNodeId;
    }

    public Map<String, List<FlowField>> getCloudFileInputFieldsByNodeId()
    {
        return m_cloudFileInputFieldsByNodeId;
    }

    public void setCloudFileInputFieldsByNodeId(Map<String, List<FlowField>> cloudFileInputFieldsByNodeId)
    {
        m_cloudFileInputFieldsByNodeId = cloudFileInputFieldsByNodeId;
    }
}
