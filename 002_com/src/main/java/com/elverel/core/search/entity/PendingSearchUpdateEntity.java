/*
 * Maps one queued search-index change: which object (entity type plus id), which operation to
 * apply, how many attempts were made, when it may next be tried, and whether it was cancelled.
 * PendingSearchUpdateDaoJpa polls, reschedules, cancels and purges these rows, and its native SQL
 * builds column names from the COL_ constants here. The mapping annotations sit on the getters, so
 * JPA reads and writes state through the accessors.
 */
package com.elverel.core.search.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * DynamicInsert leaves null columns out of INSERTs and DynamicUpdate writes only changed columns,
 * so a null attemptsCount on a new row is simply omitted from the INSERT.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name=PendingSearchUpdateEntity.TABLE_NAME)
public class PendingSearchUpdateEntity extends BaseEntity implements Serializable
{
    public static final String TABLE_NAME = "pending_search_updates";

    public static final String COL_ENTITY_TYPE = "entity_type";
    public static final String COL_OPERATION = "operation";
    public static final String COL_OBJECT_ID = "object_id";
    public static final String COL_IS_CANCELLED = "is_cancelled";
    
    private Integer m_id;
    private Integer m_lockVersion;
    private Integer m_attemptsCount;
    private EntityType m_entityType;
    private IndexOperation m_operation;
    private Integer m_objectId;
    private Date m_nextAttemptAt;
    /**
     * Starts false, so a new entity is inserted as not cancelled.
     */
    private Boolean m_isCancelled = false;

    /**
     * Stored by name (EnumType.STRING), so renaming a constant orphans existing rows and changes
     * the strings the DAO binds; reordering is harmless.
     */
    public enum EntityType {
        DataConnection,
        Datasource,
        Favorite,
        Project,
        View,
        Workbook,
        SystemUser,
        User,
        Group,
        Site,
        Domain,
        Flow,
        FlowDraft,
        DataRole,
        Lens,
        Metric;
    }

    /**
     * Also stored by name. Delete and DeleteNonRecursive are the values isDeletePending looks for.
     */
    public enum IndexOperation
    {
        Update,
        UpdateChildren,
        DeleteNonRecursive,
        Delete,
        DeleteList,
        UpdateGroupUserCount,
        UpdateGroupUserCountList,
        UpdateList,
        UpdateChildrenList;
    }

    @Id
    @SequenceGenerator(
        name="PendingSearchUpdateGen",
        sequenceName="pending_search_updates_id_seq"
    )
    @GeneratedValue(generator="PendingSearchUpdateGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    /**
     * Hibernate increments the version on each entity update and rejects a stale write; the setter
     * is protected.
     */
    @Version
    @Column(name="lock_version")
    public Integer getLockVersion() {
        return m_lockVersion;
    }

    protected void setLockVersion(Integer lockVersion) {
        m_lockVersion = lockVersion;
    }

    @Column(name="attempts")
    public Integer getAttemptsCount() {
        return m_attemptsCount;
    }

    public void setAttemptsCount(Integer attemptsCount) {
        m_attemptsCount = attemptsCount;
    }

    /**
     * poll only takes rows whose value is strictly earlier than its cutoff.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="next_attempt_at")
    public Date getNextAttemptAt() {
        return m_nextAttemptAt;
    }

    public void setNextAttemptAt(Date nextAttemptAt) {
        m_nextAttemptAt = nextAttemptAt;
    }

    @Enumerated(EnumType.STRING)
    @Column(name=COL_ENTITY_TYPE)
    public EntityType getEntityType() {
        return m_entityType;
    }

    public void setEntityType(EntityType entityType) {
        m_entityType = entityType;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = COL_OPERATION)
    public IndexOperation getOperation()
    {
        return m_operation;
    }

    public void setOperation(IndexOperation operation)
    {
        m_operation = operation;
    }

    @Column(name=COL_OBJECT_ID)
    public Integer getObjectId() {
        return m_objectId;
    }

    public void setObjectId(Integer objectId) {
        m_objectId = objectId;
    }

    @Column(name=COL_IS_CANCELLED)
    public Boolean getIsCancelled() {
        return m_isCancelled;
    }

    public void setIsCancelled(Boolean isCancelled) {
        m_isCancelled = isCancelled;
    }
    
}
