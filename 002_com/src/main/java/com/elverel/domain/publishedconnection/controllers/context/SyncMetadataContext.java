/*
 * Wraps a SyncMetadataRequest with its actor, the site derived from that actor and the
 * authenticated user, via BaseContext.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the syncMetadata request
 */
public class SyncMetadataContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.SyncMetadataRequest> {
    /**
     * Site parsing runs in super(request).
     */
    public SyncMetadataContext(final PublishedConnectionPersistenceServiceProtobuf.SyncMetadataRequest request) {
        super(request);
    }
}
