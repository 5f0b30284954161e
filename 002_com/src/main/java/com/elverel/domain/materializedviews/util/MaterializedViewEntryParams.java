package com.elverel.domain.materializedviews.util;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.util.CollectionUtils;

/**
 * Parameters associated with a materialized view entry.
 */
public class MaterializedViewEntryParams
{
    /**
     * Identifies a potential materialized view index.
     */
    private final String m_materializedViewIndexingKey;

    /**
     * The XML describing the logical query that the materialized view is capable of answering.
     */
    private final String m_logicalQueryXML;

    /**
     * The metadata associated with the logical query.
     */
    private final String m_metadataXML;

    /**
     * The attributes of the materialized data connection that holds a materialized view.
     */
    private final Map<String, String> m_materializedViewConnectionAttributes = new HashMap<>();

    /**
     * The attributes of the source data connection that the view was materialized from.
     */
    private final Map<String, String> m_sourceDataConnectionAttributes = new HashMap<>();

    /**
     * The materialized view name inside the data connection that contains the materialized view.
     */
    private final String m_materializedViewTableName;

    /**
     * The XML describing the source relation that the view was materialized from.
     */
    private final String m_sourceRelationXML;

    /**
     * The time at which the query associated with this materialized view was executed.
     */
    private final  Date m_queryExecutionTimestamp;

    /**
     * The time at which the job to create this materialized view was submitted.
     */
    private final Date m_jobCreationTimestamp;

    /**
     * The encryption key id to be used for this materialized view.
     */
    private final String m_encryptionKeyId;

    /**
     * The view IDs that are associated with the materialized view.
     */
    private final Set<Integer> m_viewIds = new HashSet<>();

    /**
     * Is the view materialized?
     */
    private final boolean m_isMaterialized;

    /**
     * The hyper database ID associated with the materialized view job.
     */
    private final Integer m_hyperDatabaseId;

    /**
     * Constructs a MaterializedViewEntryParams.
     *
     * @param materializedViewIndexingKey Materialized view indexing key.
     * @param logicalQueryXML The xml describing the logical query that the materialized view entry is able to answer.
     * @param metadataXML The metadata XML.
     * @param materializedViewConnectionAttributes The attributes of the materialized data connection.
     * @param sourceDataConnectionAttributes The attributes of the source data connection that the view was materialized from.
     * @param materializedViewTableName The materialized view name inside the data connection that contains the materialized view.
     * @param sourceRelationXML The xml describing the source logical table associated with the logical query.
     * @param queryExecutionTimestamp The timestamp at which the query was executed.
     * @param jobCreationTimestamp The timestamp at which a job was submitted for refreshing this materialized view.
     * @param encryptionKeyId The encryption key id associated with this view.
     * @param viewIds The view IDs associated with this view.
     * @param isMaterialized Is the view materialized.
     * @param hyperDatabaseId Database ID associated with the view.
     */
    public MaterializedViewEntryParams(String materializedViewIndexingKey,
        String logicalQueryXML,
        String metadataXML,
        Map<String, String> materializedViewConnectionAttributes,
        Map<String, String> sourceDataConnectionAttributes,
        String materializedViewTableName,
        String sourceRelationXML,
        Date queryExecutionTimestamp,
        Date jobCreationTimestamp,
        String encryptionKeyId,
        Set<Integer> viewIds,
        boolean isMaterialized,
        int hyperDatabaseId)
    {
        // The int argument is boxed into the Integer field, so getHyperDatabaseId never returns
        // null for an instance built here. The other arguments are stored as given, with no null
        // check.
        m_hyperDatabaseId = hyperDatabaseId;
        m_materializedViewIndexingKey = materializedViewIndexingKey;
        m_logicalQueryXML = logicalQueryXML;
        m_metadataXML = metadataXML;
        // Both attribute maps and the view ID set are copied into collections this object owns.
        // Later changes to the caller's collections do not reach it. A null or empty argument
        // leaves the owned collection empty, never null, and the copy is shallow.
        if (!CollectionUtils.isEmpty(materializedViewConnectionAttributes))
        {
            m_materializedViewConnectionAttributes.putAll(materializedViewConnectionAttributes);
        }
        if (!CollectionUtils.isEmpty(sourceDataConnectionAttributes))
        {
            m_sourceDataConnectionAttributes.putAll(sourceDataConnectionAttributes);
        }
        m_materializedViewTableName = materializedViewTableName;
        m_sourceRelationXML = sourceRelationXML;
        // The Date references are kept as given. Date is mutable, so changes made through the
        // caller's object or a returned one show up in this entry.
        m_queryExecutionTimestamp = queryExecutionTimestamp;
        m_jobCreationTimestamp = jobCreationTimestamp;
        m_encryptionKeyId = encryptionKeyId;
        if (!CollectionUtils.isEmpty(viewIds))
        {
            m_viewIds.addAll(viewIds);
        }
        m_isMaterialized = isMaterialized;
    }

