/*
 * Immutable record of one database change event: the content type, the ids of the content it
 * touched, the acting user and the event type, read back through the IDatabaseChangeMetadata
 * getters. Instances come only from the nested Builder, whose setters chain in any order before
 * build checks that all four values are present.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.observers.IDatabaseChangeMetadata;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Objects;

public final class DatabaseChangeMetadata implements IDatabaseChangeMetadata {
    private final ContentType m_contentType;
    /**
     * Holds the list reference passed to the builder, not a copy, so later changes to that list
     * show through getContentIds.
     */
    private final List<Integer> m_contentIds;
    private final IAuthenticatedUser m_actor;
    private final IDatabaseChangeMetadata.EventType m_eventType;

    /**
     * Private, so every instance goes through Builder.build and its null checks.
     */
    private DatabaseChangeMetadata(ContentType contentType, List<Integer> contentIds, IAuthenticatedUser actor, IDatabaseChangeMetadata.EventType eventType) {
        this.m_contentType = contentType;
        this.m_contentIds = contentIds;
        this.m_actor = actor;
        this.m_eventType = eventType;
    }

    public ContentType getContentType() {
        return this.m_contentType;
    }

    public List<Integer> getContentIds() {
        return this.m_contentIds;
    }

    public IAuthenticatedUser getActor() {
        return this.m_actor;
    }

    public IDatabaseChangeMetadata.EventType getEventType() {
        return this.m_eventType;
    }

    /**
     * Mutable and unchecked until build; each build call makes a new instance from the builder's
     * current values, so one builder can produce several.
     */
    public static class Builder {
        private ContentType m_contentType;
        private List<Integer> m_contentIds;
        private IAuthenticatedUser m_actor;
        private IDatabaseChangeMetadata.EventType m_eventType;

        public Builder() {
        }

        public Builder setContentType(ContentType contentType) {
            this.m_contentType = contentType;
            return this;
        }

        public Builder setContentIds(List<Integer> contentIds) {
            this.m_contentIds = contentIds;
            return this;
        }

        public Builder setActor(IAuthenticatedUser actor) {
            this.m_actor = actor;
            return this;
        }

        public Builder setEventType(IDatabaseChangeMetadata.EventType eventType) {
            this.m_eventType = eventType;
            return this;
        }

        /**
         * Throws NullPointerException if any of the four values was never set or was set to null;
         * an empty id list passes.
         */
        public DatabaseChangeMetadata build() {
            Objects.requireNonNull(this.m_contentType);
            Objects.requireNonNull(this.m_contentIds);
            Objects.requireNonNull(this.m_actor);
            Objects.requireNonNull(this.m_eventType);
            return new DatabaseChangeMetadata(this.m_contentType, this.m_contentIds, this.m_actor, this.m_eventType);
        }
    }
}
