/*
 * Maps a row of projects_view_option_rights, which ties a project to a ViewOptionKey, with an
 * optional site id. Unlike the view option entities, it does not extend ViewOption and holds all
 * of its own state. The mapping annotations are on the getters, so the persistence provider goes
 * through the getter and setter pairs. The id is drawn from its own sequence through the named
 * generator.
 */
package com.elverel.domain.publicservice.viewoption.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "projects_view_option_rights")
public class ProjectViewOptionRight implements Serializable
{
    protected Integer           m_id;
    protected Integer           m_projectId;
    protected ViewOptionKey m_viewOptionKey;
    protected Integer           m_siteId;

    public ProjectViewOptionRight()
    {
    }

    /**
     * Takes id and projectId as int, so both are autoboxed and can never be null when built this
     * way. The site id stays an Integer and may be null.
     */
    public ProjectViewOptionRight(int id, int projectId, ViewOptionKey key, 
                                  Integer siteId)
    {
        m_id = id;
        m_projectId = projectId;
        m_viewOptionKey = key;
        m_siteId = siteId;
    }

    @Id
    @Column(name="view_option_right_id")
    @SequenceGenerator(name="viewOptionRightRequestGen", sequenceName = "projects_view_option_rights_view_option_right_id_seq")
    @GeneratedValue(generator="viewOptionRightRequestGen")
    public Integer getId()
    {
        return m_id;
    }
    
    public void setId(Integer id)
    {
        m_id = id;
    }    

    /**
     * Declared non-nullable, so a right must carry a project id before it is written.
     */
    @Column(name="project_id", nullable=false)
    public Integer getProjectId()
    {
        return m_projectId;
    }
    
    public void setProjectId(Integer projectId)
    {
        m_projectId = projectId;
    }
    
    /**
     * optional=false together with the non-nullable join column means every right must reference
     * an existing ViewOptionKey row. Many rights may share one key.
     */
    @ManyToOne(optional=false)
    @JoinColumn(name="view_option_key_id", nullable=false)
    public ViewOptionKey getViewOptionKey()
    {
        return m_viewOptionKey;
    }
    
    public void setViewOptionKey(ViewOptionKey viewOptionKey)
    {
        m_viewOptionKey = viewOptionKey;
    }

    /**
     * This is the only nullable association column here, so a right may apply with or without a
     * site.
     */
    @Column(name="site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }
    
    public void setSiteId(Integer siteId)
    {
        m_siteId = siteId;
    }    
}
