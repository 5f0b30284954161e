/*
 * Carries the details of one customized-view change, and is created only through the nested
 * builder. The builder starts with content event type Special and every other field null. Callers
 * chain setters and then call build, which hands the builder to the private constructor. The
 * constructor passes the content event type, the view id, ContentType.CUSTOMVIEW, the user and the
 * date to ContentChangeMetadata. It keeps the view, the site LUID and the view-specific event type
 * in its own fields.
 */
package com.elverel.domain.content.customizedviews.metadata;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.observers.ContentChangeMetadata;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Data object class for All Customized View change metadata.
 */
public final class CustomizedViewChangeMetadata extends ContentChangeMetadata implements ICustomizedViewChangeMetadata {

    private ICustomizedView m_customizedView;
    private String m_siteLuid;
    private CustomizedViewLifeCycleEventType m_changeEventType;

    private CustomizedViewChangeMetadata(CustomizedViewChangeMetadataBuilder builder) {
        // A missing view gives content id 0 instead of failing; for example, a builder on which
        // setCustomizedView was never called yields id 0.
        super(builder.m_contentEventType, builder.m_customizedView == null ? 0 : builder.m_customizedView.getId(), ContentType.CUSTOMVIEW, builder.m_user, builder.m_changeDateTime);
        m_customizedView = builder.m_customizedView;
        m_siteLuid = builder.m_siteLuid;
        m_changeEventType = builder.m_changeEventType;
    }

    public ICustomizedView getCustomizedView() {
        return m_customizedView;
    }

    /**
     * Reads the site from the superclass's m_authenticatedUser field, not from the customized
     * view.
     */
    public int getSiteId() {
        return m_authenticatedUser.getSiteId();
    }

    /**
     * Needs a view to have been set on the builder, because the constructor's fallback to 0 does
     * not apply here.
     */
    public int getCustomizedViewId() {
        return m_customizedView.getId();
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    public CustomizedViewLifeCycleEventType getChangeEventType() {
        return m_changeEventType;
    }

    public static class CustomizedViewChangeMetadataBuilder {
        private IContentChangeMetadata.ContentLifeCycleEventType m_contentEventType;
        private ICustomizedView m_customizedView;
        private IAuthenticatedUser m_user;
        private String m_siteLuid;
        private Date m_changeDateTime;
        private CustomizedViewLifeCycleEventType m_changeEventType;

        public CustomizedViewChangeMetadataBuilder() {
            // Special is the content event type whenever setContentEventType is never called.
            m_contentEventType = IContentChangeMetadata.ContentLifeCycleEventType.Special;
            m_customizedView = null;
            m_user = null;
            m_siteLuid = null;
            m_changeDateTime = null;
            m_changeEventType = null;
        }

        public CustomizedViewChangeMetadataBuilder setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType contentEventType) {
            this.m_contentEventType = contentEventType;
            return this;
        }

        public CustomizedViewChangeMetadataBuilder setCustomizedView(ICustomizedView customizedView) {
            this.m_customizedView = customizedView;
            return this;
        }

        public CustomizedViewChangeMetadataBuilder setUser(IAuthenticatedUser user) {
            this.m_user = user;
            return this;
        }

        public CustomizedViewChangeMetadataBuilder setSiteLuid(String siteLuid) {
            this.m_siteLuid = siteLuid;
            return this;
        }

        public CustomizedViewChangeMetadataBuilder setChangeDateTime(Date changeDateTime) {
            this.m_changeDateTime = changeDateTime;
            return this;
        }

        public CustomizedViewChangeMetadataBuilder setChangeEventType(CustomizedViewLifeCycleEventType changeEventType) {
            this.m_changeEventType = changeEventType;
            return this;
        }

        /**
         * Each call creates a new metadata object from the builder's current values, so one
         * builder can produce several objects.
         */
        public CustomizedViewChangeMetadata build() {
            return new CustomizedViewChangeMetadata(this);
        }
    }
}
