/*
 * Wraps a GetPublishedConnectionRequest with the site and actor derived from it and a settable
 * authenticated user, as BaseContext provides.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the getPublishedConnection request
 */
public class GetPublishedConnectionContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRequest> {
    /**
     * Site is parsed during super(request).
     */
    public GetPublishedConnectionContext(final PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRequest request) {
        super(request);
    }
}
