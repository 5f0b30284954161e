/*
 * Wraps a GetAllPublishedConnectionIdsRequest from the system service protobuf, resolving its site
 * from the attached actor at construction and leaving the authenticated user unset until assigned.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf;

/**
 * Class containing necessary information to execute the getAllPublishedConnectionIds request
 */
public class GetAllPublishedConnectionIDsContext extends BaseContext<PublishedConnectionPersistenceSystemServiceProtobuf.GetAllPublishedConnectionIdsRequest> {

    /**
     * Site is resolved here via BaseContext.
     */
    public GetAllPublishedConnectionIDsContext(final PublishedConnectionPersistenceSystemServiceProtobuf.GetAllPublishedConnectionIdsRequest request) {
        super(request);
    }
}
