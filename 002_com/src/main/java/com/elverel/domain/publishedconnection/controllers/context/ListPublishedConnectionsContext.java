/*
 * Wraps a ListPublishedConnectionsRequest in BaseContext, which derives the site from the
 * request's actor at construction and keeps the authenticated user once set.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the listPublishedConnections request
 */
public class ListPublishedConnectionsContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsRequest> {
    /**
     * The site is fixed here.
     */
    public ListPublishedConnectionsContext(final PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsRequest request) {
        super(request);
    }
}
