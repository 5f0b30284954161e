/*
 * Identifies a site resource by site, id, name and type; the default getContentType delegates to
 * that type and throws for FlowVersion.
 */
package com.elverel.domain.publishing;

import com.elverel.domain.content.ContentType;

public interface ISiteResource
{
    Integer getSiteId();

    Integer getId();

    String getName();

    IPublishedResource.Type getResourceType();

    default ContentType getContentType() {
        return getResourceType().getContentType();
    }
}
