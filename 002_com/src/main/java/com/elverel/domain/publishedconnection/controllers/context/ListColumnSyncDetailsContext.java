/*
 * Wraps a ListColumnSyncDetailsRequest so the handler gets the request, its actor, the derived
 * site and the authenticated user from BaseContext.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the listColumnSyncDetails request
 */
public class ListColumnSyncDetailsContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsRequest> {
    /**
     * Site parsing runs in super(request).
     */
    public ListColumnSyncDetailsContext(final PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsRequest request) {
        super(request);
    }
}
