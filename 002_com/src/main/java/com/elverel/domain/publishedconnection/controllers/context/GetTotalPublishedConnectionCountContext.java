/*
 * Wraps a GetTotalPublishedConnectionCountRequest from the system service protobuf; BaseContext
 * resolves its site from the attached actor and holds the authenticated user once it is set.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf;

/**
 * Class containing necessary information to execute the getTotalPublishedConnectionCount request
 */
public class GetTotalPublishedConnectionCountContext extends BaseContext<PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountRequest> {

    /**
     * Site resolution happens in super(request).
     */
    public GetTotalPublishedConnectionCountContext(final PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountRequest request) {
        super(request);
    }
}
