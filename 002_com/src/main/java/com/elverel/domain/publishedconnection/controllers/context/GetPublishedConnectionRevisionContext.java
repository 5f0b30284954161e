/*
 * Wraps a GetPublishedConnectionRevisionRequest in BaseContext so the handler reads request,
 * actor, site and user from one object.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the getPublishedConnectionRevision request
 */
public class GetPublishedConnectionRevisionContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRevisionRequest> {
    /**
     * The site is fixed here and does not change later.
     */
    public GetPublishedConnectionRevisionContext(final PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRevisionRequest request) {
        super(request);
    }
}
