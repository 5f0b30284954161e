/*
 * Wraps an ActivatePublishedConnectionRevisionRequest so handlers can read the request, its actor
 * and site, and carry the authenticated user through BaseContext.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the activatePublishedConnectionRevision request
 */
public class ActivatePublishedConnectionRevisionContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.ActivatePublishedConnectionRevisionRequest> {
    /**
     * Site parsing happens in the superclass constructor, so a malformed site LUID fails here.
     */
    public ActivatePublishedConnectionRevisionContext(final PublishedConnectionPersistenceServiceProtobuf.ActivatePublishedConnectionRevisionRequest request) {
        super(request);
    }
}
