package com.elverel.domain.publishing.bundles.action;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.publishing.bundles.interfaces.IPublishAction;

import org.apache.commons.io.FilenameUtils;

/**
 * Base class to be used for all content-specific bundle actions.
 */
public abstract class PublishBundleActionBase implements IPublishAction {
    // The type of content this object knows how to publish
    private final ContentType m_supportedContentType;

    protected PublishBundleActionBase(ContentType supportedContentType) {
        m_supportedContentType = supportedContentType;
    }

    @Override
    public ContentType getSupportedContentType() {
        return m_supportedContentType;
    }

    /**
     * Keeps the text after the last "/" and drops its extension. For example,
     * "bundle/data/sales.tds" gives "sales" and "a/b.v2.twb" gives "b.v2". Without a "/", the
     * whole string is used.
     */
    protected String getResourceName(final String resourceLocation) {
        return FilenameUtils.removeExtension(resourceLocation.substring(resourceLocation.lastIndexOf("/") + 1));
    }
}
