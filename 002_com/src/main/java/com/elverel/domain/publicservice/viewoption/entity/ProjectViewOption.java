/*
 * Maps one row of the projects_view_options table to a JPA entity. It adds a project id column to
 * the value, key and site fields it inherits from ViewOption. The mapping annotations sit on the
 * getters, so the persistence provider reads and writes state through these accessors rather than
 * the fields.
 */
package com.elverel.domain.publicservice.viewoption.entity;

import com.elverel.domain.publicservice.viewoption.ViewOption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "projects_view_options")
public class ProjectViewOption extends ViewOption implements Serializable
{
    protected Integer m_projectId;

    public ProjectViewOption()
    {
    }

    /**
     * Fills only the inherited fields. The project id stays null until setProjectId is called,
     * which the nullable project_id column allows.
     */
    public ProjectViewOption(int id, String value, ViewOptionKey key, 
                             Integer siteId)
    {
        this.m_viewOptionId = id;
        this.m_value = value;
        this.m_viewOptionKey = key;
        this.m_siteId = siteId;
    }

    @Id
    @SequenceGenerator(name="projectViewOptionsIdGen", sequenceName = "projects_view_options_view_option_id_seq")
    @GeneratedValue(generator = "projectViewOptionsIdGen")
    @Column(name="view_option_id")
    public Integer getId()
    {
        return m_viewOptionId;
    }
    
    /**
     * With property access, queries refer to this column as the property projectId, a name taken
     * from the getter.
     */
    @Column(name="project_id")
    public Integer getProjectId()
    {
        return m_projectId;
    }
    
    public void setProjectId(Integer projectId)
    {
        m_projectId = projectId;
    }
}
