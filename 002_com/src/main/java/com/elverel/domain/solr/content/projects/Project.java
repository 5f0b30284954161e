/*
 * Exposes a project stored as a Solr document through the project and container interfaces,
 * reading each property on demand from the wrapped document rather than copying values at
 * construction. Getters go through ProjectDocumentFields handles, so those handles decide the
 * field name and type each getter returns. A few members return fixed values or throw, because
 * they are not read from the document. getProjectContainerObject wraps this same instance in an
 * inner ProjectContainer that forwards to these getters.
 */
package com.elverel.domain.solr.content.projects;

import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.solr.content.projects.schema.ProjectDocumentFields;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrDocument;

public class Project implements IProject, IContentItemWithProjectId
{
    /**
     * Held for the object's whole life and read on every call, so later changes to the document
     * show through the getters.
     */
    private final SolrDocument m_document;
    public Project(SolrDocument document)
    {
        m_document = document;
    }

    @Override
    public int getId()
    {
        return ProjectDocumentFields.ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getSiteId()
    {
        return ProjectDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public ContentType getType()
    {
        return ContentType.PROJECT;
    }

    @Override
    public String getName()
    {
        return ProjectDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    public String getContainerName()
    {
        return ProjectDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_document);
    }

    public ContainerType getContainerType()
    {
        return ContainerType.Project;
    }

    /**
     * Boxes the primitive owner id, so it is never null even though the return type allows null.
     */
    public Integer getContainerOwnerId()
    {
        return getOwnerId();
    }

    @Override
    public int getOwnerId()
    {
        return ProjectDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getCreatedAt()
    {
        return ProjectDocumentFields.CREATED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getUpdatedAt()
    {
        return ProjectDocumentFields.MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getDescription()
    {
        return ProjectDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getLuid()
    {
        return ProjectDocumentFields.LUID.getFieldValueFromDocument(m_document);
    }

    /**
     * This method and the next two throw NotImplementedException on every call, so callers working
     * with Solr-backed projects must not rely on them.
     */
    public boolean isActive()
    {
        throw new NotImplementedException("isActive is not implemented for a Solr type.");
    }

    public Object getStructuralObject()
    {
        throw new NotImplementedException("getStructuralObject is not implemented for a Solr type.");
    }

    public boolean isDefaultProject()
    {
        throw new NotImplementedException("isDefaultProject is not implemented for a Solr type.");
    }

    @Override
    public boolean isControlledPermissionsEnabled()
    {
        return ProjectDocumentFields.CONTROLLED_PERMISSIONS_ENABLED.getFieldValueFromDocument(m_document);
    }

    /**
     * Reads the same document field as getParentProjectIdLegacy, so the two always agree.
     */
    public Integer getParentProjectId()
    {
        return ProjectDocumentFields.PARENT_PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getParentProjectIdLegacy()
    {
        return ProjectDocumentFields.PARENT_PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    public String getParentProjectLuid()
    {
        return ProjectDocumentFields.PARENT_PROJECT_LUID.getFieldValueFromDocument(m_document);
    }

    /**
     * Boolean.TRUE.equals turns an absent or null value into false, instead of failing on
     * unboxing.
     */
    public boolean isTopLevelProject()
    {
        return Boolean.TRUE.equals(ProjectDocumentFields.TOP_LEVEL_PROJECT.getFieldValueFromDocument(m_document));
    }

    /**
     * Tags are not read from the document, so every project reports an empty list.
     */
    public Collection<String> getTags()
    {
        return Collections.emptyList();
    }

    public Long getFavoritesTotal()
    {
        return ProjectDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_document);
    }

    /**
     * Built from the site and project ids: site 3 and project 42 give sites/3/projects/42.
     */
    public String getUri()
    {
        return "sites/" + this.getSiteId() + "/projects/" + this.getId();
    }

    @Override
    public boolean isNestedProjectsPermissionsIncluded()
    {
        // A stored value, when present, wins. When the field is null, the result falls back to
        // isControlledPermissionsEnabled: true if controlled permissions are on, false if they are
        // off.
        Boolean nestedProjectsPermissionsIncluded =
                ProjectDocumentFields.NESTED_PROJECTS_PERMISSIONS_INCLUDED.getFieldValueFromDocument(m_document);

        // Permission controlled projects always include nested perms.
        // Projects not controlling perms do not include any nested perms.
        return nestedProjectsPermissionsIncluded == null ? isControlledPermissionsEnabled() : nestedProjectsPermissionsIncluded;
    }

    @Override
    public Integer getControllingPermissionsProjectId()
    {
        return ProjectDocumentFields.CONTROLLING_PERMISSIONS_PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    public String getControllingPermissionsProjectLuid()
    {
        return ProjectDocumentFields.CONTROLLING_PERMISSIONS_PROJECT_LUID.getFieldValueFromDocument(m_document);
    }

    /**
     * Each call makes a new ProjectContainer around this project, so wrappers are neither shared
     * nor cached.
     */
    public IContainer getProjectContainerObject()
    {
        return new ProjectContainer(this);
    }

    /**
     * Adapts an IProject to the container-service interface by forwarding each getter. The site
     * and owner luids are not available and come back as null.
     */
    public class ProjectContainer implements IContainer
    {
        private final IProject m_project;

        public ProjectContainer(IProject project)
        {
            m_project = project;
        }

        public int getId()
        {
            return m_project.getId();
        }

        /**
         * Parses the project's string luid on every call; a value not in UUID form makes
         * UUID.fromString throw IllegalArgumentException.
         */
        public UUID getLuid()
        {
            return UUID.fromString(m_project.getLuid());
        }

        public String getName()
        {
            return m_project.getName();
        }

        public UUID getSiteLuid()
        {
            return null;
        }

        public int getSiteId()
        {
            return m_project.getSiteId();
        }

        public UUID getOwnerLuid()
        {
            return null;
        }

        public int getOwnerId()
        {
            return m_project.getOwnerId();
        }

        public String getDescription()
        {
            return m_project.getDescription();
        }

        /**
         * Uses the container-service ContainerType, a different enum from the authorization
         * ContainerType returned by Project.getContainerType.
         */
        public com.elverel.domain.containerservice.ContainerType getContainerType()
        {
            return com.elverel.domain.containerservice.ContainerType.PROJECT;
        }

        public Date getCreatedAt()
        {
            return m_project.getCreatedAt();
        }

        public IProject getProject()
        {
            return m_project;
        }
    }
}