    /**
     * Returns the indexing key to identify if an logical query can be encapsulated by a materialized view.
     *
     * @return Materialized view indexing key.
     */
    public String getMaterializedViewIndexingKey()
    {
        return m_materializedViewIndexingKey;
    }

    /**
     * Returns the xml describing the logical query that the materialized view entry is able to answer.
     *
     * @return XML describing the logical query that the materialized view entry is able to answer.
     */
    public String getLogicalQueryXML()
    {
        return m_logicalQueryXML;
    }

    /**
     * Returns the metadata in XML format.
     *
     * @return  metadata in xml string format.
     */
    public String getMetadataXML()
    {
        return m_metadataXML;
    }


    /**
     * Returns the attributes of the materialized data connection that holds a materialized view.
     *
     * @return the attributes of the materialized data connection that holds a materialized view.
     */
    public Map<String, String> getMaterializedViewConnectionAttributes()
    {
        // The owned map itself is returned, not a copy. A caller that changes it changes this
        // entry's materialized view attributes.
        return m_materializedViewConnectionAttributes;
    }

    /**
     * Returns the attributes of the source data connection that materializes the materialized view.
     *
     * @return the attributes of the source data connection that materializes the materialized view.
     */
    public Map<String, String> getSourceDataConnectionAttributes()
    {
        // The owned map itself is returned. Changes through it alter this entry's source
        // attributes.
        return m_sourceDataConnectionAttributes;
    }

    /**
     * Returns the materialized view name inside the data connection that contains the materialized view.
     *
     * @return the materialized view name inside the data connection that contains the materialized view.
     */
    public String getMaterializedViewTableName()
    {
        return m_materializedViewTableName;
    }

    /**
     * Returns the xml describing the source logical table associated with the logical query.
     *
     * @return  the xml describing the source logical table associated with the logical query.
     */
    public String getSourceRelationXML()
    {
        return m_sourceRelationXML;
    }

    /**
     * Returns the time at which the query associated with this materialized view was executed.
     *
     * @return the time at which the query associated with this materialized view was executed.
     */
    public Date getQueryExecutionTimestamp()
    {
        return m_queryExecutionTimestamp;
    }

    /**
     * Returns the time at which the job associated to the materialized view
     * was submitted for refreshing this materialized view.
     *
     * @return the time at which materialized view job was created.
     */
    public Date getJobCreationTimestamp()
    {
        return m_jobCreationTimestamp;
    }


    /**
     * Returns the encryption key id associated with the entry.
     *
     * @return the encryption key id.
     */
    public String getEncryptionKeyId()
    {
        return m_encryptionKeyId;
    }

    /**
     * Returns the set of view IDs that are associated with this view.
     *
     * @return the set of view IDs that are associated with this view
     */
    public Set<Integer> getViewIds()
    {
        // The owned set itself is returned. Adding or removing IDs through it changes the views
        // tied to this entry.
        return m_viewIds;
    }

    /**
     * Returns if the view is materialized or not.
     *
     * @return true if the view is materialized
     */
    public boolean isMaterialized()
    {
        return m_isMaterialized;
    }

    /**
     * Return the database id associated with the materialized view job that creates it.
     *
     * @return  the database id associated with the view that is currently being materialized
     */
    public Integer getHyperDatabaseId()
    {
        // Always non-null for instances built by the constructor, which takes a primitive int.
        return m_hyperDatabaseId;
    }
}
