/*
 * Holds a GetExtractPropertiesRequest from the system service protobuf plus the site built from
 * its actor, through BaseContext.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf;

/**
 * Class containing necessary information to execute the getExtractProperties request
 */
public class GetExtractPropertiesContext extends BaseContext<PublishedConnectionPersistenceSystemServiceProtobuf.GetExtractPropertiesRequest> {
    /**
     * A malformed site LUID on the actor makes this constructor throw.
     */
    public GetExtractPropertiesContext(final PublishedConnectionPersistenceSystemServiceProtobuf.GetExtractPropertiesRequest request) {
        super(request);
    }
}
