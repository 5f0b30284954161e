/*
 * JPA entity mapping a metric row in the metrics table, using annotations on the getters so
 * Hibernate reads and writes through the accessors. Because of DynamicInsert and DynamicUpdate,
 * Hibernate builds inserts from non-null columns only and updates from changed columns only. The
 * two full constructors enforce a name length between 1 and 255, a non-null luid and a description
 * of at most 4000 characters; the setters do not re-check these rules. As an IAuthorizable, the
 * entity reports type Metric and its luid as a string.
 */
package com.elverel.domain.content.metrics.entity;

import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.vallalor.utils.preconditions.StringPreconditions;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.entity.Project;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "metrics")
public class Metric extends BaseEntity implements Serializable, IAuthorizable
{
    /**
     * These limits are enforced only in the constructors; setName and setDescription accept any
     * length.
     */
    public static final int MAX_NAME_LENGTH = 255;
    public static final int MAX_DESCRIPTION_LENGTH = 4000;

    private int             m_id;
    private String          m_name;
    private String          m_description;
    private UUID            m_luid;
    private int             m_ownerId;
    /**
     * Stays null when the project passed to the first two constructors is null.
     */
    private Integer         m_projectId = null;
    private int             m_siteId;
    private Integer         m_viewId;
    private Integer         m_customizedViewId;
    private String          m_embedded;
    private Integer         m_assetKeyId;
    private int             m_incompleteRefreshAttempts;
    private Date            m_lastRefreshedAt;
    private Date            m_lastScheduledAt;
    private IMetric.SuspendState m_suspendState;
    private String          m_connectedViewPath;
    private String          m_connectedViewName;


    /**
     * Delegates with no embedded value, no asset key, zero incomplete refresh attempts, no last
     * scheduled time and the NotSuspended state.
     */
    public Metric(String name, String description, UUID luid, int ownerId, Project project, int siteId, Integer viewId, Integer customizedViewId, String path, String connectedViewName, Date lastRefreshedAt)
    {
        this(name, description, luid, ownerId, project, siteId, viewId, customizedViewId,null, null, 0, path, connectedViewName, lastRefreshedAt, null, IMetric.SuspendState.NotSuspended);
    }

    public Metric(String name, String description, UUID luid, int ownerId, Project project, int siteId, Integer viewId, Integer customizedViewId, String embedded, Integer assetKeyId, int incompleteRefreshAttempts, String path, String connectedViewName, Date lastRefreshedAt, Date lastScheduledAt, IMetric.SuspendState suspendState)
    {
        // The name must be 1 to 255 characters and the luid non-null; the description has only an
        // upper bound.
        StringPreconditions.requireLengthInRange(name, 1, MAX_NAME_LENGTH, "metric name");
        ObjectPreconditions.requireNotNull(luid, "metric luid");
        StringPreconditions.requireMaxLength(description, MAX_DESCRIPTION_LENGTH, "metric description");

        m_name = name;
        m_description = description;
        m_luid = luid;
        m_ownerId = ownerId;
        // Only the project's id is kept, not the project object.
        if (project != null)
        {
            m_projectId = project.getId();
        }
        m_siteId = siteId;
        m_viewId = viewId;
        m_customizedViewId = customizedViewId;
        m_embedded = embedded;
        m_assetKeyId = assetKeyId;
        m_incompleteRefreshAttempts = incompleteRefreshAttempts;
        m_lastRefreshedAt = lastRefreshedAt;
        m_lastScheduledAt = lastScheduledAt;
        m_connectedViewPath = path;
        m_connectedViewName = connectedViewName;
        m_suspendState = suspendState;
    }

    /**
     * Takes the project id directly and leaves the connected view path and name null.
     */
    public Metric(String name, String description, UUID luid, int ownerId, int projectId, int siteId, Integer viewId, Integer customizedViewId, String embedded, Integer assetKeyId, int incompleteRefreshAttempts, Date lastRefreshedAt, Date lastScheduledAt, IMetric.SuspendState suspendState)
    {
        StringPreconditions.requireLengthInRange(name, 1, MAX_NAME_LENGTH, "metric name");
        ObjectPreconditions.requireNotNull(luid, "metric luid");
        ObjectPreconditions.requireNotNull(projectId, "project id");
        StringPreconditions.requireMaxLength(description, MAX_DESCRIPTION_LENGTH, "metric description");

        m_name = name;
        m_description = description;
        m_luid = luid;
        m_ownerId = ownerId;
        m_projectId = projectId;
        m_siteId = siteId;
        m_viewId = viewId;
        m_customizedViewId = customizedViewId;
        m_embedded = embedded;
        m_assetKeyId = assetKeyId;
        m_incompleteRefreshAttempts = incompleteRefreshAttempts;
        m_lastRefreshedAt = lastRefreshedAt;
        m_lastScheduledAt = lastScheduledAt;
        m_suspendState = suspendState;
    }

    /**
     * No-argument constructor required by JPA to instantiate rows; it skips every validation.
     */
    public Metric()
    {
    }

