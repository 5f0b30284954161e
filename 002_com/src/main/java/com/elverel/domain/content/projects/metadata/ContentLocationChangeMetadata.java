package com.elverel.domain.content.projects.metadata;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Metadata describing a change of the location of a piece of content.
 *
 *
 */
public final class ContentLocationChangeMetadata implements IContentLocationChangeMetadata
{
    private IContainerParams m_newContainerParams;
    private IContainerParams m_oldContainerParams;
    private ContentParams m_contentParams;
    private IAuthenticatedUser m_authUser;
    private Date m_changeDateTime;

    /**
     * Every field starts as null and build() checks nothing, so any value never set comes back as
     * null from its getter.
     */
    public static class ContentLocationChangeMetadataBuilder
    {
        private IContainerParams m_newContainerParams = null;
        private IContainerParams m_oldContainerParams= null;
        private ContentParams m_contentParams= null;
        private IAuthenticatedUser m_authUser= null;
        private Date m_changeDateTime= null;

        public ContentLocationChangeMetadataBuilder()
        {
        }

        public ContentLocationChangeMetadataBuilder setNewContainerParams(IContainerParams newContainerParams)
        {
            this.m_newContainerParams = newContainerParams;
            return this;
        }

        public ContentLocationChangeMetadataBuilder setOldContainerParams(IContainerParams oldContainerParams)
        {
            this.m_oldContainerParams = oldContainerParams;
            return this;
        }

        public ContentLocationChangeMetadataBuilder setContentParams(ContentParams contentParams)
        {
            this.m_contentParams = contentParams;
            return this;
        }

        public ContentLocationChangeMetadataBuilder setAuthenticatedUser(IAuthenticatedUser authUser)
        {
            this.m_authUser = authUser;
            return this;
        }

        public ContentLocationChangeMetadataBuilder setChangeDateTime(Date changeDateTime)
        {
            this.m_changeDateTime = changeDateTime;
            return this;
        }

        // Build a Metadata object
        public ContentLocationChangeMetadata build()
        {
            return new ContentLocationChangeMetadata(this);
        }
    }

    /**
     * Copies the builder's references at build time. Later setter calls on the same builder do not
     * affect an object already built, but the Date instance is shared, not copied.
     */
    private ContentLocationChangeMetadata(ContentLocationChangeMetadataBuilder builder)
    {
        this.m_newContainerParams = builder.m_newContainerParams;
        this.m_oldContainerParams = builder.m_oldContainerParams;
        this.m_contentParams = builder.m_contentParams;
        this.m_authUser = builder.m_authUser;
        this.m_changeDateTime = builder.m_changeDateTime;
    }

    /**
     * Get the new container params wherein the content now resides
     *
     * @return the new container params
     */
    public IContainerParams getNewContainer()
    {
        return m_newContainerParams;
    }

    /**
     * Get the old container params wherein the content formerly resided
     *
     * @return the old container params
     */
    public IContainerParams getOldContainer()
    {
        return m_oldContainerParams;
    }

    /**
     * Get the ContentParams that was moved
     *
     * @return the ContentParams
     */
    public ContentParams getContentParams()
    {
        return m_contentParams;
    }

    /**
     * Get the authenticating user who authenticated the Content Location Change
     *
     * @return the authenticated user
     */
    public IAuthenticatedUser getAuthenticatedUser()
    {
        return m_authUser;
    }

    /**
     * Get the siteId of this metadata (from the authenticated user)
     *
     * @return the site identifier
     */
    public int getSiteId()
    {
        // The site comes from the authenticated user, not from either container or the content.
        // This throws NullPointerException if no user was set on the builder.
        return m_authUser.getSiteId();
    }

    /**
     * Get the timestamp for when the change was authenticated/recorded.
     *
     * @return the date and time
     */
    public Date getChangeDateTime()
    {
        // This is the builder's Date reference as given. Changes made to that Date elsewhere show
        // through here.
        return m_changeDateTime;
    }
}
