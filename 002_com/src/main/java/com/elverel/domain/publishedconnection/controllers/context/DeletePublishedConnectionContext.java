/*
 * Carries a DeletePublishedConnectionRequest along with the site taken from its actor and a user
 * slot that stays null until set.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the deletePublishedConnection request
 */
public class DeletePublishedConnectionContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRequest> {
    /**
     * Site extraction runs in super(request).
     */
    public DeletePublishedConnectionContext(final PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRequest request) {
        super(request);
    }
}
