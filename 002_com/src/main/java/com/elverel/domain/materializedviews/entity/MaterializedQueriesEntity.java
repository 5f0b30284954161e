/*
 * Maps one row of materialized_queries. Each row stores a query in XML form and its metadata XML
 * for a site and workbook, together with the source and target connection attributes as serialized
 * strings. It also holds the name of the table with the results, timing values and an encryption
 * key id. Every column is a plain scalar: workbooks and sites appear as bare ints and no
 * association is mapped, so loading a row never fetches another entity. The annotations sit on the
 * getters, giving property access. Dynamic insert and update limit the SQL to non-null columns and
 * to changed columns.
 */
package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_queries")
public class MaterializedQueriesEntity implements Serializable {

    /**
     * This is 0 until persist, when Hibernate fills it from materialized_queries_id_seq.
     */
    private int m_id;
    private String m_materializedViewIndexingKey;
    private String m_logicalQueryXML;
    private String m_metadataXML;
    /**
     * The two attribute strings are kept apart. This one goes to
     * serialized_source_connection_attributes and the next to serialized_mv_connection_attributes,
     * and the entity neither parses nor checks either one.
     */
    private String m_serializedSourceConnectionAttributes;
    private String m_serializedMVConnectionAttributes;
    private String m_materializedViewTableName;
    private String m_sourceRelationXML;
    private Date m_queryExecutionTimestamp;
    private Date m_materializationJobCreatedAt;
    private Date m_materializedViewExpirationTime;
    private String m_encryptionKeyId;
    /**
     * This is primitive, like the workbook id, so dynamic insert always writes it, as 0 when the
     * caller never set one.
     */
    private int m_siteId;
    private String m_materializedViewSosId;
    /**
     * Boxed like its accessors, so a row whose hyper_database_id is NULL loads and keeps NULL.
     */
    private Integer m_hyperDatabaseId;
    private int m_workbookId;

    @Id
    @SequenceGenerator(name = "materializedQueriesIDGen", sequenceName = "materialized_queries_id_seq")
    @GeneratedValue(generator = "materializedQueriesIDGen")
    public int getId() {
        return this.m_id;
    }

    public void setId(int id) {
        this.m_id = id;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return this.m_siteId;
    }

    public void setSiteId(int siteId) {
        this.m_siteId = siteId;
    }

    @Column(name = "materialized_view_indexing_key")
    public String getMaterializedViewIndexingKey() {
        return m_materializedViewIndexingKey;
    }

    public void setMaterializedViewIndexingKey(String materializedViewIndexingKey) {
        m_materializedViewIndexingKey = materializedViewIndexingKey;
    }

    @Column(name = "logical_query_xml")
    public String getLogicalQueryXML() {
        return m_logicalQueryXML;
    }

    public void setLogicalQueryXML(String logicalQueryXML) {
        m_logicalQueryXML = logicalQueryXML;
    }

    @Column(name = "metadata_xml")
    public String getMetadataXML() {
        return m_metadataXML;
    }

    public void setMetadataXML(String metadataXML) {
        m_metadataXML = metadataXML;
    }

    @Column(name = "serialized_source_connection_attributes")
    public String getSerializedSourceConnectionAttributes() {
        return m_serializedSourceConnectionAttributes;
    }

    public void setSerializedSourceConnectionAttributes(String serializedSourceConnectionAttributes) {
        m_serializedSourceConnectionAttributes = serializedSourceConnectionAttributes;
    }

    /**
     * This column name differs from the matching column in MaterializedViewsConnectionEntity,
     * which is serialized_materialized_view_connection_attributes.
     */
    @Column(name = "serialized_mv_connection_attributes")
    public String getSerializedMVConnectionAttributes() {
        return m_serializedMVConnectionAttributes;
    }

    public void setSerializedMVConnectionAttributes(String serializedMVConnectionAttributes) {
        m_serializedMVConnectionAttributes = serializedMVConnectionAttributes;
    }

    @Column(name = "materialized_view_table_name")
    public String getMaterializedViewTableName() {
        return m_materializedViewTableName;
    }

    public void setMaterializedViewTableName(String materializedViewTableName) {
        m_materializedViewTableName = materializedViewTableName;
    }

    @Column(name = "source_relation_xml")
    public String getSourceRelationXML() {
        return m_sourceRelationXML;
    }

    public void setSourceRelationXML(String sourceRelationXML) {
        m_sourceRelationXML = sourceRelationXML;
    }

    @Column(name = "query_execution_timestamp")
    public Date getQueryExecutionTimestamp() {
        return m_queryExecutionTimestamp;
    }

    public void setQueryExecutionTimestamp(Date queryExecutionTimestamp) {
        m_queryExecutionTimestamp = queryExecutionTimestamp;
    }

    @Column(name = "materialization_job_created_at")
    public Date getMaterializationJobCreatedAt() {
        return m_materializationJobCreatedAt;
    }

    public void setMaterializationJobCreatedAt(Date materializationJobCreatedAt) {
        m_materializationJobCreatedAt = materializationJobCreatedAt;
    }

    @Column(name = "materialized_view_expiration_time")
    public Date getMaterializedViewExpirationTime() {
        return m_materializedViewExpirationTime;
    }

    public void setMaterializedViewExpirationTime(Date materializedViewExpirationTime) {
        m_materializedViewExpirationTime = materializedViewExpirationTime;
    }

    @Column(name = "encryption_key_id")
    public String getEncryptionKeyId() {
        return m_encryptionKeyId;
    }

    public void setEncryptionKeyId(String encryptionKeyId) {
        m_encryptionKeyId = encryptionKeyId;
    }

    /**
     * This maps to materialized_view_sos_id, a different column from the
     * materialized_query_directory_sos_id used by the view and job-directory entities.
     */
    @Column(name = "materialized_view_sos_id")
    public String getMaterializedViewSosId() {
        return m_materializedViewSosId;
    }

    public void setMaterializedViewSosId(String materializedViewSosId) {
        m_materializedViewSosId = materializedViewSosId;
    }

    @Column(name = "hyper_database_id")
    public Integer getHyperDatabaseId() {
        return m_hyperDatabaseId;
    }

    public void setHyperDatabaseId(Integer hyperDatabaseId) {
        m_hyperDatabaseId = hyperDatabaseId;
    }

    /**
     * The setter comes before its getter here. The order does not matter, because the mapping is
     * read from the annotation on getWorkbookId.
     */
    public void setWorkbookId(int workbookId) {
        this.m_workbookId = workbookId;
    }

    @Column(name = "workbook_id")
    public int getWorkbookId() {
        return this.m_workbookId;
    }
}
