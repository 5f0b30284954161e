/*
 * Carries a GetPublishedConnectionInflightRevisionLuidRequest through the handler, exposing the
 * request, its actor, the site built from that actor and the authenticated user once set.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the getPublishedConnectionInflightRevisionLuid request
 */
public class GetPublishedConnectionInflightRevisionLuidContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidRequest> {
    /**
     * Throws if the actor's site LUID is not a valid UUID.
     */
    public GetPublishedConnectionInflightRevisionLuidContext(final PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidRequest request) {
        super(request);
    }
}