    /**
     * The id comes from the metrics_id_seq sequence. The getter boxes the primitive field, so an
     * unsaved entity reports 0 rather than null.
     */
    @Id
    @GeneratedValue(generator = "MetricIdGenerator")
    @SequenceGenerator(name = "MetricIdGenerator", sequenceName = "metrics_id_seq")
    public Integer getId()
    {
        return m_id;
    }

    /**
     * Transient, so it is not a column; it always reports Metric for authorization.
     */
    @Transient
    public AuthorizableType getAuthorizableType()
    {
        return AuthorizableType.Metric;
    }

    public void setId(int id)
    {
        m_id = id;
    }

    @Column(name = "name")
    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        this.m_name = name;
    }

    @Column(name = "connected_view_path")
    public String getConnectedViewPath()
    {
        return m_connectedViewPath;
    }

    public void setConnectedViewPath(String connectedViewPath)
    {
        this.m_connectedViewPath = connectedViewPath;
    }

    @Column(name = "connected_view_name")
    public String getConnectedViewName()
    {
        return m_connectedViewName;
    }

    public void setConnectedViewName(String connectedViewName)
    {
        this.m_connectedViewName = connectedViewName;
    }

    @Column(name = "description")
    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        this.m_description = description;
    }

    /**
     * Boxed from an int field, so this never returns null even though the type allows it.
     */
    @Column(name = "owner_id")
    public Integer getOwnerId()
    {
        return m_ownerId;
    }

    public void setOwnerId(int ownerId)
    {
        this.m_ownerId = ownerId;
    }

    /**
     * Still mapped to project_id and written on inserts and updates despite the deprecation.
     */
    @Column(name = "project_id")
    @Deprecated
    public Integer getProjectId()
    {
        return m_projectId;
    }

    public void setProjectId(Integer projectId)
    {
        this.m_projectId = projectId;
    }

    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(int siteId)
    {
        this.m_siteId = siteId;
    }

    @Column(name = "view_id")
    public Integer getViewId()
    {
        return m_viewId;
    }

    public void setViewId(Integer viewId)
    {
        this.m_viewId = viewId;
    }

    @Column(name = "customized_view_id")
    public Integer getCustomizedViewId()
    {
        return m_customizedViewId;
    }

    public void setCustomizedViewId(Integer customizedViewId)
    {
        this.m_customizedViewId = customizedViewId;
    }

    /**
     * The pg-uuid type stores the luid as a native PostgreSQL uuid column.
     */
    @Column(name = "luid")
    @Type(type = "pg-uuid")
    public UUID getLuid()
    {
        return m_luid;
    }

    /**
     * Transient alias of getLuid, so it adds no second column.
     */
    @Transient
    public UUID getluidUUID()
    {
        return getLuid();
    }

    public void setLuid(UUID luid)
    {
        this.m_luid = luid;
    }

    /**
     * Relies on the luid being set, which both full constructors require; an entity from the
     * no-argument constructor may not yet have one.
     */
    @Transient
    public String getAuthorizableLuid()
    {
        return m_luid.toString();
    }
    
    /**
     * This setter and setAssetKeyId are private, so after construction only Hibernate, through
     * property access, can change these fields.
     */
    private void setEmbedded(String embedded)
    {
        this.m_embedded = embedded;
    }
    
    @Column(name = "embedded")
    public String getEmbedded()
    {
        return m_embedded;
    }
    
    private void setAssetKeyId(Integer assetKeyId)
    {
        this.m_assetKeyId = assetKeyId;
    }
    
    @Column(name = "asset_key_id")
    public Integer getAssetKeyId()
    {
        return m_assetKeyId;
    }
    
    public void setIncompleteRefreshAttempts(int incompleteRefreshAttempts)
    {
        // Negative counts are clamped to zero, so -2 is stored as 0. The constructors do not
        // clamp.
        this.m_incompleteRefreshAttempts = Math.max(0, incompleteRefreshAttempts);
    }

    @Column(name = "incomplete_refresh_attempts")
    public int getIncompleteRefreshAttempts()
    {
        return m_incompleteRefreshAttempts;
    }

    public void setLastRefreshedAt(Date lastRefreshedAt)
    {
        this.m_lastRefreshedAt = lastRefreshedAt;
    }

    @Column(name = "last_refreshed_at")
    public Date getLastRefreshedAt()
    {
        return m_lastRefreshedAt;
    }

    public void setLastScheduledAt(Date lastScheduledAt)
    {
        this.m_lastScheduledAt = lastScheduledAt;
    }

    @Column(name = "last_scheduled_at")
    public Date getLastScheduledAt()
    {
        return m_lastScheduledAt;
    }

    /**
     * Stored by ordinal, so reordering or inserting SuspendState constants changes the meaning of
     * existing rows.
     */
    @Column(name = "suspend_state")
    @Enumerated(EnumType.ORDINAL)
    public IMetric.SuspendState getSuspendState()
    {
        return m_suspendState;
    }

    public void setSuspendState(IMetric.SuspendState suspendState)
    {
        m_suspendState = suspendState;
    }
}
