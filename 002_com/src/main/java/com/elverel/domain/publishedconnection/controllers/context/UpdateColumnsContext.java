/*
 * Carries an UpdateColumnsRequest plus the site built from its actor and a user slot filled in
 * after construction.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the updateColumns request
 */
public class UpdateColumnsContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.UpdateColumnsRequest> {
    /**
     * Throws on a malformed site LUID.
     */
    public UpdateColumnsContext(final PublishedConnectionPersistenceServiceProtobuf.UpdateColumnsRequest request) {
        super(request);
    }
}
