/*
 * Carries a CreatePublishedConnectionRevisionRequest through the handler, exposing the request,
 * its actor, the site derived from that actor and the authenticated user via BaseContext.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the createPublishedConnectionRevision request
 */
public class CreatePublishedConnectionRevisionContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.CreatePublishedConnectionRevisionRequest> {
    /**
     * Fails if the actor's site LUID is malformed.
     */
    public CreatePublishedConnectionRevisionContext(final PublishedConnectionPersistenceServiceProtobuf.CreatePublishedConnectionRevisionRequest request) {
        super(request);
    }
}
