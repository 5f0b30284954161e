/*
 * Immutable record of one change to a view, built through the nested builder and registered with
 * the shared content-change base as a VIEW event. The builder collects the view, user, site LUID,
 * timestamp, old name and two event types. The builder then passes itself to the private
 * constructor, which copies each value once. The base constructor reads the view's id, so a view
 * must be set before build is called.
 */
package com.elverel.domain.content.views.metadata;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.observers.ContentChangeMetadata;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

public final class ViewChangeMetadata extends ContentChangeMetadata implements IViewChangeMetadata {

    private final ViewLifeCycleEventType m_changeEventType;
    private final IView m_view;
    private final String m_siteLuid;
    private final String m_oldName;


    private ViewChangeMetadata(
        final ViewChangeMetadataBuilder builder
    ) {
        // The view is dereferenced here, so building without withView fails with a
        // NullPointerException. The content event type, user and timestamp go to the base
        // constructor unchanged.
        super(builder.m_contentEventType, builder.m_view.getId(), ContentType.VIEW, builder.m_user, builder.m_changeDateTime);
        m_changeEventType = builder.m_changeEventType;
        m_view = builder.m_view;
        m_siteLuid = builder.m_siteLuid;
        m_oldName = builder.m_oldName;
    }

    @Override
    public ViewLifeCycleEventType getChangeEventType() {
        return m_changeEventType;
    }

    @Override
    public IView getView() {
        return m_view;
    }

    @Override
    public int getViewId() {
        return m_view.getId();
    }

    @Override
    public int getSiteId() {
        // The site id is read from the inherited authenticated-user field, not from the view or
        // the site LUID.
        return m_authenticatedUser.getSiteId();
    }

    @Override
    public String getSiteLuid() {
        return m_siteLuid;
    }

    @Override
    public String getOldName() {
        return m_oldName;
    }

    public static class ViewChangeMetadataBuilder {
        /**
         * Defaults to Special, so a builder that never calls withContentEventType reports Special
         * to the base class.
         */
        private IContentChangeMetadata.ContentLifeCycleEventType m_contentEventType = IContentChangeMetadata.ContentLifeCycleEventType.Special;
        private IAuthenticatedUser m_user = null;
        private ViewLifeCycleEventType m_changeEventType = null;
        private IView m_view = null;
        private String m_siteLuid = null;
        private Date m_changeDateTime = null;
        /**
         * Stays null unless withOldName is called.
         */
        private String m_oldName = null;

        public ViewChangeMetadataBuilder withContentEventType(final IContentChangeMetadata.ContentLifeCycleEventType contentEventType) {
            m_contentEventType = contentEventType;
            return this;
        }

        public ViewChangeMetadataBuilder withUser(final IAuthenticatedUser user) {
            m_user = user;
            return this;
        }

        public ViewChangeMetadataBuilder withView(final IView view) {
            m_view = view;
            return this;
        }

        public ViewChangeMetadataBuilder withSiteLuid(final String siteLuid) {
            m_siteLuid = siteLuid;
            return this;
        }

        public ViewChangeMetadataBuilder withChangeDateTime(final Date changeDateTime) {
            m_changeDateTime = changeDateTime;
            return this;
        }

        public ViewChangeMetadataBuilder withChangeEventType(final ViewLifeCycleEventType changeEventType) {
            m_changeEventType = changeEventType;
            return this;
        }

        public ViewChangeMetadataBuilder withOldName(final String oldName) {
            m_oldName = oldName;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so repeated calls
         * give separate but equal metadata.
         */
        public ViewChangeMetadata build() {
            return new ViewChangeMetadata(this);
        }
    }

}
