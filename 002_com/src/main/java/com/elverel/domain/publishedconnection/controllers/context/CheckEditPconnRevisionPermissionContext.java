/*
 * Binds a CheckEditPconnPermissionRequest to BaseContext, giving the permission check access to
 * the request, its actor's site and the authenticated user.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;

/**
 * Class containing necessary information to execute the checkEditPconnPermission request
 */
public class CheckEditPconnRevisionPermissionContext extends BaseContext<PublishedConnectionPersistenceServiceProtobuf.CheckEditPconnPermissionRequest> {
    /**
     * The site is parsed from the request's actor here.
     */
    public CheckEditPconnRevisionPermissionContext(final PublishedConnectionPersistenceServiceProtobuf.CheckEditPconnPermissionRequest request) {
        super(request);
    }
}
