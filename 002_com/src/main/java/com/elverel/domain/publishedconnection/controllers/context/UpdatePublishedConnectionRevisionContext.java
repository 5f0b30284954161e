/*
 * Wraps an UpdatePublishedConnectionRevisionRequest so the handler can read the request, its
 * actor, the derived site and the authenticated user from one object.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the updatePublishedConnectionRevision request
 */
public class UpdatePublishedConnectionRevisionContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.UpdatePublishedConnectionRevisionRequest> {
    /**
     * A malformed site LUID on the actor makes this throw.
     */
    public UpdatePublishedConnectionRevisionContext(final PublishedConnectionPersistenceServiceProtobuf.UpdatePublishedConnectionRevisionRequest request) {
        super(request);
    }
}
