/*
 * Holds a ListColumnsRequest along with the site built from its actor and an authenticated user
 * slot, all through BaseContext.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the listColumns request
 */
public class ListColumnsContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.ListColumnsRequest> {
    /**
     * Throws on a malformed site LUID.
     */
    public ListColumnsContext(final PublishedConnectionPersistenceServiceProtobuf.ListColumnsRequest request) {
        super(request);
    }
}
