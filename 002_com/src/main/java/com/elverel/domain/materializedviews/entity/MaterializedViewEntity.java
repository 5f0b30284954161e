/*
 * Maps one row of materialized_views, which describes a materialized result table. It holds the
 * table's workbook and revision, the directory id and file name of the stored query, and expiry
 * and job creation times. It also holds the elapsed query time, byte bounds on the result size, a
 * view bitmap and a query hash. Each row may point to one MaterializedViewsConnectionEntity
 * through materialized_view_connection_id. This side owns that foreign key; the connection's list
 * is only the inverse side. The annotations on the getters give property access, and dynamic
 * insert and update keep null columns out of INSERTs and unchanged columns out of UPDATEs.
 */
package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views")
public class MaterializedViewEntity implements Serializable {

    /**
     * The id is boxed, so it is null on a new entity until persist assigns a value from
     * materialized_views_id_seq.
     */
    private Integer m_id;
    private String m_tableName;
    private int m_workbookId;
    private String m_workbookRevision;
    private MaterializedViewsConnectionEntity m_connection;
    private String m_materializedQueryFileName;
    private String m_materializedQueryDirectorySosId;
    private Date m_materializedViewExpirationTime;
    private Date m_materializedViewJobCreationTime;
    /**
     * The primitive numbers default to 0, and because they can never be null, dynamic insert
     * always writes them. For example, an entity built with the two-argument constructor stores 0
     * for both size bounds.
     */
    private float m_elapsedQuerySeconds;
    private long m_queryResultSizeLowerBound;
    private long m_queryResultSizeUpperBound;
    private byte[] m_queryViewBitmap;
    private BigInteger m_queryHash;
    private String m_queryHashString;
    private Date m_queryExecutionTimestamp;
    private Integer m_siteId;

    /**
     * JPA needs this no-argument constructor to instantiate loaded rows, because another
     * constructor is declared.
     */
    public MaterializedViewEntity() {}

    /**
     * This constructor sets only the directory id and the site. The int site id is boxed into the
     * Integer field, so rows made this way never have a null site_id, while the no-argument
     * constructor leaves it null.
     */
    public MaterializedViewEntity(String materializedQueryDirectorySosId, int siteId) {
        m_materializedQueryDirectorySosId = materializedQueryDirectorySosId;
        m_siteId = siteId;
    }

    @Id
    @SequenceGenerator(name = "materializedViewsIDGen", sequenceName = "materialized_views_id_seq")
    @GeneratedValue(generator = "materializedViewsIDGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Column(name = "workbook_id")
    public int getWorkbookId() {
        return m_workbookId;
    }

    public void setWorkbookId(int wId) {
        m_workbookId = wId;
    }

    @Column(name = "elapsed_query_seconds")
    public float getElapsedQuerySeconds() {
        return m_elapsedQuerySeconds;
    }

    public void setElapsedQuerySeconds(float qTime) {
        m_elapsedQuerySeconds = qTime;
    }

    @Column(name = "materialized_view_expiration_time")
    public Date getMaterializedViewExpirationTime() {
        return m_materializedViewExpirationTime;
    }

    public void setMaterializedViewExpirationTime(Date timestamp) {
        m_materializedViewExpirationTime = timestamp;
    }

    @Column(name = "table_name")
    public String getTableName() {
        return m_tableName;
    }

    public void setTableName(String tableName) {
        m_tableName = tableName;
    }

    @Column(name = "materialized_query_directory_sos_id")
    public String getMaterializedQueryDirectorySosId() {
        return m_materializedQueryDirectorySosId;
    }

    public void setMaterializedQueryDirectorySosId(String materializedQueryDirectorySosId) {
        m_materializedQueryDirectorySosId = materializedQueryDirectorySosId;
    }

    /**
     * The link is lazy, so a loaded view holds an unloaded reference until the connection is used,
     * and reading it after the Hibernate session closes fails. Because this side owns
     * materialized_view_connection_id, setConnection is what changes the stored link; adding the
     * view to the connection's list alone writes nothing.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "materialized_view_connection_id")
    public MaterializedViewsConnectionEntity getConnection() {
        return m_connection;
    }

    public void setConnection(MaterializedViewsConnectionEntity conn) {
        m_connection = conn;
    }

    @Column(name = "workbook_revision")
    public String getWorkbookRevision() {
        return m_workbookRevision;
    }

    public void setWorkbookRevision(String revision) {
        m_workbookRevision = revision;
    }

    @Column(name = "materialized_query_file_name")
    public String getMaterializedQueryFileName() {
        return m_materializedQueryFileName;
    }

    public void setMaterializedQueryFileName(String materializedQueryFileName) {
        m_materializedQueryFileName = materializedQueryFileName;
    }

    @Column(name = "materialized_query_result_size_lower_bound_bytes")
    public long getQueryResultSizeLowerBoundInBytes() {
        return m_queryResultSizeLowerBound;
    }

    public void setQueryResultSizeLowerBoundInBytes(long resultSizeBytes) {
        m_queryResultSizeLowerBound = resultSizeBytes;
    }

    @Column(name = "materialized_query_result_size_upper_bound_bytes")
    public long getQueryResultSizeUpperBoundInBytes() {
        return m_queryResultSizeUpperBound;
    }

    public void setQueryResultSizeUpperBoundInBytes(long resultSizeBytes) {
        m_queryResultSizeUpperBound = resultSizeBytes;
    }

    @Column(name = "materialization_job_created_at")
    public Date getMaterializedViewJobCreationTime() {
        return m_materializedViewJobCreationTime;
    }

    public void setMaterializedViewJobCreationTime(Date materializedViewJobCreationTime) {
        m_materializedViewJobCreationTime = materializedViewJobCreationTime;
    }

    @Column(name = "query_view_bitmap")
    public byte[] getQueryViewBitmap() {
        return m_queryViewBitmap;
    }

    /**
     * This setter keeps the caller's array itself, not a copy, so later writes to that array
     * change this entity's bitmap.
     */
    public void setQueryViewBitmap(byte[] bits) {
        m_queryViewBitmap = bits;
    }

    @Column(name = "query_hash")
    public BigInteger getQueryHash() {
        return m_queryHash;
    }

    /**
     * The hash and its string form are separate columns, and neither setter updates the other.
     * Keeping the two in step is up to the callers.
     */
    public void setQueryHash(BigInteger queryHash) {
        m_queryHash = queryHash;
    }

    @Column(name = "query_hash_string")
    public String getQueryHashString() {
        return m_queryHashString;
    }

    public void setQueryHashString(String queryHash) {
        m_queryHashString = queryHash;
    }

    @Column(name = "query_execution_timestamp")
    public Date getQueryExecutionTimestamp() {
        return m_queryExecutionTimestamp;
    }

    public void setQueryExecutionTimestamp(Date queryExecutionTimestamp) {
        m_queryExecutionTimestamp = queryExecutionTimestamp;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }
}
