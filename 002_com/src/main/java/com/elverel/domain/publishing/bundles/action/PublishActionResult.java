/*
 * Immutable record of one published bundle item, built in steps by a Builder seeded from the
 * source IBundleContent with its unique identifier, content type and bundle id. Callers set the
 * luid, repository URL, name and id after publishing, then call build(). The private constructor
 * copies each field and rejects nulls, so a result exists only once every reference field is set.
 */
package com.elverel.domain.publishing.bundles.action;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.publishing.bundles.interfaces.IBundleContent;
import com.elverel.domain.publishing.bundles.interfaces.IPublishActionResult;

import static java.util.Objects.requireNonNull;

public final class PublishActionResult implements IPublishActionResult {

    private final String m_uniqueIdentifier;

    private final String m_contentLuid;

    private final String m_repositoryUrl;

    private final ContentType m_contentType;

    private final int m_contentId;

    private final String m_contentName;

    private final String m_bundleId;


    /**
     * Validation happens here rather than in the Builder constructor, so a null identifier, type
     * or bundle id taken from the content fails only at build(), with a NullPointerException.
     */
    private PublishActionResult(Builder builder) {
        m_uniqueIdentifier = requireNonNull(builder.m_uniqueIdentifier);
        m_contentLuid = requireNonNull(builder.m_contentLuid);
        m_repositoryUrl = requireNonNull(builder.m_repositoryUrl);
        m_contentType = requireNonNull(builder.m_contentType);
        m_contentName = requireNonNull(builder.m_contentName);
        // contentId is a primitive and is not checked, so it stays 0 if setContentId is never
        // called; for example,
        // newBuilder(c).setContentLuid("l").setRepositoryUrl("r").setContentName("n").build()
        // yields id 0.
        m_contentId = builder.m_contentId;
        m_bundleId = requireNonNull(builder.m_bundleId);
    }

    @Override
    public String getUniqueIdentifier() {
        return m_uniqueIdentifier;
    }

    @Override
    public String getContentLuid() {
        return m_contentLuid;
    }

    @Override
    public int getContentId() {
        return m_contentId;
    }

    @Override
    public String getContentName() {
        return m_contentName;
    }

    @Override
    public ContentType getContentType() {
        return m_contentType;
    }

    @Override
    public String getRepositoryUrl() {
        return m_repositoryUrl;
    }

    @Override
    public String getBundleId() {
        return m_bundleId;
    }

    public static final class Builder {

        private final String m_uniqueIdentifier;

        private final ContentType m_contentType;

        private String m_contentLuid;

        private String m_repositoryUrl;

        private int m_contentId;

        private String m_contentName;

        /**
         * Unlike the identifier and type, the bundle id may be replaced through setBundleId after
         * seeding.
         */
        private String m_bundleId;

        private Builder(String uniqueIdentifier, ContentType contentType, String bundleId) {
            m_uniqueIdentifier = uniqueIdentifier;
            m_contentType = contentType;
            m_bundleId = bundleId;
        }

        public Builder setContentLuid(String contentLuid) {
            m_contentLuid = requireNonNull(contentLuid);
            return this;
        }

        public Builder setRepositoryUrl(String repositoryUrl) {
            m_repositoryUrl = requireNonNull(repositoryUrl);
            return this;
        }

        public Builder setContentName(String contentName) {
            m_contentName = requireNonNull(contentName);
            return this;
        }

        public Builder setContentId(int contentId) {
            m_contentId = contentId;
            return this;
        }

        public Builder setBundleId(String bundleId) {
            m_bundleId = requireNonNull(bundleId);
            return this;
        }

        public IPublishActionResult build() {
            return new PublishActionResult(this);
        }
    }

    /**
     * Seeds the builder from the content item so the result keeps that item's identity; content
     * must not be null.
     */
    public static Builder newBuilder(IBundleContent content) {
        requireNonNull(content);
        return new Builder(content.getUniqueIdentifier(), content.getContentType(), content.getBundleId());
    }
}
