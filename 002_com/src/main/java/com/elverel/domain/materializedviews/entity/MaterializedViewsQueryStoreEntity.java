package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * An entity representing the model of a logical query stored in the materialized view
 * query store.
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views_query_store")
public class MaterializedViewsQueryStoreEntity implements Serializable
{

    /**
     * Table ID
     */
    private Integer m_id;

    /**
     * Saved at
     */
    private Date m_savedAt;

    /**
     * Workbook LUID
     */
    private String m_workbookLuid;

    /**
     * Site LUID
     */
    private String m_siteLuid;

    /**
     * Site ID
     */
    private int m_siteId;

    /**
     * Logical query XML
     */
    private String m_logicalQueryXml;

    /**
     * Logical query metadata
     */
    private String m_metadata;

    /**
     * Connection info
     */
    private String m_connectionInfo;

    /**
     * Count - number of times this query was seen.
     */
    private int m_count;

    /**
     * Cache hit count - number of cache hits for this query.
     */
    private int m_cacheHitCount;

    /**
     * Bootstrap query count - number of times this query was from bootstrap.
     */
    private int m_bootstrapQueryCount;

    /**
     * Sum prebuffered bytes - total prebuffered bytes of all relevant query invocations.
     */
    private int m_sumPrebufferedBytes;

    /**
     * Sum elapsed time in seconds - total time of all relevant query invocations.
     */
    private double m_sumElapsedInSec;

    /**
     * User LUIDs
     */
    private String m_userLuids;

    /**
     * Sheet LUIDs
     */
    private String m_sheetLuids;

    /**
     * Hash index of the query
     */
    private String m_hash;

    /**
     * Returns materialized view query store identifier
     *
     * @return Integer
     */
    @Id @SequenceGenerator(name = "materializedViewsQueryStoreIDGen",
                            sequenceName = "materialized_views_query_store_id_seq")
    @GeneratedValue(generator = "materializedViewsQueryStoreIDGen")
    public Integer getId()
    {
        // m_id is an Integer, so this returns null until the sequence assigns an id on persist. No
        // allocationSize is set, so the JPA default of 50 applies.
        return m_id;
    }

    /**
     * Setter for the id
     * @param id new id
     */
    public void setId(int id)
    {
        // The int argument is boxed into m_id, so this setter can never reset the id to null.
        m_id = id;
    }

    /**
     * @return the savedAt
     */
    @Column(name = "saved_at")
    public Date getSavedAt()
    {
        // The Date is kept as passed and not copied, so later changes to the caller's object show
        // up in this entity.
        return m_savedAt;
    }

    /**
     * @param savedAt the savedAt to set
     */
    public void setSavedAt(Date savedAt)
    {
        m_savedAt = savedAt;
    }

    /**
     * @return the workbookLuid
     */
    @Column(name = "workbook_luid")
    public String getWorkbookLuid()
    {
        return m_workbookLuid;
    }

    /**
     * @param workbookLuid the workbookLuid to set
     */
    public void setWorkbookLuid(String workbookLuid)
    {
        m_workbookLuid = workbookLuid;
    }

    /**
     * @return the siteLuid
     */
    @Transient
    public String getSiteLuid()
    {
        // @Transient keeps the site LUID out of the table; only m_siteId is stored. An entity
        // loaded by Hibernate has a null LUID until it is set.
        return m_siteLuid;
    }

    /**
     * @param siteLuid the siteLuid to set
     */
    public void setSiteLuid(String siteLuid)
    {
        m_siteLuid = siteLuid;
    }

