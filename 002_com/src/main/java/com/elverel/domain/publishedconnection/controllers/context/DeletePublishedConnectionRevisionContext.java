/*
 * Wraps a DeletePublishedConnectionRevisionRequest so the handler gets the request, actor, site
 * and authenticated user through the shared BaseContext accessors.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the deletePublishedConnectionRevision request
 */
public class DeletePublishedConnectionRevisionContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionRequest> {
    /**
     * Needs the request's actor to carry a parseable site LUID.
     */
    public DeletePublishedConnectionRevisionContext(final PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionRequest request) {
        super(request);
    }
}
