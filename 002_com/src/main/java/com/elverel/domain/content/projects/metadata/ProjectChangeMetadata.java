package com.elverel.domain.content.projects.metadata;

import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Metadata describing a change to a Project.
 *
 *
 */
public final class ProjectChangeMetadata implements IProjectChangeMetadata
{
    private IProject m_project;
    private IAuthenticatedUser m_user;
    private String m_siteLuid;
    private Date m_changeDateTime;
    private ProjectLifeCycleEventType m_changeEventType;

    /**
     * Every field starts as null and build() performs no validation. A missing project or user
     * only fails later, in getProjectId or getSiteId.
     */
    public static class ProjectChangeMetadataBuilder
    {
        private IProject m_project = null;
        private IAuthenticatedUser m_user = null;
        private String m_siteLuid = null;
        private Date m_changeDateTime = null;
        private ProjectLifeCycleEventType m_changeEventType = null;

        public ProjectChangeMetadataBuilder()
        {
        }

        public ProjectChangeMetadataBuilder setProject(IProject project)
        {
            this.m_project = project;
            return this;
        }

        public ProjectChangeMetadataBuilder setUser(IAuthenticatedUser user)
        {
            this.m_user = user;
            return this;
        }

        public ProjectChangeMetadataBuilder setSiteLuid(String siteLuid)
        {
            this.m_siteLuid = siteLuid;
            return this;
        }

        public ProjectChangeMetadataBuilder setChangeDateTime(Date changeDateTime)
        {
            this.m_changeDateTime = changeDateTime;
            return this;
        }

        public ProjectChangeMetadataBuilder setChangeEventType(ProjectLifeCycleEventType changeEventType)
        {
            this.m_changeEventType = changeEventType;
            return this;
        }

        // Build a Metadata object
        public ProjectChangeMetadata build()
        {
            return new ProjectChangeMetadata(this);
        }
    }

    private ProjectChangeMetadata(ProjectChangeMetadataBuilder builder)
    {
        this.m_project = builder.m_project;
        this.m_user = builder.m_user;
        // The site LUID is stored as given and is separate from getSiteId, which reads from the
        // user. Nothing checks that the two refer to the same site.
        this.m_siteLuid = builder.m_siteLuid;
        this.m_changeDateTime= builder.m_changeDateTime;
        this.m_changeEventType= builder.m_changeEventType;
    }

    /**
     * Get the Project model that was changed
     *
     * @return the project model
     */
    @Override
    public IProject getProject()
    {
        return m_project;
    }

    /**
     * Get the User who is authenticated to perform the Project changes
     *
     * @return the user
     */
    public IAuthenticatedUser getAuthenticatingUser()
    {
        return m_user;
    }

    /**
     * Get the siteId of this metadata (from the authenticating user)
     *
     * @return the site ID
     */
    public int getSiteId()
    {
        // This throws NullPointerException if the builder was never given a user.
        return m_user.getSiteId();
    }

    /**
     * Get the ID of the Project that was changed.
     *
     * @return the ID
     */
    public Integer getProjectId()
    {
        // This throws NullPointerException if the builder was never given a project.
        return m_project.getId();
    }

    /**
     * Get the site LUID
     *
     * @return the site LUID String
     */
    public String getSiteLuid()
    {
        return m_siteLuid;
    }

    /**
     * Get the change Timestamp
     *
     * @return the timestamp
     */
    public Date getChangeTimestamp()
    {
        return m_changeDateTime;
    }

    /**
     * Get the ChangeEventType for the change
     *
     * @return the ChangeEventType
     */
    @Override
    public ProjectLifeCycleEventType getChangeEventType()
    {
        return m_changeEventType;
    }
}