    /**
     * @return the siteId
     */
    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    /**
     * @param siteId the siteId to set
     */
    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }


    /**
     * @return the logicalQueryXml
     */
    @Column(name = "logical_query_xml")
    public String getLogicalQueryXml()
    {
        return m_logicalQueryXml;
    }

    /**
     * @param logicalQueryXml the logicalQueryXml to set
     */
    public void setLogicalQueryXml(String logicalQueryXml)
    {
        // The XML is stored as text; nothing here parses or validates it.
        m_logicalQueryXml = logicalQueryXml;
    }

    /**
     * @return the metadata
     */
    @Column(name = "metadata")
    public String getMetadata()
    {
        return m_metadata;
    }

    /**
     * @param metadata the metadata to set
     */
    public void setMetadata(String metadata)
    {
        m_metadata = metadata;
    }

    /**
     * @return the connectionInfo
     */
    @Column(name = "connection_info")
    public String getConnectionInfo()
    {
        return m_connectionInfo;
    }

    /**
     * @param connectionInfo the connectionInfo to set
     */
    public void setConnectionInfo(String connectionInfo)
    {
        m_connectionInfo = connectionInfo;
    }

    /**
     * @return the count
     */
    @Column(name = "count")
    public int getCount()
    {
        // Number of times the query was seen. Per-run averages divide the sums by it: a count of 4
        // with sumElapsedInSec 2.0 gives 0.5 s per run.
        return m_count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count)
    {
        m_count = count;
    }

    /**
     * @return the cacheHitCount
     */
    @Column(name = "cache_hit_count")
    public int getCacheHitCount()
    {
        return m_cacheHitCount;
    }

    /**
     * @param cacheHitCount the cacheHitCount to set
     */
    public void setCacheHitCount(int cacheHitCount)
    {
        m_cacheHitCount = cacheHitCount;
    }

    /**
     * @return the bootstrapQueryCount
     */
    @Column(name = "bootstrap_query_count")
    public int getBootstrapQueryCount()
    {
        return m_bootstrapQueryCount;
    }

    /**
     * @param bootstrapQueryCount the bootstrapQueryCount to set
     */
    public void setBootstrapQueryCount(int bootstrapQueryCount)
    {
        m_bootstrapQueryCount = bootstrapQueryCount;
    }

    /**
     * @return the sumPrebufferedBytes
     */
    @Column(name = "sum_prebuffered_bytes")
    public int getSumPrebufferedBytes()
    {
        // As an int, the sum is capped at 2,147,483,647 bytes, just under 2 GiB. Java int addition
        // past that wraps to a negative value.
        return m_sumPrebufferedBytes;
    }

    /**
     * @param sumPrebufferedBytes the sumPrebufferedBytes to set
     */
    public void setSumPrebufferedBytes(int sumPrebufferedBytes)
    {
        this.m_sumPrebufferedBytes = sumPrebufferedBytes;
    }

    /**
     * @return the sumElapsedInSec
     */
    @Column(name = "sum_elapsed_in_sec")
    public double getSumElapsedInSec()
    {
        return m_sumElapsedInSec;
    }

    /**
     * @param sumElapsedInSec the sumElapsedInSec to set
     */
    public void setSumElapsedInSec(double sumElapsedInSec)
    {
        this.m_sumElapsedInSec = sumElapsedInSec;
    }

    /**
     * @return the userLuids
     */
    @Column(name = "user_luids")
    public String getUserLuids()
    {
        // Holds several user LUIDs in one string; this class neither splits it nor checks its
        // format.
        return m_userLuids;
    }

    /**
     * @param userLuids the userLuids to set
     */
    public void setUserLuids(String userLuids)
    {
        m_userLuids = userLuids;
    }

    /**
     * @return the sheetLuids
     */
    @Column(name = "sheet_luids")
    public String getSheetLuids()
    {
        // Holds several sheet LUIDs in one string, stored and returned unchanged.
        return m_sheetLuids;
    }

    /**
     * @param sheetLuids the sheetLuids to set
     */
    public void setSheetLuids(String sheetLuids)
    {
        m_sheetLuids = sheetLuids;
    }

    /**
     * @return the hash index
     */
    @Column(name = "hash_index")
    public String getHashIndex()
    {
        // The property is hashIndex and maps to hash_index even though the field is m_hash, so HQL
        // and criteria use hashIndex.
        return m_hash;
    }

    /**
     * @param hash the hash to set
     */
    public void setHashIndex(String hash)
    {
        m_hash = hash;
    }
}
