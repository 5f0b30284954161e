/*
 * JPA entity for one row of the projects table, mapped through its annotated getters and setters
 * because @Id sits on a getter; with @DynamicInsert and @DynamicUpdate, the SQL it generates lists
 * only the columns that need writing. The LUID is stored as a UUID through a private accessor pair
 * and exposed to callers only as a string. Links to the controlling and parent projects are each
 * mapped twice, as a writable id column and as a read-only lazy association on the same column.
 * Several transient methods derive flags from the stored fields without persisting anything.
 */
package com.elverel.domain.content.projects.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * This is an entity for the projects table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "projects")
public class Project extends BaseEntity implements Serializable, IAuthorizable
{
	/**
	 * Persisted by constant name (see getState), so renaming a constant changes what is written
	 * and what can be read back.
	 */
	public enum State
	{
		active
	}

	protected Integer m_id;
	protected String m_name;
	protected Integer m_siteId;
	protected Integer m_ownerId;
	protected State m_state;
	protected String m_description;
	protected UUID m_luid;
	protected Integer m_special;
    protected boolean m_controlledPermissionsEnabled;
    protected boolean m_nestedProjectsPermissionsIncluded;
    protected Integer m_controllingPermissionsProjectId;
	protected Project m_controllingPermissionsProject;
    protected Integer m_parentProjectId;
    protected Project m_parentProject;
	protected boolean m_adminInsightsEnabled;
	protected String m_lowerName;
    /**
     * The value of the special column that isSystemControlled treats as system-controlled.
     */
    private final static int SPECIAL_FLAG = 1;


    public Project()
    {
    }

	/**
	 * Placing the mapping annotations on getters selects property access, so any new mapped field
	 * needs its annotations on its getter, not on the field.
	 */
	@Override
	@Id
	@SequenceGenerator(name = "ProjectGen", sequenceName = "projects_id_seq")
	@GeneratedValue(generator = "ProjectGen")
	public Integer getId()
	{
		return m_id;
	}

	public void setId(final Integer id)
	{
		this.m_id = id;
	}

	@Column(name = "name")
	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	@Column(name = "owner_id")
	public Integer getOwnerId()
	{
		return m_ownerId;
	}

	public void setOwnerId(Integer ownerId)
	{
		m_ownerId = ownerId;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "state")
	public State getState()
	{
		return m_state;
	}

	public void setState(State state)
	{
		this.m_state = state;
	}

	@Transient
	public boolean isActive()
	{
		// Calling equals on the constant keeps this null-safe: a project with no state is reported
		// inactive.
		return State.active.equals(m_state);
	}

	@Column(name = "site_id")
	public Integer getSiteId()
	{
		return m_siteId;
	}

	public void setSiteId(final Integer siteId)
	{
		this.m_siteId = siteId;
	}

	@Column(name = "description")
	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(final String m_description)
	{
		this.m_description = m_description;
	}

	@Transient
	public AuthorizableType getAuthorizableType()
	{
		return AuthorizableType.Project;
	}

	@Transient
	public String getAuthorizableLuid()
	{
		// Goes through the private UUID getter, so a project whose LUID is unset throws
		// NullPointerException here rather than returning null.
		return this.getLuidUUID().toString();
	}

    @Transient
    public String getLuid()
    {
        return this.getLuidUUID().toString();
    }

    @Transient
    public void setLuid(String luid)
    {
        // UUID.fromString rejects a malformed string with IllegalArgumentException, and a null
        // string throws NullPointerException.
        this.setLuidUUID(UUID.fromString(luid));
    }

    /**
     * Still mapped though private because of property access; this pair is the only path by which
     * the luid column is read and written, while the public string accessors are transient.
     */
    @Type(type = "pg-uuid")
	@Column(name = "luid")
	private UUID getLuidUUID()
	{
		return m_luid;
	}

    private void setLuidUUID(UUID luid)
    {
        this.m_luid = luid;
    }

