/*
 * JPA entity for one row of projects_contents, linking a content item (id plus type) to a project
 * within a site. The type column goes through ProjectContentContentTypeConverter, and the project
 * link is mapped both as a writable id and as a read-only lazy association on the same column.
 */
package com.elverel.domain.content.projects.entity;

import com.elverel.domain.content.ContentType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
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
@Table(name="projects_contents")
public class ProjectContentEntity implements Serializable
{
    private int m_id;
    private Integer m_projectId;
    private Project m_project;
    /**
     * Held as a primitive int while the getter returns Integer, so an unset site id reads as 0,
     * never null; the same holds for the content id.
     */
    private int m_siteId;
    private int m_contentId;
    private ContentType m_contentType;

    public ProjectContentEntity(){}

    @Id
    @SequenceGenerator(name = "ProjectContentGen", sequenceName = "projects_contents_id_seq")
    @GeneratedValue(generator = "ProjectContentGen")
    public int getId()
    {
        return m_id;
    }

    public void setId(int id)
    {
        m_id = id;
    }

    @Column(name = "project_id")
    public  Integer getProjectId() { return m_projectId; }

    public void setProjectId(Integer projectId) { m_projectId = projectId; }

    /**
     * Shares project_id with getProjectId but is neither inserted nor updated, so only
     * setProjectId changes the stored project.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "project_id", insertable=false, updatable=false)
    public Project getProject()
    {
        return m_project;
    }

    public void setProject(Project project)
    {
        m_project = project;
    }

    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }

    @Column(name = "content_id")
    public Integer getContentId()
    {
        return m_contentId;
    }

    public void setContentId(int contentId)
    {
        this.m_contentId = contentId;
    }

    /**
     * The converter throws when this entity is written with a content type it has no string for.
     */
    @Column(name = "content_type")
    @Convert(converter = ProjectContentContentTypeConverter.class)
    public ContentType getContentType()
    {
        return m_contentType;
    }

    public void setContentType(ContentType contentType)
    {
        this.m_contentType = contentType;
    }
}