	@Column(name = "special")
	public Integer getSpecial()
	{
		return m_special;
	}

	public void setSpecial(Integer special)
	{
		m_special = special;
	}

	/**
	 * true if the special value equals the special flag
	 */
	@Transient
	public boolean isSystemControlled()
	{
		// The null check must come first, because the comparison unboxes the Integer: special 1
		// gives true, while 0 or null gives false.
		return null != m_special && m_special == SPECIAL_FLAG;
	}

	/**
	 * true if this project locks permissions or one of its ancestors does (then the controlling
	 * project is set)
	 */
	@Transient
	public boolean isOrHasAncestorLockingPermissions()
	{
		// True when this project's own flag is set or a controlling project id is recorded; for
		// example, flag false with controlling id 7 still gives true.
		return m_controlledPermissionsEnabled || m_controllingPermissionsProjectId != null;
	}

    @Column(name = "controlled_permissions_enabled")
	public boolean isControlledPermissionsEnabled()
	{
		return m_controlledPermissionsEnabled;
	}

	public void setControlledPermissionsEnabled(boolean controlledPermissionsEnabled)
	{
		m_controlledPermissionsEnabled = controlledPermissionsEnabled;
	}

    @Column(name = "nested_projects_permissions_included")
	public boolean isNestedProjectsPermissionsIncluded()
	{
		return m_nestedProjectsPermissionsIncluded;
	}

	public void setNestedProjectsPermissionsIncluded(boolean nestedProjectsPermissionsIncluded)
	{
		m_nestedProjectsPermissionsIncluded = nestedProjectsPermissionsIncluded;
	}

    /**
     * This column is the writable side of the controlling link, so changing which project controls
     * permissions is done through this setter.
     */
    @Column(name = "controlling_permissions_project_id")
	public Integer getControllingPermissionsProjectId()
	{
		return m_controllingPermissionsProjectId;
	}

	public void setControllingPermissionsProjectId(Integer controllingPermissionsProjectId)
	{
		m_controllingPermissionsProjectId = controllingPermissionsProjectId;
	}

    @Transient
    public Integer getProjectId()
    {
        return this.getId();
    }

	/**
	 * Read-only mapping of the same column, so setControllingPermissionsProject changes only the
	 * in-memory object and never the stored id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "controlling_permissions_project_id", insertable = false, updatable = false)
	public Project getControllingPermissionsProject()
	{
		return m_controllingPermissionsProject;
	}

	public void setControllingPermissionsProject(Project controllingpermissionsProject)
	{
		this.m_controllingPermissionsProject = controllingpermissionsProject;
	}

	/**
	 * Read-only like the controlling association; the stored parent is changed only through
	 * setParentProjectId.
	 */
	@Deprecated
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "parent_project_id", insertable = false, updatable = false)
	public Project getParentProject()
	{
		return m_parentProject;
	}

	public void setParentProject(Project parentProject)
	{
		this.m_parentProject = parentProject;
	}

	@Deprecated
	@Column(name = "parent_project_id")
	public Integer getParentProjectId()
	{
		return m_parentProjectId;
	}

	public void setParentProjectId(Integer parentProjectId)
	{
		this.m_parentProjectId = parentProjectId;
	}

	@Column(name = "admin_insights_enabled")
	public boolean getAdminInsightsEnabled()
	{
		return m_adminInsightsEnabled;
	}

	public void setAdminInsightsEnabled(boolean adminInsightsEnabled)
	{
		this.m_adminInsightsEnabled = adminInsightsEnabled;
	}

	@Column(name = "lower_name")
	public String getLowerName()
	{
		return m_lowerName;
	}

	/**
	 * Private, so only Hibernate fills it when loading; nothing in this class derives it from the
	 * name.
	 */
	private void setLowerName(String lowerName)
	{
		this.m_lowerName = lowerName;
	}
}
